/*
 * Edits two integer settings in a fixed-size dialog with a Done button: the PowerDNA command
 * timeout in milliseconds and the firmware update timeout in seconds. Callers push the current
 * values in with the setters before showing it and read them back with the getters after it
 * closes. The dialog stores nothing itself and has no cancel path, so whatever the fields hold at
 * close is the result. Each field starts at 10, and the window size and position are restored from
 * and saved to the dialog's preferences node.
 */
package com.branorio.pdnaex;

import com.branorio.ui.BaseDialog;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.IntFormatter;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class PreferencesDialog extends BaseDialog implements ActionListener {
	private static final String PREFS_NODE_NAME = "PreferencesDialog";
	
	private JFormattedTextField mGeneralTimeoutField;
	private JFormattedTextField mFirmwareTimeoutField;
	private JButton mDoneButton;
	
	public PreferencesDialog(Frame owner) {
		super(owner, "Preferences", true, PREFS_NODE_NAME);
		buildUI();
		
		setResizable(false);
		pack();
		readSizeAndPositionFromPrefs(getSize());
        
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
        	// A JFormattedTextField only turns typed text into its value on commit. Without this,
        	// closing the window while a field still has focus would leave the getters returning
        	// the older value. A ParseException is ignored, so invalid text leaves the last valid
        	// value in place.
        	public void windowClosing(WindowEvent windowEvent) {
        		if (mGeneralTimeoutField.hasFocus()) {
            		try {
						mGeneralTimeoutField.commitEdit();
					} catch (ParseException e) { }
            	}
        		if (mFirmwareTimeoutField.hasFocus()) {
            		try {
						mFirmwareTimeoutField.commitEdit();
					} catch (ParseException e) { }
            	}
        	}
        	
            public void windowClosed(WindowEvent windowEvent) {
                writeSizeAndPositionToPrefs();
        	}
        });
        
        disposeOnEscape();
	}
	
	private void buildUI() {
		setLayout(new GridBagLayout());
		int row = 0;
		
		JLabel label1 = new JLabel("PowerDNA Command Timeout:", SwingConstants.TRAILING);
		JLabel label2 = new JLabel("Firmware Update Timeout:", SwingConstants.TRAILING);
		// Both trailing-aligned labels get equal widths so the fields of the two rows line up.
		GuiUtils.equalizeWidths(label1, label2);
		
		JLabel label3 = new JLabel("milliseconds");
		JLabel label4 = new JLabel("seconds");
		label3.setFont(GuiUtils.SETTING_VALUE_FONT);
		label4.setFont(GuiUtils.SETTING_VALUE_FONT);
		
		mGeneralTimeoutField = new JFormattedTextField(new IntFormatter(false, 1, 300000));
		GuiUtils.setTextFieldMaxString(mGeneralTimeoutField, "300000");
		mGeneralTimeoutField.setHorizontalAlignment(SwingConstants.TRAILING);
		mGeneralTimeoutField.setValue(10);
		GuiUtils.selectContentsOnFocus(mGeneralTimeoutField);
		
		Box hBox = GuiUtils.makeHorizontalBox(label1, 6, mGeneralTimeoutField, 6, label3);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = row;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(12, 12, 0, 12);
        // Rows stack in a single column at gridx 0, anchored top-left. The second row uses a top
        // inset of 4 instead of 12 so it sits close under the first.
        add(hBox, gbc);
        ++row;
        
        mFirmwareTimeoutField = new JFormattedTextField(new IntFormatter(false, 1, 300));
        GuiUtils.setTextFieldMaxString(mFirmwareTimeoutField, "300");
        mFirmwareTimeoutField.setHorizontalAlignment(SwingConstants.TRAILING);
		mFirmwareTimeoutField.setValue(10);
		GuiUtils.selectContentsOnFocus(mFirmwareTimeoutField);
		
        hBox = GuiUtils.makeHorizontalBox(label2, 6, mFirmwareTimeoutField, 6, label4);
		gbc = new GridBagConstraints();
		gbc.gridy = row;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(4, 12, 0, 12);
        add(hBox, gbc);
        ++row;
        
        mDoneButton = new JButton("Done");
        mDoneButton.addActionListener(this);
        // Done is the root pane's default button, so Enter can trigger it.
        getRootPane().setDefaultButton(mDoneButton);
        gbc = new GridBagConstraints();
        gbc.gridy = row;
        gbc.gridx = 0;
        gbc.insets = new Insets(12, 12, 12, 12);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 0.5;
        // weighty 0.5 on the last row takes any spare height, which keeps the two setting rows at
        // the top.
        gbc.weighty = 0.5;
        add(mDoneButton, gbc);
        ++row;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Done only disposes the dialog; the field values stay readable through the getters
		// afterwards.
		if (e.getSource() == mDoneButton) {
			dispose();
		}
	}
	
	public void setGeneralTimeoutValue(int timeoutValue) {
		mGeneralTimeoutField.setValue(timeoutValue);
	}
	
	public int getGeneralTimeoutValue() {
		// getValue returns Object, so it is cast to Number; this relies on the field holding a
		// numeric value, as set by setValue(10) or by the setters.
		return ((Number) mGeneralTimeoutField.getValue()).intValue();
	}
	
	public void setFirmwareTimeoutValue(int timeoutValue) {
		mFirmwareTimeoutField.setValue(timeoutValue);
	}
	
	public int getFirmwareTimeoutValue() {
		return ((Number) mFirmwareTimeoutField.getValue()).intValue();
	}
}
