/*
 * Abstract base for the I/O layers of an IO module. A reflective registry picks the subclass for a
 * layer from its capability data. Each layer holds its hardware identity read from those
 * capabilities and fetches missing calibration and manufacturing dates from the device on demand.
 * It keeps user channel names, which it reads from and writes to the device, and it substitutes
 * them into pinout strings. Call setParentIoModule before any method that talks to the device or
 * uses the parent. The setters set mChannelNamesChanged, and only readChannelNames and a completed
 * writeChannelNames clear it.
 */
package com.branorio.pdnaex.hwmodel;

import com.branorio.daqlib.ChannelNamesConverter;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqInitIomSingle;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.IomEnclosureType;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.pdnaex.DeviceIcon;
import com.branorio.pdnaex.DeviceIcon.DeviceType;
import com.branorio.pdnaex.DeviceIcon.IconStamp;
import com.branorio.pdnaex.LogicVersion;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn208Layer;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn211Layer;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn212Layer;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn222Layer;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn224Layer;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn254Layer;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn255Layer;
import com.branorio.pdnaex.hwmodel.analog.AnalogInputLayer;
import com.branorio.pdnaex.hwmodel.analog.AnalogOut318Layer;
import com.branorio.pdnaex.hwmodel.analog.AnalogOut358Layer;
import com.branorio.pdnaex.hwmodel.analog.AnalogOut364Layer;
import com.branorio.pdnaex.hwmodel.analog.AnalogOutputLayer;
import com.branorio.pdnaex.hwmodel.arinc429.Arinc429Layer;
import com.branorio.pdnaex.hwmodel.arinc664.Arinc664Layer;
import com.branorio.pdnaex.hwmodel.arinc708.Arinc708Layer;
import com.branorio.pdnaex.hwmodel.can.CanLayer;
import com.branorio.pdnaex.hwmodel.countertimer.CounterTimer602_804Layer;
import com.branorio.pdnaex.hwmodel.countertimer.CounterTimerLayer;
import com.branorio.pdnaex.hwmodel.countertimer.IrigLayer;
import com.branorio.pdnaex.hwmodel.countertimer.PrecisionTimingLayer;
import com.branorio.pdnaex.hwmodel.countertimer.Quad604Layer;
import com.branorio.pdnaex.hwmodel.countertimer.Vr608Layer;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO403Layer;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO404Layer;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO416Layer;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO43XLayer;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO448Layer;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO449Layer;
import com.branorio.pdnaex.hwmodel.digital.DigitalInOutLayer;
import com.branorio.pdnaex.hwmodel.digital.RelayOutputLayer;
import com.branorio.pdnaex.hwmodel.milstd1553.MilStd1553Layer;
import com.branorio.pdnaex.hwmodel.power.PowerConverter91XLayer;
import com.branorio.pdnaex.hwmodel.serial.Serial504Layer;
import com.branorio.pdnaex.hwmodel.serial.SerialPortLayer;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.Disposable;
import com.branorio.util.KeyNotFoundException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

public abstract class DeviceLayer extends HardwareDevice implements Disposable
{
	/**
	 * makeStorableConfig writes the model, info, serial, logic and calibration keys, and
	 * loadStorableConfig checks the document type and model.
	 */
	public static final String MODEL_LCFG_KEY = "LayerModel";
	public static final String INFO_LCFG_KEY = "Info";
	public static final String SERIALNUM_LCFG_KEY = "SerialNum";
	public static final String LOGIC_LCFG_KEY = "Logic";
	public static final String CALIBDATE_LCFG_KEY = "Calibrated";
	public static final String CHANNAMES_LCFG_KEY = "ChanNames";
	public static final String CHANCONFIGS_LCFG_KEY = "ChanConfigs";
	public static final String AI_GAININDEX_LCFG_KEY = "GainIndex";
	public static final String DIO_REFVOLTS_LCFG_KEY = "RefVoltage";
	public static final String DIO_ZEROLEVEL_LCFG_KEY = "ZeroLevel";
	public static final String DIO_ONELEVEL_LCFG_KEY = "OneLevel";
	public static final String DIO_OUTPUTVALS_LCFG_KEY = "OutputValues";
	public static final String DIO_INITVALS_LCFG_KEY = "InitValues";
	public static final String DIO_SDWNVALS_LCFG_KEY = "ShutdownValues";
	public static final String LAYER_DOCTYPE_LCFG_VALUE = "PDNA-Explorer-Layer-Configuration";

