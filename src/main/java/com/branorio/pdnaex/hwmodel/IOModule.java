/*
 * Models one networked I/O module and its slots, using the command sender shared through
 * PdxNetwork. The constructor first builds the list of IP connections, then reads the name,
 * firmware and network attributes and each slot's model code. From those codes it builds
 * DeviceLayer objects and records where the power and cooling layers sit. Every later command goes
 * to the address that chooseActiveConnection picks from mIpConnections. Name and address edits are
 * staged in fields and mNewAddresses until writeConfig sends them, saves them under a user
 * password and resets the module if an address changed. readInputData polls power, cooling and LED
 * registers into maps that the get...InputValues accessors read back, while flash, lock and logic
 * queries wrap their commands in authenticate/deauthenticate pairs.
 */
package com.branorio.pdnaex.hwmodel;

import com.branorio.daqlib.ChannelValueType;
import com.branorio.daqlib.DqCmdErrorResponseException;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqInitIomSingle;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqPacket;
import com.branorio.daqlib.DqRdCfg;
import com.branorio.daqlib.DqSetComm;
import com.branorio.daqlib.FWCT;
import com.branorio.daqlib.FirmwareType;
import com.branorio.daqlib.IomEnclosureType;
import com.branorio.daqlib.IomModelInfo;
import com.branorio.daqlib.IomNetworkType;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.LockCommand;
import com.branorio.daqlib.PasswordAction;
import com.branorio.daqlib.drv2000.CoolingLayerChannel;
import com.branorio.daqlib.drv2000.Power1GbLayerChannel;
import com.branorio.daqlib.drv2000.Power1GbMilRackLayerChannel;
import com.branorio.daqlib.drv2000.PowerDcLayerChannel;
import com.branorio.daqlib.drv2000.PowerLayerChannelEnumBase;
import com.branorio.daqlib.drv2000.PowerMilCubeLayerChannel;
import com.branorio.pdnaex.DeviceIcon;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.LogicVersion;
import com.branorio.pdnaex.PdxMainFrame;
import com.branorio.pdnaex.firmware.FirmwareVersion;
import com.branorio.pdnaex.hwmodel.analog.AnalogInputLayer;
import com.branorio.pdnaex.hwmodel.analog.AnalogOut318Layer;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO403Layer;
import com.branorio.pdnaex.hwmodel.power.PowerConverter91XLayer;
import com.branorio.pdnaex.hwpanel.IOModuleSettingsPanel;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.ChecksumMismatchException;
import com.branorio.util.Disposable;
import com.branorio.util.KeyNotFoundException;
import com.branorio.util.MacAddress;
import com.branorio.util.StringUtils;
import com.branorio.util.UnitConverter;

import java.awt.Cursor;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import javax.swing.Icon;

/**
 * Holds both the configuration read from the device and the latest polled input data; getIpAddress
 * reads mIpConnections, so retrieveConnectionInfo has to fill that array before any other command
 * is sent, which is why both constructors call it first.
 */
