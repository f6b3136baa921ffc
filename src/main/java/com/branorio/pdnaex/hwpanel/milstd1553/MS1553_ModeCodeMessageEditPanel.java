/*
 * Swing panel for editing a mode-code command word and its 16-bit data word. setValues loads a
 * command into the controls, and getValues and getDataWord read them back. Changes to the RT
 * spinner, the code spinner or the direction radios run updateControlsForConsistency, which forces
 * the direction and enables or disables the data field. The shared mSupressEvents flag makes the
 * listeners ignore events fired while the controls are being set programmatically.
 */
package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_ModeCodeCommand;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.HexBytesFormatter;
import com.branorio.util.ByteConverter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MS1553_ModeCodeMessageEditPanel extends JPanel implements ActionListener, ChangeListener {
    // Components
    private JSpinner mRemoteTerminalSpinner;
    private JRadioButton mSubaddr0Radio;
    private JRadioButton mSubaddr31Radio;

    private JSpinner mCodeSpinner;

    private JFormattedTextField mDataField;

    private JRadioButton mReceiveRadio;
    private JRadioButton mTransmitRadio;

    // UI events management
    private boolean mSupressEvents = true;

    public MS1553_ModeCodeMessageEditPanel() {
        buildUI();
        // Must run after buildUI because it reads both spinners. With the defaults (RT 0, code 0),
        // Transmit is forced and the data field is disabled.
        updateControlsForConsistency();
        mSupressEvents = false;
    }

    /**
     * Events are suppressed while controls are loaded. The final consistency pass can override the
     * command's direction: RT 31 with a transmit command still ends up on Receive.
     */
    public void setValues(MS1553_ModeCodeCommand commandWord, int dataWord) {
        mSupressEvents = true;

        mRemoteTerminalSpinner.setValue(commandWord.getRemoteTerminal());

        // Any subaddress other than 0 selects the 31 radio.
        if (commandWord.getSubaddress() == 0)
            mSubaddr0Radio.setSelected(true);
        else
            mSubaddr31Radio.setSelected(true);

        mCodeSpinner.setValue(commandWord.getCode());

        // Only the low 16 bits of dataWord are kept.
        setDataFieldValue(dataWord);

        if (commandWord.isTransmit())
            mTransmitRadio.setSelected(true);
        else
            mReceiveRadio.setSelected(true);

        updateControlsForConsistency();
        mSupressEvents = false;
    }

    public MS1553_ModeCodeCommand getValues() {
        // The subaddress is passed as a boolean that is true when 31 is selected.
        return new MS1553_ModeCodeCommand((Integer)mRemoteTerminalSpinner.getValue(),
                                          mSubaddr31Radio.isSelected(),
                                          (Integer)mCodeSpinner.getValue(),
                                          mTransmitRadio.isSelected());
    }

    public int getDataWord() {
        return getDataFieldValue();
    }

    private void setDataFieldValue(int dataValue) {
        byte[] bytes = new byte[2];
        // The short cast keeps the low 16 bits, so 0x12345 is stored as the two bytes of 0x2345.
        ByteConverter.shortToBytes((short)dataValue, bytes, 0);
        mDataField.setValue(bytes);
    }

    private int getDataFieldValue() {
        byte[] bytes = (byte[])mDataField.getValue();
        // Masking undoes sign extension of the short, so a field showing FFFF yields 65535 rather
        // than -1.
        return ByteConverter.bytesToShort(bytes, 0) & 0xffff;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The flag stays set during the update so that selection changes made by
        // updateControlsForConsistency do not re-enter this handler.
        if (mSupressEvents)
            return;
        mSupressEvents = true;

        if ((event.getSource() == mReceiveRadio) || (event.getSource() == mTransmitRadio))
            updateControlsForConsistency();

        mSupressEvents = false;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        if (mSupressEvents)
            return;
        mSupressEvents = true;

        // Both spinners trigger the same consistency pass. The flag is raised first so that radio
        // selections forced by that pass are not handled as new events.
        if (event.getSource() == mRemoteTerminalSpinner)
            updateControlsForConsistency();
        else if (event.getSource() == mCodeSpinner)
            updateControlsForConsistency();

        mSupressEvents = false;
    }

    private void updateControlsForConsistency() {
        int rt = (Integer)mRemoteTerminalSpinner.getValue();
        int code = (Integer)mCodeSpinner.getValue();

        // RT 31 takes priority and forces Receive, even for codes below 16. Codes below 16 with
        // any other RT force Transmit. For codes 16 to 31, the user chooses.
        if (rt == 31) {
            mReceiveRadio.setEnabled(false);
            mTransmitRadio.setEnabled(false);
            mReceiveRadio.setSelected(true);
        }
        else if (code < 16) {
            mReceiveRadio.setEnabled(false);
            mTransmitRadio.setEnabled(false);
            mTransmitRadio.setSelected(true);
        }
        else {
            mReceiveRadio.setEnabled(true);
            mTransmitRadio.setEnabled(true);
        }

        // Data is editable only for codes 16 to 31 with Receive selected. For example, RT 31 with
        // code 20 enables the field, while RT 31 with code 5 leaves it disabled.
        if (code < 16)
            mDataField.setEnabled(false);
        else
            mDataField.setEnabled(mReceiveRadio.isSelected());
    }

    private void buildUI() {
        // Create the components
        mRemoteTerminalSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 31, 1));
        mRemoteTerminalSpinner.addChangeListener(this);

        mSubaddr0Radio = new JRadioButton("0");
        // The subaddress radios have no listeners, because the subaddress does not affect the
        // consistency rules.
        mSubaddr31Radio = new JRadioButton("31", true);
        GuiUtils.adjustToggleButtonInsets(mSubaddr0Radio, mSubaddr31Radio);
        ButtonGroup subaddrGroup = new ButtonGroup();
        subaddrGroup.add(mSubaddr0Radio);
        subaddrGroup.add(mSubaddr31Radio);

        mCodeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 31, 1));
        mCodeSpinner.addChangeListener(this);

        // The field's value is a two-byte array, which is the form setDataFieldValue and
        // getDataFieldValue read and write.
        mDataField = new JFormattedTextField(new HexBytesFormatter(2, 2));
        mDataField.setHorizontalAlignment(SwingConstants.TRAILING);
        GuiUtils.setTextFieldMaxString(mDataField, "DDDD");
        GuiUtils.selectContentsOnFocus(mDataField);
        // Gives the field a byte array from the start, so getDataFieldValue has a value to convert
        // before setValues is called.
        setDataFieldValue(0);

        mReceiveRadio = new JRadioButton("Receive", true);
        mTransmitRadio = new JRadioButton("Transmit");
        GuiUtils.adjustToggleButtonInsets(mReceiveRadio, mTransmitRadio);
        ButtonGroup directionGroup = new ButtonGroup();
        directionGroup.add(mReceiveRadio);
        directionGroup.add(mTransmitRadio);
        // Only the direction radios are observed, because direction decides whether the data field
        // is enabled.
        mReceiveRadio.addActionListener(this);
        mTransmitRadio.addActionListener(this);

        // Create the labels
        JLabel rtLabel = new JLabel("RT:");
        JLabel codeLabel = new JLabel("Code:");
        rtLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        codeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        GuiUtils.equalizeWidths(rtLabel, codeLabel);

        JLabel saLabel = new JLabel("SA:");
        JLabel dataLabel = new JLabel("Data:");
        saLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        dataLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        GuiUtils.equalizeWidths(saLabel, dataLabel);

        // Layout the controls and labels
        setLayout(new GridBagLayout());
        int gridy = 0;

        // First row
        Box box = GuiUtils.makeHorizontalBox(
                                        rtLabel, 6, mRemoteTerminalSpinner, 12,
                                        saLabel, 6, mSubaddr0Radio, 6, mSubaddr31Radio, 0);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.WEST;
        add(box, gbc);
        gridy += 1;

        // Second row
        box = GuiUtils.makeHorizontalBox(
                                        codeLabel, 6, mCodeSpinner, 12,
                                        dataLabel, 6, mDataField, 12,
                                        mReceiveRadio, 6, mTransmitRadio, 0);
        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy;
        gbc.insets = new Insets(4, 0, 0, 0);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // The weights let the second row absorb all extra space, keeping both rows packed at the
        // top left.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        add(box, gbc);
        gridy += 1;
    }
}
