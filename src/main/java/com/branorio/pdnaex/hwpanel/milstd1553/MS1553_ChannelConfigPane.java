/*
 * A panel for one bus channel with a mode combo, a bus coupling combo, a Configure button and a
 * summary label. Which controls are enabled follows from three flags: global enable, bus running,
 * and bus coupled (coupling other than DISCONNECT). When the user changes a combo, the pane
 * recomputes enablement and passes a ChangeEvent to its one change listener. The Configure button
 * passes an ActionEvent with this pane as source and the button text as command. setMode and
 * setBusCoupling set mSupressEvents, so the combo events they cause are not passed on.
 */
package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_ChannelCoupling;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_ChannelMode;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MS1553_ChannelConfigPane extends VerticalControlPanel implements ActionListener {
    /**
     * The Configure button's label, and so also the action command the action listener receives.
     */
    public static final String CONFIGURE = "Configure...";

    JComboBox mModeCombo;

    JComboBox mCouplingCombo;

    JButton mConfigureButton;

    JLabel mSummaryLabel;

    private List<JLabel> mTextLabels;

    private ChangeListener mChangeListener;
    private ActionListener mActionListener;
    private int mChannelNum;
    private boolean mIsGloballyEnabled;
    /**
     * Starts false, so any enablement computed before setBusCoupling or a coupling change treats
     * the channel as uncoupled.
     */
    private boolean mIsBusCoupled;
    private boolean mIsRunning;
    /**
     * True during construction, so combo events raised while buildUI fills and wires the combos
     * are dropped.
     */
    private boolean mSupressEvents;

    public MS1553_ChannelConfigPane(int chanNum) {
        super(0,0);
        mChannelNum = chanNum;
        mTextLabels = new ArrayList<JLabel>();
        mIsGloballyEnabled = true;
        mIsRunning = false;
        mSupressEvents = true;

        buildUI();

        mSupressEvents = false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mIsGloballyEnabled = enabled;

        mModeCombo.setEnabled(mIsGloballyEnabled && !mIsRunning && mIsBusCoupled);
        // Configure also needs a mode other than DISABLED; the same rule is repeated in the other
        // setters and in actionPerformed.
        mConfigureButton.setEnabled(mModeCombo.getSelectedItem() != MS1553_ChannelMode.DISABLED && mIsGloballyEnabled && !mIsRunning && mIsBusCoupled);
        mCouplingCombo.setEnabled(mIsGloballyEnabled && !mIsRunning);
        // The summary and text labels follow only the global flag, not the running or coupling
        // state.
        mSummaryLabel.setEnabled(mIsGloballyEnabled);

        for (int i=0; i<mTextLabels.size(); i++) {
            mTextLabels.get(i).setEnabled(mIsGloballyEnabled);
        }
    }

    /**
     * While the bus runs, mode, coupling and Configure are locked; the labels keep their state.
     */
    public void setBusIsRunning(boolean running) {
        mIsRunning = running;

        mModeCombo.setEnabled(mIsGloballyEnabled && !mIsRunning && mIsBusCoupled);
        mConfigureButton.setEnabled(mModeCombo.getSelectedItem() != MS1553_ChannelMode.DISABLED && mIsGloballyEnabled && !mIsRunning && mIsBusCoupled);
        mCouplingCombo.setEnabled(mIsGloballyEnabled && !mIsRunning);
    }

    public MS1553_ChannelMode getMode() {
        return (MS1553_ChannelMode)mModeCombo.getSelectedItem();
    }

    public MS1553_ChannelCoupling getCoupling() {
        return (MS1553_ChannelCoupling)mCouplingCombo.getSelectedItem();
    }

    public void setMode(MS1553_ChannelMode mode) {
        mSupressEvents = true;

        mModeCombo.setSelectedItem(mode);
        // Only the Configure button is updated here; the mode combo's own enabled state stays as
        // it was.
        mConfigureButton.setEnabled(mode != MS1553_ChannelMode.DISABLED && mIsGloballyEnabled && !mIsRunning && mIsBusCoupled);

        mSupressEvents = false;
    }

    public void setBusCoupling(MS1553_ChannelCoupling busCoupling) {
        mSupressEvents = true;

        mCouplingCombo.setSelectedItem(busCoupling);
        // Read back from the combo, not from the argument, because a non-editable JComboBox keeps
        // its old selection when given an item it does not hold.
        mIsBusCoupled = mCouplingCombo.getSelectedItem() != MS1553_ChannelCoupling.DISCONNECT;
        mModeCombo.setEnabled(mIsGloballyEnabled && !mIsRunning && mIsBusCoupled);
        mConfigureButton.setEnabled(mModeCombo.getSelectedItem() != MS1553_ChannelMode.DISABLED && mIsGloballyEnabled && !mIsRunning && mIsBusCoupled);
        
        mSupressEvents = false;
    }

    public void setSummaryText(String text) {
        mSummaryLabel.setText(text);
    }

    public int getChannelNum() {
        return mChannelNum;
    }

    public void setChangeListener(ChangeListener listener) {
        mChangeListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Only one listener is kept; with none set, events are dropped.
     */
    private void fireChange(ChangeEvent evt) {
        if (mChangeListener != null) {
            mChangeListener.stateChanged(evt);
        }
    }

    private void fireAction(ActionEvent evt) {
        if (mActionListener != null) {
            mActionListener.actionPerformed(evt);
        }
    }

    public void actionPerformed(ActionEvent evt) {
        if (mSupressEvents) {
            return;
        }

        mSupressEvents = true;
        // The forwarded event has this pane as source, so a shared listener can read the channel
        // number from it.
        if (evt.getSource() == mConfigureButton) {
            JButton button = (JButton)evt.getSource();
            fireAction(new ActionEvent(this, 0, button.getText()));
        }
        else if (evt.getSource() == mModeCombo || evt.getSource() == mCouplingCombo) {
            mIsBusCoupled = mCouplingCombo.getSelectedItem() != MS1553_ChannelCoupling.DISCONNECT;
            mModeCombo.setEnabled(mIsGloballyEnabled && !mIsRunning && mIsBusCoupled);
            // The coupling is read from the combo again here instead of from mIsBusCoupled, with
            // the same result.
            mConfigureButton.setEnabled(mIsGloballyEnabled && !mIsRunning && mModeCombo.getSelectedItem() != MS1553_ChannelMode.DISABLED && mCouplingCombo.getSelectedItem() != MS1553_ChannelCoupling.DISCONNECT);
            fireChange(new ChangeEvent(this));
        }
        mSupressEvents = false;
    }

    /**
     * Items are added before the action listeners are attached, and mSupressEvents is still true,
     * so filling the combos sends nothing to the listeners.
     */
    private void buildUI() {
        JLabel channelLabel = new JLabel("Channel " + mChannelNum);
        mTextLabels.add(channelLabel);
        addControl(channelLabel);

        mModeCombo = new JComboBox();
        for (MS1553_ChannelMode mode : MS1553_ChannelMode.values()) {
            mModeCombo.addItem(mode);
        }
        mModeCombo.addActionListener(this);

        mConfigureButton = new JButton(CONFIGURE);
        mConfigureButton.addActionListener(this);

        JLabel modeLabel = new JLabel("Mode:");
        mTextLabels.add(modeLabel);
        Box modeBox = GuiUtils.makeHorizontalBox(modeLabel, 6, mModeCombo, 12, mConfigureButton);
        increaseIndent();
        addControl(modeBox, 0, true);

        mCouplingCombo = new JComboBox();
        for (MS1553_ChannelCoupling coupling : MS1553_ChannelCoupling.values()) {
            mCouplingCombo.addItem(coupling);
        }
        mCouplingCombo.addActionListener(this);
        JLabel busLabel = new JLabel("Bus:   ");
        mTextLabels.add(busLabel);
        Box busBox = GuiUtils.makeHorizontalBox(busLabel, 6, mCouplingCombo);
        addControl(busBox, 0, true);

        // A single space rather than empty text, so the label has a text height before
        // setSummaryText is first called.
        mSummaryLabel = new JLabel(" ");
        mSummaryLabel.setFont(GuiUtils.SETTING_VALUE_FONT);

        addControl(mSummaryLabel, 0, true, true);
    }

}