	/**
	 * Every class here must declare a static isValidModel(LayerModel) and a public (int,
	 * LayerCapabilities) constructor, or getNewLayerForModel throws InternalError. The order
	 * matters because the first class that accepts a model is used.
	 */
	private static List<Class<? extends DeviceLayer>> sLayerClasses;
	// initialize the registry of layer classes
	static
	{
		sLayerClasses = new java.util.ArrayList<Class<? extends DeviceLayer>>();
		sLayerClasses.add(AnalogInputLayer.class);
		sLayerClasses.add(AnalogIn208Layer.class);
		sLayerClasses.add(AnalogIn211Layer.class);
		sLayerClasses.add(AnalogIn212Layer.class);
		sLayerClasses.add(AnalogIn222Layer.class);
		sLayerClasses.add(AnalogIn224Layer.class);
		sLayerClasses.add(AnalogIn254Layer.class);
		sLayerClasses.add(AnalogIn255Layer.class);
		sLayerClasses.add(AnalogOutputLayer.class);
		sLayerClasses.add(AnalogOut318Layer.class);
		sLayerClasses.add(AnalogOut358Layer.class);
		sLayerClasses.add(AnalogOut364Layer.class);
		sLayerClasses.add(DigitalInOutLayer.class);
		sLayerClasses.add(DigitalIO403Layer.class);
		sLayerClasses.add(DigitalIO404Layer.class);
		sLayerClasses.add(DigitalIO416Layer.class);
		sLayerClasses.add(DigitalIO43XLayer.class);
		sLayerClasses.add(DigitalIO448Layer.class);
		sLayerClasses.add(DigitalIO449Layer.class);
		sLayerClasses.add(Arinc429Layer.class);
		sLayerClasses.add(Arinc664Layer.class);
		sLayerClasses.add(Arinc708Layer.class);
		sLayerClasses.add(CanLayer.class);
		sLayerClasses.add(CounterTimerLayer.class);
		sLayerClasses.add(CounterTimer602_804Layer.class);
		sLayerClasses.add(IrigLayer.class);
		sLayerClasses.add(MilStd1553Layer.class);
		sLayerClasses.add(PowerConverter91XLayer.class);
		sLayerClasses.add(PrecisionTimingLayer.class);
		sLayerClasses.add(Quad604Layer.class);
		sLayerClasses.add(Vr608Layer.class);
		sLayerClasses.add(RelayOutputLayer.class);
		sLayerClasses.add(Serial504Layer.class);
		sLayerClasses.add(SerialPortLayer.class);
	}

	// Inner Variables
	protected IOModule mParentIom;
	/**
	 * Built lazily by getTreeIcon and then cached.
	 */
	private DeviceIcon mTreeIcon;

	// PDNA Settings
	protected final LayerModel mModel;
	protected final String mSerialNumber;
	protected final long mBaseAddress;
	protected final int mIrq;
	protected final int mLayerNumber;
	protected final int mDataSize;
	protected final boolean mCoding2sComplement;
	protected boolean mEnabled = true;
	protected java.util.Date mCalDate;
	protected java.util.Date mMfgDate;
	protected LogicVersion mLogicVersion;

	// User Defined Settings
	protected String [] mChannelNames;
	protected int mChannelNameLength;
	/**
	 * The setters set this only when a name really changes, and it tells writeChannelNames whether
	 * there is anything to send.
	 */
	protected boolean mChannelNamesChanged;

	/**
	 * Reading the model, serial number, base address or Irq can throw KeyNotFoundException, which
	 * aborts construction. The dates and logic version are optional.
	 */
	protected DeviceLayer(int layerNumber, LayerCapabilities caps, int dataSize, 
						  boolean coding2sComp, int numChannels, int channelNameLength) 
										throws KeyNotFoundException
	{
		mModel = new LayerModel(caps.getDevName(), caps.get("Option"));
		mSerialNumber = caps.getSerialNum();
		mBaseAddress = caps.getBaseAddress();
		mIrq = caps.getHexIntValue("Irq");

		try
		{
			// Each read is tried on its own, so one failure leaves only its own field null. The
			// dates are fetched later on demand, but the logic version stays null.
			mCalDate = caps.getDateValue("CalDate");
		}
		catch (Exception e) {}
		try
		{
			mMfgDate = caps.getDateValue("MfgDate");
		}
		catch (Exception e) {}
		try
		{
			mLogicVersion = new LogicVersion(caps.get("LogicRev"));
		}
		catch (Exception e) {}
			// these are not essential, leave them uninitialized

		mLayerNumber = layerNumber;
		mDataSize = dataSize;
		mCoding2sComplement = coding2sComp;

		// initialize names before configuration process
		mChannelNames = new String[numChannels];
		// Names start as empty strings, not null, so the equals calls in the setters and pinout
		// helpers never see null.
		for (int i = 0; i < mChannelNames.length; ++i)
			mChannelNames[i] = "";
		mChannelNameLength = channelNameLength;
	}