public class IOModule
	extends HardwareDevice
	implements Disposable, InputDevice
{
	// Logical config file keys:
	public static final String
		MODEL_LCFG_KEY = "Model",
		INFO_LCFG_KEY = "Info",
		SERIALNUM_LCFG_KEY = "SerialNum",
		LOGIC_LCFG_KEY = "Logic",
		FIRMWARE_LCFG_KEY = "Firmware",
		IPADDRESS_LCFG_KEY = "IP",
		GATEWAY_LCFG_KEY = "Gateway",
		NETMASK_LCFG_KEY = "NetMask";
	/**
	 * Written by getStorableConfig as the document type of the saved configuration.
	 */
	public static final String IOM_DOCTYPE_LCFG_VALUE =
		"PDNA-Explorer-IOM-Configuration";


	private static final int CLI_NISV = 12;
	/**
	 * Environment variable requested through IOCTL when the module capabilities have no "UBoot"
	 * entry.
	 */
	private static final String UBOOTVER_ENVVAR = "ubootver";

	/**
	 * Firmware from this version on checks passwords; needsPassword and deauthenticate compare
	 * against it, and older firmware skips password clearing entirely.
	 */
	private static final FirmwareVersion PASSWORD_FWV
		= new FirmwareVersion("2.0.15");
	/**
	 * The lock state is only queried on firmware at or above this version; below it mIsLocked
	 * keeps its last value.
	 */
	private static final FirmwareVersion LOCKABLE_FWV
		= new FirmwareVersion("3.1.0");
	/**
	 * hasUpdatableFirmware uses this threshold for CF_5272 firmware and UPDATABLE_PPC_FWV for
	 * every other firmware type.
	 */
	private static final FirmwareVersion UPDATABLE_CF_FWV
		= new FirmwareVersion("1.7.5");
	private static final FirmwareVersion UPDATABLE_PPC_FWV
		= new FirmwareVersion("3.1.2");
	/**
	 * readAllLayerErrorStatus returns null instead of querying when the firmware is older than
	 * this.
	 */
	private static final FirmwareVersion ERRORSTATUS_FWV
		= new FirmwareVersion("3.1.0");
	/**
	 * The constructor reads the NVM write flag from a 1G power layer only when the CPU logic is at
	 * least this version.
	 */
	private static final LogicVersion NVM_WRITEPROTECT_LV
		= new LogicVersion("02.10.C4");

	/**
	 * Tried at both password levels during construction and preset in demo mode.
	 */
	private static final String DEFAULT_PASSWORD = "powerdna";


	/**
	 * Serial numbers get no grouping and at least seven digits, so 10238 becomes "0010238".
	 */
	private static NumberFormat sSerialFormat = NumberFormat.getIntegerInstance();
	static
	{
		sSerialFormat.setGroupingUsed(false);
		sSerialFormat.setMinimumIntegerDigits(7);
	}

	/**
	 * Only the layers built by DeviceLayer.getNewLayerForModel; power slots are tracked by index
	 * and the 0x0921/0x0926 slots by separate fields, so neither appears here.
	 */
	private List<DeviceLayer> mDeviceLayers = new ArrayList<DeviceLayer>();
	/**
	 * One entry per address label found in the capabilities, or a single entry for the address
	 * used to connect when the lookup fails; the array is rebuilt on every retrieveConnectionInfo.
	 */
	private IomConnectionInfo[] mIpConnections;
	/**
	 * Parallel to mIpConnections: index i holds the address the user wants for connection i, and
	 * writeConfig compares the two arrays to decide whether to rewrite the address and reset.
	 */
	private InetAddress[] mNewAddresses;
	/**
	 * Built once on the first getTreeIcon call and then cached, so later access-mode changes do
	 * not alter the stamps.
	 */
	private DeviceIcon mTreeIcon;

	// Static configuration data
	private String mName;
	/**
	 * Model number plus FWCT; enclosure type, network type and firmware type are all taken from
	 * it.
	 */
	private IomModelInfo mModelInfo;
	private String mSerialNumber;
	/**
	 * Reported by the capabilities, or a fixed fallback constant when they have none.
	 */
	private long mBaseAddress;
	/**
	 * Stays "1.0.0" when retrieveStaticAttributes never completes, which keeps every version gate
	 * below false, e.g. needsPassword returns false.
	 */
	private FirmwareVersion mFirmwareVer = new FirmwareVersion("1.0.0");
	private MacAddress mMacAddress;
	/**
	 * Both strings stay "[unknown]" unless the SET_COMM query in retrieveStaticAttributes
	 * succeeds.
	 */
	private String mGatewayStr = "[unknown]";
	private String mNetMaskStr = "[unknown]";
	/**
	 * First word of the status read; a low nibble of 4 makes getAccessMode return RESTRICTED and
	 * chooseActiveConnection prefer the diagnostic connection.
	 */
	private int mMode = 1;
	private int mPort;
	/**
	 * Null means the password is unknown: authenticate then sends nothing, needsPassword reports
	 * true on password-checking firmware, and unlock does nothing.
	 */
	private String mUserPassword;
	private String mSuperUserPassword;
	/**
	 * Computed once by getAggregateLogicSeries and reused afterward.
	 */
	private LogicSeries mAggregateLogicSeries;
	/**
	 * Null when the capabilities have no "LogicRev"; that disables the NVM flag read and the
	 * shorter reset estimate.
	 */
	private LogicVersion mCpuLogicVersion;
	/**
	 * Null or empty both count as unknown in hasUBootVersion.
	 */
	private String mUBootVersionStr;

	// Dynamic configuration data
	private String mSdType; // null means unsupported by firmware
	/**
	 * Changed only by retrieveLockStatus.
	 */
	private boolean mIsLocked;
	/**
	 * Cleared only when the constructor finds bit 0x100 of the power layer flags unset.
	 */
	private boolean mIsNvmWritable = true;

	// Input data scheme
	private boolean mIsInputDataReadable = true;
	/**
	 * Slot index of each power layer kind, or -1 when absent; the has...Layer methods test against
	 * -1.
	 */
	private int mPowerDcLayerIndex = -1;
	private int mPower1GbLayerIndex = -1;
	private int mPower1GbMilRackLayerIndex = -1;
	/**
	 * Null when the module has no slot with that model code; presence checks test for null.
	 */
	PowerConverter91XLayer mPowerMilCubeDevice;
	PowerConverter91XLayer mCoolingMilCubeDevice;
	/**
	 * Keyed by channel enum: the DC and MilCube power channels both land in this map, and the 1G
	 * and MilRack channels share the next one.
	 */
	private Map<PowerLayerChannelEnumBase, Float> mPowerDcInputValues
		= new HashMap<PowerLayerChannelEnumBase, Float>();
	private Map<PowerLayerChannelEnumBase, Float> mPower1GbInputValues
		= new HashMap<PowerLayerChannelEnumBase, Float>();
	private Map<PowerLayerChannelEnumBase, Float> mCoolingInputValues
		= new HashMap<PowerLayerChannelEnumBase, Float>();
	/**
	 * LED bitmaps from channel 0x30; the 1G and MilRack bitmaps are stored with bits 24-27 moved
	 * to bits 3-0.
	 */
	private int mLedDcBitmap;
	private int mLed1GbBitmap;
	private int mLed1GbMilRackBitmap;
	/**
	 * Stays false until one readInputData call reaches its end.
	 */
	private boolean mHasInputData;

	/**
	 * Order matters: connection info must exist before getIpAddress, and the model info and layers
	 * must exist before the password and NVM steps that depend on them.
	 */
	public IOModule(InetAddress iomAddr, int port, DqRdCfg dqRdCfg)
		throws DqCmdException
	{
		mPort = port;
		mSerialNumber = sSerialFormat.format(dqRdCfg.getSerialNumber());
		retrieveConnectionInfo(iomAddr, port);
		InetAddress addr = getIpAddress();
		DqCommandSender dqCmdSender = PdxNetwork.getInstance().getCommandSender();
		mName = dqCmdSender.sendRdNameCommand(addr, port);
		retrieveStaticAttributes();

		LayerCapabilities layerCaps;
		layerCaps = dqCmdSender.sendGetCapsCommand(
			14, getIpAddress(), mPort);
		try
		{
			mModelInfo = new IomModelInfo(dqRdCfg.getModelNumber(),
				new FWCT(layerCaps.get("FWCT")));
		}
		catch (KeyNotFoundException e)
		{
			// Older firmware does not report FWCT
			mModelInfo = new IomModelInfo(dqRdCfg.getModelNumber(),
				new FWCT("1.2.0.0"));
		}
		// Each slot's model code picks one branch; if two slots report the same power kind, the
		// later slot's index wins. For example, codes {0x0020, 0x0500, other} set
		// mPowerDcLayerIndex to 0, skip slot 1, and send slot 2 to getNewLayerForModel.
		int[] layerModels = dqRdCfg.getLayerModels();
		for (int layerIdx = 0; layerIdx < layerModels.length; layerIdx++)
		{
			try
			{
				if ((layerModels[layerIdx] == 0x0500) ||
					(layerModels[layerIdx] == 0x08000))
				{
					continue; // Slot is empty, skip it.
				}
				else if (layerModels[ layerIdx] == 0x0020)
				{
					// Power layers only record the slot index; they are read later through
					// readRawValues and never join mDeviceLayers.
					mPowerDcLayerIndex = layerIdx;
				}
				else if ((layerModels[ layerIdx] == 0x0040)
					|| (layerModels[ layerIdx] == 0x0041)
					|| (layerModels[ layerIdx] == 0x0046))
				{
					mPower1GbLayerIndex = layerIdx;
				}
				else if (layerModels[ layerIdx] == 0x0047)
				{
					mPower1GbMilRackLayerIndex = layerIdx;
				}
				else if (layerModels[ layerIdx] == 0x0921)
				{
					layerCaps = dqCmdSender.sendGetCapsCommand(
						layerIdx, addr, port);
					// Kept outside mDeviceLayers, so getDeviceLayers, writeAllLayers and dispose
					// do not reach this object.
					mPowerMilCubeDevice = new PowerConverter91XLayer(layerIdx, layerCaps);
					mPowerMilCubeDevice.setParentIoModule(this);
				}
				else if (layerModels[ layerIdx] == 0x0926)
				{
					layerCaps = dqCmdSender.sendGetCapsCommand(
						layerIdx, addr, port);
					mCoolingMilCubeDevice = new PowerConverter91XLayer(layerIdx, layerCaps);
					mCoolingMilCubeDevice.setParentIoModule(this);
				}
				else
				{
					layerCaps = dqCmdSender.sendGetCapsCommand(
						layerIdx, addr, port);
					DeviceLayer layer = DeviceLayer.getNewLayerForModel(
						layerIdx, layerModels[layerIdx], layerCaps);
					// A model code unknown to getNewLayerForModel leaves the slot out silently.
					if (layer != null)
					{
						layer.setParentIoModule(this);
						mDeviceLayers.add(layer);
					}
				}
			}
			catch (KeyNotFoundException e)
			{
				// Each failure is reported per slot and the loop moves on; other DqCmdException
				// subclasses are not caught and abort the constructor.
				ErrorReporter.show(
					ErrorReporter.msgForCapabilityNotFound(
						addr, layerIdx, e.getMessage()));
			}
			catch (DqCmdNoResponseException e)
			{
				ErrorReporter.show(
					ErrorReporter.msgForNoIomQueryResponse(
						addr, "layer " + layerIdx + " info"));
			}
			catch (DqCmdErrorResponseException e)
			{
				ErrorReporter.show(ErrorReporter.msgForDqCmdException(e));
			}
		}

		try
		{
			// Try the default password at user and supervisor level.
			submitPassword(DEFAULT_PASSWORD, false);
			// Both calls share one try, so an error other than a wrong password at user level
			// skips the supervisor attempt; a wrong password only returns false and leaves that
			// level unknown.
			submitPassword(DEFAULT_PASSWORD, true);
		}
		catch (DqCmdException e)
		{
			// Ignored; the passwords stay unknown.
		}

		// Get layer flags for Power Input
		if (this.hasPower1GbLayer() && (mCpuLogicVersion != null)
			&& mCpuLogicVersion.greaterThanOrEqualTo(NVM_WRITEPROTECT_LV))
		{
			// Channel 0x31 is read raw, without ADC decoding; for example flags 0x0100 leave NVM
			// writable and 0x00FF mark it write-protected.
			int[] channelNum = {0x31};
			int[] buff = readRawValues(mPower1GbLayerIndex, channelNum, false);
			int flags = buff[0];
			mIsNvmWritable = (flags & 0x100) != 0;
		}
		else
		{
			// Reset to true when the layer or logic version does not qualify for the check.
			mIsNvmWritable = true;
		}

		// Get layer flags for Power Input
		if (this.hasPower1GbMilRackLayer() && (mCpuLogicVersion != null)
			&& mCpuLogicVersion.greaterThanOrEqualTo(NVM_WRITEPROTECT_LV))
		{
			// When both a 1G and a MilRack power layer exist, this second read decides the final
			// flag.
			int[] channelNum = {0x31};
			int[] buff = readRawValues(mPower1GbMilRackLayerIndex, channelNum, false);
			int flags = buff[0];
			mIsNvmWritable = (flags & 0x100) != 0;
		}
	}

	/**
	 * Construct a demonstration IOM with a fixed set of layers.
	 */
	public IOModule()
	{
		mName = "IOM_10238 (Demo)";
		mModelInfo = new IomModelInfo(8200, new FWCT("1.2.0.0"));
		mSerialNumber = "10238";
		try
		{
			retrieveConnectionInfo(InetAddress.getByName("192.168.100.2"),
				6334);
			retrieveStaticAttributes();
		}
		catch (UnknownHostException e)
		{
			// Ignored in demo mode.
		}
		catch (DqCmdException e)
		{
			// Ignored in demo mode.
		}
		try
		{
			DeviceLayer aiLayer1 = new AnalogInputLayer(
				0,
				DemoLayerCapabilitiesKeeper.AI_201_CAPS);
			aiLayer1.setParentIoModule(this);
			mDeviceLayers.add(aiLayer1);
		}
		catch (KeyNotFoundException e)
		{
			// Ignored in demo mode.
		}
		try
		{
			DeviceLayer aiLayer2 = new AnalogInputLayer(
				1,
				DemoLayerCapabilitiesKeeper.AI_225_CAPS);
			aiLayer2.setParentIoModule(this);
			mDeviceLayers.add(aiLayer2);
		}
		catch (KeyNotFoundException e)
		{
			// Ignored in demo mode.
		}
		try
		{
			DeviceLayer aiLayer3 = new AnalogInputLayer(
				2,
				DemoLayerCapabilitiesKeeper.AI_205_CAPS);
			aiLayer3.setParentIoModule(this);
			mDeviceLayers.add(aiLayer3);
		}
		catch (KeyNotFoundException e)
		{
			// Ignored in demo mode.
		}
		try
		{
			DeviceLayer aoLayer = new AnalogOut318Layer(
				3,
				DemoLayerCapabilitiesKeeper.AO_318_CAPS);
			aoLayer.setParentIoModule(this);
			mDeviceLayers.add(aoLayer);
		}
		catch (KeyNotFoundException e)
		{
			// Ignored in demo mode.
		}
		try
		{
			DeviceLayer dioLayer = new DigitalIO403Layer(
				4,
				DemoLayerCapabilitiesKeeper.DIO_403_CAPS);
			dioLayer.setParentIoModule(this);
			mDeviceLayers.add(dioLayer);
		}
		catch (KeyNotFoundException e)
		{
			// Ignored in demo mode.
		}
		mUserPassword = DEFAULT_PASSWORD;
		mSuperUserPassword = DEFAULT_PASSWORD;
	}

	@Override
	public Icon getTreeIcon()
	{
		// The icon is built on first use and cached; later access-mode changes do not update its
		// stamps.
		if (mTreeIcon == null)
		{
			DeviceIcon.DeviceType iconType; // force assignment in all branches
			switch (mModelInfo.getEnclosureType())
			{
			case CUBE:
				// The low byte of the model number picks the variant: a low byte of 3 gives UEINET
				// and 4 gives CUBE; for racks, 7 or less gives HALFRACK.
				if ((mModelInfo.getModelInt() & 0xFF) <= 3)
				{
					iconType = DeviceIcon.DeviceType.UEINET;
				}
				else
				{
					iconType = DeviceIcon.DeviceType.CUBE;
				}
				break;
			case MILCUBE:
				iconType = DeviceIcon.DeviceType.MILCUBE;
				break;
			case FLATRACK:
				iconType = DeviceIcon.DeviceType.FLATRACK;
				break;
			case MILRACK:
				iconType = DeviceIcon.DeviceType.MILRACK;
				break;
			case RACK:
				if ((mModelInfo.getModelInt() & 0xFF) <= 7)
				{
					iconType = DeviceIcon.DeviceType.HALFRACK;
				}
				else
				{
					iconType = DeviceIcon.DeviceType.RACK;
				}
				break;
			default:
				iconType = DeviceIcon.DeviceType.RACK;
			}

			List<DeviceIcon.IconStamp> stamps = new ArrayList<DeviceIcon.IconStamp>();
			// The UEIPAC stamp is added before any access-mode stamp; FULL access adds no stamp.
			if (isLinuxBased())
			{
				stamps.add(DeviceIcon.IconStamp.UEIPAC);
			}
			switch (getAccessMode())
			{
			case READ_ONLY:
				stamps.add(DeviceIcon.IconStamp.READ_ONLY);
				break;
			case RESTRICTED:
				stamps.add(DeviceIcon.IconStamp.RESTRICTED);
				break;
			default:
				break;
			}
			mTreeIcon = new DeviceIcon(iconType, stamps);
		}
		return mTreeIcon;
	}

	@Override
	public String getUniqueIdentifier()
	{
		// The serial part is the zero-padded form, e.g. "<model>:0010238".
		return mModelInfo.getModelStr() + ":" + mSerialNumber;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		// Marks the module modified only on a real change, so setting the same name leaves it
		// clean.
		if (!mName.equals(name))
		{
			mName = name;
			setModified(true);
		}
	}

	public IomModelInfo getModelInfo()
	{
		return mModelInfo;
	}

	public boolean isLocked()
	{
		return mIsLocked;
	}

	public boolean isNVMemoryWritable()
	{
		return mIsNvmWritable;
	}

	public String getSerialNumber()
	{
		return mSerialNumber;
	}

	public MacAddress getMacAddress()
	{
		return mMacAddress;
	}

	public String getGatewayStr()
	{
		return mGatewayStr;
	}

	public String getNetMaskStr()
	{
		return mNetMaskStr;
	}

	public int getMode()
	{
		return mMode;
	}

	public String getSdTypeStr()
	{
		// Exact single-letter codes map to descriptions; any other code is returned as is.
		if (mSdType == null)
			return "(firmware does not support query)";
		else if (mSdType.contentEquals("L"))
			return "Standard SD (no SDHC) (4 GByte or less)";
		else if (mSdType.contentEquals("H"))
			return "SDHC support (up to 32 GByte)";
		else if (mSdType.contentEquals("X"))
			return "X - SD eXtended Capacity (32GB-2TB) only";
		else if (mSdType.contentEquals("U"))
			return "U - Ultra High Speed Bus";
		else if (mSdType.contentEquals("I"))
			return "I - SDIO";
		else
			return mSdType;
	}

	public long getBaseAddress()
	{
		return mBaseAddress;
	}

	public FirmwareVersion getFirmwareVersion()
	{
		return mFirmwareVer;
	}

	public boolean hasUBootVersion()
	{
		return mUBootVersionStr != null && mUBootVersionStr.length() > 0;
	}

	public String getUBootVersionStr()
	{
		if (!hasUBootVersion())
			return "(firmware does not support query)";
		return mUBootVersionStr;
	}

	public boolean isLinuxBased()
	{
		return (mModelInfo.getFwct().isLinuxBased());
	}

	public boolean hasUpdatableFirmware()
	{
		// CF_5272 firmware needs 1.7.5 or later; every other firmware type needs 3.1.2 or later.
		if (mModelInfo.getFirmwareType() == FirmwareType.CF_5272)
		{
			return getFirmwareVersion().greaterThanOrEqualTo(UPDATABLE_CF_FWV);
		}
		else
		{
			return getFirmwareVersion().greaterThanOrEqualTo(UPDATABLE_PPC_FWV);
		}
	}

	public InetAddress getIpAddress()
	{
		// The choice is recomputed on every call from the current connection flags and mMode.
		return chooseActiveConnection().getIpAddress();
	}

	public int getConnectionCount()
	{
		return mIpConnections.length;
	}

	public IomConnectionInfo getConnectionInfo(int i)
	{
		return mIpConnections[i];
	}

	public InetAddress getUserIpAddress(int i)
	{
		return mNewAddresses[i];
	}

	public int getPort()
	{
		return mPort;
	}

	public IomAccessMode getAccessMode()
	{
		// Models without a diagnostic port are always FULL; otherwise a diagnostic active
		// connection gives READ_ONLY before the mode is looked at, and mMode 0x14 (low nibble 4)
		// gives RESTRICTED.
		if (!supportsDiagnostics())
		{
			return IomAccessMode.FULL;
		}

		// Check the network access mode for the active connection only.
		if (chooseActiveConnection().isDiagnostic())
		{
			return IomAccessMode.READ_ONLY;
		}
		else if ((mMode & 0xF) == 4)
		{
			return IomAccessMode.RESTRICTED;
		}

		return IomAccessMode.FULL;
	}

	public void setIpAddress(int i, InetAddress newAddr)
	{
		// Only stages the address and marks the module modified; nothing is sent until
		// writeConfig.
		if (!(mNewAddresses[i].equals(newAddr)))
		{
			mNewAddresses[i] = newAddr;
			setModified(true);
		}
	}

	@Override
	public SettingsPanel getSettingsPanel()
	{
		// A new panel is built on every call.
		return new IOModuleSettingsPanel(this);
	}

	@Override
	public String toString()
	{
		return mName;
	}

	/*
	 * This method leaves mDeviceLayers untouched.
	 */
	private void retrieveConnectionInfo(InetAddress address, int port)
		throws DqCmdException
	{
		// Rebuilds mIpConnections and mNewAddresses from a status read, the module capabilities
		// and one echo per address; it uses only the given address, never getIpAddress.
		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();

		// Query the IOM system status first; it holds the mode and the
		// diagnostic flags of the connections.
		long stsTime1 = System.currentTimeMillis();
		// Status word 0 becomes mMode, and word 2 supplies the per-connection diagnostic bits.
		int[] stsWords = dqCommandSender.sendRdStsCommand(
			new int[]{127}, address, port);
		mMode = stsWords[0];

		// Elapsed time in milliseconds to reach the IOM:
		long iomTime1 = System.currentTimeMillis() - stsTime1;

		List<IomConnectionInfo> connections = new ArrayList<IomConnectionInfo>();
		LayerCapabilities iomCaps;

		iomCaps = dqCommandSender.sendGetCapsCommand(
			14, address, port);
		try
		{
			// The catch covers the whole loop, so failing to get "ip2" also discards the entry
			// already built for "ip".
			String[] addrLabels = {"ip", "ip2"};
			for (int i = 0; i < addrLabels.length; i++)
			{
				InetAddress addr = iomCaps.getInetAddressValue(addrLabels[i]);
				// The timeout is shortened only when it exceeds 500 ms; a status round trip of 40
				// ms gives a 540 ms echo timeout, and finally restores the old value even on other
				// errors.
				int oldTimeout = dqCommandSender.getTimeout();

				// Use a short timeout for pinging each IP: the time needed
				// to reach the IOM initially plus 500 ms.
				if (oldTimeout > 500)
				{
					dqCommandSender.setTimeout((int)(iomTime1 + 500L));
				}
				boolean pingOk = true;
				try
				{
					// Only a no-response marks the address unreachable; any other command error
					// reaches the outer catch and triggers the single-address fallback.
					dqCommandSender.sendEchoCommand(addr, port);
				}
				catch (DqCmdNoResponseException e)
				{
					pingOk = false;
				}
				finally
				{
					dqCommandSender.setTimeout(oldTimeout);
				}

				// Get access mode bits for this particular connection:
				boolean connisDiag = (stsWords[2]
					& (i == 0 ? 8 : 16)) != 0;

				connections.add(new IomConnectionInfo(addr, pingOk, connisDiag));
			}
		}
		catch (Exception e)
		{
			// No alternate address info; use the given address only
			connections.clear();
			// The fallback entry counts as reachable and non-diagnostic.
			connections.add(new IomConnectionInfo(address, true, false));
		}
		mIpConnections = new IomConnectionInfo[connections.size()];
		for (int i = 0; i < connections.size(); ++i)
		{
			mIpConnections[i] = connections.get(i);
		}

		// mNewAddresses starts out with the current addresses.
		mNewAddresses = new InetAddress[mIpConnections.length];
		// Resetting the staged addresses to the fresh ones discards any unsaved address edits.
		for (int i = 0; i < mIpConnections.length; ++i)
		{
			mNewAddresses[i] = mIpConnections[i].getIpAddress();
		}
	}

	/**
	 * Picks the first reachable normal connection and the first reachable diagnostic one. If only
	 * one kind exists it is used; if both exist, mode nibble 4 selects the diagnostic one and
	 * anything else the normal one.
	 */
	private IomConnectionInfo chooseActiveConnection()
	{
		// Indexes of the first connected workstation and diagnostic
		// connections.
		int goodNisCxn = -1;
		int goodDiagCxn = -1;

		for (int i = 0; i < mIpConnections.length; ++i)
		{
			if (mIpConnections[i].isConnected())
			{
				if (mIpConnections[i].isDiagnostic())
				{
					if (goodDiagCxn == -1)
						goodDiagCxn = i;
				}
				else if (goodNisCxn == -1)
				{
					goodNisCxn = i;
				}
			}
		}

		// If no connection answered, just go with entry 0 anyway.
		if (goodNisCxn == -1 && goodDiagCxn == -1)
		{
			// Entry 0 is returned even though it did not answer; mIpConnections always has at
			// least one entry after retrieveConnectionInfo.
			return mIpConnections[0];
		}
		else if (goodDiagCxn == -1)
		{
			return mIpConnections[goodNisCxn];
		}
		else if (goodNisCxn == -1)
		{
			return mIpConnections[goodDiagCxn];
		}

		// For Diagnostic user, diagnostic IP is obviously the right one.
		if ((mMode & 0x0F) == 0x04)
			return mIpConnections[goodDiagCxn];

		// For other users or unknown user, assume the good nis conn is best.
		return mIpConnections[goodNisCxn];
	}

	/**
	 * Retrieve firmware, network and hardware attributes of the IOM.
	 */
	private void retrieveStaticAttributes()
		throws DqCmdException
	{
		// Reads the attributes through getIpAddress, so the connection list must already exist;
		// each optional capability falls back on its own without aborting the rest.
		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();

		LayerCapabilities iomCaps = dqCommandSender.sendGetCapsCommand(
			14, getIpAddress(), mPort);
		int firmwareVer1234;
		try
		{
			// FwRev is parsed as hexadecimal, so "30102" yields 0x30102.
			firmwareVer1234 = Integer.parseInt(iomCaps.get("FwRev"), 16);
		}
		catch (KeyNotFoundException e)
		{
			// Ask the firmware revision with an INIT IOM command instead.
			DqInitIomSingle dqInitIomSingle = new DqInitIomSingle(
				-2, 0x0209, 0, true);
			firmwareVer1234 = dqCommandSender.sendInitIomCommand(
				dqInitIomSingle, getIpAddress(), mPort);
		}
		Integer uei_ppc_FirmwareVer = null;
		try
		{
			String tmpStr;
			tmpStr = iomCaps.get("FwBuild");
			// FwBuild is also hexadecimal and stays null when absent; FirmwareVersion then gets
			// only the revision.
			uei_ppc_FirmwareVer = Integer.valueOf(tmpStr, 16);
		}
		catch (KeyNotFoundException e)
		{
			// Some older firmware doesn't have this capabilities entry.
		}
		try
		{
			// A reported UEIPACRev takes priority over the version built from FwRev and FwBuild.
			mFirmwareVer = new FirmwareVersion(iomCaps.get("UEIPACRev"));
		}
		catch (KeyNotFoundException e)
		{
			// Older firmware does not report UEIPACRev.
			// Try to figure out from other info
			mFirmwareVer = new FirmwareVersion(firmwareVer1234,
				uei_ppc_FirmwareVer);
		}
		try
		{
			DqSetComm dqSetComm;
			// Sending a default DqSetComm returns the current network settings, which the reply's
			// fields supply; writeConfig uses the same query before changing an address.
			dqSetComm = dqCommandSender.sendSetCommCommand(
					new DqSetComm(), getIpAddress(), mPort);
			mMacAddress = dqSetComm.getMacAddress();
			mGatewayStr = dqSetComm.getGatewayStr();
			mNetMaskStr = dqSetComm.getNetMaskStr();
		}
		catch (DqCmdException e)
		{
			// Fall back to the MAC from the capabilities, if present.
			try
			{
				// The fallback sets only the MAC; gateway and netmask keep their previous values,
				// and after refreshAll the MAC stays null if both sources fail.
				mMacAddress = new MacAddress(iomCaps.get("MAC"));
			}
			catch (Exception e2)
			{
				// Leave the value unchanged.
			}
		}

		try
		{
			mSdType = iomCaps.get("SdType");
		}
		catch (KeyNotFoundException e)
		{
			mSdType = null;
		}

		try
		{
			String tmpStr;
			tmpStr = iomCaps.get("LogicRev");
			mCpuLogicVersion = new LogicVersion(tmpStr);
		}
		catch (KeyNotFoundException e)
		{
			mCpuLogicVersion = null;
		}

		// Retrieve base address from iomCaps
		try
		{
			// Modules that report no base address get a fixed fallback constant.
			mBaseAddress = iomCaps.getBaseAddress();
		}
		catch (KeyNotFoundException knfe)
		{
			// Default base address when none is reported.
			mBaseAddress = -1609695232L;
		}

		// Obtain UBoot version
		try
		{
			mUBootVersionStr = iomCaps.get("UBoot");
		}
		catch (KeyNotFoundException knfe)
		{
			mUBootVersionStr = null;
		}
		if (mUBootVersionStr == null)
		{
			// Query the "ubootver" environment variable via IOCTL instead.
			byte[] ioctlInBuff
				= StringUtils.stringToAsciiBytes(UBOOTVER_ENVVAR);
			// The request holds a 4-byte length followed by the ASCII name, so "ubootver" (8
			// bytes) becomes a 12-byte buffer; the reply is read the same way, text starting at
			// offset 4.
			byte[] ioctlOutBuff = new byte[ioctlInBuff.length + 4];
			ByteConverter.intToBytes(ioctlInBuff.length, ioctlOutBuff, 0);
			System.arraycopy(ioctlInBuff, 0, ioctlOutBuff, 4,
				ioctlInBuff.length);
			DqIoctl dqIoctl;
			dqIoctl = new DqIoctl(14, 0,
				33,
				ioctlOutBuff);
			dqIoctl = dqCommandSender.sendIoctlCommand(
				dqIoctl, getIpAddress(), mPort);
			byte[] dataBuff = dqIoctl.getData();
			// An empty reply makes hasUBootVersion false.
			if (dataBuff.length == 0)
			{
				// Assume firmware does not support this IOCTL.
				mUBootVersionStr = null;
			}
			else
			{
				mUBootVersionStr = StringUtils.asciiBytesToString(dataBuff, 4,
					ByteConverter.bytesToInt(dataBuff, 0));
			}
		}

	}

	/**
	 * Re-read the connection info, name and lock status of the IOM.
	 */
	@Override
	public void readConfig()
		throws DqCmdException
	{
		// Refreshes the connection list first, so the name and lock queries go to the newly chosen
		// address; on success the staged addresses match the fresh ones and the modified and
		// missing flags are cleared.
		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();
		try
		{
			retrieveConnectionInfo(getIpAddress(), mPort);
			mName = dqCommandSender.sendRdNameCommand(getIpAddress(), mPort);
			retrieveLockStatus();
			for (int i = 0; i < mIpConnections.length; ++i)
			{
				mNewAddresses[i] = mIpConnections[i].getIpAddress();
			}
			setConfigWasRead();
			setModified(false);
			setMissing(false);
		}
		catch (DqCmdNoResponseException e)
		{
			// A no-response is swallowed only for a module already marked missing; other command
			// errors always propagate.
			if (!isMissing())
				throw e;
			else
			{
				/* The IOM was already marked missing.  No problem digesting the
				exception here. */
			}
		}
	}

	private void retrieveLockStatus()
		throws DqCmdException
	{
		DqCommandSender dqCmdSender = PdxNetwork.getInstance().getCommandSender();
		if (getFirmwareVersion().greaterThanOrEqualTo(LOCKABLE_FWV))
		{
			boolean wasLocked = mIsLocked;
			// CHECK with an empty password; a non-null reply means the module is locked, and
			// listeners hear only about a change in state.
			InetAddress serialNum = dqCmdSender.sendSetLockCommand(
				LockCommand.CHECK, "", getIpAddress(), mPort);
			mIsLocked = (serialNum != null);
			if (wasLocked != mIsLocked)
			{
				this.fireStateChanged();
			}
		}
	}

	@Override
	public void writeConfig()
		throws DqCmdException
	{
		// The wait cursor is restored only at the end of a normal run.
		PdxMainFrame.getInstance().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();

		// The name is sent every time, whether or not it changed.
		dqCommandSender.sendSetNameCommand(mName, getIpAddress(), mPort);

		// Find the new address of the active connection; the IOM is
		// expected there after a reset.
		IomConnectionInfo retainedConn = chooseActiveConnection();
		InetAddress keyNewAddr = null;
		for (int i = 0; (i < mIpConnections.length) && (keyNewAddr == null); ++i)
		{
			if (mIpConnections[i] == retainedConn)
			{
				keyNewAddr = mNewAddresses[i];
			}
		}

		boolean isAddrChanged = false;
		// Any single differing index, including the second address, counts as an address change.
		for (int i = 0; (i < mIpConnections.length) && !isAddrChanged; ++i)
		{
			if (!(mNewAddresses[i].equals(mIpConnections[i].getIpAddress())))
			{
				isAddrChanged = true;
			}
		}

		if (isAddrChanged)
		{
			DqSetComm dqSetComm;
			// Read-modify-write: the current settings are fetched and sent back with only the
			// address replaced.
			dqSetComm = dqCommandSender.sendSetCommCommand(
					new DqSetComm(), getIpAddress(), mPort);
			// IMPORTANT: only the first IP address is written thru this command.
			dqSetComm = new DqSetComm(
				dqSetComm.getMacAddress(),
				mNewAddresses[0],
				dqSetComm.getGateway(),
				dqSetComm.getNetMask(),
				dqSetComm.getStartup(),
				dqSetComm.getBaudRate(),
				dqSetComm.getUdpPort());
			dqCommandSender.sendSetCommCommand(
				dqSetComm, getIpAddress(), mPort);
		}

		// Authenticate before saving the parameters.
		authenticate(false);
		try
		{
			// A save that gets no answer is treated as a restart, waiting for the module at the
			// current address.
			dqCommandSender.sendSavePrmCommand(
				(byte) -2,
				getIpAddress(), mPort);
		}
		catch (DqCmdNoResponseException e)
		{
			// No answer; wait for the IOM to come back up.
			PdxNetwork.getInstance().waitForIom(getIpAddress(), mPort, 10);
		}
		deauthenticate(false);

		// Reset the device so that the new IP address takes effect.
		if (isAddrChanged)
		{
			try
			{
				// The reset goes to the old address; the module usually drops the connection, so
				// no response is expected.
				dqCommandSender.sendRstCommand(false, getIpAddress(), mPort);
			}
			catch (DqCmdNoResponseException e)
			{
				// Expected behavior
			}
			// Wait for the IOM to come up on the new address.
			PdxNetwork.getInstance().waitForIom(keyNewAddr, mPort, 30);

			// Rebuilding the connection list from the new address makes getIpAddress follow it.
			retrieveConnectionInfo(keyNewAddr, mPort);
		}

		setModified(false);
		setMissing(false);
		PdxMainFrame.getInstance().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	public void refreshAll()
		throws DqCmdException
	{
		// force retrieveStaticAttributes to refetch the MAC address instead of
		// trusting any previously-obtained value.
		mMacAddress = null;
		// The static attributes are read before readConfig, so the lock check sees the refreshed
		// firmware version.
		retrieveStaticAttributes();
		readConfig();
	}

	public void writeAllLayers()
		throws DqCmdException
	{
		// Only modified, enabled layers are written, in slot order; an exception stops the
		// remaining layers.
		for (DeviceLayer layer : mDeviceLayers)
		{
			// Only the modified, enabled layers need to be written
			if (layer.isModified() && layer.getEnabled())
			{
				layer.writeConfig();
			}
		}
	}

	public DeviceLayer[] getDeviceLayers()
	{
		// Returns a copy, so changing the array does not affect the module's layers.
		return mDeviceLayers.toArray(new DeviceLayer[0]);
	}

	public boolean hasWritableLayers()
	{
		for (DeviceLayer layer : mDeviceLayers)
		{
			if (layer.isModified() && layer.getEnabled())
				return true;
		}
		return false;
	}

	/**
	 * Whether the IOM has a diagnostic port in addition to the regular
	 * workstation port.
	 */
	public boolean supportsDiagnostics()
	{
		// True only for non-CUBE enclosures on GIGABIT_E networks; getAccessMode returns FULL for
		// every other model.
		return (mModelInfo.getEnclosureType() != IomEnclosureType.CUBE) &&
			(mModelInfo.getNetworkType() == IomNetworkType.GIGABIT_E);
	}

	public boolean needsPassword(boolean superMode)
	{
		// True only on firmware 2.0.15 or later when the password for that level is unknown;
		// firmware 2.0.14 never needs one.
		return (getFirmwareVersion().
			greaterThanOrEqualTo(PASSWORD_FWV)) &&
			(superMode ? mSuperUserPassword : mUserPassword) == null;
	}

	/**
	 * Tests the password by sending it, stores it on acceptance, then sends an empty password to
	 * clear the session. A wrong password returns false; any other error is rethrown.
	 */
	public boolean submitPassword(String pwrd, boolean superMode)
		throws DqCmdException
	{
		boolean success = false;
		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();
		try
		{
			dqCommandSender.sendSetPassCommand(
				superMode ? PasswordAction.SUPASS : PasswordAction.USRPASS,
					pwrd, getIpAddress(), mPort);
			if (superMode)
				mSuperUserPassword = pwrd;
			else
				mUserPassword = pwrd;
			success = true;

			// Clear the password again
			dqCommandSender.sendSetPassCommand(
				superMode ? PasswordAction.SUPASS : PasswordAction.USRPASS,
				"", getIpAddress(), mPort);
		}
		catch (DqCmdErrorResponseException e)
		{
			// Only stop throwing exceptions if the error is wrong password.
			if (e.getErrorBits() != -1878589440)
			{
				throw e;
			}
		}
		return success;
	}

	private void authenticate(boolean superMode)
		throws DqCmdException
	{
		// With no stored password for the level, nothing is sent and the caller goes on without
		// authenticating.
		if ((superMode && (mSuperUserPassword == null))
			|| !superMode && (mUserPassword == null))
		{
			return;
		}
		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();
		try
		{
			dqCommandSender.sendSetPassCommand(
				superMode ? PasswordAction.SUPASS : PasswordAction.USRPASS,
				superMode ? mSuperUserPassword : mUserPassword,
				getIpAddress(), mPort);
		}
		catch (DqCmdErrorResponseException e)
		{
			// On a wrong password, forget the stored one.
			if (e.getErrorBits() == -1878589440)
			{
				if (superMode)
					mSuperUserPassword = null;
				else
					mUserPassword = null;
			}
			throw e;
		}
	}

	private void deauthenticate(boolean superMode)
		throws DqCmdException
	{
		// Firmware older than PASSWORD_FWV has no password to clear, so nothing is sent.
		if (getFirmwareVersion().
			lessThan(PASSWORD_FWV))
		{
		  return;
		}

		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();
		try
		{
			// An empty password ends the session opened by authenticate.
			dqCommandSender.sendSetPassCommand(
				superMode ? PasswordAction.SUPASS : PasswordAction.USRPASS,
					"", getIpAddress(), mPort);
		}
		catch (DqCmdErrorResponseException e)
		{
			// The wrong password error is ignored here, given that logically
			// we are just aiming to remove a password.
			if (e.getErrorBits() != -1878589440)
				throw e;
		}
	}

	public int getDeviceLayerCount()
	{
		return mDeviceLayers.size();
	}

	@Override
	public IOModule getIOModule()
	{
		return this;
	}

	public boolean hasRunningBusDevices()
	{
		// Only layers implementing RunnableBusDevice are checked; the first running one ends the
		// scan.
		for (DeviceLayer dl : mDeviceLayers)
		{
			if (dl instanceof RunnableBusDevice)
			{
				RunnableBusDevice busLayer = (RunnableBusDevice)dl;
				if (busLayer.isBusRunning())
					return true;
			}
		}
		return false;
	}

	public void stopAllRunningBusDevices()
		throws DqCmdException
	{
		// stopBusRunning is called on every bus layer whether or not it runs; an exception stops
		// the loop.
		for (DeviceLayer dl : mDeviceLayers)
		{
			if (dl instanceof RunnableBusDevice)
			{
				RunnableBusDevice busLayer = (RunnableBusDevice)dl;
				busLayer.stopBusRunning();
			}
		}
	}

	public void writeDataToFlash(byte[] data, boolean erase)
		throws DqCmdException, ChecksumMismatchException
	{
		// Sends the image in chunks of at most one DQ payload under supervisor authentication; the
		// finally clears the session even when authentication or a chunk fails.
		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();

		try
		{
			authenticate(true);
			if (erase)
			{
				// Erasing is requested by writing an empty chunk.
				dqCommandSender.sendWrFlashCommand(new byte[0],
					getIpAddress(), mPort);
			}

			int begin = 0;
			byte[] buff = new byte[DqPacket.getMaxDqPayload()];
			// With a payload limit of 1000, a 2500-byte image goes out as 1000, 1000 and 500
			// bytes.
			while (begin < data.length) // allow empty data
			{
				if (begin + buff.length > data.length)
				{
					// Last piece
					buff = new byte[data.length - begin];
				}
				System.arraycopy(data, begin, buff, 0, buff.length);
				begin += buff.length;

				CRC32 crc32 = new CRC32();
				crc32.update(buff);
				// The reply is masked to 32 unsigned bits so a negative int compares correctly
				// with CRC32.getValue.
				long crc = dqCommandSender.sendWrFlashCommand(buff,
					getIpAddress(), mPort).longValue() & 0xFFFFFFFFL;

				// A mismatch stops the transfer; later chunks are not sent.
				if (crc32.getValue() != crc)
				{
					throw new ChecksumMismatchException(crc32.getValue(), crc);
				}
			}
		}
		finally
		{
			deauthenticate(true);
		}
	}

	public int updateFlash(int extra)
		throws DqCmdException
	{
		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();

		int oldTimeout = dqCommandSender.getTimeout();
		// The timeout is extended by the firmware update timeout in seconds, e.g. 2000 ms plus 60
		// s gives 62000 ms; finally restores it.
		int sendTimeout = oldTimeout + PdxNetwork.getInstance().
			getFirmwareUpdateTimeout() * 1000;
		dqCommandSender.setTimeout(sendTimeout);
		int result;
		try
		{
			authenticate(true);
			long inFlashStartAddr;
			int inFlashDataSize;
			FirmwareType firmwareType = mModelInfo.getFirmwareType();
			// The size and flash address depend on the firmware type; any type other than the two
			// PPC kinds gets the CF pair.
			if (firmwareType == FirmwareType.PPC_8347)
			{
				inFlashDataSize = 0xC0;
				inFlashStartAddr = 0xFE000000;
			}
			else if (firmwareType == FirmwareType.PPC_5200)
			{
				inFlashDataSize = 0x08;
				inFlashStartAddr = 0xFFC00000;
			}
			else
			{
				// CF
				inFlashDataSize = 0x04;
				inFlashStartAddr = 0xFFE00000;
			}

			result = dqCommandSender.sendUpdFlashCommand(inFlashDataSize,
				inFlashStartAddr, extra, getIpAddress(), mPort);
			deauthenticate(true);
		}
		finally
		{
			dqCommandSender.setTimeout(oldTimeout);
		}
		return result;
	}

	public LogicSeries getAggregateLogicSeries()
		throws DqCmdException
	{
		// Computed once: no layers give UNKNOWN; otherwise the first layer's series, or MIXED as
		// soon as one layer differs.
		if (mAggregateLogicSeries == null)
		{
			if (getDeviceLayerCount() == 0)
			{
				mAggregateLogicSeries = LogicSeries.UNKNOWN;
			}
			else
			{
				authenticate(false);
				try
				{
					mAggregateLogicSeries = getLayerLogicSeries(
						mDeviceLayers.get(0));
					for (int i = 1; i < mDeviceLayers.size(); ++i)
					{
						if (getLayerLogicSeries(
							mDeviceLayers.get(i)) != mAggregateLogicSeries)
						{
							mAggregateLogicSeries = LogicSeries.MIXED;
							break;
						}
					}
				}
				finally
				{
					deauthenticate(false);
				}
			}
		}
		return mAggregateLogicSeries;
	}

	private LogicSeries getLayerLogicSeries(
		DeviceLayer layer)
		throws DqCmdException
	{
		LogicSeries logicSeries = LogicSeries.REVISION_1;
		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();
		// Reads the register at base + 0x0C and keeps its upper 16 bits; 0x01020345 yields 0x0102
		// and thus REVISION_2, and any other value means REVISION_1.
		int clock_div = dqCommandSender.sendRdValCommand(
			(int)(layer.getBaseAddress() + 0x0C),
				getIpAddress(), mPort);
		clock_div &= 0xFFFF0000;
		clock_div >>>= 16;
		if (clock_div == 0x0102)
		{
			logicSeries = LogicSeries.REVISION_2;
		}
		return logicSeries;
	}

	public String getCpuLogicVersionStr()
	{
		if (mCpuLogicVersion == null)
			return "[unknown]";
		else
			return mCpuLogicVersion.toString();
	}

	public boolean hasLayersWithoutLogicVersion()
	{
		for (DeviceLayer layer : mDeviceLayers)
		{
			if (layer.getLogicVersion() == null)
				return true;
		}
		return false;
	}

	/**
	 * Only layers without a logic version are read, from the same register that
	 * getLayerLogicSeries uses.
	 */
	public void retrieveLayerLogicVersions()
		throws DqCmdException
	{
		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();

		authenticate(false);
		try
		{
			for (DeviceLayer layer : mDeviceLayers)
			{
				if (layer.getLogicVersion() == null)
				{
					int ver = dqCommandSender.sendRdValCommand(
						(int)(layer.getBaseAddress() + 0x0C),
							getIpAddress(), mPort);


					layer.setLogicVersion(new LogicVersion(ver));
				}
			}
		}
		finally
		{
			deauthenticate(false);
		}
		return;
	}

	public void unlock()
		throws DqCmdException
	{
		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();
		// Without a known user password nothing is sent; otherwise the lock state is read again so
		// mIsLocked and listeners follow the device.
		if (mUserPassword == null)
			return;
		dqCommandSender.sendSetLockCommand(LockCommand.UNLOCK,
			mUserPassword, getIpAddress(), mPort);
		retrieveLockStatus();
	}

	/*-----for input data readings-----*/
	public boolean hasPowerDcLayer()
	{
		return (mPowerDcLayerIndex != -1) ? true : false;
	}

	public boolean hasPower1GbLayer()
	{
		return (mPower1GbLayerIndex != -1) ? true : false;
	}

	public boolean hasPower1GbMilRackLayer()
	{
		return (mPower1GbMilRackLayerIndex != -1) ? true : false;
	}

	public boolean hasPowerMilCubeLayer()
	{
		// MilCube and cooling presence comes from their objects, not slot indexes.
		return (mPowerMilCubeDevice == null) ? false : true;
	}

	public boolean hasCoolingMilCubeLayer()
	{
		return (mCoolingMilCubeDevice == null) ? false : true;
	}

	@Override
	public boolean canReadInputData()
	{
		// True when at least one of the five power or cooling kinds exists.
		return (hasPowerDcLayer() ||
				hasPower1GbLayer() ||
				hasPower1GbMilRackLayer() ||
				hasPowerMilCubeLayer() ||
				hasCoolingMilCubeLayer());
	}

	public void setInputDataReadable(boolean readable)
	{
		mIsInputDataReadable = readable;
	}

	@Override
	public boolean isFirstReadInvalid()
	{
		return false;
	}

	@Override
	public void readInputData()
		throws DqCmdException
	{
		// Reads ADC channels per power layer, then the MilCube and cooling objects, then the LED
		// bitmaps; the order matters because the MilCube branch overwrites the 1G bitmap.
		if (!canReadInputData() || !mIsInputDataReadable)
			return;

		if (hasPowerDcLayer())
		{
			PowerDcLayerChannel[] channels = PowerDcLayerChannel.getAllInstances();
			int[] channelNum = new int[channels.length];
			for (int i = 0; i < channels.length; ++i)
			{
				channelNum[i] = channels[i].getChannelNum();
			}

			// ADC decoding is on, so data[i] is already the 24-bit value for channelNum[i].
			int[] data = readRawValues(mPowerDcLayerIndex, channelNum, true);

			for (int i = 0; i < channels.length; ++i)
			{
				PowerDcLayerChannel channel = channels[i];
				float value = channel.convertRawValue(data[i]);
				ChannelValueType channelType = channel.getValueType();
				if (channelType == ChannelValueType.TEMPERATURE)
				{
					// convert to Celsius, rounded to whole number
					value = Math.round(UnitConverter.kelvinToCelsius(value));
				}
				mPowerDcInputValues.put(channel, value);
			}
		}

		if (hasPower1GbLayer())
		{
			Power1GbLayerChannel[] channels = Power1GbLayerChannel.getAllInstances();
			int[] channelNum = new int[channels.length];
			for (int i = 0; i < channels.length; ++i)
			{
				channelNum[i] = channels[i].getChannelNum();
			}
			int[] data = readRawValues(mPower1GbLayerIndex, channelNum, true);

			for (int i = 0; i < channels.length; ++i)
			{
				Power1GbLayerChannel channel = channels[i];
				float value = channel.convertRawValue(data[i]);
				ChannelValueType channelType = channel.getValueType();
				if (channelType == ChannelValueType.CURRENT
					|| channelType == ChannelValueType.VOLTAGE)
				{
					// Negative currents and voltages are clamped to zero, e.g. -0.02 becomes 0.
					value = ( value > (float) 0.0) ? value : (float) 0.0;
				}
				if (channelType == ChannelValueType.TEMPERATURE)
				{
					// convert to Celsius, rounded to whole number
					value = Math.round(UnitConverter.kelvinToCelsius(value));
				}
				mPower1GbInputValues.put(channel, value);
			}
		}

		if (hasPower1GbMilRackLayer())
		{
			Power1GbMilRackLayerChannel[] channels = Power1GbMilRackLayerChannel.getAllInstances();
			int[] channelNum = new int[channels.length];
			for (int i = 0; i < channels.length; ++i)
			{
				channelNum[i] = channels[i].getChannelNum();
			}
			int[] data = readRawValues(mPower1GbMilRackLayerIndex, channelNum, true);

			for (int i = 0; i < channels.length; ++i)
			{
				Power1GbMilRackLayerChannel channel = channels[i];
				float value = channel.convertRawValue(data[i]);
				ChannelValueType channelType = channel.getValueType();
				if (channelType == ChannelValueType.CURRENT
					|| channelType == ChannelValueType.VOLTAGE)
				{
					value = ( value > (float) 0.0) ? value : (float) 0.0;
				}
				if (channelType == ChannelValueType.TEMPERATURE)
				{
					// MilRack temperatures keep their fraction; only the DC and 1G layers round.
					value = (float) UnitConverter.kelvinToCelsius(value);
				}
				// Stored in the 1G map under MilRack channel keys, which
				// getPower1GbMilRackInputValues reads back.
				mPower1GbInputValues.put(channel, value);
			}
		}

		if (hasPowerMilCubeLayer())
		{
			PowerMilCubeLayerChannel[] channels = PowerMilCubeLayerChannel.getAllInstances();

			mPowerMilCubeDevice.readInputData();
			// values[i] must line up with channels[i]; the arrays are paired by index only.
			float[] values = mPowerMilCubeDevice.getInputValues();
			for (int i = 0; i < channels.length; ++i)
			{
				PowerMilCubeLayerChannel channel = channels[i];
				float value = values[i];
				// Stored in the DC map, which getPowerProtectionInputValues reads.
				mPowerDcInputValues.put(channel, value);
			}
		}

		if (hasCoolingMilCubeLayer())
		{
			CoolingLayerChannel[] channels = CoolingLayerChannel.getAllInstances();

			mCoolingMilCubeDevice.readInputData();
			float[] values = mCoolingMilCubeDevice.getInputValues();
			for (int i = 0; i < channels.length; ++i)
			{
				CoolingLayerChannel channel = channels[i];
				float value = values[i];
				mCoolingInputValues.put(channel, value);
			}
		}

		if (hasPowerDcLayer())
		{
			// LED channel 0x30 is read raw, without ADC decoding.
			int[] channelNum = {0x30};
			int[] buff = readRawValues(mPowerDcLayerIndex, channelNum, false);
			mLedDcBitmap = buff[0];
		}
		if (hasPower1GbLayer())
		{
			int[] channelNum = {0x30};
			int[] buff = readRawValues(mPower1GbLayerIndex, channelNum, false);
			mLed1GbBitmap = buff[0];
		}
		// The MilCube LEDs are read from its 1G power layer, so a cube without one has none to read.
		if (hasPowerMilCubeLayer() && hasPower1GbLayer())
		{
			int[] channelNum = {0x30};
			int[] buff = readRawValues(mPower1GbLayerIndex, channelNum, false);
			// Keep LED bits 24-27 and reverse the bit order
			mLed1GbBitmap = Integer.reverse((buff[0] & 0x0F00_0000) << 4);

		}
		if (hasPower1GbMilRackLayer())
		{
			int[] channelNum = {0x30};
			int[] buff = readRawValues(mPower1GbMilRackLayerIndex, channelNum, false);
			// Keep LED bits 24-27 and reverse the bit order
			mLed1GbMilRackBitmap = Integer.reverse((buff[0] & 0x0F00_0000) << 4);

		}

		// Set only after every read succeeds; an exception leaves the previous state.
		mHasInputData = true;
	}

	public ErrorStatusWords[] readAllLayerErrorStatus()
		throws DqCmdException
	{
		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();
		// Older firmware yields null, not an empty array, so callers must check for it.
		if (getFirmwareVersion().lessThan(ERRORSTATUS_FWV))
			return null;
		int[] responseWords;

		final int[] statusRegAddr = new int[] {0x7E};
		responseWords = dqCommandSender.sendRdStsCommand(
			statusRegAddr, getIpAddress(), getPort());

		// Decode the error status words, four per layer.
		ErrorStatusWords[] serrStatusArr = new ErrorStatusWords
			[responseWords.length / 4];
		for (int i = 0; i < serrStatusArr.length; ++i)
		{
			serrStatusArr[i] = new ErrorStatusWords(
				responseWords[(i * 4) + 0],
				responseWords[(i * 4) + 1],
				responseWords[(i * 4) + 2],
				responseWords[(i * 4) + 3]);
		}
		return serrStatusArr;
	}

	private int[] readRawValues(int layerIndex, int[] channelNum, boolean isAdcValue)
		throws DqCmdException
	{
		DqCommandSender dqCommandSender = PdxNetwork.getInstance().getCommandSender();

		int dataType = 1;
		// Requests the listed channels through an IOCTL on the given slot and turns the reply into
		// 32-bit words, one per channel.
		byte[] inBuff = DqIoctl.makeChanListBuffer(0, 0, channelNum, false);
		DqIoctl dqIoctl = new DqIoctl(layerIndex, 0, dataType, inBuff);
		byte[] outBuff = dqCommandSender.sendIoctlCommand(
			dqIoctl, getIpAddress(), getPort()).getData();

		int[] rawData = DqDataConverter.bytesToIntArray(outBuff, 0,
			outBuff.length, 32, 0);

		if (isAdcValue)
		{
			for (int i = 0; i < rawData.length; ++i)
			{
				int adcValue = 0;
				// Shifting right by 5 and masking keeps 24 bits and drops any sign extension;
				// flipping bit 23 then maps 0x10000000 to 0 and 0x0FFFFFE0 to 0xFFFFFF.
				adcValue = (rawData[i] >> 5) & 0x00FF_FFFF;
				rawData[i] = adcValue ^ 0x00800000;
			}
		}

		return rawData;
	}

	@Override
	public boolean hasInputData()
	{
		return mHasInputData;
	}

	@Override
	public InputReadScheme getInputReadScheme()
	{
		// The input is always polled automatically.
		return InputReadScheme.AUTO;
	}

	public int getLedDcBitmap()
	{
		// Each LED getter throws when its layer is absent and returns 0 before the first
		// readInputData.
		if (!hasPowerDcLayer())
			throw new UnsupportedOperationException("No Power DC layer present");
		return mLedDcBitmap;
	}

	public int getLed1GbBitmap()
	{
		if (!hasPower1GbLayer())
			throw new UnsupportedOperationException("No Power 1GB layer present");
		return mLed1GbBitmap;
	}

	public int getLed1GbMilRackBitmap()
	{
		if (!hasPower1GbMilRackLayer())
			throw new UnsupportedOperationException("No Power 1GB layer present");
		return mLed1GbMilRackBitmap;
	}

	public double[] getPowerDcInputValues(PowerDcLayerChannel[] channels)
	{
		final double[] values = new double[channels.length];
		if (hasPowerDcLayer())
		{
			for (int i = 0; i < channels.length; i++)
			{
				// Before the first readInputData the map has no entry, and unboxing the null
				// throws NullPointerException.
				values[i] = (double)(mPowerDcInputValues.get(channels[i]));
			}
		}
		else
		{
			throw new UnsupportedOperationException("No Power DC layer present");
		}
		return values;
	}

	public double[] getPower1GbInputValues(Power1GbLayerChannel[] channels)
	{
		final double[] values = new double[channels.length];
		if (hasPower1GbLayer())
		{
			for (int i = 0; i < channels.length; i++)
			{
				values[i] = (double)(mPower1GbInputValues.get(channels[i]));
			}
		}
		else
		{
			throw new UnsupportedOperationException("No Power 1GB layer present");
		}
		return values;
	}

	public double[] getPower1GbMilRackInputValues(Power1GbMilRackLayerChannel[] channels)
	{
		final double[] values = new double[channels.length];
		if (hasPower1GbMilRackLayer())
		{
			for (int i = 0; i < channels.length; i++)
			{
				// Reads the 1G map, where readInputData stores the MilRack channels.
				values[i] = (double)(mPower1GbInputValues.get(channels[i]));
			}
		}
		else
		{
			throw new UnsupportedOperationException("No Power 1GB layer present");
		}
		return values;
	}

	public double[] getPowerProtectionInputValues(PowerMilCubeLayerChannel[] channels)
	{
		final double[] values = new double[channels.length];
		if (hasPowerMilCubeLayer())
		{
			for (int i = 0; i < channels.length; i++)
			{
				// Reads the DC map, where readInputData stores the MilCube channels.
				values[i] = mPowerDcInputValues.get(channels[i]);
			}
		}
		else
		{
			throw new UnsupportedOperationException("No DNA-MIL PC-921 layer present");
		}
		return values;
	}

	public double[] getCoolingInputValues(CoolingLayerChannel[] channels)
	{
		final double[] values = new double[channels.length];
		if (hasCoolingMilCubeLayer())
		{
			for (int i = 0; i < channels.length; i++)
			{
				values[i] = mCoolingInputValues.get(channels[i]);
			}
		}
		else
		{
			throw new UnsupportedOperationException("No Cooling layer present");
		}
		return values;
	}

	/**
	 * Estimate the number of seconds, rounded up to a multiple of 5, the
	 * firmware update is expected to take.
	 * @param fwImageSizeBytes size of the firmware image
	 * @return estimated seconds
	 */
	public int getEstFwUpdSeconds(int fwImageSizeBytes)
	{
		// One second per chunk of image bytes; the chunk is larger for PPC 5200.
		if (getModelInfo().getFirmwareType() == FirmwareType.PPC_5200)
		{
			// Integer division truncates first, then the sum is rounded up to a multiple of 5:
			// 1,000,000 bytes gives 13 + 4 = 17, so 15 s here, and 40 + 4 = 44, so 40 s on other
			// types.
			return (fwImageSizeBytes / 73728 + 4) / 5 * 5;
		}
		return (fwImageSizeBytes / 24576 + 4) / 5 * 5;
	}

	/**
	 * Estimate the number of seconds an IOM reset is expected to take,
	 * at most 25.
	 * @return estimated seconds
	 */
	public int getEstResetSeconds()
	{
		// Starts at 12 s, 8 s with logic 02.10.EE or later, and 5 s on PPC_5200 whatever the
		// logic. Each 0x364 layer adds 3 s; a 1636 layer replaces the sum with 12 and ends the
		// scan, so PPC_5200 with two 0x364 layers and then a 1636 gives 17.
		int minSecs = 12;
		int layerSecs = 0;
		if ((mCpuLogicVersion != null)
			&& mCpuLogicVersion.greaterThanOrEqualTo(new LogicVersion("02.10.EE")))
		{
			minSecs = 8;
		}
		if (getModelInfo().getFirmwareType() == FirmwareType.PPC_5200)
		{
			minSecs = 5;
		}

		for (DeviceLayer layer : mDeviceLayers)
		{
			if (layer.mModel.getModelNum() == 1636)
			{
				layerSecs = 12;
				break;
			}
			else if (layer.mModel.getModelNum() == 0x364)
			{
				layerSecs += 3;
			}
		}

		// Capped at 25 seconds.
		return Math.min(25, minSecs + layerSecs);
	}

	/**
	 * Produce an object encapsulating the configuration data for this IOM that
	 * is suitable for storing to a file.
	 * @return the storable configuration
	 */
	public StorableConfig getStorableConfig()
	{
		// The model sits at the top level; the Info map holds serial, logic, firmware, the active
		// connection's IP, gateway and netmask.
		StorableConfig config = new StorableConfig(IOM_DOCTYPE_LCFG_VALUE);
		config.putString(MODEL_LCFG_KEY, getModelInfo().getModelStr());
		ConfigMap infoMap = new ConfigMap();
		infoMap.putString(SERIALNUM_LCFG_KEY, getSerialNumber());
		infoMap.putString(LOGIC_LCFG_KEY, getCpuLogicVersionStr());
		infoMap.putString(FIRMWARE_LCFG_KEY, getFirmwareVersion().toString());
		infoMap.putString(IPADDRESS_LCFG_KEY, getIpAddress().getHostAddress());
		infoMap.putString(GATEWAY_LCFG_KEY, getGatewayStr());
		infoMap.putString(NETMASK_LCFG_KEY, getNetMaskStr());
		config.putMap(INFO_LCFG_KEY, infoMap);
		return config;
	}

	public void dispose()
	{
		// Disposes each layer in mDeviceLayers.
		for (DeviceLayer layer : mDeviceLayers)
		{
			layer.dispose();
		}
	}
}
