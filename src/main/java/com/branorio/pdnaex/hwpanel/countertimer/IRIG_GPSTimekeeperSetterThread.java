/*
 * Runs on a background thread to set a timekeeper layer's clock from its GPS receiver, moving a
 * ProgressDialog through each stage. run() first switches the layer's 1PPS source to INTERNAL
 * through the IrigLayer model. It then uses one DqCommandSender for each ioctl in turn: enable GPS
 * tracking, poll the status until a data-status bit is set, request the time set, poll until a
 * second bit is set, and disable tracking. Between stages it checks the dialog's cancel flag and
 * stops early, and the finally block closes the dialog and disposes the sender on every path out
 * of the try.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.countertimer.IRIG_1PPSSource;
import com.branorio.pdnaex.hwmodel.countertimer.IrigLayer;
import com.branorio.ui.ProgressDialog;
import com.branorio.ui.ProgressDialogUpdater;
import com.branorio.util.ByteConverter;

import java.net.SocketException;

public class IRIG_GPSTimekeeperSetterThread extends Thread {

    /**
     * Supplies the layer number and the parent IO module's address and port for every ioctl, plus
     * the 1PPS setters used in the first step.
     */
    private IrigLayer mDeviceLayer;
    private int mCommandTimeout;
    private ProgressDialog mProgressDlg;

    public IRIG_GPSTimekeeperSetterThread(IrigLayer deviceLayer, int commandTimeout, ProgressDialog progressDlg) {
        mDeviceLayer = deviceLayer;
        mCommandTimeout = commandTimeout;
        mProgressDlg = progressDlg;
        // Sets the 0..6 scale for the step indices passed to ProgressDialogUpdater; the first
        // three stages report 0, 1 and 2.
        mProgressDlg.setMinMax(0, 6);
    }

    @Override
    public void run() {
        // Declared outside the try so the finally block can dispose it; the null check covers a
        // failure while constructing it.
        DqCommandSender cmdSender = null;
        try {
            cmdSender = new DqCommandSender(mCommandTimeout);

            // make sure progress dialog is showing before proceeding
            while (!mProgressDlg.isShowing()) {
                Thread.sleep(100);
            }

            // set 1PPS source to INTERNAL
            new ProgressDialogUpdater(mProgressDlg, "Setting 650-TK 1PPS source to INTERNAL...", 0);
            // The model is updated first and write1PPSSource pushes it to the device; the GPS
            // ioctls below start only after it returns.
            mDeviceLayer.setAutofollowEnabled(true);
            mDeviceLayer.setOnePPSSource(IRIG_1PPSSource.INTERNAL);
            mDeviceLayer.write1PPSSource();

            // enable GPS tracking
            new ProgressDialogUpdater(mProgressDlg, "Enabling GPS tracking...", 1);
            writeGPSTrackingEnabled(true, cmdSender);

            if (mProgressDlg.wasCancelled()) {
                return;
            }

            // wait for tracking ACTIVE or failure
            new ProgressDialogUpdater(mProgressDlg, "Waiting for GPS to get Active tracking...", 2);
            boolean trackingActive = false;
            // Both values are 5000 ms: maxWaitTime bounds the loop, timeout drives the countdown
            // text.
            long startTime = System.currentTimeMillis(), timeout = 5000, maxWaitTime = 5000;
            while (!trackingActive && System.currentTimeMillis() - startTime < maxWaitTime) {
                // Sleeping before each read puts the first poll 250 ms after tracking is enabled,
                // giving about 20 polls in the 5 s window.
                Thread.sleep(250);
                GpsStatusvalues gpsStatus = readGPSStatus(cmdSender);
                // Only bit 0x10000 of the data-status word decides success; the other status
                // fields are read but not used.
                if ((gpsStatus.getDataStatus() & 0x10000) != 0) {
                    trackingActive = true;
                }
                else {
                    if (mProgressDlg.wasCancelled()) {
                        return;
                    }

                    // Remaining seconds use integer division, e.g. after 1300 ms elapsed the text
                    // shows 3700 / 1000 = 3 sec.
                    long waitTime = timeout - (System.currentTimeMillis() - startTime);
                    new ProgressDialogUpdater(mProgressDlg, 
                            "Waiting for GPS to get Active tracking (" + (waitTime / 1000) + " sec)...", 2);
                }
            }
            // Reached either when the bit appeared or when 5 s passed without it; only the timeout
            // case reports an error.
            if (!trackingActive) {
                // failure - send the user a message and abort
                ErrorReporter.showThreaded("Error: GPS could not get Active tracking.");
                return;
            }

            if (mProgressDlg.wasCancelled()) {
                return;
            }

            // set the time from the GPS
            new ProgressDialogUpdater(mProgressDlg, "Setting time from GPS...");
            setTimeFromGPS(cmdSender);

            if (mProgressDlg.wasCancelled()) {
                return;
            }

            // wait for the time change request to take effect
            new ProgressDialogUpdater(mProgressDlg, "Waiting for time change to be applied...");
            boolean timeSetOk = false;
            // startTime and maxWaitTime are reset so the second poll gets its own 5 s window.
            startTime = System.currentTimeMillis();
            maxWaitTime = 5000;
            while (!timeSetOk && System.currentTimeMillis() - startTime < maxWaitTime) {
                Thread.sleep(250);
                GpsStatusvalues gpsStatus = readGPSStatus(cmdSender);
                // Completion is bit 0x40000 of the same data-status word; unlike the first loop,
                // no countdown is shown.
                if ((gpsStatus.getDataStatus() & 0x40000) != 0) {
                    timeSetOk = true;
                }
                else {
                    if (mProgressDlg.wasCancelled()) {
                        return;
                    }
                }
            }
            if (!timeSetOk) {
                // failure - send the user a message and abort
                ErrorReporter.showThreaded("Error applying GPS time to timekeeper");
                return;
            }

            if (mProgressDlg.wasCancelled()) {
                return;
            }

            // turn GPS tracking off
            new ProgressDialogUpdater(mProgressDlg, "Disabling GPS tracking...");
            writeGPSTrackingEnabled(false, cmdSender);

            if (mProgressDlg.wasCancelled()) {
                return;
            }

            // done
            new ProgressDialogUpdater(mProgressDlg, "Done");
            // Short pause so the Done text is visible before finally closes the dialog.
            Thread.sleep(500);
        } catch (SocketException ex) {
            ErrorReporter.showThreaded("Error opening communication with the device");
        } catch (DqCmdException ex) {
            ErrorReporter.showThreaded(ErrorReporter.msgForDqCmdException(ex));
        } catch (InterruptedException ex) {
        } finally {
            mProgressDlg.close();
            if (cmdSender != null) {
                cmdSender.dispose();
            }
        }
    }

    /**
     * The last ioctl argument is 1 to enable or 0 to disable tracking, addressed to this layer on
     * the parent module's IP address and port.
     */
    private void writeGPSTrackingEnabled(boolean enabled, DqCommandSender cmdSender) throws DqCmdException {
        DqIoctl timekeepCtl = new DqIoctl(mDeviceLayer.getLayerNumber(), 0, 12, 9, (enabled ? 1 : 0));
        cmdSender.sendIoctlCommand(timekeepCtl, 
                mDeviceLayer.getParentIoModule().getIpAddress(), mDeviceLayer.getParentIoModule().getPort());
    }

    /**
     * Same ioctl form with a different subcommand and a zero argument; the reply is ignored and
     * completion is confirmed by polling the status afterwards.
     */
    private void setTimeFromGPS(DqCommandSender cmdSender) throws DqCmdException {
        DqIoctl timekeepCtl = new DqIoctl(mDeviceLayer.getLayerNumber(), 0, 12, 10, 0);
        cmdSender.sendIoctlCommand(timekeepCtl, 
                mDeviceLayer.getParentIoModule().getIpAddress(), mDeviceLayer.getParentIoModule().getPort());
    }

    /**
     * Decodes the reply as four 32-bit integers at byte offsets 0, 4, 8 and 12, so it must hold at
     * least 16 bytes; they map in order to receiver status, data status, time and date.
     */
    private GpsStatusvalues readGPSStatus(DqCommandSender cmdSender) throws DqCmdException {
        DqIoctl timekeepCtl = new DqIoctl(mDeviceLayer.getLayerNumber(), 0, 15, 1, 0);
        byte[] data = cmdSender.sendIoctlCommand(timekeepCtl, 
                mDeviceLayer.getParentIoModule().getIpAddress(), mDeviceLayer.getParentIoModule().getPort())
                .getData();
        GpsStatusvalues vals = new GpsStatusvalues(ByteConverter.bytesToInt(data, 0),
                ByteConverter.bytesToInt(data, 4), ByteConverter.bytesToInt(data, 8),
                ByteConverter.bytesToInt(data, 12));
        return vals;
    }

    /**
     * Immutable holder for one status reply; run() reads only its data-status field.
     */
    private static class GpsStatusvalues {
        private final int mReceiverStatus;
        private final int mDataStatus;
        private final int mTime;
        private final int mDate;

        public GpsStatusvalues(int receiverStatus, int dataStatus, int time, int date) {
            super();
            mReceiverStatus = receiverStatus;
            mDataStatus = dataStatus;
            mTime = time;
            mDate = date;
        }

        public int getReceiverStatus() {
            return mReceiverStatus;
        }

        public int getDataStatus() {
            return mDataStatus;
        }

        public int getTime() {
            return mTime;
        }

        public int getDate() {
            return mDate;
        }
    }
}
