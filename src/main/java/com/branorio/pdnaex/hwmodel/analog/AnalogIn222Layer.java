package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdInvalidResponseException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqSetCl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv2XX.CalSet222;
import com.branorio.daqlib.drv2XX.Drv212;
import com.branorio.daqlib.drv2XX.RtdConverter;
import com.branorio.daqlib.drv2XX.adv.AI222_Mode;
import com.branorio.daqlib.drv2XX.adv.Adv222;
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.analog.AnalogIn222SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides models for the UeiDqAi222 cards inside Adv222-model iDAQ systems.
 * 
 * @see Adv222
 */
public class AnalogIn222Layer extends DeviceLayer implements InputDevice 
{
    // ==========================================================
    // Class data
    
    
    /**
     * The key for channel mode entries.
     */
    public static final String MODE_LCFG_KEY = "Mode";
    
    /**
     * The key for resistance value for lead in two wire current mode.
     */
    public static final String LEADRES_LCFG_KEY = "TwoWireLeadResistance";
    
    /**
     * The key for the RTD unit. 
     */
    public static final String RTDUNIT_LCFG_KEY = "RtdUnit";
    
    /**
     * The key for the RTD type. 
     */
    public static final String RTDTYPE_LCFG_KEY = "RtdType";
    
    /**
     * The key for the R0 resistance value. 
     */
    public static final String R0VALUE_LCFG_KEY = "ZeroOhmResistance";
    
    /**
     * Creates the node-set for the given layer number, using the capabilities provided.
     * @param layerNumber layer number for the new model
     * @param caps capabilities from the IOM
     * @throws KeyNotFoundException if any required key is missing
     */
    public AnalogIn222Layer(int layerNumber, LayerCapabilities caps) throws KeyNotFoundException
    {
        // We accept the values described to us...
        super(layerNumber, caps, 
                caps.getIntValue(0, "Res"),
                caps.getIntValue(0, "Coding") == 2,
                caps.getIntValue(0, "Chnls"),
                caps.getIntValue(0, "NameLen"));
        
        // The capability ranges are copied into a new list, so the layer holds its own list rather
        // than the one owned by caps.
        this.mInputRanges = new ArrayList<>(caps.getAnalogValueRanges(0));
        
        // Every per-channel array below is sized from "Chnls". getDiffInputChanCount reads the
        // count back from mInputValues.length, so all these arrays must stay the same length.
        int numChans = caps.getIntValue(0, "Chnls");
        this.mChannelSettings = new AI222_ChannelSettings[numChans];
        this.mStoredChannelSettings = new AI222_ChannelSettings[numChans];
        this.mInputValues = new double[numChans];
        this.mRawInputValues = new int[numChans];
                
        for(int i = 0; i < numChans; ++i)
        {
            // Each channel defaults to 3-wire RTD mode, zero two-wire lead resistance, ohms, RTD
            // type 3850 and an R0 of 100.
            this.mChannelSettings[i] = new AI222_ChannelSettings(
                    AI222_Mode.RTD_3_WIRE_312, 0, RtdConverter.RtdUnit.Ohms, RtdConverter.RtdType.UeiRTDType3850, 100);
            // Both arrays start out sharing the same objects. setChannelSettings puts a new object
            // into mChannelSettings, so mStoredChannelSettings still points at the earlier one.
            this.mStoredChannelSettings[i] = this.mChannelSettings[i];
        }
    }
    
    
    // ==========================================================
    // Instance data
    
    
    private List<AnalogValueRange> mInputRanges;
    private CalSet222 mCalibrationData222;
    private AI222_ChannelSettings[] mChannelSettings;
    private AI222_ChannelSettings[] mStoredChannelSettings;
    private int[] mRawInputValues;
    private double[] mInputValues;
    private boolean mInputWasRead;

    
    // ==========================================================
    // Implementation
    
    
    /**
     * Returns a description string for this layer.
     * @return a descriptive string
     */
    public String getDescription()
    {
        return "A-In, " + getDiffInputChanCount() + " differential channels";
    }
    
    /**
     * Provides a <tt>SettingsPanel</tt> for seeing/editing this layer's
     * settings.
     * @return the settings panel for this class
     */
    public SettingsPanel getSettingsPanel()
    {
        return new AnalogIn222SettingsPanel(this);
    }
    
