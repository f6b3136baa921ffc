/*
 * Swing panel for editing one serial port's settings, with a general column and two HDLC columns.
 * setConfig loads an SL504_PortSettings into the controls and getConfig builds a new one from
 * them. Every control reports back to this pane, which passes each change on as a single
 * ChangeEvent whose source is the pane itself. Changes to the encoding or preamble mode combos
 * also re-derive the dependent controls: the Tx/Rx clock sources and whether preamble size is
 * enabled. A version-string check set at construction decides whether the extra choices are
 * offered and whether some controls stay locked.
 */
package com.branorio.pdnaex.hwpanel.serial;

import com.branorio.pdnaex.AboutBox;
import com.branorio.pdnaex.hwmodel.serial.SL504_HdlcClkSrc;
import com.branorio.pdnaex.hwmodel.serial.SL504_HdlcEncoding;
import com.branorio.pdnaex.hwmodel.serial.SL504_HdlcFilterMode;
import com.branorio.pdnaex.hwmodel.serial.SL504_HdlcIdleChar;
import com.branorio.pdnaex.hwmodel.serial.SL504_HdlcPreamble;
import com.branorio.pdnaex.hwmodel.serial.SL504_HdlcUnderrunSeq;
import com.branorio.pdnaex.hwmodel.serial.SL504_ModeFlag;
import com.branorio.pdnaex.hwmodel.serial.SL504_Physical;
import com.branorio.pdnaex.hwmodel.serial.SL504_PortSettings;
import com.branorio.pdnaex.hwmodel.serial.SL504_Protocol;
import com.branorio.ui.DividerLine;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.IntFormatter;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.LabeledFormattedTextField;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SL504_PortPane extends JPanel implements ActionListener, ChangeListener, ItemListener
{
	/**
	 * Only one listener is kept; setChangeListener replaces any previous one, and null means
	 * changes are dropped.
	 */
	private ChangeListener mChangeListener;
	/**
	 * True only inside setConfig, so loading a config does not look like user edits to most
	 * handlers.
	 */
	private boolean mPopulating;

	private JCheckBox mChannelEnabledCheckbox;

	private LabeledComboBox mProtocolCombo;
	private LabeledComboBox mPhysicalBusCombo;
	private LabeledComboBox mPhysicalModeCombo;
	private LabeledFormattedTextField mBaudText;
	private LabeledComboBox mModeFlagTxD;
	private LabeledComboBox mModeFlagRxD;

	private LabeledComboBox mHdlcEncodingCombo;
	private LabeledComboBox mHdlcTxClkCombo;
	private LabeledComboBox mHdlcRxClkCombo;
	private LabeledComboBox mHdlcPreambleModeCombo;
	private LabeledComboBox mHdlcPreambleSizeCombo;
	private LabeledComboBox mHdlcIdleCharCombo;
	private JCheckBox mHdlcSharedZeroesCheckbox;
	private LabeledComboBox mHdlcCrcCombo;
	private LabeledComboBox mHdlcUnderrunSequenceCombo;
	private LabeledComboBox mHdlcFilterCombo;
	private LabeledFormattedTextField mHdlcFilterText;

	/**
	 * Labels that setEnabled greys out along with the controls; buildUI adds the port heading
	 * here.
	 */
	private List<JLabel> mTextLabels = new ArrayList<JLabel>();
	private int mPortNum;
	/**
	 * Final and fixed per instance. It is true when the version string equals the marker ignoring
	 * case. It adds more choices to many combos, makes the filter value editable, and stops
	 * setEnabled from unlocking four HDLC controls.
	 */
	private final boolean mExperimentalMode = AboutBox.getVersionString().equalsIgnoreCase("[internal dev]");

	public SL504_PortPane(int nPortNum)
	{
		super();
		mPortNum = nPortNum;
		// mPortNum must be set first because buildUI uses it for the port heading.
		buildUI();
	}

	@Override
	public void setEnabled(boolean bEnabled)
	{
		mChannelEnabledCheckbox.setEnabled(bEnabled);
		mProtocolCombo.setAllEnabled(bEnabled);
		mModeFlagTxD.setAllEnabled(bEnabled);
		mModeFlagRxD.setAllEnabled(bEnabled);
		mPhysicalBusCombo.setAllEnabled(bEnabled);

		mPhysicalModeCombo.setAllEnabled(bEnabled);

		mHdlcSharedZeroesCheckbox.setEnabled(bEnabled);
		mHdlcUnderrunSequenceCombo.setAllEnabled(bEnabled);
		mBaudText.setAllEnabled(bEnabled);
		mHdlcEncodingCombo.setAllEnabled(bEnabled);
		mHdlcTxClkCombo.setAllEnabled(bEnabled);
		mHdlcRxClkCombo.setAllEnabled(bEnabled);
		mHdlcCrcCombo.setAllEnabled(bEnabled);
		mHdlcFilterCombo.setAllEnabled(bEnabled);
		mHdlcFilterText.setAllEnabled(bEnabled);
		mHdlcPreambleModeCombo.setAllEnabled(bEnabled);
		mHdlcPreambleSizeCombo.setAllEnabled(bEnabled);
		mHdlcIdleCharCombo.setAllEnabled(bEnabled);
        // When not in experimental mode, shared zeroes, both clock sources and idle char are
        // turned off again after the loop above enabled them. They stay disabled whatever bEnabled
        // is.
        if (!mExperimentalMode) {
			mHdlcSharedZeroesCheckbox.setEnabled(false);
			mHdlcTxClkCombo.setEnabled(false);
			mHdlcRxClkCombo.setEnabled(false);
			mHdlcIdleCharCombo.setEnabled(false);
		}
		for (int i = 0; i < mTextLabels.size(); i++)
		{
			mTextLabels.get(i).setEnabled(bEnabled);
		}
		// This must run after the preamble size combo was switched on above. Otherwise size would
		// stay enabled even when the preamble mode is NONE. The combo itself is passed as the
		// sender so the identity check in updateControlsState matches, and the arg is ignored on
		// that branch.
		if (bEnabled)
		{
			updateControlsState(mHdlcPreambleModeCombo, SL504_HdlcPreamble.SLH_PRMB_NONE);
		}
	}

	public void setConfig(SL504_PortSettings oCfg)
	{
		// While set, actionPerformed, propertyChange and stateChanged return without firing.
		// itemStateChanged does not check this flag, so it still runs while the config is loaded.
		mPopulating = true;
		mChannelEnabledCheckbox.setSelected(oCfg.isEnabled());
		mProtocolCombo.setValue(oCfg.getProtocol());
		mModeFlagTxD.setValue(oCfg.getModeFlagTx());
		mModeFlagRxD.setValue(oCfg.getModeFlagRx());
		mPhysicalBusCombo.setValue(oCfg.getPhysicalBus());
		mPhysicalModeCombo.setValue(oCfg.getPhysicalFlags());
		mHdlcSharedZeroesCheckbox.setSelected(oCfg.isHdlcIdleFlagsSharedZeroes());
		mHdlcUnderrunSequenceCombo.setValue(oCfg.getHdlcUnderrunSeq());
		mBaudText.setValue(oCfg.getBaudRate());
		// The encoding is set before the clock combos on purpose. itemStateChanged may rewrite
		// both clocks when the encoding crosses biphase, and the following two lines then restore
		// the loaded clock values.
		mHdlcEncodingCombo.setValue(oCfg.getHdlcEncoding());
		mHdlcTxClkCombo.setValue(oCfg.getHdlcClkSrcTx());
		mHdlcRxClkCombo.setValue(oCfg.getHdlcClkSrcRx());
		// CRC mode and preamble size are stored as plain indexes into the fixed label lists built
		// in makeControls. For example, CRC index 2 shows "CCITT-16" and preamble size index 0
		// shows "8-bit".
		mHdlcCrcCombo.setSelectedIndex(oCfg.getHdlcCrcMode());
		mHdlcFilterCombo.setValue(oCfg.getHdlcFilterMode());
		mHdlcFilterText.setValue(oCfg.getHdlcFilter());
		// Setting the preamble mode here also goes through itemStateChanged, which enables or
		// disables the size combo to match the loaded mode.
		mHdlcPreambleModeCombo.setValue(oCfg.getHdlcPreamble());
		mHdlcPreambleSizeCombo.setSelectedIndex(oCfg.getHdlcPreambleSize());
		mHdlcIdleCharCombo.setValue(oCfg.getHdlcIdleChar());
		mPopulating = false;
	}

	public SL504_PortSettings getConfig()
	{
		// Each combo value is cast back to the enum type its items were built from. CRC and
		// preamble size are returned as indexes, matching how setConfig reads them. The baud field
		// is expected to hold an Integer.
		return new SL504_PortSettings(mChannelEnabledCheckbox.isSelected(), (SL504_Protocol) mProtocolCombo.getValue(),
				(SL504_ModeFlag) mModeFlagTxD.getValue(), (SL504_ModeFlag) mModeFlagRxD.getValue(), (SL504_Physical) mPhysicalBusCombo.getValue(),
				(SL504_Physical) mPhysicalModeCombo.getValue(), mHdlcSharedZeroesCheckbox.isSelected(),
				(SL504_HdlcUnderrunSeq) mHdlcUnderrunSequenceCombo.getValue(), (Integer) mBaudText.getValue(), (SL504_HdlcEncoding) mHdlcEncodingCombo.getValue(),
				(SL504_HdlcClkSrc) mHdlcTxClkCombo.getValue(), (SL504_HdlcClkSrc) mHdlcRxClkCombo.getValue(), mHdlcCrcCombo.getSelectedIndex(),
				(SL504_HdlcFilterMode) mHdlcFilterCombo.getValue(), (SL504_HdlcPreamble) mHdlcPreambleModeCombo.getValue(),
				mHdlcPreambleSizeCombo.getSelectedIndex(), (SL504_HdlcIdleChar) mHdlcIdleCharCombo.getValue());
	}

	/**
	 * Only the encoding and preamble mode combos register this pane as item listener, so those are
	 * the only senders from item events. The direct identity test covers the call from setEnabled.
	 */
	private void updateControlsState(Object sender, Object arg)
	{
		if (mHdlcPreambleModeCombo.isListenerSource(sender) || sender == mHdlcPreambleModeCombo)
		{
			// Preamble size only matters when a preamble is sent, so NONE disables the size
			// choice.
			mHdlcPreambleSizeCombo.setEnabled(mHdlcPreambleModeCombo.getValue() != SL504_HdlcPreamble.SLH_PRMB_NONE);
		}
		else if (mHdlcEncodingCombo.isListenerSource(sender))
		{
			// The deselect event carries the old encoding while the combo already holds the new
			// one; the select event that follows sees no change. Clocks are rewritten only when the
			// encoding crosses between biphase and non-biphase, e.g. BIPHASE_MARK to NRZ sets Tx
			// BRG and Rx RXC.
			SL504_HdlcEncoding nOld = (SL504_HdlcEncoding) arg;
			SL504_HdlcEncoding nNew = (SL504_HdlcEncoding) mHdlcEncodingCombo.getValue();
			// A change within one group, such as NRZ to NRZI or BIPHASE_MARK to BIPHASE_SPACE,
			// matches neither branch and leaves the clocks as they are.
			if (nNew.isBiphase() && !nOld.isBiphase())
			{
				// keep the Tx clock if it is already BRG or DPLL, otherwise default to BRG
				if (mHdlcTxClkCombo.getValue() != SL504_HdlcClkSrc.SLH_TX_BRG && mHdlcTxClkCombo.getValue() != SL504_HdlcClkSrc.SLH_TX_DPLL)
				{
					mHdlcTxClkCombo.setValue(SL504_HdlcClkSrc.SLH_TX_BRG);
				}
				// When entering biphase, Rx always goes to DPLL sourced from BRG, whatever it was
				// before.
				mHdlcRxClkCombo.setValue(SL504_HdlcClkSrc.SLH_RX_DPLL_SRCBRG);
			}
			else if (!nNew.isBiphase() && nOld.isBiphase())
			{
				mHdlcTxClkCombo.setValue(SL504_HdlcClkSrc.SLH_TX_BRG);
				mHdlcRxClkCombo.setValue(SL504_HdlcClkSrc.SLH_RX_RXC);
			}
		}		
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (mPopulating)
		{
			return;
		}
		// A new event sourced from the pane is sent, not the original, so the listener sees which
		// port changed rather than which control.
		fireChange(new ChangeEvent(this));
	}

	private void fireChange(ChangeEvent e)
	{
		if (mChangeListener != null)
		{
			mChangeListener.stateChanged(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (mPopulating)
		{
			return;
		}
		fireChange(new ChangeEvent(this));
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// Listeners are told first, then the dependent controls are adjusted. Unlike the other
		// handlers this one also fires while setConfig is populating.
		fireChange(new ChangeEvent(this));
		updateControlsState(e.getSource(), e.getItem());
	}

	public void propertyChange(PropertyChangeEvent e)
	{
		if (mPopulating)
		{
			return;
		}
		fireChange(new ChangeEvent(this));
	}

	public void setChangeListener(ChangeListener listener)
	{
		mChangeListener = listener;
	}

	private void makeControls()
	{
		mChannelEnabledCheckbox = new JCheckBox("Enable (on Start Bus)", false);
		mPhysicalBusCombo = new LabeledComboBox("Bus:", SL504_Physical.SLP_RS485, SL504_Physical.SLP_RS422);
		mPhysicalModeCombo = new LabeledComboBox("Mode:", SL504_Physical.SLP_NONE, SL504_Physical.SLP_NOECHO, SL504_Physical.SLP_TERM);

		mProtocolCombo = new LabeledComboBox("Protocol:", SL504_Protocol.SLP_HDLC);
		// The field width is the digit count of 4000000, which is 7 columns.
		mBaudText = new LabeledFormattedTextField("Baud:", Integer.toString(4000000).length(), new IntFormatter(false, 1, 4000000));
		mModeFlagTxD = new LabeledComboBox("TxD pin", SL504_ModeFlag.SLM_ON);
		mModeFlagRxD = new LabeledComboBox("RxD pin", SL504_ModeFlag.SLM_ON);

		mHdlcEncodingCombo = new LabeledComboBox("Encoding:", SL504_HdlcEncoding.SLE_NRZ, SL504_HdlcEncoding.SLE_NRZB, SL504_HdlcEncoding.SLE_NRZI,
				SL504_HdlcEncoding.SLE_NRZI_MARK, SL504_HdlcEncoding.SLE_NRZI_SPACE, SL504_HdlcEncoding.SLE_BIPHASE_MARK, SL504_HdlcEncoding.SLE_BIPHASE_SPACE,
				SL504_HdlcEncoding.SLE_BIPHASE_LEVEL, SL504_HdlcEncoding.SLE_BIPHASE_DIFF);
		// In normal mode several combos below start with a single choice, so the user cannot
		// change them. Experimental mode appends the other choices further down.
		mHdlcPreambleModeCombo = new LabeledComboBox("Preamble:", SL504_HdlcPreamble.SLH_PRMB_NONE);
		mHdlcPreambleSizeCombo = new LabeledComboBox("Prmb Size:", "8-bit", "16-bit", "32-bit", "64-bit");
		mHdlcIdleCharCombo = new LabeledComboBox("Idle Char:", SL504_HdlcIdleChar.SLH_CHAR_ONE);
		mHdlcSharedZeroesCheckbox = new JCheckBox("Idle Char Shares Zeroes", false);
		mHdlcCrcCombo = new LabeledComboBox("CRC:", "None", "User", "CCITT-16", "CRC-16", "CRC-32");
		mHdlcUnderrunSequenceCombo = new LabeledComboBox("Underruns:", SL504_HdlcUnderrunSeq.SLH_FINISH_ON_UNDERRUN);
		mHdlcRxClkCombo = new LabeledComboBox("Rx Clk Src:", SL504_HdlcClkSrc.SLH_RX_RXC, SL504_HdlcClkSrc.SLH_RX_DPLL, SL504_HdlcClkSrc.SLH_RX_DPLL_SRCBRG,
				SL504_HdlcClkSrc.SLH_RX_BRG);
		mHdlcTxClkCombo = new LabeledComboBox("Tx Clk Src:", SL504_HdlcClkSrc.SLH_TX_BRG, SL504_HdlcClkSrc.SLH_TX_DPLL, SL504_HdlcClkSrc.SLH_TX_DPLL_SRCBRG,
				SL504_HdlcClkSrc.SLH_TX_RXC);
		mHdlcFilterCombo = new LabeledComboBox("Filtering:", SL504_HdlcFilterMode.SLH_FLT_NONE);
		// The width is the length of "-2147483648" (11) plus one, giving 12 columns, so the widest
		// int fits.
		mHdlcFilterText = new LabeledFormattedTextField("Filter Value:", Integer.toString(Integer.MIN_VALUE).length() + 1, new IntFormatter(false, Integer.MIN_VALUE, Integer.MAX_VALUE));
        // The filter value is read-only unless experimental mode turns editing back on below.
        mHdlcFilterText.setEditable(false);

		if (mExperimentalMode) {
			// addItemsIfMissing keeps the initial item and appends the rest. For example, idle
			// char already holds SLH_CHAR_ONE, which is listed again here.
			mProtocolCombo.addItemsIfMissing(SL504_Protocol.SLP_ASYNC, SL504_Protocol.SLP_SYNC);
			mPhysicalBusCombo.addItemsIfMissing(SL504_Physical.SLP_RS232);
			mPhysicalModeCombo.addItemsIfMissing(SL504_Physical.SLP_LOOPBACK);
			mModeFlagTxD.addItemsIfMissing(SL504_ModeFlag.SLM_NO_TX_ON_IDLE, SL504_ModeFlag.SLM_CTS, SL504_ModeFlag.SLM_TX_OFF);
			mModeFlagRxD.addItemsIfMissing(SL504_ModeFlag.SLM_DCD, SL504_ModeFlag.SLM_RX_OFF);
			mHdlcPreambleModeCombo.addItemsIfMissing(SL504_HdlcPreamble.SLH_PRMB_ZERO, SL504_HdlcPreamble.SLH_PRMB_ONE, SL504_HdlcPreamble.SLH_PRMB_FLAG,
					SL504_HdlcPreamble.SLH_PRMB_10, SL504_HdlcPreamble.SLH_PRMB_01);
			mHdlcIdleCharCombo.addItemsIfMissing(SL504_HdlcIdleChar.SLH_CHAR_FLAG, SL504_HdlcIdleChar.SLH_CHAR_ZERO, SL504_HdlcIdleChar.SLH_CHAR_ONE,
					SL504_HdlcIdleChar.SLH_CHAR_MARK, SL504_HdlcIdleChar.SLH_CHAR_SPACE, SL504_HdlcIdleChar.SLH_CHAR_MS, SL504_HdlcIdleChar.SLH_CHAR_01);
			mHdlcCrcCombo = new LabeledComboBox("CRC:", "None", "User", "CCITT-16", "CRC-16", "CRC-32");
			mHdlcUnderrunSequenceCombo.addItemsIfMissing(SL504_HdlcUnderrunSeq.SLH_ABORT7, SL504_HdlcUnderrunSeq.SLH_ABORT15, SL504_HdlcUnderrunSeq.SLH_FLAGS_UNDER);
			mHdlcFilterCombo.addItemsIfMissing(SL504_HdlcFilterMode.SLH_FLT_A_16, SL504_HdlcFilterMode.SLH_FLT_A_24, SL504_HdlcFilterMode.SLH_FLT_A_32,
					SL504_HdlcFilterMode.SLH_FLT_EA_LS, SL504_HdlcFilterMode.SLH_FLT_EA_24, SL504_HdlcFilterMode.SLH_FLT_EA_MS, SL504_HdlcFilterMode.SLH_FLT_EA_MS16);
			mHdlcFilterText.setEditable(true);
		}

		// Listeners are attached only after all items exist, so building the combo lists does not
		// reach the change handlers.
		mChannelEnabledCheckbox.addChangeListener(this);
		mPhysicalBusCombo.addChangeListener(this);
		mPhysicalModeCombo.addChangeListener(this);
		mProtocolCombo.addChangeListener(this);
		mBaudText.addChangeListener(this);
		mModeFlagTxD.addChangeListener(this);
		mModeFlagRxD.addChangeListener(this);

		mHdlcEncodingCombo.addChangeListener(this);
		// Only these two combos also get item events, because only they drive updateControlsState.
		mHdlcEncodingCombo.addItemListener(this);
		mHdlcPreambleModeCombo.addChangeListener(this);
		mHdlcPreambleModeCombo.addItemListener(this);
		mHdlcPreambleSizeCombo.addChangeListener(this);
		mHdlcIdleCharCombo.addChangeListener(this);
		mHdlcSharedZeroesCheckbox.addChangeListener(this);
		mHdlcCrcCombo.addChangeListener(this);
		mHdlcUnderrunSequenceCombo.addChangeListener(this);
		mHdlcRxClkCombo.addChangeListener(this);
		mHdlcTxClkCombo.addChangeListener(this);
		mHdlcFilterCombo.addChangeListener(this);
		mHdlcFilterText.addChangeListener(this);
	}

	private JComponent makeCommSettingsPanelLeft()
	{
		// make various columns of labels and controls with similar alignment
		VerticalControlPanel.equalizeLabels(mPhysicalBusCombo, mProtocolCombo, mPhysicalModeCombo, mBaudText, mModeFlagTxD, mModeFlagRxD);
		GuiUtils.equalizeWidths(mPhysicalBusCombo.getControl(), mProtocolCombo.getControl(), mPhysicalModeCombo.getControl(), mModeFlagTxD.getControl(),
				mModeFlagRxD.getControl());

		VerticalControlPanel panel = new VerticalControlPanel(0, 0);
		panel.addControl(mChannelEnabledCheckbox);
		panel.addControl(mPhysicalBusCombo);
		panel.addControl(mPhysicalModeCombo);
		panel.addControl(mProtocolCombo);
		panel.addControl(mBaudText);
		panel.addControl(mModeFlagTxD);
		panel.addControl(mModeFlagRxD, 0, false, true);
		return (panel);
	}

	private JComponent makeCommSettingsPanelHdlcBasic()
	{
		// make various columns of labels and controls with similar alignment
		VerticalControlPanel.equalizeLabels(mHdlcEncodingCombo, mHdlcPreambleModeCombo, mHdlcRxClkCombo, mHdlcTxClkCombo, mHdlcPreambleSizeCombo, mHdlcCrcCombo);
		// The preamble size and CRC combos hold strings rather than enums but are sized like the
		// other combos.
		GuiUtils.equalizeWidths(mHdlcEncodingCombo.getControl(), mHdlcPreambleModeCombo.getControl(), mHdlcRxClkCombo.getControl(), mHdlcTxClkCombo.getControl(),
				mHdlcPreambleSizeCombo.getControl(), mHdlcCrcCombo.getControl());

		VerticalControlPanel panel = new VerticalControlPanel(0, 0);
		panel.addControl(new JLabel("HDLC settings:"));
		panel.addControl(mHdlcEncodingCombo);
		panel.addControl(mHdlcRxClkCombo);
		panel.addControl(mHdlcTxClkCombo);
		panel.addControl(mHdlcPreambleModeCombo);
		panel.addControl(mHdlcPreambleSizeCombo);
		panel.addControl(mHdlcCrcCombo, 0, false, true);
		return (panel);
	}

	private JComponent makeCommSettingsPanelHdlcAdv()
	{
		VerticalControlPanel.equalizeLabels(mHdlcIdleCharCombo, mHdlcUnderrunSequenceCombo, mHdlcFilterCombo, mHdlcFilterText);
		// The filter value text field is left out of the width equalizing, though its label is
		// aligned with the others.
		GuiUtils.equalizeWidths(mHdlcIdleCharCombo.getControl(), mHdlcUnderrunSequenceCombo.getControl(), mHdlcFilterCombo.getControl());

		VerticalControlPanel panel = new VerticalControlPanel(0, 0);
		panel.addControl(new JLabel("HDLC settings (cont):"));
		panel.addControl(mHdlcIdleCharCombo);

		panel.addControl(mHdlcSharedZeroesCheckbox);
		panel.addControl(mHdlcUnderrunSequenceCombo);
		panel.addControl(mHdlcFilterCombo);
		panel.addControl(mHdlcFilterText, 0, false, true);
		return (panel);
	}

	private void buildUI()
	{
		this.setLayout(new GridBagLayout());

		// Controls must exist before the panel builders below, which read the fields directly.
		makeControls();

		GridBagConstraints gbc;
		JLabel lbl;

		// mPortNum is shown 1-based, so port 0 is labelled "Port 1".
		lbl = new JLabel("Port " + (mPortNum + 1));
		mTextLabels.add(lbl);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.anchor = GridBagConstraints.WEST;
		// Row 0 holds only the heading. Row 1 runs across columns 0 to 4: general settings,
		// divider, basic HDLC, divider, advanced HDLC.
		this.add(lbl, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(12, 12, 0, 0);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		this.add(makeCommSettingsPanelLeft(), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 1;
		// The dividers fill vertically so they stretch to the height of the tallest column in row
		// 1.
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(12, 12, 0, 0);
		this.add(new DividerLine(true), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.insets = new Insets(12, 12, 0, 0);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		this.add(makeCommSettingsPanelHdlcBasic(), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets = new Insets(12, 12, 0, 0);
		this.add(new DividerLine(true), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 4;
		gbc.gridy = 1;
		gbc.insets = new Insets(12, 12, 0, 0);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		this.add(makeCommSettingsPanelHdlcAdv(), gbc);

	}

	public int getPortNum()
	{
		return (mPortNum);
	}

}
