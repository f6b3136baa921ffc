package com.branorio.ui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * A dialog that can be used to show a separate modal window with a label
 * message and progress bar that can be updated.
 */
public class ProgressDialog extends BaseDialog implements ActionListener {
    private static final String PREFS_NODE_NAME = "ProgressDialog";
    private Preferences mBasePrefsNode;

    private JLabel mMessageLabel;
    private JProgressBar mProgressBar;
    private JButton mCancelButton;

    private volatile boolean mWasCancelled = false;

    public ProgressDialog(Frame parent, String title) {
        // The window title and preferences node name go to BaseDialog.
        super(parent, title, true, PREFS_NODE_NAME);
        // Initialize the field for the base preferences node for this dialog class
        // using the package of the parent window's class; if the parent is null,
        // use the package of this dialog's class
        if (parent != null) {
            mBasePrefsNode = Preferences.userNodeForPackage(parent.getClass());
        }
        else {
            mBasePrefsNode = Preferences.userNodeForPackage(this.getClass());
        }

        // Components must exist before pack(), so that the height is computed from them.
        buildUI();

        setResizable(false);
        // Force the size to something reasonable width- and height-wise and then
        // read the size from the preferences file, if it exists
        pack();
        // The width is forced to 250 while the packed height is kept; this size is passed to
        // readSizeAndPositionFromPrefs.
        setSize(250, getHeight());
        readSizeAndPositionFromPrefs(getSize());

        // Add the window closing listener to correctly map to the cancel action
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                doCancel();
            }
        });
    }

    @Override
    protected Preferences getBasePreferencesNode() {
        return mBasePrefsNode;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == mCancelButton) {
            doCancel();
        }
    }

    /**
     * Sets the text shown by the dialog label.
     * @param msg   The text to set.
     */
    public void setMessage(String msg) {
        mMessageLabel.setText(msg);
    }

    /**
     * Sets the min and max values for the progress bar.
     * @param min   The min value.
     * @param max   The max value.
     */
    public void setMinMax(int min, int max) {
        mProgressBar.setMinimum(min);
        mProgressBar.setMaximum(max);
    }

    /**
     * Updates the progress bar value.
     * @param value The current progress value in whatever range is set by setMinMax().
     */
    public void setValue(int value) {
        mProgressBar.setValue(value);
    }

    /**
     * Increments the value of the progress bar.
     */
    public void incrementValue() {
        // Only steps by one; the value can't go past the maximum set by setMinMax.
        mProgressBar.setValue(mProgressBar.getValue() + 1);
    }

    /**
     * Sets whether the progress bar operates in indeterminate progress mode.
     * @param indeterminate Indicates whether to pulse along the bar or to step rather than being tied to set component value.
     */
    public void setIndeterminate(boolean indeterminate) {
        mProgressBar.setIndeterminate(indeterminate);
    }

    /**
     * Indicates whether the cancel button was pressed.
     * @return  True if the cancel button was pressed
     */
    public boolean wasCancelled() {
        return mWasCancelled;
    }

    /**
     * Only records the request. The work loop must poll wasCancelled() and call close() itself.
     * Disabling the button stops repeated cancels.
     */
    private void doCancel() {
        mWasCancelled = true;
        mCancelButton.setEnabled(false);
        mMessageLabel.setText("Canceling...");
    }

    /**
     * Closes the dialog.
     */
    public void close() {
        // Size and position are saved before dispose, so the next dialog reopens with them.
        writeSizeAndPositionToPrefs();
        dispose();
    }

    private void buildUI() {
        setLayout(new GridBagLayout());
        int y = 0;

        // Label
        mMessageLabel = new JLabel(" ");
        GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.gridx = 0;
        labelConstraints.gridy = y;
        labelConstraints.fill = GridBagConstraints.HORIZONTAL;
        labelConstraints.insets = new Insets(12, 12, 0, 12);
        labelConstraints.weightx = 0.5;
        labelConstraints.weighty = 0.0;
        add(mMessageLabel, labelConstraints);
        ++y;

        // Progress bar
        mProgressBar = new JProgressBar();
        GridBagConstraints barConstraints = new GridBagConstraints();
        barConstraints.gridx = 0;
        barConstraints.gridy = y;
        barConstraints.fill = GridBagConstraints.HORIZONTAL;
        barConstraints.insets = new Insets(4, 12, 0, 12);
        barConstraints.weightx = 0.5;
        barConstraints.weighty = 0.0;
        add(mProgressBar, barConstraints);
        ++y;

        // Cancel button
        mCancelButton = new JButton("Cancel");
        mCancelButton.addActionListener(this);
        GridBagConstraints buttonConstraints = new GridBagConstraints();
        buttonConstraints.gridx = 0;
        buttonConstraints.gridy = y;
        buttonConstraints.insets = new Insets(12, 12, 12, 12);
        // The button is not filled, so it keeps its natural size at the right edge.
        buttonConstraints.anchor = GridBagConstraints.EAST;
        buttonConstraints.weightx = 0.5;
        // Only the button row has vertical weight, so any extra height goes there.
        buttonConstraints.weighty = 0.5;
        add(mCancelButton, buttonConstraints);
        ++y;
    }
}
