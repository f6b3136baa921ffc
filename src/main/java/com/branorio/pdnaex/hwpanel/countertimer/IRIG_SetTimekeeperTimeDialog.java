/*
 * Modal dialog that lets the user pick a date and time for the timekeeper, with the editor limited
 * to years 2000 through 2135. The caller shows it, then checks wasOkPressed before reading
 * getDateTime. The dialog restores its size and position from preferences when built and saves
 * them when it is closed.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.ui.BaseDialog;
import com.branorio.ui.DateTimeEditor;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JButton;

public class IRIG_SetTimekeeperTimeDialog extends BaseDialog implements ActionListener {

    private static final String PREFS_NODE_NAME = "IRIG_SetTimekeeperTimeDialog";
    private static final int YEAR_MIN = 2000, YEAR_MAX = 2135;

    private DateTimeEditor mTimeEditor;
    private JButton mOkButton, mCancelButton;
    /**
     * Set only by the Set Time button; Cancel, Escape and closing the window leave it false.
     */
    private boolean mOkPressed;

    public IRIG_SetTimekeeperTimeDialog(Frame owner) {
        super(owner, "Set Timekeeper Time", true, PREFS_NODE_NAME);
        buildUI();

        setResizable(false);
        pack();
        // pack() must come first so getSize() returns the laid-out size rather than an empty one.
        readSizeAndPositionFromPrefs(getSize());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Saving in windowClosed covers every close path, since both buttons, Escape and
        // DISPOSE_ON_CLOSE end in dispose.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                writeSizeAndPositionToPrefs();
            }
        });
        disposeOnEscape();
    }

    public boolean wasOkPressed() {
        return mOkPressed;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == mOkButton) {
            mOkPressed = true;
            dispose();
        }
        else if (e.getSource() == mCancelButton) {
            dispose();
        }
    }

    /**
     * Returns the editor's value whether or not OK was pressed, so callers check wasOkPressed
     * first.
     */
    public Date getDateTime() {
        return mTimeEditor.getDateTime();
    }

    private void buildUI() {
        mTimeEditor = new DateTimeEditor(YEAR_MIN, YEAR_MAX);
        mOkButton = new JButton("Set Time");
        mOkButton.addActionListener(this);
        // Enter triggers Set Time.
        this.getRootPane().setDefaultButton(mOkButton);

        mCancelButton = new JButton("Cancel");
        mCancelButton.addActionListener(this);

        GuiUtils.equalizeWidths(mOkButton, mCancelButton);

        VerticalControlPanel bottomPanel = new VerticalControlPanel();
        bottomPanel.addControl(mTimeEditor);
        bottomPanel.addControl(GuiUtils.makeHorizontalBox(0, mOkButton, 6, mCancelButton),
                2, true, true);

        add(bottomPanel, BorderLayout.CENTER);
    }

}
