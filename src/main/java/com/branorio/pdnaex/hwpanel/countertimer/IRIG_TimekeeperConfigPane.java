/*
 * Shows the IRIG timekeeper's current time and lets the user write a new one, pick the 1 PPS
 * source and toggle autofollow. The Set button writes a chosen time straight to the device layer
 * through a dialog. Chooser changes and user checkbox toggles are passed on as a ChangeEvent to
 * every registered listener, and the owner then reads the source and autofollow state back through
 * the getters. The owner pushes device state in through the setters. setAutofollowEnabled raises a
 * flag so that its own checkbox update is not echoed back as a change. The autofollow checkbox is
 * shown only while the chosen source is not INTERNAL.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.daqlib.AnsiTime;
import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.countertimer.IRIG_1PPSSource;
import com.branorio.pdnaex.hwmodel.countertimer.IrigLayer;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IRIG_TimekeeperConfigPane extends VerticalControlPanel
        implements ActionListener, ChangeListener, ItemListener
{
    /**
     * Kept in registration order, so listeners are notified in that order; a listener added twice
     * is notified twice, and remove drops only its first entry.
     */
    private List<ChangeListener> mChangeListeners = new ArrayList<ChangeListener>();

    private IrigLayer mDeviceLayer;

    private JLabel mCurrentTimeDisplay;

    private JButton mSetTimeButton;

    private LabeledComboBox mOnePpsSourceChooser;

    private JCheckBox mAutofollowCheckbox;

    private Box mAutofollowControlBox;

    /**
     * True only while setAutofollowEnabled changes the checkbox, so itemStateChanged can tell that
     * update apart from a user click.
     */
    private boolean mPopulating;


    public IRIG_TimekeeperConfigPane(IrigLayer irigDeviceLayer)
    {
        super(0, 0);
        mDeviceLayer = irigDeviceLayer;
        // Every widget field is null until buildUI runs, so no setter may be called before the
        // constructor finishes.
        buildUI();
    }


    /**
     * Only the three input controls are toggled; the time display is left as it is, and the
     * panel's own enabled state is not passed to super.
     */
    @Override
    public void setEnabled(boolean isEnabled)
    {
        mSetTimeButton.setEnabled(isEnabled);
        mOnePpsSourceChooser.setEnabled(isEnabled);
        mAutofollowCheckbox.setEnabled(isEnabled);
    }


    public void addChangeListener(ChangeListener listener)
    {
        mChangeListeners.add(listener);
    }


    public void removeChangeListener(ChangeListener listener)
    {
        mChangeListeners.remove(listener);
    }


    /**
     * One event, whose source is this pane, is shared by all listeners so that an owner can tell
     * which pane fired by comparing sources.
     */
    private void fireChangeEvent()
    {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : mChangeListeners)
            listener.stateChanged(event);
    }


    public void setCurrentTime(AnsiTime time)
    {
        // A null time shows a dashed placeholder instead of a stale value.
        if (time == null) {
            mCurrentTimeDisplay.setText("------ --, --- --:--:--");
        } else {
            mCurrentTimeDisplay.setText(time.toString());
        }
    }


    public void setOnePpsSource(IRIG_1PPSSource source)
    {
        mOnePpsSourceChooser.setValue(source);
        // The same visibility rule is applied in stateChanged, so the checkbox matches the source
        // whether the change came from the device or from the user.
        mAutofollowCheckbox.setVisible(source != IRIG_1PPSSource.INTERNAL);
    }


    public IRIG_1PPSSource getOnePpsSource()
    {
        // The cast holds because buildUI fills the chooser only with IRIG_1PPSSource values.
        return (IRIG_1PPSSource) mOnePpsSourceChooser.getValue();
    }


    public void setAutofollowEnabled(boolean isEnabled)
    {
        // The flag is cleared right after, so later user clicks fire change events again.
        mPopulating = true;
        mAutofollowCheckbox.setSelected(isEnabled);
        mPopulating = false;
    }


    public boolean isAutofollowEnabled()
    {
        return mAutofollowCheckbox.isSelected();
    }


    @Override
    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == mSetTimeButton) {
            // The top-level ancestor is cast to Frame to parent the dialog, and its result is read
            // only after setVisible returns.
            IRIG_SetTimekeeperTimeDialog dialog = new IRIG_SetTimekeeperTimeDialog(
                    (Frame) getTopLevelAncestor());
            dialog.setVisible(true);
            if (dialog.wasOkPressed()) {
                try {
                    // Written at once rather than through the change listeners; a command failure
                    // is shown to the user and the displayed time is left unchanged.
                    mDeviceLayer.writeTimekeeperTime(dialog.getDateTime());
                } catch (DqCmdException e) {
                    ErrorReporter.show(ErrorReporter.msgForDqCmdException(e));
                }
            }
        }
    }


    @Override
    public void stateChanged(ChangeEvent event)
    {
        if (event.getSource() == mOnePpsSourceChooser) {
            IRIG_1PPSSource chosenSource = (IRIG_1PPSSource) mOnePpsSourceChooser.getValue();
            // Hides the checkbox for INTERNAL, then notifies listeners so the owner can store the
            // new source.
            mAutofollowCheckbox.setVisible(chosenSource != IRIG_1PPSSource.INTERNAL);
            fireChangeEvent();
        }
    }


    @Override
    public void itemStateChanged(ItemEvent event)
    {
        // Skips events caused by setAutofollowEnabled; without this, populating from the device
        // would write the same value back.
        if (mPopulating)
            return;

        // For a checkbox, the item of its item event is the checkbox itself, so it is compared by
        // identity.
        if (event.getItem() == mAutofollowCheckbox) {
            fireChangeEvent();
        }
    }


    private void buildUI()
    {
        JLabel currentTimeTitle = new JLabel("Current Time:");
        currentTimeTitle.setHorizontalAlignment(SwingConstants.TRAILING);

        mCurrentTimeDisplay = new JLabel();
        // Keeps the default font family but makes the time bold and 20 points.
        mCurrentTimeDisplay.setFont(new Font(mCurrentTimeDisplay.getFont().getName(), Font.BOLD, 20));

        mSetTimeButton = new JButton("Set...");
        mSetTimeButton.addActionListener(this);

        mOnePpsSourceChooser = new LabeledComboBox("1 PPS Source:", (Object[]) IRIG_1PPSSource.values());
        mOnePpsSourceChooser.addChangeListener(this);
        equalizeLabels(currentTimeTitle, mOnePpsSourceChooser);

        mAutofollowCheckbox = new JCheckBox("Use Internal Sync If Signal Is Lost");
        GuiUtils.adjustToggleButtonInsets(mAutofollowCheckbox);
        mAutofollowCheckbox.addItemListener(this);

        Box currentTimeRowPanel = GuiUtils.makeHorizontalBox(currentTimeTitle, 6, mCurrentTimeDisplay,
                12, mSetTimeButton, 0);

        mAutofollowControlBox = GuiUtils.makeHorizontalBox(mAutofollowCheckbox);

        addControl(currentTimeRowPanel);
        addControl(mOnePpsSourceChooser, 0, true);
        // The indent is raised after the chooser is added and before the autofollow box is added,
        // so it lands between them.
        increaseIndent();
        addControl(mAutofollowControlBox, 0, false, true);
    }
}