	/**
	 * A caller-supplied model number that disagrees with the capabilities gives a DefectiveLayer.
	 * For example, if the caller passes 208 but the caps name a different model, no registry class
	 * is consulted. If no class accepts the model, the result is an UnknownLayer, so the result is
	 * never null.
	 */
	public static DeviceLayer getNewLayerForModel(int layerNumber, int modelNumber, LayerCapabilities caps)
			throws KeyNotFoundException
	{
		DeviceLayer newLayer = null;
		LayerModel model = new LayerModel(caps.getDevName(), caps.get("Option"));

		// check for mislabeled or faulty layers
		if (modelNumber != model.getModelNum())
			return new DefectiveLayer(layerNumber, modelNumber, caps);

		try
		{
			Method newLayerMethod;
			// iterate through the registry of layer classes
			for (Class<? extends DeviceLayer> deviceClass : sLayerClasses)
			{
				newLayerMethod = deviceClass.getMethod("isValidModel", LayerModel.class);
				// The null receiver works because isValidModel is called as a static method.
				Boolean valid = (Boolean)newLayerMethod.invoke(null, model);
				if (valid)
				{
					newLayer = deviceClass.getConstructor(int.class, LayerCapabilities.class)
							.newInstance(layerNumber, caps);
					break;
				}
			}
		}
		catch (InvocationTargetException e)
		{
			// A KeyNotFoundException thrown inside a layer constructor is unwrapped, so callers
			// see the same checked exception as the direct constructor. Any other failure becomes
			// InternalError.
			if (e.getCause() instanceof KeyNotFoundException)
				throw (KeyNotFoundException)e.getCause();
			else
				throw new InternalError(e.toString());
		}

		catch (NoSuchMethodException e)
			{ throw new InternalError(e.toString()); }
		catch (IllegalAccessException e)
			{ throw new InternalError(e.toString()); }
		catch (InstantiationException e)
			{ throw new InternalError(e.toString()); }

		// all other checks failed, return an unknown layer implementation
		if (newLayer == null)
			newLayer = new UnknownLayer(layerNumber, caps);

		return newLayer;
	}

	/**
	 * The icon is computed once, so it reflects the parent's enclosure type and access mode at the
	 * first call. mParentIom must already be set. A CUBE enclosure gives a cube icon and every
	 * other type gives a rack icon.
	 */
	public Icon getTreeIcon()
	{
		if (mTreeIcon == null)
		{
			DeviceType baseIcon;
			switch (mParentIom.getModelInfo().getEnclosureType())
			{
				case CUBE:
					baseIcon = DeviceType.CUBE_LAYER;
					break;
				default:
					baseIcon = DeviceType.RACK_LAYER;
			}

			java.util.List<IconStamp> stamps = new ArrayList<IconStamp>();
			// Only READ_ONLY and RESTRICTED add a stamp, and any other access mode leaves the list
			// empty.
			switch (mParentIom.getAccessMode())
			{
				case READ_ONLY:
					stamps.add(IconStamp.READ_ONLY);
					break;
				case RESTRICTED:
					stamps.add(IconStamp.RESTRICTED);
					break;
			}

			mTreeIcon = new DeviceIcon(baseIcon, stamps);
		}

		return mTreeIcon;
	}

	public abstract String [] getPinNames();

