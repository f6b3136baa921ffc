package com.branorio.pdnaex;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.hwmodel.IOModule;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Authenticates a connection via a password. The user is prompted until a
 * correct password is entered or the dialog is cancelled; if the IOM needs no
 * password, no dialog is shown.
 */
public class IOModuleAuthenticator {

    private Frame mOwner;
    private IOModule mIom;

    public IOModuleAuthenticator(Frame owner, IOModule iom) {
        mOwner = owner;
        mIom = iom;
    }

    /**
     * Returns true if no password is needed or a submitted password was accepted. Returns false if
     * the user cancels before any password is accepted.
     */
    public boolean authenticate(boolean asAdmin) {
        if (!mIom.needsPassword(asAdmin)) {
            return true;
        }
        boolean done = false;
        boolean wasValid = false;
        try {

            while (!done) {
                // A new dialog is created on every attempt, so no earlier entry is reused.
                PasswordDialog dlg = new PasswordDialog(mOwner, mIom.getName(),
                        asAdmin);
                dlg.setVisible(true);
                String pass = dlg.getPassword();
                if (pass != null) {
                    if (mIom.submitPassword(pass, asAdmin)) {
                        wasValid = true;
                    } else {
                        JOptionPane.showMessageDialog(mOwner,
                                "Incorrect password",
                                ErrorReporter.getErrorDialogTitle(),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
                // If cancel wasn't clicked, and the IOM still needs
                // authentication, keep going.
                done = !(pass != null && mIom.needsPassword(asAdmin));
            }
        } catch (DqCmdException ex) {
            // A command error ends the loop. The result is whatever wasValid held at that point.
            ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
        }
        return wasValid;
    }

}
