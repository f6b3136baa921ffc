package com.branorio.ui;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * A class that will update the progress dialog from a thread other than the event dispatch thread
 */
public class ProgressDialogUpdater {

    private ProgressDialog mProgressDlg;
    private String mMessage;
    private int mValue;

    /**
     * Initializes the class with data used to update the dialog and immediately invokes
     * the update such that the calling thread waits for it to return.
     * @param progressDlg   The dialog to update.
     * @param message       The message to set.
     * @param value         The progress bar value to set.
     */
    public ProgressDialogUpdater(ProgressDialog progressDlg, String message, int value) {
        mProgressDlg = progressDlg;
        mMessage = message;
        mValue = value;

        // Create a runnable to do the set operations of the dialog
        // and invoke it
        try {
            // Each instance performs one update inside its constructor and is not needed
            // afterwards. invokeAndWait blocks until the dialog has been updated on the event
            // dispatch thread; calling it from that thread throws an Error. If the caller is
            // interrupted, the exception is swallowed and this returns early, while the update may
            // still run later.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (mMessage != null)
                        mProgressDlg.setMessage(mMessage);
                    mProgressDlg.setValue(mValue);
                }
            });
        }
        catch (InvocationTargetException | InterruptedException e) {}
    }

    /**
     * Initializes the class with data used to update the dialog and immediately invokes
     * the update such that the calling thread waits for it to return.
     * @param progressDlg   The dialog to update.
     * @param message       The message to set; can be null to avoid reupdating the same message.
     */
    public ProgressDialogUpdater(ProgressDialog progressDlg, String message) {
        mProgressDlg = progressDlg;
        mMessage = message;

        // Create a runnable to do the set operations of the dialog
        // and invoke it
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // A null message leaves the current label text in place; the bar always
                    // advances by one.
                    if (mMessage != null)
                        mProgressDlg.setMessage(mMessage);
                    mProgressDlg.incrementValue();
                }
            });
        }
        catch (InvocationTargetException | InterruptedException e) {}
    }
}