    /**
     * Returns <tt>true</tt> if <tt>model</tt> is a supported layer of this type.
     * @param model model to check
     * @return <tt>true</tt> if <tt>model</tt> is a supported layer of this type.
     */
    public static boolean isValidModel(LayerModel model)
    {
        switch(model.getModelNum())
        {
        case 546:
            // Basic model
            return true;
        
        default:
            return false;
        }
    }
    
    /**
     * Returns the channel settings for all the channels of 
     * this layer.
     * @return the channel settings of each widget
     */
    public AI222_ChannelSettings[] getChannelSettings()
    {
        // Shallow copy: callers get a new array, but its elements are the same settings objects
        // this layer holds.
        AI222_ChannelSettings[] copy = new AI222_ChannelSettings[this.mChannelSettings.length];
        System.arraycopy(this.mChannelSettings, 0, copy, 0, this.mChannelSettings.length);
        return copy;
    }
    
    /**
     * Sets the mode for a channel of the Adv222, keeping its lead resistance.
     * @param chanNum channel to modify
     * @param mode new mode to set for the channel
     * @param rtdUnit RTD unit for the channel
     * @param rtdType RTD type for the channel
     * @param r0Value the "zero" resistance for RTD mode
     */
    public void setChannelSettings(
            int chanNum, AI222_Mode mode, RtdConverter.RtdUnit rtdUnit, RtdConverter.RtdType rtdType, double r0Value)
    {
    	// The lead resistance always carries over from the current setting, since this method has
    	// no parameter for it. In this class only loadStorableConfig sets it. A chanNum outside
    	// the channel count throws ArrayIndexOutOfBoundsException.
    	double leadResistance = this.mChannelSettings[chanNum].getTwoWireLeadResistance();
        this.mChannelSettings[chanNum] = new AI222_ChannelSettings(mode,
        		leadResistance, rtdUnit, rtdType, r0Value);
    }
    
    /**
     * Returns the number of differential input channels for the AI222 card.
     * @return the number of differential input channels for the AI222 card
     */
    public int getDiffInputChanCount()
    {
        return this.mInputValues.length;
    }
    
    /**
     * Returns the values read from a channel; these are converted to double-word values, so 
     * that the values of each channel can be used in the graphical renditions
     * of an AI222.
     * @return the double values read from each channel of this A-In
     */
    public double[] getInputData()
    {
        double[] copy = new double[this.mInputValues.length];
        System.arraycopy(this.mInputValues, 0, copy, 0, this.mInputValues.length);
        return copy;
    }
    
    /**
     * Returns the raw data currently held from the last input read done by the 
     * user. This count bits can be converted into usable values using this layer's
     * range information.
     * @return the internally held raw input data.
     */
    public int[] getRawInputData()
    {
        int[] copy = new int[this.mRawInputValues.length];
        System.arraycopy(this.mRawInputValues, 0, copy, 0, this.mRawInputValues.length);
        return copy;
    }
    
    /**
     * Reads the config off the card used by this layer. The config includes
     * the channel names used by the layer.
     * @throws DqCmdException an error occured communicating with the CM
     */
    public void readConfig() throws DqCmdException
    {
        try
        {
            // Only channel names are read back. Channel modes and RTD settings are not read from
            // the card.
            readChannelNames();
            
            // data is now set
            setConfigWasRead();
            setModified(false);
            setMissing(false);
        }
        catch(DqCmdNoResponseException ex)
        {
            // Only a no-response error marks the layer missing. Any other DqCmdException
            // propagates and leaves the missing flag as it was.
            setMissing(true);
            
            throw ex;
        }
    }
    
    /**
     * Writes this layer's channel names to the CM.
     * @throws DqCmdException an error occured communicating with the CM
     */
    public void writeConfig() throws DqCmdException
    {
        try
        {
            // Only names are written here. Channel modes reach the card in readInputData, through
            // configureChannel.
            writeChannelNames();
            
            setModified(false);
            setMissing(false);
        }
        catch(DqCmdNoResponseException ex)
        {
            setMissing(true);
            
            throw ex;
        }
    }
    
    /**
     * Returns <tt>true</tt> if the configuration for this layer has been read
     * at least once.
     * @return <tt>true</tt> if the configuration for this layer has been read
     * at least once
     */
    public boolean wasConfigRead()
    {
        return super.wasConfigRead();
    }
    
    /**
     * Returns <tt>true</tt>, since this layer's inputs can be read.
     * @return <tt>true</tt>, since this layer's inputs can be read
     */
    public boolean canReadInputData()
    {
        return true;
    }
    
