/*
 * Modal dialog that lets the user enter the label, data, SDI, SSM and parity of one ARINC 429
 * message, and optionally a transmit frequency in Hz when the message is periodic. The
 * one-argument constructor builds the controls, packs the window and restores its saved size and
 * position, and saves them again once the window is closed; the two-argument constructor then
 * fills the controls from an existing scheduled message. A caller shows the dialog, then checks
 * wasOkPressed before calling getMessage. The mSupressEvents flag makes both listener methods
 * ignore events fired while controls are being built or filled.
 */
package com.branorio.pdnaex.hwpanel.arinc429;

import com.branorio.pdnaex.hwmodel.arinc429.AR429_Message;
import com.branorio.pdnaex.hwmodel.arinc429.AR429_ScheduledMessage;
import com.branorio.ui.BaseDialog;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.IntFormatter;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;

/**
 * The dialog used for editing a scheduled message.
 */
public class AR429_ScheduledMessageEditDialog extends BaseDialog implements ActionListener, ItemListener {

    /**
     * Preference node name handed to BaseDialog, under which the dialog's size and position are
     * read and written.
     */
    private static final String PREFS_NODE_NAME = "ARINC_ScheduledMessageEditDialog";

    private JFormattedTextField mLabelField;
    private JFormattedTextField mDataField;
    private JFormattedTextField mSdiField;
    private JFormattedTextField mSsmField;
    private JFormattedTextField mParityField;
    private JCheckBox mPeriodicCheckbox;
    private JSpinner mFrequencySpinner;
    private JButton mOkButton;
    private JButton mCancelButton;
    /**
     * Set only by the OK button, so it stays false when the dialog is closed any other way, such
     * as Cancel or Escape.
     */
    private boolean mOkPressed;

    /**
     * Starts true so that events fired while buildUI adds listeners and sets values are ignored;
     * each constructor sets it back to false as its last step.
     */
    private boolean mSupressEvents = true;