	/**
	 * The info map always holds the serial number. Logic version and calibration date are added
	 * only when known, and getCalibrationDate may query the device first. The date text uses the
	 * default locale's MEDIUM format.
	 */
	public StorableConfig makeStorableConfig()
	{
		StorableConfig cfgFile = new StorableConfig(LAYER_DOCTYPE_LCFG_VALUE);
		cfgFile.putString(MODEL_LCFG_KEY, mModel.toString());

		// store generic layer information
		ConfigMap infoMap = new ConfigMap();
		infoMap.putString(SERIALNUM_LCFG_KEY, getSerialNumber());
		if (getLogicVersion() != null)
			infoMap.putString(LOGIC_LCFG_KEY, getLogicVersion().toString());
		Date calDate = getCalibrationDate();
		if (calDate != null)
			infoMap.putString(CALIBDATE_LCFG_KEY,
					DateFormat.getDateInstance(DateFormat.MEDIUM).format(calDate));
		cfgFile.putMap(INFO_LCFG_KEY, infoMap);

		return cfgFile;
	}

	/**
	 * Only validates the document; it reads no values itself. A wrong document type or model
	 * throws IllegalArgumentException.
	 */
	public void loadStorableConfig(StorableConfig cfg)
	{
		if (!cfg.getDocType().equals(DeviceLayer.LAYER_DOCTYPE_LCFG_VALUE))
			throw new IllegalArgumentException("Incorrect document type found");
		if (!cfg.getString(MODEL_LCFG_KEY).equals(mModel.toString()))
			throw new IllegalArgumentException("Incorrect layer model found");
	}

	public LayerModel getModel()
	{
		return mModel;
	}

	public String getModelName()
	{
		return mModel.toString();
	}

	public int getModelNumber()
	{
		return mModel.getModelNum();
	}

	/**
	 * Example: parent id "M1", model "AI-208" and serial "123" give "M1/AI-208:123".
	 */
	public String getUniqueIdentifier()
	{
		return mParentIom.getUniqueIdentifier() + "/" + mModel.toString() + ":" +
			   mSerialNumber;
	}

	public LogicVersion getLogicVersion()
	{
		return mLogicVersion;
	}

	/**
	 * Package-private, so only code in this package can replace the logic version set by the
	 * constructor.
	 */
	void setLogicVersion(LogicVersion logicVer)
	{
		mLogicVersion = logicVer;
	}
	
	/**
	 * While the date is null, each call retries the device, and a DqCmdException leaves it null
	 * for the next attempt.
	 */
	public Date getCalibrationDate()
	{
		if (mCalDate == null)
		{	
			try 
			{
				mCalDate = retrieveDateValue("CalDate", 518);
			} catch (DqCmdException e) {} 
			// if the operation fails, the date stays null
		}

		return mCalDate;
	}

	public Date getManufacturingDate()
	{
		if (mMfgDate == null)
		{
			try
			{
				mMfgDate = retrieveDateValue("MfgDate", 517);
			}
			catch (DqCmdException e) { }
		}

		return mMfgDate;
	}

	/**
	 * Fetches fresh capabilities from the layer and reads keyName from them. If that read throws,
	 * it sends an init IOM command for initElemId and converts the returned integer to a date.
	 * DqCmdException from either command goes to the caller.
	 */
	private Date retrieveDateValue(String keyName, int initElemId) throws DqCmdException
	{
		// This fixed default is returned only when the fallback command throws
		// NumberFormatException.
		Date dateValue = new java.util.GregorianCalendar(9999, 11, 31).getTime();
		DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
		LayerCapabilities lCaps = sender.sendGetCapsCommand(mLayerNumber, 
				mParentIom.getIpAddress(), mParentIom.getPort());
		try
		{
			// first try to get the value from the caps file
			dateValue = lCaps.getDateValue(keyName);
		}
		catch (Exception e)
		{
			// the value wasn't there, get a date value by
			// issuing CMD_INIT_IOM
			DqInitIomSingle initStruct = new DqInitIomSingle(mLayerNumber, 
					initElemId, 0, true);
			try
			{
				int uintValue = sender.sendInitIomCommand(initStruct, 
						mParentIom.getIpAddress(), mParentIom.getPort());
				dateValue = DqDataConverter.intToDate(uintValue);
			}
			catch (NumberFormatException e1) {}
		}
		return dateValue;
	}

	public void setParentIoModule(IOModule parentIoMod)
	{
		mParentIom = parentIoMod;
	}

	public IOModule getParentIoModule()
	{
		return mParentIom;
	}

	public int getLayerNumber()
	{
		return mLayerNumber;
	}