    /**
     * Returns <tt>true</tt> if the input device has read input data.
     * @return  <tt>true</tt> if the input device has read input data
     */
    public boolean hasInputData()
    {
        return this.mInputWasRead;
    }
    
    /**
     * Returns <tt>TOGGLE</tt>, meaning a read is expected each time <tt>readInputData</tt>
     * is called.
     * @return <tt>TOGGLE</tt>
     */
    public InputReadScheme getInputReadScheme()
    {
        return InputReadScheme.TOGGLE;
    }
    
    /**
     * Returns <tt>true</tt>, as the first data values read from this AI
     * are not valid.
     * @return <tt>true</tt>
     */
    public boolean isFirstReadInvalid()
    {
        return true;
    }
    
    /**
     * Reads data from this AI layer. If there is a problem with the communications
     * or data, a command exception is thrown.
     * @throws DqCmdException for any reason
     */
    public void readInputData() throws DqCmdException
    {
        try
        {
            DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
            InetAddress ipaddr = this.mParentIom.getIpAddress();
            int port = this.mParentIom.getPort();
               
            // See if any channel needs configuring.
            for(int i = 0; i < getDiffInputChanCount(); ++i)
            {
                // The configure command is sent only for channels that report not configured. It
                // runs before the read list is built, so the read uses each channel's current
                // mode.
                if(!this.mChannelSettings[i].isConfigured())
                    Adv222.configureChannel(sender, ipaddr, port,
                            this.mLayerNumber,
                            i,
                            this.mChannelSettings[i].getConfiguration());
            }

            // Set up the channel config data used to read.
            int[] chanConfigData = new int[getDiffInputChanCount()];
            for(int i = 0; i < getDiffInputChanCount(); ++i)
            {
                // Bit 31 is set on every entry except the last. With 12 channels, entries 0 to 10
                // carry 0x80000000 and entry 11 does not.
                chanConfigData[i] = DqSetCl.LNCL_GETCHAN(i);
                if(i != getDiffInputChanCount() - 1)
                    chanConfigData[i] |= 0x80000000; // for non-last-chan
                
                chanConfigData[i] |= Drv212.AI222_MUX(this.mChannelSettings[i].getMux());
                chanConfigData[i] |= Drv212.AI212_GAIN(this.mChannelSettings[i].getGain());
            }
            
            // Calibration data is fetched on the first read and kept for the life of the layer. If
            // the fetch throws, the field stays null and the next read tries again.
            if(this.mCalibrationData222 == null)
                this.mCalibrationData222 = Adv222.readCalibrationData(
                        sender, ipaddr, port, this.mLayerNumber);
            
            
            // These arrays are index-aligned with chanConfigData. Entry i describes channel i for
            // the conversion.
            int[] diffModes = new int[getDiffInputChanCount()];
            int[] gains = new int[getDiffInputChanCount()];
            double[] leadResistances = new double[getDiffInputChanCount()];
            
            for(int i = 0; i < getDiffInputChanCount(); ++i)
            {
            	diffModes[i] = this.mChannelSettings[i].getMode().getValue();
            	gains[i] = this.mChannelSettings[i].getGain();
            	leadResistances[i] = this.mChannelSettings[i].getTwoWireLeadResistance();
            }
            
            int[] rawData = Adv222.readRawData(sender, ipaddr, port, this.mLayerNumber, chanConfigData);
            
            // The same chanConfigData used for the read is passed to the conversion, so each raw
            // sample is converted with the list entry it was read with.
            double[] convData = Adv222.convertRawData(rawData, chanConfigData, 
                    this.mCalibrationData222, 
                    diffModes,
                    gains,
                    leadResistances);
            
            // Both result arrays must hold at least one value per channel, or System.arraycopy
            // throws IndexOutOfBoundsException. mInputWasRead is set only after both copies
            // succeed.
            System.arraycopy(rawData, 0, this.mRawInputValues, 0, this.mRawInputValues.length);
            System.arraycopy(convData, 0, this.mInputValues, 0, this.mInputValues.length);

            this.mInputWasRead = true;
            
            // And the fact it worked indicates it's not missing
            setMissing(false);
        }
        catch(DqCmdNoResponseException ex)
        {
            // Device is missing
            setMissing(true);
            
            throw ex;
        }
        catch(DqCmdInvalidResponseException ex)
        {
            // Device is missing
            setMissing(true);
            
            throw ex;
        }
    }
    
