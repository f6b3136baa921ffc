/*
 * Builds and drives the settings pane for quadrature counter mode. It has two formatted fields for
 * the minimum gate and clock pulse widths, three inversion check boxes, and a read-only relative
 * position readout. setConfig copies a CTL_CounterSettings into the controls. getConfig goes the
 * other way and builds a new settings object from the controls. setInputValues only updates the
 * readout, while enableControls and enableLabels enable or disable separate groups of components.
 * buildUI creates every control and is called from the constructor, so every other method relies
 * on it having run first.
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
import javax.swing.SwingConstants;

/**
 * UI settings panel and controller for Quadrature mode.
 */
public class CTL_QuadratureModePane extends CTL_ModePaneBase {
	private JFormattedTextField mMinGateField;
	private JFormattedTextField mMinClockField;
	private JCheckBox mInputPreinvCheck;
	private JCheckBox mGatePreinvCheck;
	private JCheckBox mOutputPostinvCheck;
	private JTextField mValueField;

	/**
	 * Collects every descriptive and unit label that buildUI creates, so enableLabels can switch
	 * them together; fields and check boxes are not in this list.
	 */
	private List<JLabel> mTextLabels = new ArrayList<JLabel>();

	public CTL_QuadratureModePane() {
		buildUI();
	}

	@Override
	public void setConfig(CTL_CounterSettings settings) {
		mMinGateField.setValue(settings.getMinGateWidth());
		mMinClockField.setValue(settings.getMinClockWidth());
		mInputPreinvCheck.setSelected(settings.getInputPreInvert());
		mGatePreinvCheck.setSelected(settings.getGatePreInvert());
		mOutputPostinvCheck.setSelected(settings.getOutputPostInvert());
	}

	@Override
	public CTL_CounterSettings getConfig(CTL_CounterSettings settings) {
		// Always yields QUADRATURE mode. Pulse widths and the three inversion flags come from the
		// controls. Prescaler, output frequency, period counter, duty cycle and external clock are
		// copied unchanged from the settings passed in, so switching to this mode keeps them. Each
		// field value is read as a Number and narrowed to float.
		return new CTL_CounterSettings(CTL_Mode.QUADRATURE, ((Number)mMinGateField.getValue()).floatValue(),
				((Number) mMinClockField.getValue()).floatValue(), settings.getPrescalerValue(),
				settings.getOutputFreq(), settings.getPeriodCounter(), settings.getDutyCycle(),
				mInputPreinvCheck.isSelected(), mGatePreinvCheck.isSelected(), mOutputPostinvCheck.isSelected(),
				settings.getExternClock());
	}

	@Override
	public void setInputValues(CTL_CounterInputValues values) {
		if (values != null) {
			// Subtracting Integer.MIN_VALUE and keeping 32 bits flips the top bit, which centres
			// the count on 0x80000000. A raw reading of 0x80000000 shows as 0, 0x80000005 as 5 and
			// 0x7FFFFFFD as -3.
			int value = (int) (values.getCr() - Integer.MIN_VALUE);
			mValueField.setText(Integer.toString(value));
		} else {
			// A null value clears the readout instead of leaving the last count on screen.
			mValueField.setText("");
		}
	}

	@Override
	public void enableControls(boolean enabled) {
		// The position readout is left out because it is never editable.
		mMinGateField.setEnabled(enabled);
		mMinClockField.setEnabled(enabled);
		mInputPreinvCheck.setEnabled(enabled);
		mGatePreinvCheck.setEnabled(enabled);
		mOutputPostinvCheck.setEnabled(enabled);
	}

	@Override
	public void enableLabels(boolean enabled) {
		for (int i = 0; i < mTextLabels.size(); i++) {
			mTextLabels.get(i).setEnabled(enabled);
		}
	}

	private void buildUI() {
		setLayout(new GridBagLayout());

		int colNum = 0;
		int rowNum = 0;
		JLabel label = new JLabel("Min. Gate Pulse Width:", SwingConstants.TRAILING);
		mTextLabels.add(label);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = colNum++;
		gbc.gridy = rowNum;
		// HORIZONTAL fill combined with TRAILING text keeps the label right-aligned against its
		// field when the column is wider than the label.
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		add(label, gbc);

		mMinGateField = new JFormattedTextField(sFloatFormatter);
		mMinGateField.setColumns(6);
		mMinGateField.setHorizontalAlignment(SwingConstants.TRAILING);
		// Only the "value" property is watched, so this pane is told about committed edits rather
		// than every keystroke.
		mMinGateField.addPropertyChangeListener("value", this);
		GuiUtils.selectContentsOnFocus(mMinGateField);
		gbc = new GridBagConstraints();
		gbc.gridx = colNum++;
		gbc.gridy = rowNum;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 6, 0, 0);
		add(mMinGateField, gbc);

