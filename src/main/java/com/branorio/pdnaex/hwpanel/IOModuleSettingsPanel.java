/*
 * Builds a Swing settings panel for one I/O module, showing its name, model, version, serial, MAC,
 * IP and mode fields beside an enclosure thumbnail, plus live input readings for each hardware
 * layer the module reports. The constructor builds all widgets first and then calls refresh, which
 * fills them from the device and ends by calling refreshInputs. While refresh runs, mIsRefreshing
 * is set, so IP-field value events raised by its own setValue calls are not written back to the
 * device. The static channel arrays are shared between pane construction and refreshInputs, so
 * each pane's rows line up with the values read for it.
 */
package com.branorio.pdnaex.hwpanel;

import com.branorio.daqlib.DqMode;
import com.branorio.daqlib.IomEnclosureType;
import com.branorio.daqlib.IomModelInfo;
import com.branorio.daqlib.IomNetworkType;
import com.branorio.daqlib.drv2000.CoolingLayerChannel;
import com.branorio.daqlib.drv2000.Power1GbLayerChannel;
import com.branorio.daqlib.drv2000.Power1GbMilRackLayerChannel;
import com.branorio.daqlib.drv2000.PowerDcLayerChannel;
import com.branorio.daqlib.drv2000.PowerMilCubeLayerChannel;
import com.branorio.pdnaex.AboutBox;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.InetAddressFormatter;
import com.branorio.ui.LengthLimitedFilter;
import com.branorio.ui.controlpanel.LabeledTextDisplay;
import com.branorio.ui.controlpanel.LabeledTextEditField;
import com.branorio.ui.controlpanel.VerticalControlPanel;
import com.branorio.util.MacAddress;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IOModuleSettingsPanel
	extends SettingsPanel
	implements InputSettingsPanel, PropertyChangeListener {
	/**
	 * Loaded once per class from resources next to this class; refresh picks between the two
	 * connection icons per connection and uses the warning icon for firmware version problems.
	 */
	private static final ImageIcon sConnectedIcon, sDisconnectedIcon, sFwVerIcon;

	static {
		sConnectedIcon = new ImageIcon(IOModuleSettingsPanel.class.getResource("EPI_Connected.PNG"));
		sDisconnectedIcon = new ImageIcon(IOModuleSettingsPanel.class.getResource("EPI_Disconnected.PNG"));
		sFwVerIcon = new ImageIcon(IOModuleSettingsPanel.class.getResource("SPI_WarnIcon.PNG"));
	}

	/**
	 * The order of each channel array matters: the same array is passed both to the IOM_InputPane
	 * that lays out the rows and to the device getter that returns the values, so reordering one
	 * use without the other would not happen, but adding or removing entries changes both
	 * together.
	 */
	public static final Power1GbMilRackLayerChannel[] MILRACK_INPUT_1GB_CHANS = new Power1GbMilRackLayerChannel[] {
			Power1GbMilRackLayerChannel.TEMP1, Power1GbMilRackLayerChannel.TEMP2,
			Power1GbMilRackLayerChannel.V_HOLD_DNM, Power1GbMilRackLayerChannel.GND_DNM,
			Power1GbMilRackLayerChannel.V_IN_DNM, Power1GbMilRackLayerChannel.I_IN_DNM,
			Power1GbMilRackLayerChannel.V_24_DNM, Power1GbMilRackLayerChannel.I_24_DNM,
			Power1GbMilRackLayerChannel.V_3_3_DNM, Power1GbMilRackLayerChannel.I_3_3_DNM,
			Power1GbMilRackLayerChannel.V_1_5_DNM, Power1GbMilRackLayerChannel.I_1_5_DNM,
			Power1GbMilRackLayerChannel.V_1_2_DNM, Power1GbMilRackLayerChannel.I_1_2_DNM,
			Power1GbMilRackLayerChannel.HOURS };

	public static final Power1GbLayerChannel[] FLATRACK_INPUT_1GB_CHANS = new Power1GbLayerChannel[] {
			Power1GbLayerChannel.TEMP1, Power1GbLayerChannel.TEMP2, Power1GbLayerChannel.V_FAN,
			Power1GbLayerChannel.I_FAN_DNF, Power1GbLayerChannel.V_IN, Power1GbLayerChannel.I_IN_DNF,
			Power1GbLayerChannel.V_24DNR, Power1GbLayerChannel.GND_2, Power1GbLayerChannel.V_3_3_DNF,
			Power1GbLayerChannel.I_3_3, Power1GbLayerChannel.V_2_5DNR, Power1GbLayerChannel.V_1_2,
			Power1GbLayerChannel.V_1_5, Power1GbLayerChannel.I_1_5, Power1GbLayerChannel.HOURS };

	public static final PowerDcLayerChannel[] RACK_INPUT_DC_CHANS = new PowerDcLayerChannel[] {
			PowerDcLayerChannel.V_IN, PowerDcLayerChannel.I_IN, PowerDcLayerChannel.V_24DNR,
			PowerDcLayerChannel.V_24NIC, PowerDcLayerChannel.V_2_5DNR, PowerDcLayerChannel.V_2_5NIC,
			PowerDcLayerChannel.V_3_3DNR, PowerDcLayerChannel.V_3_3NIC, PowerDcLayerChannel.V_1_5,
			PowerDcLayerChannel.TEMP1, PowerDcLayerChannel.V_1_2, PowerDcLayerChannel.TEMP2,
			PowerDcLayerChannel.V_FAN };

	public static final Power1GbLayerChannel[] RACK_INPUT_1GB_CHANS = new Power1GbLayerChannel[] {
			Power1GbLayerChannel.V_IN, Power1GbLayerChannel.I_IN, Power1GbLayerChannel.V_24DNR,
			Power1GbLayerChannel.GND, Power1GbLayerChannel.V_3_3DNR, Power1GbLayerChannel.I_3_3,
			Power1GbLayerChannel.V_2_5DNR, Power1GbLayerChannel.TEMP1, Power1GbLayerChannel.V_1_5,
			Power1GbLayerChannel.TEMP2, Power1GbLayerChannel.V_1_2, Power1GbLayerChannel.HOURS };

	public static final Power1GbLayerChannel[] CUBE_INPUT_1GB_CHANS = new Power1GbLayerChannel[] {
			Power1GbLayerChannel.V_IN, Power1GbLayerChannel.I_IN, Power1GbLayerChannel.V_24DNR,
			Power1GbLayerChannel.GND, Power1GbLayerChannel.V_3_3DNR, Power1GbLayerChannel.I_3_3,
			Power1GbLayerChannel.V_2_5DNR, Power1GbLayerChannel.U_CAP, Power1GbLayerChannel.V_1_5,
			Power1GbLayerChannel.I_1_5, Power1GbLayerChannel.V_1_2, Power1GbLayerChannel.TEMP1, Power1GbLayerChannel.V_FAN,
			Power1GbLayerChannel.TEMP2, Power1GbLayerChannel.HOURS };

	/**
	 * Used for the power protection pane, which is built with no LED panel, so refreshInputs only
	 * sets its values and never its LEDs.
	 */
	public static final PowerMilCubeLayerChannel[] MILCUBE_INPUT_DC_CHANS = new PowerMilCubeLayerChannel[] {
			PowerMilCubeLayerChannel.V_IN, PowerMilCubeLayerChannel.I_IN, PowerMilCubeLayerChannel.V_3_3,
			PowerMilCubeLayerChannel.V_HOLD, PowerMilCubeLayerChannel.TEMP1 };

	public static final CoolingLayerChannel[] MILCUBE_INPUT_COOLING_CHANS = new CoolingLayerChannel[] {
			CoolingLayerChannel.V_INPUT, CoolingLayerChannel.V_USED, CoolingLayerChannel.V_100,
			CoolingLayerChannel.TEMP1 };

	private com.branorio.pdnaex.hwmodel.IOModule mDevice;

	/**
	 * True only for the span of refresh; propertyChange returns early while it is set.
	 */
	private boolean mIsRefreshing;
	private LabeledTextEditField mNameEditor;

	private LabeledTextDisplay mModelDisplay;

	private LabeledTextDisplay mUBootVersionDisplay;

	private LabeledTextDisplay mFwVersionDisplay;

	private JLabel mFwIconLabel;

	private LabeledTextDisplay mSerialNumDisplay;

	private LabeledTextDisplay mMacAddressDisplay;

	/**
	 * The three connection arrays are parallel and all sized to getConnectionCount() in
	 * makeInfoPanel, and refresh walks them by the same index i that it passes to the device's
	 * per-connection getters.
	 */
	private JLabel[] mIpAddressLabels;
	private JFormattedTextField[] mIpAddressFields;

	private JLabel[] mConnectionIconLabels;

	private LabeledTextDisplay mModeDisplay;

	/**
	 * The labels and displays whose label widths refresh equalizes; this includes the FW version
	 * display even though it sits inside a horizontal box with the warning icon.
	 */
	private Object[] mEqualizables;

	/**
	 * Each input pane stays null unless buildUI found the matching layer on the device;
	 * refreshInputs tests each one for null before updating it.
	 */
	private IOM_InputPane mInputDcPanel;

	private IOM_InputPane mInput1GbPanel;

	private IOM_InputPane mInputPowerProtectionPanel;

	private IOM_InputPane mInputCoolingPanel;

	/**
	 * Null when the device cannot read input data, in which case refreshInputs skips the resize
	 * and validate step.
	 */
	private JScrollPane mInputPanelScrollPane;

	/**
	 * buildUI must run before refresh, because refresh dereferences the widgets that buildUI
	 * creates without null checks.
	 */
	public IOModuleSettingsPanel(IOModule device) {
		mDevice = device;
		buildUI();
		refresh();
	}

	/**
	 * Pushes the latest layer readings into whichever input panes exist, and only when the device
	 * reports it has input data; the scroll pane is resized to fit its contents whether or not
	 * data was present.
	 */
	public void refreshInputs() {
		if (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).hasInputData()) {
			if (mInput1GbPanel != null) {
				// A MilRack 1Gb layer takes priority here, matching buildUI, where the MilRack
				// pane replaces any 1Gb pane created earlier.
				if (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).hasPower1GbMilRackLayer()) {
					mInput1GbPanel.setValues(((com.branorio.pdnaex.hwmodel.IOModule) mDevice)
							.getPower1GbMilRackInputValues(MILRACK_INPUT_1GB_CHANS));
					mInput1GbPanel.setLitLeds(((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getLed1GbMilRackBitmap());
				}

				else {
					// Chooses the channel list by enclosure: FLATRACK uses the flatrack list, RACK
					// the rack list, and MILCUBE or any other type the cube list, which is the
					// same choice buildUI made when it built this pane.
					mInput1GbPanel.setValues(((com.branorio.pdnaex.hwmodel.IOModule) mDevice)
							.getPower1GbInputValues((((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getModelInfo()
									.getEnclosureType() == IomEnclosureType.FLATRACK ? FLATRACK_INPUT_1GB_CHANS
											: (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getModelInfo()
													.getEnclosureType() == IomEnclosureType.MILCUBE ? CUBE_INPUT_1GB_CHANS
															: (((com.branorio.pdnaex.hwmodel.IOModule) mDevice)
																	.getModelInfo()
																	.getEnclosureType() == IomEnclosureType.RACK
																			? RACK_INPUT_1GB_CHANS
																			: CUBE_INPUT_1GB_CHANS)))));
					mInput1GbPanel.setLitLeds(((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getLed1GbBitmap());
				}
			}
			// The DC pane always uses the rack DC channel list, since buildUI only builds it with
			// that list.
			if (mInputDcPanel != null) {
				mInputDcPanel.setValues(((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getPowerDcInputValues(RACK_INPUT_DC_CHANS));
				mInputDcPanel.setLitLeds(((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getLedDcBitmap());
			}

			if (mInputPowerProtectionPanel != null) {
				mInputPowerProtectionPanel.setValues(((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getPowerProtectionInputValues(MILCUBE_INPUT_DC_CHANS));
			}

			if (mInputCoolingPanel != null) {
				mInputCoolingPanel.setValues(((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getCoolingInputValues(MILCUBE_INPUT_COOLING_CHANS));
			}
		}

		// Resizing to contents and validating lets the scroll pane grow or shrink as value text
		// changes width.
		if (mInputPanelScrollPane != null) {
			GuiUtils.resizeScrollPaneToContents(mInputPanelScrollPane);
			validate();
		}
	}

	/**
	 * Reloads every displayed field from the device, recomputes IP row labels and edit rights,
	 * re-equalizes label widths and then refreshes the input panes.
	 */
	@Override
	public void refresh() {
		mIsRefreshing = true;

		mNameEditor.setValue(mDevice.getName());
		// The name can be edited only with FULL access mode and writable non-volatile memory; the
		// same rule, limited to the first connection, applies to the IP fields below.
		mNameEditor.setEditable((((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getAccessMode() == IomAccessMode.FULL)
				&& mDevice.isNVMemoryWritable());

		mModelDisplay.setValue(getModelDisplayString());

		if (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).hasUBootVersion()) {
			mUBootVersionDisplay.setValue(((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getUBootVersionStr());
		}

		else {
			mUBootVersionDisplay.setValue("<Unknown>");
		}

		String fwVer = ((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getFirmwareVersion().toString();

		mFwVersionDisplay.setValue((fwVer != null) ? fwVer : "<unknown>");
		if (fwVer == null) {
			mFwIconLabel.setIcon(sFwVerIcon);
			mFwIconLabel.setToolTipText("Unrecognized version. Contact support@vendor.example.");
			mFwIconLabel.setVisible(true);
		} else {

			// A warning icon is shown when the firmware string differs from the application's
			// version string, except when that version string equals a fixed development marker or
			// the device is Linux-based.
			if ((fwVer.compareTo(AboutBox.getVersionString()) != 0)
					&& !AboutBox.getVersionString().equalsIgnoreCase("[internal dev]") && !mDevice.isLinuxBased()) {
				mFwIconLabel.setIcon(sFwVerIcon);
				mFwIconLabel.setToolTipText("Version mismatch with PowerDNA Software Suite " + AboutBox
						.getVersionString() + ". Contact support@vendor.example.");
				mFwIconLabel.setVisible(true);
			} else {
				mFwIconLabel.setVisible(false);
			}
		}
		mSerialNumDisplay.setValue(mDevice.getSerialNumber());
		MacAddress macAddr = mDevice.getMacAddress();
		mMacAddressDisplay.setValue((macAddr != null) ? macAddr.toString() : "<unknown>");

		// DqMode.toString throws IllegalArgumentException for a mode it does not know, which is
		// shown as "<unknown>".
		int mode = mDevice.getMode();
		try {
			mModeDisplay.setValue(DqMode.toString(mode));
		} catch (IllegalArgumentException ex) {
			mModeDisplay.setValue("<unknown>");
		}

		// Counts regular and diagnostic connections first so a number is appended only when a kind
		// occurs more than once; for example, two regular connections and one diagnostic one give
		// "IP 1:", "IP 2:" and "Diag. IP:".
		int nipc = 0;
		int ndipc = 0;
		for (int i = 0; i < mIpAddressLabels.length; i++) {
			if (mDevice.getConnectionInfo(i).isDiagnostic()) {
				ndipc++;
			} else {
				nipc++;
			}
		}
		// Connection state icons are hidden entirely for a single-connection module.
		boolean showConnectionIcons = mDevice.getConnectionCount() > 1;
		// ipc and dipc are separate 1-based counters, so regular and diagnostic connections are
		// numbered independently in index order.
		for (int i = 0, ipc = 1, dipc = 1; i < mIpAddressLabels.length; i++) {
			String labelTxt;
			if (mDevice.getConnectionInfo(i).isDiagnostic()) {
				labelTxt = "Diag. IP";
				if (ndipc > 1) {
					labelTxt = labelTxt + " " + Integer.toString(dipc);
				}
				dipc++;
			} else {
				labelTxt = "IP";
				if (nipc > 1) {
					labelTxt = labelTxt + " " + Integer.toString(ipc);
				}
				ipc++;
			}
			labelTxt = labelTxt + ":";
			mIpAddressLabels[i].setText(labelTxt);
			mIpAddressFields[i].setValue(mDevice.getUserIpAddress(i));
			// Only the first IP field can ever be editable.
			mIpAddressFields[i].setEditable((i == 0)
					&& (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getAccessMode() == IomAccessMode.FULL)
					&& mDevice.isNVMemoryWritable());

			mConnectionIconLabels[i].setIcon(
					mDevice.getConnectionInfo(i).isConnected() ? sConnectedIcon : sDisconnectedIcon);
			mConnectionIconLabels[i].setVisible(showConnectionIcons);
		}

		// Done after the IP label text is set, since those labels are among the equalized items
		// and their widths depend on the new text.
		VerticalControlPanel.equalizeLabels(mEqualizables);

		refreshInputs();

		// Cleared only at the end, so any value events fired by the setValue calls above,
		// including those from refreshInputs, are ignored by propertyChange.
		mIsRefreshing = false;
	}

	/**
	 * Builds "model (description, network type)", except for model number 12291 on a gigabit
	 * network, where the network type is left out.
	 */
	private String getModelDisplayString() {
		IomModelInfo mi = mDevice.getModelInfo();
		if ((mi.getModelInt() == 12291) && (mi.getNetworkType() == IomNetworkType.GIGABIT_E)) {
			return mi.getModelStr() + " (" + mi.getProductDescription() + ")";
		}

		return mi.getModelStr() + " (" + mi.getProductDescription() + ", " + mi.getNetworkType() + ")";
	}

	/**
	 * Invoked for "value" changes on any IP field; it writes every IP field's current value back
	 * to the device, not just the field that changed, and does nothing while refresh is running.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (mIsRefreshing)
			return;

		for (int i = 0; i < mIpAddressFields.length; i++) {
			mDevice.setIpAddress(i, (InetAddress) mIpAddressFields[i].getValue());
		}
	}

	/**
	 * Intentionally empty; this panel has no separate input tab to switch to.
	 */
	@Override
	public void showInputTab() {}

	/**
	 * Creates all identity and connection widgets and stores them in fields, so it must run before
	 * refresh; it returns the control column on the left with the enclosure thumbnail to its
	 * right.
	 */
	private JPanel makeInfoPanel() {
		VerticalControlPanel controlPanel = new VerticalControlPanel(0, 0);
		ArrayList<Object> equalizables = new ArrayList<Object>();

		// The name is limited to 32 characters, and every change is written straight to the device
		// through the listener below.
		mNameEditor = new LabeledTextEditField("Name:", 32, new LengthLimitedFilter(32));
		mNameEditor.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				mDevice.setName(mNameEditor.getValue());
			}
		});
		controlPanel.addControl(mNameEditor);
		equalizables.add(mNameEditor);

		mModelDisplay = new LabeledTextDisplay("Model:");
		controlPanel.addControl(mModelDisplay);
		equalizables.add(mModelDisplay);

		mUBootVersionDisplay = new LabeledTextDisplay("U-Boot Ver:");
		// The U-Boot display is always created so refresh can set it, but it is added to the panel
		// only when the device has a U-Boot version.
		if (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).hasUBootVersion()) {
			controlPanel.addControl(mUBootVersionDisplay);
			equalizables.add(mUBootVersionDisplay);
		}

		mFwVersionDisplay = new LabeledTextDisplay("FW Ver:");
		equalizables.add(mFwVersionDisplay);
		mFwIconLabel = new JLabel();
		controlPanel.addControl(GuiUtils.makeHorizontalBox(mFwVersionDisplay, 6, mFwIconLabel));

		mSerialNumDisplay = new LabeledTextDisplay("S/N:");
		controlPanel.addControl(mSerialNumDisplay);
		equalizables.add(mSerialNumDisplay);

		mMacAddressDisplay = new LabeledTextDisplay("MAC:");
		controlPanel.addControl(mMacAddressDisplay);
		equalizables.add(mMacAddressDisplay);

		// One label, formatted IP field and icon label per connection; the label text "IP:" is a
		// placeholder that refresh replaces.
		int nconn = mDevice.getConnectionCount();
		mIpAddressLabels = new JLabel[nconn];
		mIpAddressFields = new JFormattedTextField[nconn];
		mConnectionIconLabels = new JLabel[nconn];
		for (int i = 0; i < nconn; i++) {
			mIpAddressLabels[i] = new JLabel("IP:", JLabel.TRAILING);
			equalizables.add(mIpAddressLabels[i]);
			mIpAddressFields[i] = new JFormattedTextField(new InetAddressFormatter(false));
			// Sizing the field to the widest dotted-quad text keeps the field wide enough for any
			// IPv4 address.
			GuiUtils.setTextFieldMaxString(mIpAddressFields[i], "255.255.255.255");
			GuiUtils.selectContentsOnFocus(mIpAddressFields[i]);
			// Listening only for the "value" property means propertyChange runs when a formatted
			// value is committed, not on each keystroke.
			mIpAddressFields[i].addPropertyChangeListener("value", this);

			mIpAddressFields[i].setMinimumSize(mIpAddressFields[i].getPreferredSize());
			mConnectionIconLabels[i] = new JLabel();
		}
		// Rows are added from the highest connection index down to zero.
		for (int i = nconn - 1; i >= 0; i--) {
			controlPanel.addControl(
					GuiUtils.makeHorizontalBox(mIpAddressLabels[i], 6, mIpAddressFields[i], 6, mConnectionIconLabels[i]));
		}

		mModeDisplay = new LabeledTextDisplay("Mode:");
		controlPanel.addControl(mModeDisplay);
		equalizables.add(mModeDisplay);
		mEqualizables = equalizables.toArray(new Object[0]);

		JPanel thumbnail;

		// Thumbnail class follows the enclosure type, with any type not listed falling back to the
		// rack thumbnail.
		switch (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getModelInfo().getEnclosureType()) {
			case CUBE: {
				thumbnail = new CubeThumbnail(mDevice, -1);
				break;
			}
			case MILCUBE: {
				thumbnail = new MilCubeThumbnail(mDevice, -1);
				break;
			}
			case FLATRACK: {
				thumbnail = new FlatrackThumbnail(mDevice, -1);
				break;
			}

			case MILRACK: {
				thumbnail = new MilRackThumbnail(mDevice, -1);
				break;
			}

			default: {
				thumbnail = new RackThumbnail(mDevice, -1);
				break;
			}
		}

		// The thumbnail column gets all extra horizontal and vertical weight, so the control
		// column keeps its preferred size, pinned to the top left.
		JPanel p = new JPanel(new GridBagLayout());
		int curCol = 0;
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = curCol++;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		p.add(controlPanel, gbc);
		gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = curCol++;
		gbc.insets = new Insets(0, 12, 0, 0);
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		p.add(thumbnail, gbc);

		return p;
	}

	/**
	 * Stacks the panes in list order with a divider between neighbours, so three panes get two
	 * dividers; only the last pane gets true as the final argument to addControl.
	 */
	private JPanel buildMultiInputPanelsPane(List<IOM_InputPane> panels) {
		VerticalControlPanel p = new VerticalControlPanel();
		for (int i = 0; i < panels.size(); i++) {
			p.addControl(panels.get(i), 2, false, i == (panels.size() - 1));
			if (i < (panels.size() - 1)) {
				p.addDivider();
			}
		}
		return p;
	}

	/**
	 * Input panes are created only when the device can read input data; each layer check is
	 * independent, so one device can show several panes.
	 */
	private void buildUI() {
		JPanel infoPanel = makeInfoPanel();
		addControl(infoPanel, 2);

		if (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).canReadInputData()) {
			if (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).hasPowerDcLayer()) {
				mInputDcPanel = new IOM_InputPane("Power Layer", RACK_INPUT_DC_CHANS, new RackDcLedPanel(), mDevice.getModelInfo());
			}

			if (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).hasPower1GbLayer()) {
				if (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getModelInfo().getEnclosureType() == IomEnclosureType.RACK) {
					mInput1GbPanel = new IOM_InputPane("CPU/NIC Layer", RACK_INPUT_1GB_CHANS, new Rack1GbLedPanel(), mDevice.getModelInfo());
				}

				else if (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getModelInfo().getEnclosureType() == IomEnclosureType.FLATRACK) {
					mInput1GbPanel = new IOM_InputPane("CPU/NIC Layer", FLATRACK_INPUT_1GB_CHANS,
							new Cube1GbLedPanel(), mDevice.getModelInfo());
				}

				else if (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getModelInfo().getEnclosureType() == IomEnclosureType.MILCUBE) {
					mInput1GbPanel = new IOM_InputPane("CPU/NIC Layer", CUBE_INPUT_1GB_CHANS, new CubeMilLedPanel(), mDevice.getModelInfo());
				}

				else {
					mInput1GbPanel = new IOM_InputPane("CPU/NIC Layer", CUBE_INPUT_1GB_CHANS, new Cube1GbLedPanel(), mDevice.getModelInfo());
				}

			}

			// Checked after the plain 1Gb layer, so if both are reported the MilRack pane replaces
			// the one built above.
			if (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).hasPower1GbMilRackLayer()) {
				mInput1GbPanel = new IOM_InputPane("CPU/NIC", MILRACK_INPUT_1GB_CHANS,
						new RackMil1GbLedPanel(), ((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getModelInfo());
			}

			if (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).hasPowerMilCubeLayer()) {
				mInputPowerProtectionPanel = new IOM_InputPane("Power Protection Layer", MILCUBE_INPUT_DC_CHANS,
						null, ((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getModelInfo());
			}

			if (((com.branorio.pdnaex.hwmodel.IOModule) mDevice).hasCoolingMilCubeLayer()) {
				mInputCoolingPanel = new IOM_InputPane("Cooling System Layer", MILCUBE_INPUT_COOLING_CHANS,
						null, ((com.branorio.pdnaex.hwmodel.IOModule) mDevice).getModelInfo());
			}

			// Pane order in the scroll area is fixed here: DC power, CPU/NIC, power protection,
			// cooling.
			ArrayList<IOM_InputPane> panels = new ArrayList<IOM_InputPane>();
			if (mInputDcPanel != null) {
				panels.add(mInputDcPanel);
			}
			if (mInput1GbPanel != null) {
				panels.add(mInput1GbPanel);
			}
			if (mInputPowerProtectionPanel != null) {
				panels.add(mInputPowerProtectionPanel);
			}
			if (mInputCoolingPanel != null) {
				panels.add(mInputCoolingPanel);
			}

			// A unit increment of 20 pixels makes mouse-wheel scrolling move a usable distance per
			// step.
			mInputPanelScrollPane = new JScrollPane(buildMultiInputPanelsPane(panels));
			mInputPanelScrollPane.getVerticalScrollBar().setUnitIncrement(20);
			addControl(mInputPanelScrollPane, 2, true, true);
		}

		else {
			// An empty filler panel takes the space the input scroll pane would otherwise take.
			addControl(new JPanel(), 0, true, true);
		}

	}
}
