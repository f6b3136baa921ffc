package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.pdnaex.hwmodel.countertimer.IrigLayer;
import com.branorio.pdnaex.hwpanel.ReceivedMessageViewPane;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.ui.ProgressDialog;
import com.branorio.ui.controlpanel.LabeledTextDisplay;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * A panel with controls for the IRIG/GPS module.
 */
public class IRIG_GPSControlPane extends VerticalControlPanel implements ActionListener {
    private IrigLayer mDeviceLayer;
    /**
     * This is the time in ms of the last status with bit 0x08 set. A value of 0 means it was never
     * seen, which selects the plain "Active" text.
     */
    private long mLastActiveTime;
    private JButton mSetTimeFromGPSButton;
    private LabeledTextDisplay mStatusDisplay;
    private ReceivedMessageViewPane<String> mMessageDisplay;

    /**
     * Constructs a new instance of IRIG_GPSControlPane.
     * 
     * @param deviceLayer
     *            the IrigLayer for which this panel was created.
     */
    public IRIG_GPSControlPane(IrigLayer deviceLayer) {
        super(0, 0);
        mDeviceLayer = deviceLayer;

        buildUI();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Only the button follows the enabled state. Super is not called, so the displays stay
        // enabled.
        mSetTimeFromGPSButton.setEnabled(enabled);
    }

    /**
     * Sets the text of the GPS status display, corresponding to the given status
     * code.
     * 
     * @param status
     *            status word from the GPS message (or null if none)
     * @param flags
     *            flags word from the GPS message (or null if none)
     */
    public void setGPSStatus(Integer status, Integer flags) {
        // A null status clears the display and leaves mLastActiveTime unchanged.
        if (status == null) {
            mStatusDisplay.setValue("");
            return;
        }

        // The two masked bits give exactly four cases, so default cannot be reached.
        switch (status & 0x300) { // high bits of status: antenna short or open
        case 0x000:
            mStatusDisplay.setValue("Short Circuit");
            break;
        case 0x100:
            mStatusDisplay.setValue("Invalid Antenna or Short Circuit");
            break;
        case 0x200:
            mStatusDisplay.setValue("Passive Antenna or Open Circuit");
            break;
        case 0x300:
            long currentTime = System.currentTimeMillis();
            String tracking = "";
            // Tracking is only appended to the valid-signal text, never to the signal-lost text.
            if (flags != null && (flags & 0x10000) == 0x10000) {
                tracking = "  Tracking";
            }
            if ((status & 0x08) == 0x08) {
                // 2^3 (0x08): GPS status - active
                mLastActiveTime = currentTime;
            }
            // The signal counts as valid within 2000 ms of the last active bit. For example, 5500
            // ms since then shows "lost 5 seconds ago", because the division truncates. While
            // mLastActiveTime is still 0 the difference is huge, so the final branch applies.
            if (currentTime - mLastActiveTime < 2 * 1000) {
                // little or no lag - display active status
                mStatusDisplay.setValue("Active. Valid GPS signal." + tracking);
            } else if (mLastActiveTime > 0) {
                // time since last signal - display signal lost status
                long offlineTime = (currentTime - mLastActiveTime) / 1000;
                mStatusDisplay.setValue("Active. GPS signal lost " + offlineTime + " seconds ago.");
            } else {
                // never seen active - display active message without signal info
                mStatusDisplay.setValue("Active");
            }
            break;
        default:
            // we should never get here
            mStatusDisplay.setValue("?");
            break;
        }
    }

    /**
     * Displays the given list of strings as IRIG/GPS messages.
     * 
     * @param list
     *            received IRIG/GPS messages.
     */
    public void setGPSMessages(List<String> list) {
        if (list == null || list.isEmpty()) {
            mMessageDisplay.clear();
        } else {
            mMessageDisplay.populate(list, false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == mSetTimeFromGPSButton) {
            IRIG_GPSTimekeeperSetterThread setterThread;

            ProgressDialog dialog = new ProgressDialog((Frame) getTopLevelAncestor(), "Set Time From GPS Progress");
            dialog.setSize(300, dialog.getHeight());
            // The setter thread gets the command sender's timeout and the dialog, and it is
            // started before the dialog is shown.
            setterThread = new IRIG_GPSTimekeeperSetterThread(mDeviceLayer, PdxNetwork.getInstance().getCommandSender()
                    .getTimeout(), dialog);
            setterThread.start();
            dialog.setVisible(true);
        }
    }

    private void buildUI() {
        mSetTimeFromGPSButton = new JButton("Set Time From GPS...");
        mSetTimeFromGPSButton.addActionListener(this);
        mStatusDisplay = new LabeledTextDisplay("Antenna Status:");
        mMessageDisplay = new ReceivedMessageViewPane<String>(false, false, false);

        addControl(mSetTimeFromGPSButton);
        addControl(mStatusDisplay, 0, true);
        addControl(new JLabel("GPS Data:"), 0, true);
        addControl(mMessageDisplay, 1, false, true);
    }
}
