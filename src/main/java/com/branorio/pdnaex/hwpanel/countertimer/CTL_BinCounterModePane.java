/*
 * Shows and edits the settings of one counter in binary counter mode. The pane has two pulse-width
 * fields, a prescaler field, four option check boxes and a read-only counter value. setConfig
 * copies a settings object into the controls. getConfig builds a new BINCOUNTER settings object
 * from the controls and carries the output frequency, period counter and duty cycle over unchanged
 * from the settings passed in. Field commits and check box toggles go to the base class handlers,
 * which tell the registered change listeners. buildUI runs in the constructor because every other
 * method uses the controls it creates.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.pdnaex.hwmodel.countertimer.CTL_CounterInputValues;
import com.branorio.pdnaex.hwmodel.countertimer.CTL_CounterSettings;
import com.branorio.pdnaex.hwmodel.countertimer.CTL_Mode;
import com.branorio.ui.GuiUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * CTL_BinCounterModePane - counter settings pane in binary counter mode.
 */
public class CTL_BinCounterModePane extends CTL_ModePaneBase {
	/**
	 * Float fields use the shared float formatter, which accepts values from 0 up to
	 * Float.MAX_VALUE.
	 */
	private JFormattedTextField mMinGateField;
	private JFormattedTextField mMinClockField;
	/**
	 * Uses the shared long formatter, which refuses negative values.
	 */
	private JFormattedTextField mPrescalerField;
	private JCheckBox mInputPreinvCheck;
	private JCheckBox mGatePreinvCheck;
	private JCheckBox mOutputPostinvCheck;
	private JCheckBox mExternalClockCheck;
	private JTextField mValueField;
	/**
	 * Holds the six descriptive and unit labels, so enableLabels can dim them all together; the
	 * check boxes and fields are not in it.
	 */
	private List<JLabel> mTextLabels = new ArrayList<>();
	
	public CTL_BinCounterModePane() {
		// The fields stay null until this runs, so setConfig and the other methods can only be
		// called after construction.
		buildUI();
	}
	
	/**
	 * Set configuration.
	 */
	@Override
	public void setConfig(CTL_CounterSettings settings) {
		// Setting a field value or check box state can fire the base class listeners, so loading a
		// config may send change events.
		mMinGateField.setValue(settings.getMinGateWidth());
		mMinClockField.setValue(settings.getMinClockWidth());
		mPrescalerField.setValue(settings.getPrescalerValue());
		mInputPreinvCheck.setSelected(settings.getInputPreInvert());
		mGatePreinvCheck.setSelected(settings.getGatePreInvert());
		mOutputPostinvCheck.setSelected(settings.getOutputPostInvert());
		mExternalClockCheck.setSelected(settings.getExternClock());
	}

	/**
	 * Get configuration.
	 */
	@Override
	public CTL_CounterSettings getConfig(CTL_CounterSettings settings) {
		// The casts unbox the field values, so setConfig must have filled the fields before this
		// is called; the three settings this mode has no control for are copied from the argument.
		return new CTL_CounterSettings(CTL_Mode.BINCOUNTER,
			((Number)mMinGateField.getValue()).floatValue(),
			((Number)mMinClockField.getValue()).floatValue(),
			((Number)mPrescalerField.getValue()).longValue(),
			settings.getOutputFreq(),
			settings.getPeriodCounter(),
			settings.getDutyCycle(),
			mInputPreinvCheck.isSelected(),
			mGatePreinvCheck.isSelected(),
			mOutputPostinvCheck.isSelected(),
			mExternalClockCheck.isSelected());
	}

	/**
	 * Set input values.
	 */
	@Override
	public void setInputValues(CTL_CounterInputValues values) {
		// Null input values clear the display instead of leaving an old count showing.
		if (values != null) {
			mValueField.setText(Long.toString(values.getCr()));
		} else {
			mValueField.setText("");
		}
	}

	/**
	 * Enable mode pane controls.
	 */
	@Override
	public void enableControls(boolean enable) {
		// The read-only value field and the labels are left alone here; labels follow enableLabels
		// instead.
		mMinGateField.setEnabled(enable);
		mMinClockField.setEnabled(enable);
		mPrescalerField.setEnabled(enable);
		mInputPreinvCheck.setEnabled(enable);
		mGatePreinvCheck.setEnabled(enable);
		mOutputPostinvCheck.setEnabled(enable);
		mExternalClockCheck.setEnabled(enable);
	}
	
	/**
	 * Enable mode pane labels.
	 */
	@Override
	public void enableLabels(boolean enable) {
		for (int i = 0; i < mTextLabels.size(); i++) {
			mTextLabels.get(i).setEnabled(enable);
		}
	}	
	
