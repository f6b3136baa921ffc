/*
 * Swing panel that edits the settings of one ARINC 708 channel: a mode combo and a port combo sit
 * above a holder that swaps between a send-mode control set and a receive-mode control set.
 * setConfig loads a settings object into the controls with event handling suppressed, and
 * getConfig builds a new settings object from only the controls of the selected mode. User edits
 * arrive through the three listener methods, which refresh control states and then pass one
 * ChangeEvent to the single registered listener. updateControlStates is the shared step that keeps
 * the port choices, the visible control set, the file-name fields and the enabled flags in line
 * with the current selections. The constructor builds every control, so all other methods can
 * assume they exist.
 */
package com.branorio.pdnaex.hwpanel.arinc708;

import com.branorio.pdnaex.hwmodel.arinc708.AR708_ChannelSettings;
import com.branorio.pdnaex.hwmodel.arinc708.AR708_CommMode;
import com.branorio.pdnaex.hwmodel.arinc708.AR708_PortSelection;
import com.branorio.ui.DialogUtils;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.IntFormatter;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.LabeledFormattedTextField;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Controls for editing an {@link AR708_ChannelSettings} object
 */
public class AR708_ChannelPane extends VerticalControlPanel implements ActionListener, ChangeListener,
        PropertyChangeListener {

    /**
     * Preferences key for the last chosen directory; both file choosers read and write it, so
     * choosing either file moves the start directory of both.
     */
    private static final String DATAFILE_DIR_KEY = "DataFile_Directory"; //$NON-NLS-1$

    /**
     * Only one listener is held; setting another replaces it, and while it is null changes are not
     * reported.
     */
    private ChangeListener mChangeListener;
    /**
     * Set while the panel changes its own controls so the listener methods return early and
     * programmatic updates are not reported as user edits; setConfig and updateControlStates save
     * and restore the previous value, so a nested call does not end an outer suppression.
     */
    private boolean mIgnoreEvents;
    private int mChannelNum;
    /**
     * Remembered panel enablement; updateControlStates ANDs it with the radio and check
     * selections, so after setEnabled(false) the pattern fields and file controls stay disabled
     * whatever is selected.
     */
    private boolean mEnabled = true;
    /**
     * Kept while the pattern radio is selected, so switching back to the file radio reuses this
     * file without prompting again.
     */
    private File mOutputDataFile;
    /**
     * Kept while logging is unchecked, so checking the box again does not prompt if a file was
     * chosen earlier.
     */
    private File mInputLogFile;

    private JLabel mChannelLabel;
    private LabeledComboBox mModeCombo;
    private LabeledComboBox mPortCombo;
    // Controls shown only when configured for sending
    private LabeledFormattedTextField mDelayField;
    private LabeledFormattedTextField mSendFrameSizeField;
    private JRadioButton mOutDataPatternRadio;
    private JRadioButton mOutDataFileRadio;
    private JFormattedTextField[] mPatternFields;
    private JTextField mOutDataFilePathField;
    private JButton mOutDataFileChooseButton;
    private JCheckBox mRecycleOutFileCheck;
    // Controls shown only when configured for receiving
    private JCheckBox mLogToFileCheck;
    private LabeledFormattedTextField mRecvFrameSizeField;
    private JTextField mLogFilePathField;
    private JButton mLogFileChooseButton;

    private JComponent mSendModeCtrlPanel;
    private JComponent mReceiveModeCtrlPanel;
    private JPanel mValueControlsHolder;

    /**
     * The index only labels the pane, names the chooser titles and the default log file name, and
     * is returned by getChannelNum.
     */
    public AR708_ChannelPane(int chanIndex) {
        super(0, 0);
        mChannelNum = chanIndex;

        buildUI();
    }

    public void setChangeListener(ChangeListener listener) {
        mChangeListener = listener;
    }

    private void fireChange() {
        if (mChangeListener != null) {
            mChangeListener.stateChanged(new ChangeEvent(this));
        }
    }

    public int getChannelNum() {
        return mChannelNum;
    }

    /**
     * Cascades enablement to each always-usable child; the pattern fields, file path fields,
     * choose buttons and recycle check are left to updateControlStates, which also weighs the
     * current radio and check selections.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        mChannelLabel.setEnabled(mEnabled);
        mModeCombo.setAllEnabled(mEnabled);
        mPortCombo.setAllEnabled(mEnabled);
        mDelayField.setAllEnabled(mEnabled);
        mSendFrameSizeField.setAllEnabled(mEnabled);
        mOutDataPatternRadio.setEnabled(mEnabled);
        mOutDataFileRadio.setEnabled(mEnabled);
        mRecvFrameSizeField.setAllEnabled(mEnabled);
        mLogToFileCheck.setEnabled(mEnabled);

        updateControlStates();
    }

    public void setConfig(AR708_ChannelSettings config) {
        boolean wasInIgnoreMode = mIgnoreEvents;
        mIgnoreEvents = true;

        mModeCombo.setValue(config.getMode());
        // Runs before the port is set so that A_AND_B is already in the port combo when a send
        // configuration uses both ports.
        updateControlStates();
        mPortCombo.setValue(config.getPorts());
        // Send mode controls
        mDelayField.setValue(config.getDelay());
        mSendFrameSizeField.setValue(config.getFrameSize());
        // Exactly one radio ends up selected, matching the settings' uses-file flag.
        mOutDataPatternRadio.setSelected(!config.usesOutputFile());
        mOutDataFileRadio.setSelected(config.usesOutputFile());
        short[] out_pattern = config.getOutputPattern();
        // The stored pattern fills the four fields; entries past the field count are dropped and
        // missing entries show as 0.
        for (int i = 0; i < mPatternFields.length; ++i) {
            if (i < out_pattern.length) {
                // The mask shows the 16-bit word as unsigned: a stored -1 becomes 65535 (0xFFFF),
                // inside the 0 to 0xFFFF range of the pattern formatter.
                mPatternFields[i].setValue(out_pattern[i] & 0xffff);
            }
            else {
                mPatternFields[i].setValue(0);
            }
        }
        mOutputDataFile = config.getOutputFile();
        mRecycleOutFileCheck.setSelected(config.isOutFileRecycled());
        // Receive mode controls
        mRecvFrameSizeField.setValue(config.getFrameSize());
        mLogToFileCheck.setSelected(config.doesLogInputToFile());
        mInputLogFile = config.getInputLogFile();

        // A second pass, now that radios, checks and files are loaded, refreshes the file-name
        // fields and enabled states.
        updateControlStates();

        mIgnoreEvents = wasInIgnoreMode;
    }

    @SuppressWarnings("boxing")
    public AR708_ChannelSettings getConfig() {
        AR708_ChannelSettings newConfig = null;

        if (mModeCombo.getValue() == AR708_CommMode.SEND) {
            short[] out_pattern = new short[mPatternFields.length];
            for (int i = 0; i < mPatternFields.length; ++i) {
                // shortValue narrows back to 16 bits, reversing the mask in setConfig: a field
                // showing 65535 is stored as -1.
                out_pattern[i] = ((Number) mPatternFields[i].getValue()).shortValue();
            }
            // The file radio's state becomes the uses-file flag; actionPerformed reverts to the
            // pattern radio when no file is chosen, so the flag is not left set with a null file
            // by that path.
            newConfig = AR708_ChannelSettings.newForSending((AR708_PortSelection) mPortCombo.getValue(),
                    ((Number) mDelayField.getValue()).intValue(), ((Number) mSendFrameSizeField.getValue()).intValue(),
                    mOutDataFileRadio.isSelected(), out_pattern, mOutputDataFile,
                    mRecycleOutFileCheck.isSelected());
        }
        else {
            newConfig = AR708_ChannelSettings.newForReceiving((AR708_PortSelection) mPortCombo.getValue(),
                    ((Number) mRecvFrameSizeField.getValue()).intValue(), mLogToFileCheck.isSelected(),
                    mInputLogFile);
        }
        return newConfig;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (mIgnoreEvents) {
            return;
        }

        if (e.getSource() == mModeCombo) {
            updateControlStates();
        }

        fireChange();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (mIgnoreEvents) {
            return;
        }

        // Check whether a file needs to be chosen for output
        if (e.getSource() == mOutDataFileRadio) {
            // If we don't have a file for output then prompt the user for one, or revert to outputting the pattern if
            // no file is chosen.
            if (mOutDataFileRadio.isSelected() && mOutputDataFile == null) {
                doChooseOutputFile();
                if (mOutputDataFile == null) {
                    // Revert to outputting the pattern
                    mOutDataPatternRadio.setSelected(true);
                }
            }
        }
        // Check whether output data file button was pressed
        else if (e.getSource() == mOutDataFileChooseButton) {
            doChooseOutputFile();
        }

        // Check whether the log file button was pressed
        else if (e.getSource() == mLogFileChooseButton) {
            doChooseLogFile();
        }
        // Check whether the log-to-file check was selected
        else if ((e.getSource() == mLogToFileCheck) && mLogToFileCheck.isSelected()) {
            // If we don't have a log file then prompt the user for one, or revert to not logging if no file is chosen.
            if (mInputLogFile == null) {
                doChooseLogFile();
                if (mInputLogFile == null) {
                    // Revert to not logging to file
                    mLogToFileCheck.setSelected(false);
                }
            }
        }

        // Every action, including cancelled choosers, the recycle check and the pattern radio,
        // ends with a state refresh and one change notification.
        updateControlStates();

        fireChange();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (mIgnoreEvents) {
            return;
        }

        // Fired by pattern fields when their value changes
        fireChange();
    }

    /**
     * The chooser starts in the current output file's directory, or else the stored directory, or
     * else null when none is stored; cancelling leaves the file unchanged, and a chosen file
     * stores its parent directory for next time.
     */
    private void doChooseOutputFile() {
        // To save us from navigating to the same directory every time a file chooser is opened
        final Preferences prefs = Preferences.userNodeForPackage(getClass());
        String defaultDir = prefs.get(DATAFILE_DIR_KEY, null);

        File selFile = DialogUtils.promptForLoadFile(this, "Choose Channel " + mChannelNum + " Data File", null, null, //$NON-NLS-1$ //$NON-NLS-2$
                mOutputDataFile == null ? defaultDir : mOutputDataFile.getParent(), "Choose"); //$NON-NLS-1$

        if (selFile != null) {
            mOutputDataFile = selFile;
            prefs.put(DATAFILE_DIR_KEY, mOutputDataFile.getParent());
        }

        updateControlStates();
    }

    /**
     * A save dialog is used because the log file is written; with no file yet the suggested name
     * is built from the channel, for example channel 2 gives input_ch2.dat.
     */
    private void doChooseLogFile() {
        // To save us from navigating to the same directory every time a file chooser is opened
        final Preferences prefs = Preferences.userNodeForPackage(getClass());
        String defaultDir = prefs.get(DATAFILE_DIR_KEY, null);

        File selFile =
                DialogUtils.promptForSaveFile(this, "Choose Channel " + mChannelNum + " Log File", null, //$NON-NLS-1$ //$NON-NLS-2$
                        mInputLogFile == null ? defaultDir : mInputLogFile.getParent(),
                        mInputLogFile == null ? "input_ch" + mChannelNum + ".dat" : mInputLogFile.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        if (selFile != null) {
            mInputLogFile = selFile;
            prefs.put(DATAFILE_DIR_KEY, mInputLogFile.getParent());
        }

        updateControlStates();
    }

    /**
     * Events are suppressed because changing the port items and other controls here may fire
     * events back into this panel, which would otherwise report changes nobody made.
     */
    private void updateControlStates() {
        boolean wasIgnoreEvents = mIgnoreEvents;
        mIgnoreEvents = true;

        boolean configuredForSend = (mModeCombo.getValue() == AR708_CommMode.SEND);

        // Only sending can use both ports.
        if (configuredForSend) {
            // Only the send mode offers A_AND_B; this adds it back after a switch from receive
            // mode without duplicating it.
            mPortCombo.addItemsIfMissing(AR708_PortSelection.A_AND_B);
        }
        else {
            mPortCombo.removeItems(AR708_PortSelection.A_AND_B);
        }

        JComponent desiredControls = configuredForSend ? mSendModeCtrlPanel : mReceiveModeCtrlPanel;
        // The holder always has one child because buildUI adds the send panel; the swap happens
        // only when a different panel is wanted, and revalidate and repaint are needed since the
        // layout changes after the pane is shown.
        if (mValueControlsHolder.getComponent(0) != desiredControls) {
            mValueControlsHolder.removeAll();
            mValueControlsHolder.add(desiredControls, BorderLayout.CENTER);
            mValueControlsHolder.revalidate();
            mValueControlsHolder.repaint();
        }

        // Both names are refreshed on every call, so a file chosen in a dialog shows at once.
        populateFileField(mOutDataFilePathField, mOutputDataFile);
        populateFileField(mLogFilePathField, mInputLogFile);

        for (JFormattedTextField patternField : mPatternFields) {
            // Pattern fields are editable only when the panel is enabled and the pattern radio is
            // selected; the file controls follow the file radio the same way.
            patternField.setEnabled(mEnabled && mOutDataPatternRadio.isSelected());
        }
        mOutDataFilePathField.setEnabled(mEnabled && mOutDataFileRadio.isSelected());
        mOutDataFileChooseButton.setEnabled(mEnabled && mOutDataFileRadio.isSelected());
        mRecycleOutFileCheck.setEnabled(mEnabled && mOutDataFileRadio.isSelected());

        mLogFilePathField.setEnabled(mEnabled && mLogToFileCheck.isSelected());
        mLogFileChooseButton.setEnabled(mEnabled && mLogToFileCheck.isSelected());

        mIgnoreEvents = wasIgnoreEvents;
    }

    private void populateFileField(JTextField fileField, File file) {
        if (file == null) {
            fileField.setText("<none>"); //$NON-NLS-1$
        }
        else {
            fileField.setText(file.getName());
        }
    }

    /**
     * Builds the send-mode controls and stores them in fields; the delay formatter has bounds 10
     * and 1000 and the frame size formatter 1 and 512.
     */
    private JComponent makeSendingControlPanel() {
        mDelayField = new LabeledFormattedTextField("Delay:", 5, //$NON-NLS-1$
                new IntFormatter(false, 10, 1000), "msec."); //$NON-NLS-1$
        mDelayField.setValueHorizontalAlignment(JTextField.TRAILING);
        mDelayField.addChangeListener(this);

        mSendFrameSizeField = new LabeledFormattedTextField("Frame Size:", 4, //$NON-NLS-1$
                new IntFormatter(false, 1, 512), "words"); //$NON-NLS-1$
        mSendFrameSizeField.setValueHorizontalAlignment(JTextField.TRAILING);
        mSendFrameSizeField.addChangeListener(this);

        mOutDataPatternRadio = new JRadioButton("Pattern:"); //$NON-NLS-1$
        mOutDataPatternRadio.addActionListener(this);
        mOutDataFileRadio = new JRadioButton("File:"); //$NON-NLS-1$
        mOutDataFileRadio.addActionListener(this);

        // Adjust the padding around the toggle buttons
        GuiUtils.adjustToggleButtonInsets(mOutDataPatternRadio, mOutDataFileRadio);

        // Grouping makes the two radios mutually exclusive, which the selection logic in
        // actionPerformed relies on.
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(mOutDataPatternRadio);
        radioGroup.add(mOutDataFileRadio);

        // Bounds 0 to 0xFFFF match one unsigned 16-bit word, and four minimum digits pad the shown
        // value.
        IntFormatter patternFormatter = new IntFormatter(false, true, 0, 0xFFFF);
        patternFormatter.setMinimumDigits(4);

        // Four pattern words, so getConfig always produces a four-element pattern.
        mPatternFields = new JFormattedTextField[4];
        for (int i = 0; i < mPatternFields.length; ++i) {
            mPatternFields[i] = new JFormattedTextField(patternFormatter);
            GuiUtils.setTextFieldMaxString(mPatternFields[i], "DDDD"); //$NON-NLS-1$
            mPatternFields[i].setHorizontalAlignment(JTextField.TRAILING);
            // Listening to the value property means propertyChange fires on committed values, not
            // on each keystroke.
            mPatternFields[i].addPropertyChangeListener("value", this); //$NON-NLS-1$
            GuiUtils.selectContentsOnFocus(mPatternFields[i]);
        }

        mOutDataFilePathField = new JTextField(15);
        mOutDataFilePathField.setEditable(false);
        mOutDataFilePathField.setHorizontalAlignment(JTextField.TRAILING);
        mOutDataFileChooseButton = new JButton("Choose..."); //$NON-NLS-1$
        mOutDataFileChooseButton.addActionListener(this);

        mRecycleOutFileCheck = new JCheckBox("Recycle"); //$NON-NLS-1$
        mRecycleOutFileCheck.addActionListener(this);
        GuiUtils.adjustToggleButtonInsets(mRecycleOutFileCheck);

        VerticalControlPanel ctrlPanel = new VerticalControlPanel(0, 0);
        ctrlPanel.addControl(GuiUtils.makeHorizontalBox(mDelayField, 12, mSendFrameSizeField));
        // Pattern radio and pattern fields in one row
        Box subPanel1 = Box.createHorizontalBox();
        subPanel1.add(mOutDataPatternRadio);
        for (JFormattedTextField patternField : mPatternFields) {
            subPanel1.add(Box.createHorizontalStrut(6));
            subPanel1.add(patternField);
        }
        ctrlPanel.addControl(subPanel1, 0, true);

        // Likewise for the outdata file stuff
        ctrlPanel.addControl(GuiUtils.makeHorizontalBox(mOutDataFileRadio, 6, mOutDataFilePathField, 6,
                mOutDataFileChooseButton, 12, mRecycleOutFileCheck), 0, false, true);

        return ctrlPanel;
    }

    /**
     * Builds the receive-mode controls and stores them in fields; its frame size field has the
     * same 1 to 512 bounds as the send one.
     */
    private JComponent makeReceivingControlPanel() {
        mRecvFrameSizeField = new LabeledFormattedTextField("Frame Size:", 4,  //$NON-NLS-1$
                new IntFormatter(false, 1, 512), "words"); //$NON-NLS-1$
        mRecvFrameSizeField.setValueHorizontalAlignment(JTextField.TRAILING);
        mRecvFrameSizeField.addChangeListener(this);

        mLogToFileCheck = new JCheckBox("Log To File:"); //$NON-NLS-1$
        mLogToFileCheck.addActionListener(this);

        // Adjust the padding around the toggle button
        GuiUtils.adjustToggleButtonInsets(mLogToFileCheck);

        mLogFilePathField = new JTextField(15);
        mLogFilePathField.setEditable(false);
        mLogFilePathField.setHorizontalAlignment(JTextField.TRAILING);
        mLogFileChooseButton = new JButton("Choose..."); //$NON-NLS-1$
        mLogFileChooseButton.addActionListener(this);

        VerticalControlPanel ctrlPanel = new VerticalControlPanel(0, 0);
        ctrlPanel.addControl(mRecvFrameSizeField);
        ctrlPanel.addControl(GuiUtils.makeHorizontalBox(mLogToFileCheck, 6, mLogFilePathField, 6, mLogFileChooseButton),
                0, true, true);

        return ctrlPanel;
    }

    /**
     * Both mode panels are built up front and kept; only the send panel is added at first, giving
     * the holder the child that updateControlStates compares against.
     */
    private void buildUI() {
        mChannelLabel = new JLabel("Channel " + mChannelNum); //$NON-NLS-1$
        addControl(mChannelLabel);

        increaseIndent();
        mModeCombo = new LabeledComboBox("Mode:", Arrays.asList(AR708_CommMode.values())); //$NON-NLS-1$
        mModeCombo.addChangeListener(this);
        mPortCombo = new LabeledComboBox("Port:", Arrays.asList(AR708_PortSelection.values())); //$NON-NLS-1$
        mPortCombo.addChangeListener(this);
        addControl(GuiUtils.makeHorizontalBox(mModeCombo, 12, mPortCombo), 0, true);

        mSendModeCtrlPanel = makeSendingControlPanel();
        mReceiveModeCtrlPanel = makeReceivingControlPanel();
        mValueControlsHolder = new JPanel(new BorderLayout());
        mValueControlsHolder.add(mSendModeCtrlPanel, BorderLayout.CENTER);
        addControl(mValueControlsHolder, 0, true, true);
    }
}
