/*
 * Edits a MIL-STD-1553 RT-to-RT transfer command in two rows of controls, one for the receiving
 * terminal and one for the transmitting terminal, each with a remote terminal and a subaddress.
 * setValues copies a command into the controls and getValues builds a new command from them. The
 * data word count is shared by both terminals, so it is entered only on the receive row, and
 * stateChanged mirrors it into a label on the transmit row. A suppress flag keeps that mirroring
 * quiet while the constructor or setValues fill in the controls.
 */
package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_RtRtCommand;
import com.branorio.ui.GuiUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MS1553_RtRtMessageEditPanel extends JPanel implements ChangeListener
{

    //
    // Member variables...
    //
    
    private JSpinner mRecvRemoteTerminalSpinner;
    private JSpinner mRecvSubaddressSpinner;
    private JSpinner mRecvWordCountSpinner;
    
    private JSpinner mSendRemoteTerminalSpinner;
    private JSpinner mSendSubaddressSpinner;
    private JLabel mSendWordCountLabel;
    
    /**
     * Starts true so listener callbacks raised while buildUI creates the controls are ignored; the
     * constructor clears it once the panel is built.
     */
    private boolean mSupressEvents = true;
    
    
    
    
    
    
    
    
    //********************************************************************************//
    // Public methods...


    //
    // Constructor...
    
    public MS1553_RtRtMessageEditPanel()
    {
        buildUI();
        
        mSupressEvents = false;
    }
    
    
    

    //
    // Change the displayed values...
    
    public void setValues(MS1553_RtRtCommand cmd)
    {
        // Raised while the spinners are loaded so stateChanged does not react; the transmit word
        // count label is set directly below instead of through the listener.
        mSupressEvents = true;
        
        // Hook the values up to the UI...
        mRecvRemoteTerminalSpinner.setValue(cmd.getReceivingRT());
        mRecvSubaddressSpinner.setValue(cmd.getReceivingSA());
        mRecvWordCountSpinner.setValue(cmd.getDataWordCount());

        mSendRemoteTerminalSpinner.setValue(cmd.getTransmittingRT());
        mSendSubaddressSpinner.setValue(cmd.getTransmittingSA());
        // The command holds a single word count, so both rows show the same number: a count of 12
        // appears in the receive spinner and as "12" in this label.
        mSendWordCountLabel.setText(Integer.toString(cmd.getDataWordCount()));
        
        mSupressEvents = false;
    }
    
    public MS1553_RtRtCommand getValues()
    {
        // Arguments go as receiving RT, receiving SA, transmitting RT, transmitting SA, word
        // count. The word count comes from the receive spinner only, since the transmit side is
        // just a label. The Integer casts hold because every spinner uses an integer
        // SpinnerNumberModel.
        return new MS1553_RtRtCommand((Integer)mRecvRemoteTerminalSpinner.getValue(),
                (Integer)mRecvSubaddressSpinner.getValue(),
                (Integer)mSendRemoteTerminalSpinner.getValue(),
                (Integer)mSendSubaddressSpinner.getValue(),
                (Integer)mRecvWordCountSpinner.getValue());
    }
    
    
    
    //
    // Interface method to satisfy - look for spinner changes...
    
    @Override
    public void stateChanged(ChangeEvent aEvt)
    {
        if(mSupressEvents == true)    { return; }
        
        // Only the word count spinner registers this panel as a listener, so it is the one source
        // that needs handling here.
        if(aEvt.getSource() == mRecvWordCountSpinner)
        {
            // They changed the receive word count - re-set the send
            //  word count value so it always matches...
            mSendWordCountLabel.setText(Integer.toString((Integer)mRecvWordCountSpinner.getValue()));
        }
    }
    
    
    
    
    
    
    
    //********************************************************************************//
    // Private methods...

    
    private void buildUI()
    {
        // Create the spinners...
        mRecvRemoteTerminalSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 31, 1));
        // Subaddresses range from 1 to 30 and the word count from 1 to 32, each starting at its
        // minimum.
        mRecvSubaddressSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 30, 1));
        mRecvWordCountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 32, 1));
        // Only this spinner feeds stateChanged, which keeps the transmit row's word count label in
        // step with it.
        mRecvWordCountSpinner.addChangeListener(this);

        // The transmitting RT range stops at 30, while the receiving RT spinner allows up to 31.
        mSendRemoteTerminalSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 30, 1));
        mSendSubaddressSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 30, 1));
        // Starts at "1" to match the receive word count spinner's initial value.
        mSendWordCountLabel = new JLabel("1");
        mSendWordCountLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
        mSendWordCountLabel.setHorizontalAlignment(SwingConstants.CENTER);
        
        GuiUtils.equalizeWidths(mRecvWordCountSpinner, mSendWordCountLabel);
        
        // Adjust the sizes of some stuff...
        JLabel l1 = new JLabel("Receiving RT:"); l1.setHorizontalAlignment(SwingConstants.TRAILING);
        JLabel l2 = new JLabel("Transmitting RT:"); l2.setHorizontalAlignment(SwingConstants.TRAILING);
        GuiUtils.equalizeWidths(l1, l2);
        
        // One big thing...
        setLayout(new GridBagLayout());
        GridBagConstraints cc;
        int row = 0;
        
        // Receiving row; the glue added after the box takes any spare width, so the controls stay
        // packed to the left.
        Box b = GuiUtils.makeHorizontalBox(l1, 6,
                mRecvRemoteTerminalSpinner, 12,
                new JLabel("SA:"), 6,
                mRecvSubaddressSpinner, 12,
                new JLabel("Word Count:"), 6,
                mRecvWordCountSpinner);
        b.add(Box.createGlue());
        cc = new GridBagConstraints();
        cc.gridx = 0;
        cc.gridy = row;
        cc.anchor = GridBagConstraints.WEST;
        add(b, cc);
        row++;
        
        b = GuiUtils.makeHorizontalBox(l2, 6,
                mSendRemoteTerminalSpinner, 12,
                new JLabel("SA:"), 6,
                mSendSubaddressSpinner, 12,
                new JLabel("Word Count:"), 6,
                mSendWordCountLabel);
        b.add(Box.createGlue());
        cc = new GridBagConstraints();
        cc.gridx = 0;
        cc.gridy = row;
        // The second row gets a 4 pixel top gap and all of the extra weight. With NORTHWEST
        // anchoring, both rows stay packed in the top-left corner when the panel grows.
        cc.insets = new Insets(4, 0, 0, 0);
        cc.anchor = GridBagConstraints.NORTHWEST;
        cc.weightx = 1d;
        cc.weighty = 1d;
        add(b, cc);
        row++;
    }
}