	/**
	 * In a cube the slot is the layer number. In a rack, subtraction binds tighter than the shift,
	 * so the offset from rackBase is shifted right 16 bits and masked to 4 bits. Example: an
	 * offset of 0x30000 gives 3, and results always fall in 0 to 15.
	 */
	public int getSlotNumber()
	{
		if (getParentIoModule().getModelInfo().getEnclosureType() == IomEnclosureType.CUBE)
			return getLayerNumber();
		else
		{
			long rackBase = getParentIoModule().getBaseAddress() - 0xE0000;
			return (int)(getBaseAddress() - rackBase >> 16) & 0xF;
								// use 4 bits to calculate slot number
		}
	}

	public abstract String getDescription();

	public String getSerialNumber()
	{
		return mSerialNumber;
	}

	public int getDataSize()
	{
		return mDataSize;
	}

	public boolean getEnabled()
	{
		return mEnabled;
	}

	/**
	 * Listeners are notified only on a real change, so setting the same state twice fires once.
	 */
	public void setEnabled(boolean state)
	{
		if (state != mEnabled)
		{
			mEnabled = state;
			fireStateChanged();
		}
	}

	/**
	 * The name is cut to mChannelNameLength after storing, and setModified also flags the layer as
	 * a whole. An out-of-range channel throws ArrayIndexOutOfBoundsException.
	 */
	public void setChannelName(int channel, String name)
	{
		if (mChannelNames[channel].equals(name))
			return;		// don't mark it modified if it hasn't actually changed
		mChannelNames[channel] = name;
		if (mChannelNames[channel].length() > mChannelNameLength)
			mChannelNames[channel] = mChannelNames[channel].substring(0,
											mChannelNameLength);

		mChannelNamesChanged = true;
		setModified(true);
	}

	public boolean areChannelNamesModified()
	{
		return mChannelNamesChanged;
	}

	/**
	 * Truncation is written back into the caller's array. chanNames must have at least as many
	 * entries as the layer has channels, and extra entries are ignored. The changed flag is set
	 * only if some entry differs after truncation.
	 */
	public void setChannelNames(String [] chanNames)
	{
		boolean isModified = false;
		for (int i = 0; i < mChannelNames.length; ++i)
		{
			if (chanNames[i].length() > mChannelNameLength)
				chanNames[i] = chanNames[i].substring(0, mChannelNameLength);
			if (!mChannelNames[i].equals(chanNames[i]))
			{
				mChannelNames[i] = chanNames[i];
				isModified = true;
			}
		}

		if (isModified)
		{
			mChannelNamesChanged = true;
			setModified(true);
		}
	}

	public String getChannelName(int channel)
	{
		return mChannelNames[channel];
	}

	/**
	 * Returns a copy, so callers cannot change the stored names through the array.
	 */
	public String [] getChannelNames()
	{
		String [] names = new String[mChannelNames.length];
		System.arraycopy(mChannelNames, 0, names, 0, mChannelNames.length);
		return names;
	}

	public int getChannelNameLength()
	{
		return mChannelNameLength;
	}

	/**
	 * Fetches the name block from the device and splits it into strings of mChannelNameLength.
	 * Only as many entries as both arrays hold are copied, so names beyond the reply keep their
	 * old values. The flag is cleared because the names now match the device.
	 */
	public void readChannelNames() throws DqCmdException
	{
		DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
		DqSetPrm getChanNames = new DqSetPrm(mLayerNumber,
											 0,
						75, new byte[0]);
		byte [] nameBytes = sender.sendGetPrmCommand(getChanNames,
				mParentIom.getIpAddress(), mParentIom.getPort());
		String [] nameStrings = ChannelNamesConverter.BytesToStringArray(
				nameBytes, mChannelNameLength);

		for (int i = 0; i < nameStrings.length && i < mChannelNames.length; ++i)
			mChannelNames[i] = nameStrings[i];

		mChannelNamesChanged = false;
	}

	/**
	 * Nothing is sent unless names changed. The names go out in one set-parameter command, then a
	 * second command follows. If either throws a DqCmdException other than no-response on the
	 * second, the flag stays set, so a later call sends them again.
	 */
	public void writeChannelNames() throws DqCmdException
	{
		if (!mChannelNamesChanged)
			return;

		DqCommandSender sender =
			PdxNetwork.getInstance().getCommandSender();
		InetAddress ipAddress = mParentIom.getIpAddress();
		int port = mParentIom.getPort();

		byte [] nameBytes = ChannelNamesConverter.StringArrayToBytes(mChannelNames,
				mChannelNameLength);
		DqSetPrm setChanNames = new DqSetPrm(mLayerNumber,
				0, 11,
				nameBytes);

		sender.sendSetPrmCommand(setChanNames, ipAddress, port);

		DqSetPrm finishPrmSetup = new DqSetPrm(mLayerNumber, 0,
				139, new byte[0]);

		try
		{
			sender.sendSetPrmCommand(finishPrmSetup, ipAddress, port);
		}
		catch (DqCmdNoResponseException e)
		{
			// no response, wait for the iom to come back
			PdxNetwork.getInstance().waitForIom(ipAddress, port, 10);
		}

		mChannelNamesChanged = false;
	}

