/*
 * A modal dialog for choosing which remote terminals a bus monitor channel watches, using an RT/SA
 * checkbox panel. The constructor builds and packs the UI, restores the saved size and position,
 * and then loads the config's selected RT bits into the panel. OK sets a flag before disposing;
 * Cancel, Escape and closing the window just dispose. Callers therefore check wasOkPressed before
 * using getConfig, which builds a new config from the panel's current values.
 */
package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_BusMonitorChanConfig;
import com.branorio.ui.BaseDialog;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;

public class MS1553_BusMonitorConfigDialog extends BaseDialog implements ActionListener {
    private static final String PREFS_NODE_NAME = "BusMonitorConfigDialog";

    private MS1553_RtSaCheckboxPanel mCheckboxPanel;
    private JButton mOkButton, mCancelButton;

    /**
     * Stays false unless OK was pressed; it is never reset, so one dialog instance records only
     * one outcome.
     */
    private boolean mOkPressed;

    public MS1553_BusMonitorConfigDialog(Frame parent, MS1553_BusMonitorChanConfig config) {
        super(parent, "Bus Monitor Configuration", true, PREFS_NODE_NAME);
        buildUI();
        setResizable(false);
        // Packing first makes the packed size the value passed to the prefs read; the dialog also
        // cannot be resized.
        pack();
        readSizeAndPositionFromPrefs(getSize());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent event) {
                writeSizeAndPositionToPrefs();
            }
        });
        disposeOnEscape();

        // Values are loaded only after buildUI, because the checkbox panel does not exist before
        // then.
        mCheckboxPanel.setValues(config.getSelectedRtBits());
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
     * Reads the checkboxes as they are now, whether or not OK was pressed.
     */
    public MS1553_BusMonitorChanConfig getConfig() {
        return new MS1553_BusMonitorChanConfig(mCheckboxPanel.getValues());
    }

    private void buildUI() {
        JLabel monitorLabel = new JLabel("Select the Remote Terminals to monitor:");

        mCheckboxPanel = new MS1553_RtSaCheckboxPanel(false);

        mOkButton = new JButton("OK");
        mOkButton.addActionListener(this);
        mCancelButton = new JButton("Cancel");
        mCancelButton.addActionListener(this);
        getRootPane().setDefaultButton(mOkButton);
        GuiUtils.equalizeWidths(mOkButton, mCancelButton);
        Box buttonBox = GuiUtils.makeHorizontalBox(0, mOkButton, 6, mCancelButton);

        VerticalControlPanel vcp = new VerticalControlPanel();
        vcp.addControl(monitorLabel);
        vcp.addControl(mCheckboxPanel);
        vcp.addControl(buttonBox, 2, true, true);

        add(vcp, BorderLayout.CENTER);
    }

}