		label = new JLabel("\u03bcsec.");
		label.setFont(GuiUtils.SETTING_VALUE_FONT);
		mTextLabels.add(label);
		gbc = new GridBagConstraints();
		gbc.gridx = colNum++;
		gbc.gridy = rowNum;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 6, 0, 0);
		add(label, gbc);

		mInputPreinvCheck = new JCheckBox("Input Pre-inversion");
		GuiUtils.adjustToggleButtonInsets(mInputPreinvCheck);
		// Each inversion check box reports toggles to this pane as an item listener.
		mInputPreinvCheck.addItemListener(this);
		gbc = new GridBagConstraints();
		gbc.gridx = colNum++;
		gbc.gridy = rowNum;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0, 12, 0, 0);
		add(mInputPreinvCheck, gbc);

		colNum = 0;
		rowNum++;
		label = new JLabel("Min. Clock Pulse Width:", SwingConstants.TRAILING);
		mTextLabels.add(label);
		gbc = new GridBagConstraints();
		gbc.gridx = colNum++;
		gbc.gridy = rowNum;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		// A top inset of 4 spaces the second row from the first; row 0 components have none.
		gbc.insets = new Insets(4, 0, 0, 0);
		add(label, gbc);

		mMinClockField = new JFormattedTextField(sFloatFormatter);
		mMinClockField.setColumns(6);
		mMinClockField.setHorizontalAlignment(SwingConstants.TRAILING);
		mMinClockField.addPropertyChangeListener("value", this);
		GuiUtils.selectContentsOnFocus(mMinClockField);
		gbc = new GridBagConstraints();
		gbc.gridx = colNum++;
		gbc.gridy = rowNum;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(4, 6, 0, 0);
		add(mMinClockField, gbc);

		label = new JLabel("\u03bcsec.");
		label.setFont(GuiUtils.SETTING_VALUE_FONT);
		mTextLabels.add(label);
		gbc = new GridBagConstraints();
		gbc.gridx = colNum++;
		gbc.gridy = rowNum;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(4, 6, 0, 0);
		add(label, gbc);

		mGatePreinvCheck = new JCheckBox("Gate Pre-inversion");
		GuiUtils.adjustToggleButtonInsets(mGatePreinvCheck);
		mGatePreinvCheck.addItemListener(this);
		gbc = new GridBagConstraints();
		gbc.gridx = colNum;
		gbc.gridy = rowNum;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(4, 12, 0, 0);
		add(mGatePreinvCheck, gbc);

		// same column as the gate pre-inversion check box, on the next row
		rowNum++;
		mOutputPostinvCheck = new JCheckBox("Output Post-inversion");
		GuiUtils.adjustToggleButtonInsets(mOutputPostinvCheck);
		mOutputPostinvCheck.addItemListener(this);
		gbc = new GridBagConstraints();
		gbc.gridx = colNum;
		gbc.gridy = rowNum;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(4, 12, 0, 0);
		add(mOutputPostinvCheck, gbc);

		colNum = 0;
		rowNum++;
		label = new JLabel("Relative Position:");
		mTextLabels.add(label);

		mValueField = new JTextField(7);
		// The readout cannot be edited, so its text changes only through setInputValues.
		mValueField.setEditable(false);
		mValueField.setHorizontalAlignment(SwingConstants.TRAILING);

		JLabel units = new JLabel("counts");
		units.setFont(GuiUtils.SETTING_VALUE_FONT);
		mTextLabels.add(units);

		Box box = GuiUtils.makeHorizontalBox(label, 6, mValueField, 6, units);
		gbc = new GridBagConstraints();
		gbc.gridx = colNum++;
		gbc.gridy = rowNum;
		// REMAINDER lets the label, readout and unit box span all columns of the last row.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(12, 0, 0, 0);
		add(box, gbc);
	}

}