	/**
	 * Example: layer 2 prints as "[2] " followed by the model text.
	 */
	public String toString()
	{
		return "[" + mLayerNumber + "] " + mModel;
	}

	public IOModule getIOModule()
	{
		return getParentIoModule();
	}

	public long getBaseAddress()
	{
		return mBaseAddress;
	}

	public int getIrq()
	{
		return mIrq;
	}


	/**
	 * Does nothing here, and subclasses that hold resources can override it.
	 */
	public void dispose() {}

	/**
	 * Take an array of channel pinout expressions and substitute any corresponding channel
	 *	names in their place.
	 * @param pinouts An array of pinout expressions
	 * @param baseIndex position of the pinout from which the common prefix is taken
	 * @param extPos channel number that appears in that pinout after the common prefix
	 */
	protected void putNamesInPlainPinouts(String [] pinouts, int baseIndex, int extPos)
	{
		// extract the common substring
		String common = pinouts[baseIndex].substring(0, pinouts[baseIndex].indexOf(
									String.valueOf(extPos)));
		// The common prefix is the base pinout's text before the first occurrence of extPos's
		// digits. Example: base "AIN0+" with extPos 0 gives "AIN". That base pinout must contain
		// those digits, or substring gets -1 and throws.
		for (int i = 0; i < mChannelNames.length; ++i)
		{
			String name = getChannelName(i);
			// Unnamed channels are skipped, so their pinouts keep the original text.
			if (name.equals("")) continue;
			// The trailing non-digit or end-of-text guard stops channel 1 from matching "AIN10".
			// Example: "AIN1+" matches with group "+".
			Pattern p = Pattern.compile("\\A" + common + i + "(\\D|\\Z)");
			for (int j = 0; j < pinouts.length; ++j)
			{
				Matcher m = p.matcher(pinouts[j]);
				if (m.find())
				{
					String matchName = name;
					String termination = m.group(1);
					// When a letter follows, a space is added. Example: "AIN1A" with name "Temp"
					// becomes "Temp A", and "AIN1+" becomes "Temp+".
					if (!termination.equals("") && Character.isLetter(termination.charAt(0)))
						matchName += " ";
					// quoteReplacement makes any '$' or '\' in the name literal text.
					pinouts[j] = pinouts[j].replaceFirst(common + i, Matcher.quoteReplacement(matchName));
				}
			}
		}
	}

	/**
	 * Take an array of formatted pinout expressions, and substitute any single pin channel
	 * names into them. These expressions are formatted like "&lt;0&gt;;ADIO[0]". Any
	 * pinouts which aren't named should be completely replaced with the text after the ';' charater.
	 * @param pinouts An array of formatted pinout expressions, modified in place
	 */
	protected void processFormattedPinouts(String [] pinouts)
	{
		// Example: "<3>+;X3" splits into tag "<3>+" and fallback "X3". If channel 3 is named
		// "Pump" the result is "Pump+", otherwise "X3". Entries without ';' are left as they are.
		// A tag number beyond the channel count throws ArrayIndexOutOfBoundsException in
		// getChannelName.
		Pattern channelPins = Pattern.compile("<(\\d+)>");
		for (int i = 0; i < pinouts.length; ++i)
		{
			int eolIndex = pinouts[i].indexOf(';');
			if (eolIndex == -1) continue;
			String channelTag = pinouts[i].substring(0, eolIndex);
			String nameOnly = pinouts[i].substring(eolIndex + 1);
			Matcher m = channelPins.matcher(channelTag);
			if (m.find())
			{
				int channel = Integer.parseInt(m.group(1));
				String name = getChannelName(channel);
				if (!name.equals(""))
					pinouts[i] = channelTag.replaceFirst("<" + channel + ">", Matcher.quoteReplacement(name));
				else
					pinouts[i] = nameOnly;
			}
			else
				pinouts[i] = nameOnly;
		}
	}
}
