/*
 * Panel with three spinners for editing an RT-to-BC command word: remote terminal, subaddress and
 * data word count. setValues copies a command into the spinners and getValues builds a new command
 * from them. Unlike the mode-code panel, it has no listeners and no rules linking the fields.
 */
package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_RtBcCommand;
import com.branorio.ui.GuiUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class MS1553_RtBcMessageEditPanel extends JPanel {
    // Components
    private JSpinner mRemoteTerminalSpinner;
    private JSpinner mSubaddressSpinner;
    private JSpinner mWordCountSpinner;

    public MS1553_RtBcMessageEditPanel() {
        buildUI();
    }

    /**
     * Copies each field directly into its spinner with no check against the spinner ranges.
     */
    public void setValues(MS1553_RtBcCommand commandWord) {
        mRemoteTerminalSpinner.setValue(commandWord.getRemoteTerminal());
        mSubaddressSpinner.setValue(commandWord.getSubaddress());
        mWordCountSpinner.setValue(commandWord.getDataWordCount());
    }

    public MS1553_RtBcCommand getValues() {
        return new MS1553_RtBcCommand((Integer)mRemoteTerminalSpinner.getValue(),
                                      (Integer)mSubaddressSpinner.getValue(),
                                      (Integer)mWordCountSpinner.getValue());
    }

    private void buildUI() {
        // Create the components
        mRemoteTerminalSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 30, 1));
        mSubaddressSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 30, 1));
        mWordCountSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 32, 1));

        // Layout the controls and labels
        setLayout(new GridBagLayout());
        int gridy = 0;

        // First row
        Box box = GuiUtils.makeHorizontalBox(
                                        new JLabel("RT:"), 6, mRemoteTerminalSpinner, 12,
                                        new JLabel("SA:"), 6, mSubaddressSpinner, 12,
                                        new JLabel("Word Count:"), 6, mWordCountSpinner);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // The weights let the single row take all extra space while staying anchored at the top
        // left.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        add(box, gbc);
        gridy += 1;
    }
}
