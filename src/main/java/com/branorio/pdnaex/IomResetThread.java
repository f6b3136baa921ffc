package com.branorio.pdnaex;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.ui.ProgressDialog;
import com.branorio.ui.ProgressDialogUpdater;

import java.util.List;

/**
 * A thread to reset IOMs
 */
public class IomResetThread extends Thread {

    private ProgressDialog mProgressDlg;
    private IOModule[] mIoms;

    /**
     * Constructor
     * @param ioms IOM to be reset
     * @param progressDlg progress dialog that runs on the GUI thread
     */
    public IomResetThread(List<IOModule> ioms, ProgressDialog progressDlg) {
        mProgressDlg = progressDlg;
        // Progress runs from 0 to 2n: steps 0 to n-1 are resets, n to 2n-1 are waits, and 2n is
        // Done. For example, 3 IOMs use 0–2, 3–5 and then 6.
        mIoms = ioms.toArray(new IOModule[0]);
        // One step for resetting and one for waiting on each IOM
        mProgressDlg.setMinMax(0, 2 * mIoms.length); 
    }

    @Override
    public void run() {
        DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();

        // Wait until the dialog is actually showing
        while (!mProgressDlg.isShowing()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                // Ignore
            }
        }
        for (int i = 0; i < mIoms.length; i++) {
            try {
                // Reset was canceled by user in progress dialog.
                if (mProgressDlg.wasCancelled()) {
                    break;
                }
                // Stop reading input data from the IOM while it resets
                mIoms[i].setInputDataReadable(false);
                // Update the progress dialog
                new ProgressDialogUpdater(mProgressDlg, "Resetting " + mIoms[i].getName() + "...", i);
                try {
                    sender.sendRstCommand(
                            true,
                            mIoms[i].getIpAddress(),
                            mIoms[i].getPort()
                            );
                } catch (DqCmdNoResponseException ex) {
                    // Ignore; the reset command may not return a response
                }
                try {
                    // A 250 ms pause separates consecutive reset commands.
                    Thread.sleep(250);
                } catch (InterruptedException ex) {
                    // Ignore
                }
            } catch (DqCmdException ex) {
                ErrorReporter.showThreaded(ErrorReporter.msgForDqCmdException(ex));
            }
        }
        // Give IOMs a little time to reboot before trying to communicate with
        // them. Probe for communication with each IOM.
        for (int i = 0; i < mIoms.length && !mProgressDlg.wasCancelled(); i++) {
            // Update the progress dialog
            new ProgressDialogUpdater(mProgressDlg, "Waiting for " + mIoms[i].getName() + "...", mIoms.length + i);
            // The estimated reset time is only waited out once, for the first IOM
            if (i == 0) {
                // Only the first IOM's estimate is waited out, once. Later IOMs are probed right
                // away, since they were reset during that time. With 9 seconds, dots are added at
                // 0, 3 and 6, ending in three dots. Cancel is checked each second.
                int seconds = mIoms[i].getEstResetSeconds();
                StringBuilder message = new StringBuilder("Waiting for IOM" + (mIoms.length > 1 ? "s" : ""));
                for (int j = 0; j < seconds && !mProgressDlg.wasCancelled(); j++) {
                    try {
                        // Add a dot for every 3 seconds
                        if (j % 3 == 0) {
                            message.append(".");
                        }
                        mProgressDlg.setMessage(message.toString());
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // Ignore
                    }
                }
            }
            if (mProgressDlg.wasCancelled()) {
                break;
            }
            try {
                Thread.sleep(250);
            } catch (InterruptedException ex) {
                // Ignore
            }
            try {
                // Up to 15 probes of 2 seconds each, about 30 seconds per IOM, before the last
                // no-response error is reported.
                int repetions = 15;
                int timeoutSec = 2;
                for (int j = 0; j < repetions && !mProgressDlg.wasCancelled(); j++) {
                    try {
                        PdxNetwork.getInstance().waitForIom(
                                mIoms[i].getIpAddress(),
                                mIoms[i].getPort(),
                                timeoutSec
                        );
                        break;
                    } catch (DqCmdNoResponseException ex) {
                        // Swallow and try again unless this was the last attempt
                        if (j == repetions - 1) {
                            // The final no-response error falls through to the outer handler. It
                            // is reported there, and the loop moves on to the next IOM.
                            throw ex;
                        }
                    }
                }
            } catch (DqCmdException ex) {
                ErrorReporter.showThreaded(ErrorReporter.msgForDqCmdException(ex));
            }
        }
        // This runs even after a cancel, so no IOM is left with input reading turned off.
        for (IOModule iom : mIoms) {
            iom.setInputDataReadable(true);
        }
        // Done; close the dialog, briefly showing completion if the user didn't cancel
        if (!mProgressDlg.wasCancelled()) {
            // Update the progress dialog
            new ProgressDialogUpdater(mProgressDlg, "Done", 2 * mIoms.length);
            try {
                Thread.sleep(750);
            } catch (InterruptedException ex) {
                // Ignore
            }
        }
        // The dialog is always closed, whether the run was cancelled or completed.
        mProgressDlg.close();
    }

}