    /**
     * Creates a new, empty ScheduledMessage modal dialog.
     * @param parent - the parent dialog
     */
    public AR429_ScheduledMessageEditDialog(Dialog parent) {
        super(parent, "New Message", true, PREFS_NODE_NAME);
        buildUI();

        setResizable(false);
        pack();
        // pack runs first so that the packed size is what gets passed here.
        readSizeAndPositionFromPrefs(getSize());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // windowClosed fires after dispose, which both OK and Cancel call, so the size and
                // position are saved on either path.
                writeSizeAndPositionToPrefs();
            }
        });

        disposeOnEscape();
        // The checkbox starts unselected here, so this leaves the frequency spinner disabled.
        updateFrequencyControl();
        mSupressEvents = false;
    }

    /**
     * Creates an edit dialog for an existing scheduled message.
     * @param parent - the parent dialog
     * @param sMsg - a scheduled message to edit
     */
    public AR429_ScheduledMessageEditDialog(Dialog parent, AR429_ScheduledMessage sMsg) {
        this(parent);
        setTitle("Edit Message");

        // The chained constructor has already cleared the flag, so it is raised again while the
        // fields are filled from sMsg.
        mSupressEvents = true;

        mLabelField.setValue(sMsg.getMessage().getLabel());
        mDataField.setValue(sMsg.getMessage().getData());
        mSdiField.setValue(sMsg.getMessage().getSdi());
        mSsmField.setValue(sMsg.getMessage().getSsm());
        mParityField.setValue(sMsg.getMessage().getParity());
        mPeriodicCheckbox.setSelected(sMsg.isPeriodic());
        // For a non-periodic message the spinner keeps its model value of 1 and stays disabled.
        if (sMsg.isPeriodic()) {
            mFrequencySpinner.setValue(sMsg.getFrequency());
        }
        updateFrequencyControl();

        mSupressEvents = false;
    }

    /**
     * Flag used to determine if OK button was pressed.
     * @return true if user pressed OK, false otherwise
     */
    public boolean wasOkPressed() {
        return mOkPressed;
    }

    /**
     * Gets the message specified in the dialog.
     * @return the message specified in the dialog
     */
    public AR429_ScheduledMessage getMessage() {
        // The AR429_Message constructor takes data before label, which differs from the order the
        // fields are laid out in the dialog.
        AR429_Message msg = new AR429_Message(
                ((Number)mDataField.getValue()).intValue(),
                ((Number)mLabelField.getValue()).intValue(),
                ((Number)mSdiField.getValue()).intValue(),
                ((Number)mSsmField.getValue()).intValue(),
                ((Number)mParityField.getValue()).intValue());
        // null marks the message as non-periodic, e.g. with Periodic unchecked the result has no
        // frequency even if the spinner shows 50.
        Integer frequency = mPeriodicCheckbox.isSelected() ? (Integer)mFrequencySpinner.getValue() : null;
        return new AR429_ScheduledMessage(msg, frequency);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (mSupressEvents) return;

        // Only the Periodic checkbox has this dialog as its item listener; the check keeps other
        // items from toggling the spinner.
        if (e.getItem() == mPeriodicCheckbox) {
            updateFrequencyControl();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (mSupressEvents) return;

        if (e.getSource() == mOkButton) {
            // The flag is set before dispose, so a caller that reads wasOkPressed after the modal
            // dialog returns sees true.
            mOkPressed = true;
            dispose();
        } else if (e.getSource() == mCancelButton) {
            dispose();
        }
    }

    private void updateFrequencyControl() {
        mFrequencySpinner.setEnabled(mPeriodicCheckbox.isSelected());
    }

    private void buildUI() {
        // The label field is given the bounds 0x01 and 0xFF, the same 1 to 255 span that the
        // filter list editor in this package accepts for labels.
        IntFormatter labelFormatter = new IntFormatter(false, true, 0x01, 0xFF);
        labelFormatter.setMinimumDigits(2);
        IntFormatter dataFormatter = new IntFormatter(false, true, 0x00, 0x7FFFF);
        dataFormatter.setMinimumDigits(5);
        mLabelField = new JFormattedTextField(labelFormatter);
        mDataField = new JFormattedTextField(dataFormatter);
        mSdiField = new JFormattedTextField(new IntFormatter(false, true, 0x00, 0x03));
        mSsmField = new JFormattedTextField(new IntFormatter(false, true, 0x00, 0x03));
        mParityField = new JFormattedTextField(new IntFormatter(false, true, 0x00, 0x01));

        GuiUtils.setTextFieldMaxString(mLabelField,"DD");
        GuiUtils.setTextFieldMaxString(mDataField,"DDDDD");
        GuiUtils.setTextFieldMaxString(mSdiField, "0");
        GuiUtils.setTextFieldMaxString(mSsmField, "0");
        GuiUtils.setTextFieldMaxString(mParityField, "0");

        // The starting label is 1, not 0, because 0 lies below the label field's lower bound.
        mLabelField.setValue(1);
        mDataField.setValue(0);
        mSdiField.setValue(0);
        mSsmField.setValue(0);
        mParityField.setValue(0);
        GuiUtils.selectContentsOnFocus(mLabelField);
        GuiUtils.selectContentsOnFocus(mDataField);
        GuiUtils.selectContentsOnFocus(mSdiField);
        GuiUtils.selectContentsOnFocus(mSsmField);
        GuiUtils.selectContentsOnFocus(mParityField);

        mPeriodicCheckbox = new JCheckBox("Periodic");
        GuiUtils.adjustToggleButtonInsets(mPeriodicCheckbox);
        mPeriodicCheckbox.addItemListener(this);
        // Initial value 1, minimum 1, maximum 10000, step 1, so a periodic frequency is always a
        // whole number from 1 to 10000; the "0" editor pattern shows it without decimals.
        mFrequencySpinner = new JSpinner(new SpinnerNumberModel(1, 1, 10000, 1));
        mFrequencySpinner.setEditor(new JSpinner.NumberEditor(mFrequencySpinner, "0"));
        mFrequencySpinner.setFont(GuiUtils.SETTING_VALUE_FONT);

        mOkButton = new JButton("OK");
        mOkButton.addActionListener(this);
        // Pressing Enter anywhere in the dialog triggers OK through the root pane's default
        // button.
        getRootPane().setDefaultButton(mOkButton);
        mCancelButton = new JButton("Cancel");
        mCancelButton.addActionListener(this);
        GuiUtils.equalizeWidths(mOkButton, mCancelButton);

        Box messageBox = GuiUtils.makeHorizontalBox(
                new JLabel("Label:"), 6, mLabelField, 12,
                new JLabel("Data:"), 6, mDataField, 12,
                new JLabel("SDI:"), 6, mSdiField, 12,
                new JLabel("SSM:"), 6, mSsmField, 12,
                new JLabel("Parity:"), 6, mParityField);
        JLabel hzLabel = new JLabel("Hz");
        hzLabel.setFont(GuiUtils.SETTING_VALUE_FONT);
        Box scheduleBox = GuiUtils.makeHorizontalBox(
                mPeriodicCheckbox, 12,
                new JLabel("Frequency:"), 6, mFrequencySpinner, 6, hzLabel);
        Box buttonBox = GuiUtils.makeHorizontalBox(0, mOkButton, 6, mCancelButton);
        VerticalControlPanel content = new VerticalControlPanel();
        content.addControl(messageBox);
        content.addControl(scheduleBox);
        content.addControl(buttonBox, 2, true, true);
        add(content, BorderLayout.CENTER);
    }
}
