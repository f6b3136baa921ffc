/*
 * Edits a MIL-STD-1553 BC-to-RT command: spinners for remote terminal, subaddress and word count
 * sit above a data word editor. setValues loads a command and its data words, and getValues and
 * getDataWords read them back. Changing the word count spinner resizes the data word editor
 * through stateChanged. The mSupressEvents flag keeps change events raised during setup or loading
 * from acting.
 */
package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_BcRtCommand;
import com.branorio.ui.GuiUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MS1553_BcRtMessageEditPanel extends JPanel implements ChangeListener {
    private JSpinner mRemoteTerminalSpinner;
    private JSpinner mSubaddressSpinner;
    private JSpinner mWordCountSpinner;
    private MS1553_DataWordsEditPanel mDataWordPanel;
    /**
     * Starts true so change events raised while buildUI runs are dropped; the constructor clears
     * it afterwards.
     */
    private boolean mSupressEvents = true;

    public MS1553_BcRtMessageEditPanel() {
        buildUI();
        mSupressEvents = false;
    }

    public void setValues(MS1553_BcRtCommand command, short[] data) {
        mSupressEvents = true;
        mRemoteTerminalSpinner.setValue(command.getRemoteTerminal());
        mSubaddressSpinner.setValue(command.getSubaddress());
        mWordCountSpinner.setValue(command.getDataWordCount());
        // The editor is resized to the command's word count before the words are loaded.
        mDataWordPanel.setWordCount(command.getDataWordCount());
        mDataWordPanel.setDataWords(data);
        mSupressEvents = false;
    }

    public MS1553_BcRtCommand getValues() {
        // The word count comes from the data word panel, not the spinner; stateChanged and
        // setValues keep the two in step.
        return new MS1553_BcRtCommand((Integer) mRemoteTerminalSpinner.getValue(), (Integer) mSubaddressSpinner.getValue(),
                mDataWordPanel.getDataWordCount());
    }

    public short[] getDataWords() {
        return mDataWordPanel.getDataWords();
    }

    public void stateChanged(ChangeEvent evt) {
        if (mSupressEvents) {
            return;
        }
        // Set while resizing, so change events raised by the resize are ignored.
        mSupressEvents = true;
        if (evt.getSource() == mWordCountSpinner) {
            mDataWordPanel.setWordCount((Integer) mWordCountSpinner.getValue());
        }
        mSupressEvents = false;
    }

    private void buildUI() {
        // Remote terminal ranges over 0 to 31, subaddress over 1 to 30, and word count over 1 to
        // 32 starting at 32, so the editor first shows 32 words.
        mRemoteTerminalSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 31, 1));
        mSubaddressSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 30, 1));
        mWordCountSpinner = new JSpinner(new SpinnerNumberModel(32, 1, 32, 1));
        // Only the word count spinner has a listener; remote terminal and subaddress are read only
        // when getValues is called.
        mWordCountSpinner.addChangeListener(this);
        mDataWordPanel = new MS1553_DataWordsEditPanel(false);
        mDataWordPanel.setWordCount((Integer) mWordCountSpinner.getValue());

        setLayout(new GridBagLayout());
        int row = 0;
        Box box = GuiUtils.makeHorizontalBox(new JLabel("RT:"), 6, mRemoteTerminalSpinner, 12,
                new JLabel("SA:"), 6, mSubaddressSpinner, 12,
                new JLabel("Word Count:"), 6, mWordCountSpinner);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.anchor = GridBagConstraints.WEST;
        add(box, gbc);

        ++row;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.insets = new Insets(12, 0, 0, 0);
        gbc.anchor = GridBagConstraints.WEST;
        add(new JLabel("Data Words:"), gbc);

        ++row;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.insets = new Insets(4, 0, 0, 0);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        add(mDataWordPanel, gbc);

        ++row;
    }
}
