/*
 * Models one 48-channel digital input layer with model number 0x449 on a networked I/O module. It
 * reads and writes the layer's configuration through Adv449 calls addressed by the parent module's
 * IP address, port and layer number, reads input states and ADC values, and saves or restores the
 * configuration as byte lists. Two configuration sets, INIT and IMMD, live in mCurrentConfig, with
 * backups in mLastStoredConfig that are refreshed after each read from the module; the editing
 * methods compare against those backups to set the layer's modified flag. writeConfig sends names
 * and changed sets and then reads both sets back, so the backups and the per-set modified-data
 * flags match what the module holds.
 */
package com.branorio.pdnaex.hwmodel.digital;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv4XX.InitImmCfg449;
import com.branorio.daqlib.drv4XX.adv.Adv449;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.digital.DigitalIO449SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DigitalIO449Layer extends DeviceLayer implements InputDevice {
	/**
	 * Indexes into mCurrentConfig and mLastStoredConfig and the configType argument of the
	 * accessors and mutators; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public static final int INIT = 0;
	public static final int IMMD = 1;

	/**
	 * Fixed count used to size the input arrays and returned by getChannelCount, whatever the
	 * capability values say.
	 */
	private final static int CHANNELS = 48;

	private DigitalIO449StorableValues[] mCurrentConfig;
	private DigitalIO449StorableValues[] mLastStoredConfig;
	/**
	 * Number of ports reported as "Chnls" in capability 0; readInputData splits each port word
	 * into mDataSize channel bits.
	 */
	private int mPortCount;
	private AnalogValueRange[] mVoltageRanges;

	/**
	 * Set by the first successful readInputData and never cleared in this class; hasInputData
	 * reports it.
	 */
	private boolean mInputWasRead;
	private int[] mDigitalInputValues = new int[0];
	private double[] mAnalogInputValues = new double[0];

	public DigitalIO449Layer(int layerNumber, LayerCapabilities capabilities) throws KeyNotFoundException {
		// The superclass receives the per-port resolution, whether coding equals 2, the total bit
		// count (ports times resolution) and the name length, all from capability 0; a missing key
		// throws KeyNotFoundException.
		super(layerNumber, capabilities, capabilities.getIntValue(0, "Res"),
				capabilities.getIntValue(0, "Coding") == 2,
				capabilities.getIntValue(0, "Chnls") * capabilities.getIntValue(0, "Res"),	capabilities.getIntValue(0, "NameLen"));
		
		mPortCount = capabilities.getIntValue(0, "Chnls");
		// Voltage ranges come from capability 1 and are kept as an array, so
		// getAvailableVoltageRanges builds a new list on each call.
		List<AnalogValueRange> analogValueRanges = capabilities.getAnalogValueRanges(1);
		mVoltageRanges = new AnalogValueRange[analogValueRanges.size()];
		for (int i = 0; i < analogValueRanges.size(); i++ ) {
			mVoltageRanges[i] = analogValueRanges.get(i);
		}
		
		mDigitalInputValues = new int[CHANNELS];  // holds the digital in/out values
		mAnalogInputValues = new double[CHANNELS+0];  // holds the analog input values
		
		/* holds storable values for the configuration parameters; use two, one for initialization defaults 
		 * and the other for immediate--note that some configuration items are combined in each class */
		mCurrentConfig = new DigitalIO449StorableValues[2];  
		mCurrentConfig[INIT] = new DigitalIO449StorableValues();
		mCurrentConfig[IMMD] = new DigitalIO449StorableValues();
		// Array clone copies only references, so both arrays hold the same two objects until the
		// read methods put separate clones in the backup slots.
		mLastStoredConfig = mCurrentConfig.clone();
	}
    
    
	@Override
	public String getDescription() {
		// With 6 ports and an mDataSize of 8 this gives "D-In, 48 channel (6 ports of 8)".
		return "D-In, " + getChannelCount() + " channel (" + mPortCount + " ports of " + mDataSize + ")";
	}

	public List<AnalogValueRange> getAvailableVoltageRanges() {
		ArrayList<AnalogValueRange> list = new ArrayList<AnalogValueRange>();
		for (int i = 0; i < mVoltageRanges.length; i++) {
			list.add(mVoltageRanges[i]);
		}
		return list;
	}

	public static boolean isValidModel( LayerModel model ) {
		return model.getModelNum() == 0x449;
	}

	public SettingsPanel getSettingsPanel() {
		return new DigitalIO449SettingsPanel(this);
	}

	public int getChannelCount() {
		return CHANNELS;
	}

	/**
	 * Reads names, then INIT, then IMMD; the read, modified and missing flags change only when all
	 * three succeed. A no-response error marks the layer missing and is rethrown, and other
	 * DqCmdExceptions pass through with the flags unchanged.
	 */
	public void readConfig() throws DqCmdException {
		try {
			readChannelNames();
			
			readInitializationConfigParameters();
			readImmediateConfigParameters();
			
			setConfigWasRead();
			setModified( false );
			setMissing( false );
		} catch(DqCmdNoResponseException e) {
			setMissing( true );
			throw e;
		}	
	}
	
	private void readInitializationConfigParameters() throws DqCmdException, IllegalArgumentException {	
		InitImmCfg449 init = Adv449.readInitializationParameters( 
				PdxNetwork.getInstance().getCommandSender(), 
				mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber);
		
		mCurrentConfig[INIT].setValues(init);
		// setValues has already marked the set valid; clearing its modified-data flag means
		// writeConfigToLayer skips the INIT write until the set is edited again. The backup clone
		// is rebuilt from a fresh InitImmCfg449, so later edits do not reach it.
		mCurrentConfig[INIT].setModifiedData(false);

		// keep backup of values in case user changes them later..
		mLastStoredConfig[INIT] = mCurrentConfig[INIT].clone();
	}
		

	public void readImmediateConfigParameters() throws DqCmdException, IllegalArgumentException {	
		try
		{
			InitImmCfg449 immed = Adv449.readModeGainLevelParameters( 
					PdxNetwork.getInstance().getCommandSender(), 
					mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber);

			mCurrentConfig[IMMD].setValues(immed);	
			// A cleared flag here means writeConfigToLayer sends IMMD only if either set is edited
			// later.
			mCurrentConfig[IMMD].setModifiedData(false);
	
			// keep backup of values in case user changes them later..
			mLastStoredConfig[IMMD] = mCurrentConfig[IMMD].clone();

			setMissing( false );
		} catch(DqCmdNoResponseException e) {
			setModified( true ); /* mark as modified since it's not in sync with module */
			setMissing( true );
			throw e;
		}
	}
	
	/**
	 * Sends only what changed: INIT when its modified-data flag is set, and IMMD when either set
	 * is flagged.
	 */
	private void writeConfigToLayer() throws DqCmdException, IllegalArgumentException {	
		DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();
		InetAddress ipAddress = mParentIom.getIpAddress();
		int lPort = mParentIom.getPort();
		
		if (mCurrentConfig[INIT].hasModifiedData()) {
			/* If the iom does not respond, wait momentarily for it to come online. */		
			try {
				Adv449.writeInitializationParameters( commandSender,ipAddress, lPort, mLayerNumber, mCurrentConfig[INIT].toInitImmCfg449());
			} catch (DqCmdNoResponseException e) {
				// A no-response on the INIT write is not rethrown; the method calls waitForIom
				// with an argument of 10 and goes on to the IMMD check.
				PdxNetwork.getInstance().waitForIom(ipAddress, lPort, 10);
			}
		}
		
		/* If init section changed, then immed is set too, even if unchanged. */
		if (mCurrentConfig[IMMD].hasModifiedData() || mCurrentConfig[INIT].hasModifiedData()) {
			writeImmediateConfig();
		}		
	}

	public void writeImmediateConfig() throws DqCmdException, IllegalArgumentException {
		DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();
		InetAddress ipAddress = mParentIom.getIpAddress();
		int lPort = mParentIom.getPort();
		
		try {
			// Any failure of setLevels, including rejected arguments, sets the layer modified so
			// it still shows unsaved changes, and is then rethrown.
			Adv449.setLevels(commandSender, ipAddress, lPort, mLayerNumber,
					mCurrentConfig[IMMD].toInitImmCfg449());

		} catch (DqCmdException e) {
			setModified(true);
			throw e;
		} catch (IllegalArgumentException e) {
			setModified(true);
			throw e;
		}
	}
	
	/**
	 * Writes come first, then both sets are read back, which clears their modified-data flags and
	 * resets the backups to the module's values before the layer flags are cleared.
	 */
	public void writeConfig() throws DqCmdException, IllegalArgumentException {
		try
		{

			writeChannelNames();
			writeConfigToLayer();

			readInitializationConfigParameters();
			readImmediateConfigParameters();

			setModified( false );
			setMissing( false );
		} catch(DqCmdNoResponseException e) {
			setMissing( true );
			throw e;
		}
	}
	
	
	//======================================================================
	// Functions to support reading input
	//======================================================================

	public boolean canReadInputData() {
		// Always true; hasInputData tells whether a read has actually been done.
		return true;
	}
	
	public boolean hasInputData() {
		return mInputWasRead;
	}
	
	public boolean hasInitParameters() {
		return mCurrentConfig[INIT].hasValidData();
	}

	public boolean hasImmediateParameters() {
		return mCurrentConfig[IMMD].hasValidData();
	}

	public InputReadScheme getInputReadScheme() {
		return InputReadScheme.TOGGLE;
	}

	public boolean isFirstReadInvalid() {
		return false;
	}

	public void readInputData() throws DqCmdException {
		try {
			DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();
			int[] dioReads = Adv449.readData( commandSender,
					mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber, false );
			// Each dioReads entry is one port word, and bit j (least significant first) of port i
			// becomes channel i*mDataSize+j.
			for (int i = 0; i < dioReads.length; i++) {
				for (int j = 0; j < mDataSize; j++) {
					// Shift binds tighter than &, so this is (dioReads[i] >> j) & 1; with
					// mDataSize 8, a port-1 word of 5 sets channels 8 and 10 to 1 and channels 9
					// and 11 to 15 to 0.
					mDigitalInputValues[i * mDataSize + j] = dioReads[i] >> j & 1;
				}
			}
			// ADC values are requested for channel indices 0 to 47, and the returned array
			// replaces mAnalogInputValues.
			int[] chans = new int[getChannelCount()];
			for (int i = 0; i < chans.length; i++) {
				chans[i] = i;
			}
			mAnalogInputValues = Adv449.readAdcData( commandSender,
					mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber, chans );
			
			mInputWasRead = true;
			setMissing( false );
		} catch (DqCmdNoResponseException e) {
			setMissing( true );
			throw e;
		}
	}

	public int[] getDigitalInputData() {
		// Returns a copy, so callers cannot change the stored readings.
		int[] a = new int[mDigitalInputValues.length];
		System.arraycopy(mDigitalInputValues, 0, a, 0, mDigitalInputValues.length);
		return a;
	}
	
	public double[] getAnalogInputData() {
		double[] a = new double[mAnalogInputValues.length];
		System.arraycopy(mAnalogInputValues, 0, a, 0, mAnalogInputValues.length);
		return a;
	}
	
	/**
	 * These accessors return the set's own arrays, except debounce, which is rebuilt in
	 * milliseconds, so writing into them changes the current configuration without setting any
	 * modified flag.
	 */
	public boolean[] getIsDcParameters(int configType) {
		return mCurrentConfig[configType].getIsDcModes();
	}
	
	public int[] getGainFactorParameters(int configType) {
		return mCurrentConfig[configType].getGainFactors();
	}

	public double[] getDebounceParameters(int configType) {
		return mCurrentConfig[configType].getDebounces();
	}
	public float[] getLowThresholdParameters(int configType) {
		return mCurrentConfig[configType].getLowThresholds();
	}
	public int[] getLowThresholdRawParameters(int configType) {
		return mCurrentConfig[configType].getLowThresholdsRaw();
	}
	public float[] getHighThresholdParameters(int configType) {
		return mCurrentConfig[configType].getHighThresholds();
	}
	public int[] getHighThresholdRawParameters(int configType) {
		return mCurrentConfig[configType].getHighThresholdsRaw();
	}
	
	// mutators
	
	public void setIsDc(int configType, int chan_index, boolean isDc ) throws IllegalArgumentException {
			// The set's setter validates the value and flags its own set; the layer flag is then
			// recomputed only from whether INIT differs from its backup, whichever configType was
			// edited.
			mCurrentConfig[configType].setIsDc(chan_index, isDc);
			setModified(!mCurrentConfig[INIT].equals(mLastStoredConfig[INIT]));
	}
	
	public void setGainFactor(int configType, int chan_index, int gain ) throws IllegalArgumentException {
			mCurrentConfig[configType].setGainFactor(chan_index, gain);
			setModified(!mCurrentConfig[INIT].equals(mLastStoredConfig[INIT]));
	}

	public void setLowThreshold(int configType, int chan_index, float lowThreshold) throws IllegalArgumentException {
			mCurrentConfig[configType].setAbsoluteLowThreshold(chan_index,lowThreshold);
			setModified(!mCurrentConfig[INIT].equals(mLastStoredConfig[INIT]));
	}

	public void setHighThreshold(int configType, int chan_index, float highThreshold) throws IllegalArgumentException {
			mCurrentConfig[configType].setAbsoluteHighThreshold(chan_index,highThreshold);
			setModified(!mCurrentConfig[INIT].equals(mLastStoredConfig[INIT]));
	}

	public void setDebounce(int configType, int chan_index, float debounce) throws IllegalArgumentException {
			mCurrentConfig[configType].setDebounce(chan_index,debounce);
			// Debounce edits recompute the layer flag from both sets.
			setModified(!mCurrentConfig[INIT].equals(mLastStoredConfig[INIT])
					||
					!mCurrentConfig[IMMD].equals(mLastStoredConfig[IMMD]));
	}
	
	public void copyValues( int inType, int outType ) {
		if (inType != outType) {
			// The clone goes through toInitImmCfg449 and setValues, so the target gets its own
			// arrays, valid data and a cleared modified-data flag.
			mCurrentConfig[outType] = (DigitalIO449StorableValues) mCurrentConfig[inType].clone();
		} else
		{
			// With the same type, channel 0's settings are copied to channels 1 to 47.
			mCurrentConfig[inType].copyFirstChannelToAllOtherChannels();
		}
		// INIT is flagged in either case, so the next writeConfigToLayer sends both sets.
		mCurrentConfig[INIT].setModifiedData(true);
		setModified(!mCurrentConfig[INIT].equals(mLastStoredConfig[INIT])
				||
				!mCurrentConfig[IMMD].equals(mLastStoredConfig[IMMD]));
	}
    
	public void setModified() {
		setModified(true);
	}


	//======================================================================
	// Functions to help set the correct labels in a pinout diagram
	//======================================================================
	
	public String[] getPinNames() {
		// Returns null when no labels exist for this model name; otherwise putNamesInPlainPinouts
		// fills the label array, with arguments 4 and 45, before it is returned.
		String[] names = null;

		try {
			names = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
			
			putNamesInPlainPinouts(names, 4, 45);
			
			
		} catch (KeyNotFoundException e) {
			// model doesn't have labels
		}
		return names;
	}

	
	
	//======================================================================
	// Functions to support storable config
	//======================================================================
	
	public StorableConfig makeStorableConfig() {
		StorableConfig config = super.makeStorableConfig();
		config.putStrList( "ChanNames", Arrays.asList( getChannelNames() ) );
		List<Integer> immdValue = new ArrayList<Integer>();
		// Adding 0 widens each byte to a signed int from -128 to 127; loadStorableConfig turns
		// these back with byteValue, so the round trip keeps every byte.
		byte[] immArr = this.mCurrentConfig[IMMD].toInitImmCfg449().toByteArray();
		for (int i = 0; i < immArr.length; i++) {
			immdValue.add(immArr[i] + 0);
		}
		// IMMD is stored under "OutputValues" and INIT under "InitValues".
		config.putIntList("OutputValues", immdValue);
		List<Integer> initValue = new ArrayList<Integer>();
		byte[] initImm = this.mCurrentConfig[INIT].toInitImmCfg449().toByteArray();
		for (int i = 0; i < initImm.length; i++) {
			initValue.add(initImm[i] + 0);
		}
		config.putIntList("InitValues", initValue);
		// Prints the INIT set, rebuilt from its bytes, to standard output.
		System.out.println("Init.start:\n" + new InitImmCfg449(initImm).toString());
		return config;
	}
	
	/**
	 * Restores names and both sets from the keys that makeStorableConfig writes; setValues marks
	 * each set valid but leaves the modified-data flags, the backups and the layer flags as they
	 * were.
	 */
	public void loadStorableConfig( StorableConfig config ) {
		super.loadStorableConfig( config );
		setChannelNames( config.getStrList( "ChanNames" ).toArray( new String[ 0 ] ) );
		List<Integer> initImm = config.getIntList( "InitValues" );
		byte[] initImmReb = new byte[initImm.size()];
		for (int i = 0; i < initImmReb.length; i++) {
			initImmReb[i] = initImm.get(i).byteValue();
		}
		this.mCurrentConfig[INIT].setValues(new InitImmCfg449(initImmReb));
		List<Integer> retrieve = config.getIntList("OutputValues");
		byte[] retVal = new byte[retrieve.size()];
		for (int i = 0; i < retVal.length; i++) {
			retVal[i] = retrieve.get(i).byteValue();
		}
		this.mCurrentConfig[IMMD].setValues(new InitImmCfg449(retVal));
		
	}
}
