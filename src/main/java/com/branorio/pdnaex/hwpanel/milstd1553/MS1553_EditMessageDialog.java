/*
 * Modal dialog that builds or edits a sendable 1553 message from a chosen type, bus and delay,
 * with a card panel showing the editor for the selected type. The one-argument constructor builds
 * the UI and restores the saved size and position, saving them again when the window closes. The
 * second constructor also loads an existing message into the controls. Callers show the dialog,
 * then check wasOkPressed after it closes, and only then call getMessage, which reads the visible
 * type's panel and assembles a new message. mSupressEvents blocks action handling while the
 * controls are filled and while an action is already being handled.
 */
package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_BaseCommand;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_BcRtCommand;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_MessageType;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_ModeCodeCommand;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_RtBcCommand;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_RtRtCommand;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_SendableMessage;
import com.branorio.ui.BaseDialog;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.IntFormatter;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class MS1553_EditMessageDialog
        extends BaseDialog
        implements ActionListener
{
    private static final String PREFS_NODE_NAME = "EditMessageDialog";
    /**
     * Delay bounds in microseconds, which are used both for the formatter's range and to size the
     * field.
     */
    private static final int DELAY_MIN = 20;
    private static final int DELAY_MAX = 1000000;
    private JComboBox mTypeCombo;
    private JRadioButton mBusARadio, mBusBRadio;
    private JFormattedTextField mDelayField;
    private JPanel mMessageCardsPanel;
    private MS1553_BcRtMessageEditPanel mBcRtEditPanel;
    private MS1553_RtBcMessageEditPanel mRtBcEditPanel;
    private MS1553_RtRtMessageEditPanel mRtRtEditPanel;
    private MS1553_ModeCodeMessageEditPanel mModeCodeEditPanel;
    private JButton mOkButton, mCancelButton;
    private boolean mOkPressed;
    /**
     * Starts true so actions fired while buildUI adds combo items are ignored until the
     * constructor ends.
     */
    private boolean mSupressEvents = true;


    public MS1553_EditMessageDialog(Dialog owner)
    {
        super(owner, "New Message", /*isModal=*/true, PREFS_NODE_NAME);
        this.buildUI();
        this.setResizable(false);
        // Packing first gives the dialog its natural size before the saved size and position are
        // applied.
        this.pack();
        super.readSizeAndPositionFromPrefs(this.getSize());
        // OK, Cancel and closing the window all dispose the dialog, which fires windowClosed and
        // saves its size and position.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosed(WindowEvent event)
            {
                MS1553_EditMessageDialog.super.writeSizeAndPositionToPrefs();
            }
        });
        this.disposeOnEscape();
        mSupressEvents = false;
    }


    public MS1553_EditMessageDialog(Dialog owner,
                                    final MS1553_SendableMessage message)
    {
        // Delegates so the UI is built and the preferences are wired before the fields are filled.
        this(owner);
        this.setTitle("Edit Message");

        // Suppressing events stops the combo's action from running, so the matching card is shown
        // explicitly instead.
        mSupressEvents = true;

        if (message.isOnBusB()) {
            mBusBRadio.setSelected(true);
        } else {
            mBusARadio.setSelected(true);
        }

        mDelayField.setValue(message.getDelay());

        MS1553_BaseCommand command = message.getCommand();

        mTypeCombo.setSelectedItem(command.getMessageType());
        showCorrectMessagePanel();

        // Each cast assumes the command's concrete class matches the type it reports.
        switch (command.getMessageType()) {
        case BC_RT:
            mBcRtEditPanel.setValues((MS1553_BcRtCommand) command, message.getDataWords());
            break;

        case RT_BC:
            mRtBcEditPanel.setValues((MS1553_RtBcCommand) command);
            break;

        case RT_RT:
            mRtRtEditPanel.setValues((MS1553_RtRtCommand) command);
            break;

        case MODE_CODE:
            short[] dataWords = message.getDataWords();
            // A mode code message with no data words loads 0 into the editor.
            short dataWord = (dataWords.length > 0) ? dataWords[0] : 0;

            mModeCodeEditPanel.setValues((MS1553_ModeCodeCommand) command, dataWord);
            break;
        }

        mSupressEvents = false;
    }


    public boolean wasOkPressed()
    {
        return mOkPressed;
    }


    private void showCorrectMessagePanel()
    {
        // The card names are the message types' toString values, matching how buildUI registered
        // the cards.
        String messageType = mTypeCombo.getSelectedItem().toString();
        CardLayout cardLayout = (CardLayout) mMessageCardsPanel.getLayout();

        cardLayout.show(mMessageCardsPanel, messageType);
    }


    @Override
    public void actionPerformed(ActionEvent event)
    {
        if (mSupressEvents) {
            return;
        }

        // Raised during handling so that actions fired while disposing or switching cards are
        // ignored.
        mSupressEvents = true;

        if (event.getSource() == mOkButton) {
            // Set before dispose because dispose ends the modal wait and the caller then reads
            // wasOkPressed.
            mOkPressed = true;
            this.dispose();
        } else if (event.getSource() == mCancelButton) {
            this.dispose();
        } else if (event.getSource() == mTypeCombo) {
            this.showCorrectMessagePanel();
        }

        mSupressEvents = false;
    }


    public MS1553_SendableMessage getMessage()
    {
        MS1553_BaseCommand command = null;
        // RT-BC and RT-RT messages keep this empty data word array.
        short[] dataWords = new short[0];

        switch ((MS1553_MessageType) mTypeCombo.getSelectedItem()) {
        case BC_RT:
            command = mBcRtEditPanel.getValues();
            dataWords = mBcRtEditPanel.getDataWords();
            break;

        case RT_BC:
            command = mRtBcEditPanel.getValues();
            break;

        case RT_RT:
            command = mRtRtEditPanel.getValues();
            break;

        case MODE_CODE:
            command = mModeCodeEditPanel.getValues();

            // A mode code data word is included only when the command says the BC sends exactly
            // one word.
            if (command.getBcDataWordCount() == 1) {
                dataWords = new short[1];
                dataWords[0] = (short) mModeCodeEditPanel.getDataWord();
            }

            break;
        }

        return new MS1553_SendableMessage(command,
                                          dataWords,
                                          mBusBRadio.isSelected(),
                                          (Integer) mDelayField.getValue());
    }


    private void buildUI()
    {
        mTypeCombo = new JComboBox<>();

        // Every message type is listed in declaration order, and the first one added becomes the
        // initial selection.
        for (MS1553_MessageType messageType : MS1553_MessageType.values()) {
            mTypeCombo.addItem(messageType);
        }

        mTypeCombo.addActionListener(this);

        mBusARadio = new JRadioButton("A", true);
        mBusBRadio = new JRadioButton("B");

        ButtonGroup busButtonGroup = new ButtonGroup();

        busButtonGroup.add(mBusARadio);
        busButtonGroup.add(mBusBRadio);
        GuiUtils.adjustToggleButtonInsets(mBusARadio, mBusBRadio);

        mDelayField = new JFormattedTextField(new IntFormatter(false, DELAY_MIN, DELAY_MAX));
        GuiUtils.setTextFieldMaxString(mDelayField, Integer.toString(DELAY_MAX));
        GuiUtils.selectContentsOnFocus(mDelayField);
        mDelayField.setHorizontalAlignment(SwingConstants.TRAILING);
        mDelayField.setValue(DELAY_MIN);

        mBcRtEditPanel = new MS1553_BcRtMessageEditPanel();
        mRtBcEditPanel = new MS1553_RtBcMessageEditPanel();
        mRtRtEditPanel = new MS1553_RtRtMessageEditPanel();
        mModeCodeEditPanel = new MS1553_ModeCodeMessageEditPanel();

        mMessageCardsPanel = new JPanel(new CardLayout());

        // Registered under the same names that showCorrectMessagePanel uses to switch cards.
        mMessageCardsPanel.add(mBcRtEditPanel, MS1553_MessageType.BC_RT.toString());
        mMessageCardsPanel.add(mRtBcEditPanel, MS1553_MessageType.RT_BC.toString());
        mMessageCardsPanel.add(mRtRtEditPanel, MS1553_MessageType.RT_RT.toString());
        mMessageCardsPanel.add(mModeCodeEditPanel, MS1553_MessageType.MODE_CODE.toString());

        mOkButton = new JButton("OK");
        mOkButton.addActionListener(this);
        // Pressing Enter in the dialog activates OK.
        this.getRootPane().setDefaultButton(mOkButton);

        mCancelButton = new JButton("Cancel");
        mCancelButton.addActionListener(this);

        GuiUtils.equalizeWidths(mOkButton, mCancelButton);

        this.setLayout(new GridBagLayout());

        int y = 0;

        // Unit label placed after the delay field.
        JLabel usecLabel = new JLabel("\u03bcsec.");
        usecLabel.setFont(GuiUtils.SETTING_VALUE_FONT);

        Box upperPanel = GuiUtils.makeHorizontalBox(new JLabel("Type:"),
                                                    6,
                                                    mTypeCombo,
                                                    12,
                                                    new JLabel("Bus:"),
                                                    6,
                                                    mBusARadio,
                                                    6,
                                                    mBusBRadio,
                                                    12,
                                                    new JLabel("Delay:"),
                                                    6,
                                                    mDelayField,
                                                    6,
                                                    usecLabel);

        GridBagConstraints upperGbc = new GridBagConstraints();

        upperGbc.gridx = 0;
        upperGbc.gridy = y++;
        upperGbc.insets = new Insets(12, 12, 0, 12);
        upperGbc.anchor = GridBagConstraints.WEST;

        this.add(upperPanel, upperGbc);

        GridBagConstraints centerGbc = new GridBagConstraints();

        centerGbc.gridx = 0;
        centerGbc.gridy = y++;
        centerGbc.insets = new Insets(12, 12, 0, 12);
        centerGbc.anchor = GridBagConstraints.WEST;

        // CardLayout sizes the panel to its largest card, so switching type does not change the
        // size of the dialog, which cannot be resized.
        this.add(mMessageCardsPanel, centerGbc);

        Box buttonBox = GuiUtils.makeHorizontalBox(0, mOkButton, 6, mCancelButton);

        GridBagConstraints buttonGbc = new GridBagConstraints();

        buttonGbc.gridx = 0;
        buttonGbc.gridy = y++;
        buttonGbc.insets = new Insets(12, 12, 12, 12);
        // The OK and Cancel buttons sit at the right edge under the card panel.
        buttonGbc.anchor = GridBagConstraints.EAST;

        this.add(buttonBox, buttonGbc);
    }
}