    /**
     * Returns the names of all pads on the Adv222.
     * @return a list of pin-names, in widget-pad wiring order
     */
    public String[] getPinNames()
    {
        // Returns null when no labels exist for this model name, so callers must handle null.
        String[] pinOut = null;
        
        try
        {
            pinOut = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
            putNamesInPlainPinouts(pinOut, 18, 0);
        }
        catch(KeyNotFoundException ex)
        {
            
        }
        
        return pinOut;
    }
    
    /**
     * Packs the fields of this subclass into a config object.
     * @return config object holding this layer's values
     */
    public StorableConfig makeStorableConfig()
    {
        StorableConfig storedForm = super.makeStorableConfig();
        
        // Add each widget's individual settings
        List<ConfigMap> maps = new ArrayList<>();
        // Uses the copy from getChannelSettings, so one map is written per channel, in channel
        // order.
        final AI222_ChannelSettings[] settings = getChannelSettings();
        for(int i = 0; i < settings.length; ++i)
        {
            final AI222_ChannelSettings channSet = settings[i];
            ConfigMap map = new ConfigMap();
            // The mode is stored as its integer value, and the unit and type by enum name.
            // Renaming an enum constant breaks loading, because valueOf throws
            // IllegalArgumentException for an unknown name.
            map.putInteger(MODE_LCFG_KEY, channSet.getMode().getValue());
            map.putDouble(LEADRES_LCFG_KEY, channSet.getTwoWireLeadResistance());
            map.putString(RTDUNIT_LCFG_KEY, channSet.getRtdUnit().name());
            map.putString(RTDTYPE_LCFG_KEY, channSet.getRtdType().name());
            map.putDouble(R0VALUE_LCFG_KEY, channSet.getR0Value());
            maps.add(map);
        }
        // The "ChanConfigs" key must match the one read in loadStorableConfig.
        storedForm.putMapList("ChanConfigs", maps);
        
        // channel names.
        storedForm.putStrList("ChanNames", Arrays.asList(getChannelNames()));
        
        return storedForm;
    }
    
    /**
     * Sets this layer's fields to values from <tt>storedForm</tt>.
     * @param storedForm config object from which values are retrieved
     */
    public void loadStorableConfig(StorableConfig storedForm)
    {
        super.loadStorableConfig(storedForm);
    
        // Without "ChanConfigs", the current channel settings are kept unchanged and only the
        // names are restored.
        if(storedForm.containsKey("ChanConfigs"))
        {
            List<ConfigMap> chanConfs = storedForm.getMapList("ChanConfigs");
            // Any other count throws before any channel setting is changed, but
            // super.loadStorableConfig has already been applied by then.
            if(chanConfs.size() != 12) // exactly 12 channel entries are expected
                throw new IllegalArgumentException("unknown format.");
            
            // All entries are built into a temporary array first. A bad entry (unknown enum name,
            // for example) therefore throws before mChannelSettings is touched, so settings are
            // replaced all-or-nothing. The copy below writes 12 entries, so mChannelSettings must
            // hold at least 12.
            AI222_ChannelSettings[] updatedIDs = new AI222_ChannelSettings[12];
            for(int i = 0; i < chanConfs.size(); ++i)
            {
                ConfigMap map = chanConfs.get(i);
                
                AI222_Mode mode = AI222_Mode.instanceFromValue(map.getInteger(MODE_LCFG_KEY));
                double leadResistance = map.getDouble(LEADRES_LCFG_KEY);
                RtdConverter.RtdUnit rtdUnit = RtdConverter.RtdUnit.valueOf(map.getString(RTDUNIT_LCFG_KEY));
                RtdConverter.RtdType rtdType = RtdConverter.RtdType.valueOf(map.getString(RTDTYPE_LCFG_KEY));
                double r0Value = map.getDouble(R0VALUE_LCFG_KEY);

                updatedIDs[i] = new AI222_ChannelSettings(mode, leadResistance, rtdUnit, rtdType, r0Value);
            }
                        
            // Update the config with what we've found
            System.arraycopy(updatedIDs, 0, this.mChannelSettings, 0, updatedIDs.length);
        }
        
        // Restore the channel names.
        setChannelNames(storedForm.getStrList("ChanNames").toArray(new String[0]));
    }
}