	/**
	 * Build UI.
	 */
	private void buildUI() {
		// Rows 0 to 2 use four columns: a label, a field, a unit label and a check box, with a
		// 12-pixel gap before the check box.
		setLayout(new GridBagLayout());
		GridBagConstraints gbc;
		JLabel label;
		int row, col;
		
		row = 0;
		col = 0;
		label = new JLabel("Min. Gate Pulse Width:", JLabel.TRAILING);
		mTextLabels.add(label);
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		add(label, gbc);
		col++;
		mMinGateField = new JFormattedTextField(sFloatFormatter);
		mMinGateField.setColumns(6);
		mMinGateField.setHorizontalAlignment(JTextField.TRAILING);
		// Listens only for "value", which a formatted field changes when an edit is committed, not
		// on each keystroke.
		mMinGateField.addPropertyChangeListener("value", this);
		GuiUtils.selectContentsOnFocus(mMinGateField);
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.insets = new Insets(0, 6, 0, 0);
		add(mMinGateField, gbc);
		col++;
		label = new JLabel("\u03bcsec.");
		label.setFont(GuiUtils.SETTING_VALUE_FONT);
		mTextLabels.add(label);
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.insets = new Insets(0, 6, 0, 0);
		add(label, gbc);
		col++;
		mInputPreinvCheck = new JCheckBox("Input Pre-inversion");
		GuiUtils.adjustToggleButtonInsets(mInputPreinvCheck);
		mInputPreinvCheck.addItemListener(this);
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 12, 0, 0);
		add(mInputPreinvCheck, gbc);

		row++;
		col = 0;
		label = new JLabel("Min. Clock Pulse Width:", JLabel.TRAILING);
		mTextLabels.add(label);
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		// Every row after the first gets a 4-pixel top inset to space the rows.
		gbc.insets = new Insets(4, 0, 0, 0);
		add(label, gbc);
		col++;
		mMinClockField = new JFormattedTextField(sFloatFormatter);
		mMinClockField.setColumns(6);
		mMinClockField.setHorizontalAlignment(JTextField.TRAILING);
		mMinClockField.addPropertyChangeListener("value", this);
		GuiUtils.selectContentsOnFocus(mMinClockField);
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.insets = new Insets(4, 6, 0, 0);
		add(mMinClockField, gbc);
		col++;
		label = new JLabel("\u03bcsec.");
		label.setFont(GuiUtils.SETTING_VALUE_FONT);
		mTextLabels.add(label);
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.insets = new Insets(4, 6, 0, 0);
		add(label, gbc);
		col++;
		mGatePreinvCheck = new JCheckBox("Gate Pre-inversion");
		GuiUtils.adjustToggleButtonInsets(mGatePreinvCheck);
		mGatePreinvCheck.addItemListener(this);
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(4, 12, 0, 0);
		add(mGatePreinvCheck, gbc);
		 
		row++;
		col = 0;
		label = new JLabel("Prescaler Value:", JLabel.TRAILING);
		mTextLabels.add(label);
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(4, 0, 0, 0);
		add(label, gbc);
		col++;
		mPrescalerField = new JFormattedTextField(sLongFormatter);
		mPrescalerField.setColumns(6);
		mPrescalerField.setHorizontalAlignment(JTextField.TRAILING);
		mPrescalerField.addPropertyChangeListener("value", this);
		GuiUtils.selectContentsOnFocus(mPrescalerField);
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.insets = new Insets(4, 6, 0, 0);
		add(mPrescalerField, gbc);
		col++;
		// Column 2 is skipped because the prescaler has no unit, so this check box stays in the
		// check box column (3).
		col++;
		mOutputPostinvCheck = new JCheckBox("Output Post-inversion");
		GuiUtils.adjustToggleButtonInsets(mOutputPostinvCheck);
		mOutputPostinvCheck.addItemListener(this);
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(4, 12, 0, 0);
		add(mOutputPostinvCheck, gbc);

		// col is still 3 here, so this check box sits under the other three, in row 3.
		row++;
		mExternalClockCheck = new JCheckBox("Use External Clock");
		GuiUtils.adjustToggleButtonInsets(mExternalClockCheck);
		mExternalClockCheck.addItemListener(this);
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(4, 12, 0, 0);
		add(mExternalClockCheck, gbc);
		
		// Row 4 starts again at column 0 for the counter value line.
		row++;
		col = 0;
		label = new JLabel("Counter Value:");
		mTextLabels.add(label);
		mValueField = new JTextField(7);
		mValueField.setEditable(false);
		mValueField.setHorizontalAlignment(JTextField.TRAILING);
		Box b = GuiUtils.makeHorizontalBox(label, 6, mValueField);
		gbc = new GridBagConstraints();
		gbc.gridx = col;
		gbc.gridy = row;
		// REMAINDER lets the counter value box span every column, so it does not widen column 0.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(12, 0, 0, 0);
		add(b, gbc);
	}
}
