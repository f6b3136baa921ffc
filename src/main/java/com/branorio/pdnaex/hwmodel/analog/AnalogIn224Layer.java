package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqSetCl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv2XX.adv.Adv224;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.analog.AnalogIn224SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides models for the strain gauge cards inside Adv224-model iDAQ systems.
 * 
 * @see Adv224
 */
public class AnalogIn224Layer extends DeviceLayer implements InputDevice 
{
    // ==========================================================
    // Class data
    
    
    /**
     * The key for the per-channel excitation levels.
     */
    public static final String CHANEXCITES_LCFG_KEY = "ChanExcites";
    
    /**
     * Lowest excitation voltage allowed, in data units (volts).
     */
    public static final float EXCITATION_MIN = 0.0f;

    /**
     * Highest excitation voltage allowed, in data units (volts).
     */
    public static final float EXCITATION_MAX = 10.0f;
    
    /**
     * Creates the node-set for the given layer number, using the capabilities provided.
     * @param layerNumber layer number for the new model
     * @param caps capabilities from the IOM
     * @throws KeyNotFoundException if any required key is missing
     */
    public AnalogIn224Layer(int layerNumber, LayerCapabilities caps) throws KeyNotFoundException
    {
        // We accept the values described to us...
        super(layerNumber, caps, 
                caps.getIntValue(0, "Res"),
                caps.getIntValue(0, "Coding") == 2,
                caps.getIntValue(0, "Chnls"),
                caps.getIntValue(0, "NameLen"));
        
        // The capability ranges are copied into a new list, so this layer holds its own list of
        // voltage ranges.
        this.mVoltageRanges = new ArrayList<>(caps.getAnalogValueRanges(0));
        // The gain index starts at the first range. Nothing here checks that the range list is
        // non-empty.
        this.mGainIndex = 0;
        
        int numChans = caps.getIntValue(0, "Chnls");
        // Both arrays are sized from "Chnls", and getChannelCount reads the count back from
        // mInputValues.length.
        this.mInputValues = new float[numChans];
        this.mExcitationValues = new float[numChans];
        
        // Default excitation for every channel.
        for(int i = 0; i < numChans; ++i)
            this.mExcitationValues[i] = 4.5f;
    }
    
    
    // ==========================================================
    // Instance data
    
    
    private List<AnalogValueRange> mVoltageRanges;
    private int mGainIndex;
    private float[] mExcitationValues;
    private float[] mInputValues;
    private boolean mInputWasRead;

    
    // ==========================================================
    // Implementation
    
    
    /**
     * Returns a description string for this layer.
     * @return a descriptive string
     */
    public String getDescription()
    {
        return "A-In, " + getChannelCount() + " strain gauge channels";
    }
    
    /**
     * Provides a <tt>SettingsPanel</tt> for seeing/editing this layer's
     * settings.
     * @return the settings panel for this class
     */
    public SettingsPanel getSettingsPanel()
    {
        return new AnalogIn224SettingsPanel(this);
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
        case 548:
            // Basic model
            return true;
        
        default:
            return false;
        }
    }
    
    /**
     * Returns the input ranges supported by this system.
     * @return the input ranges supported by this system
     */
    public List<AnalogValueRange> getVoltageRanges()
    {
        return new ArrayList<>(this.mVoltageRanges);
    }
    
    /**
     * Returns the current voltage range index for the 224 card. This is
     * an index into the range set returned by <tt>getVoltageRanges</tt>.
     * @return the current voltage range index
     */
    public int getVoltageRangeIndex()
    {
        return this.mGainIndex;
    }
    
    /**
     * Accepts 0 up to size()-1 of the voltage range list and throws IllegalArgumentException
     * otherwise. This setter does not mark the layer modified.
     */
    public void setVoltageRangeIndex(int newIndex)
    {
        if(newIndex < 0 || newIndex >= this.mVoltageRanges.size())
            throw new IllegalArgumentException("Bad voltage range index");
        
        this.mGainIndex = newIndex;
    }
    
    public int getChannelCount()
    {
        return this.mInputValues.length;
    }
    
    /**
     * Returns the values read from a channel; these are converted to float values, so 
     * that the values of each channel can be used in the graphical renditions
     * of this card.
     * @return the float values read from each channel of this A-In
     */
    public float[] getInputData()
    {
        float[] copy = new float[this.mInputValues.length];
        System.arraycopy(this.mInputValues, 0, copy, 0, this.mInputValues.length);
        return copy;
    }
    
    /**
     * Returns the excitation voltage for all measurements for this channel.
     * @param chanNum channel number to get the excitation of
     * @return excitation in data-units (volts)
     */
    public float getExcitationValue(int chanNum)
    {
        return this.mExcitationValues[chanNum];
    }
    
    /**
     * Sets the excitation voltage applied to making strain measurements from
     * this channel. All measurements for this channel will be in terms of
     * this excitation. The excitation will be clipped, if necessary. 
     * @param chanNum channel number to set the excitation for
     * @param newLevel excitation data units (volts) to apply
     */
    public void setExcitationValue(int chanNum, float newLevel)
    {
        // Clamps to the range 0 to 10 V: for example, 12.0 becomes 10.0 and -1.0 becomes 0.0. NaN
        // fails both comparisons and is stored unchanged.
        if(newLevel < EXCITATION_MIN)
            newLevel = EXCITATION_MIN;
        
        if(newLevel > EXCITATION_MAX)
            newLevel = EXCITATION_MAX;
        
        // The layer is marked modified only when the stored value actually changes, so setting the
        // same level again leaves it clean.
        if(this.mExcitationValues[chanNum] != newLevel)
        {
            this.mExcitationValues[chanNum] = newLevel;
            
            setModified(true);
        }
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
            readChannelNames();
            
            // data is now set
            setConfigWasRead();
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
     * Writes this layer's configuration to the CM: channel names and the
     * excitation of each channel.
     * @throws DqCmdException an error occured communicating with the CM
     */
    public void writeConfig() throws DqCmdException
    {
        try
        {
            writeChannelNames();
            
            // Names are written before any excitation. An exception stops the loop, leaving
            // earlier channels written and later ones not.
            for(int i = 0; i < getChannelCount(); ++i)
            {
                // The excitation is split evenly around zero: 4.5 V is sent as +2.25 and -2.25.
                Adv224.writeChannelExcitation(PdxNetwork.getInstance().getCommandSender(),
                        this.mParentIom.getIpAddress(),
                        this.mParentIom.getPort(),
                        this.mLayerNumber,
                        i,
                        1,
                        0,
                        this.mExcitationValues[i] / 2.0f,
                        this.mExcitationValues[i] / -2.0f);
            }
            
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
            // Create the list of read-descriptions
            int[] reads = new int[getChannelCount()];
            for(int i = 0; i < reads.length; ++i)
            {
                // Every channel is read with the same gain index, so one voltage range applies to
                // all channels.
                reads[i] = DqSetCl.LNCL_CHANGAIN(i, this.mGainIndex);
            }

            // Read the data
            double[] readValues = Adv224.readData(PdxNetwork.getInstance().getCommandSender(),
                this.mParentIom.getIpAddress(), this.mParentIom.getPort(), this.mLayerNumber,
                reads);

            // Convert to float and stuff into cached variable.
            for(int i = 0; i < readValues.length && i < this.mInputValues.length; ++i)
                this.mInputValues[i] = (float)readValues[i];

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
    }
    
    /**
     * Returns the names of all pads on the Adv224.
     * @return a list of pin-names, in widget-pad wiring order
     */
    public String[] getPinNames()
    {
        // Returns null when no labels exist for this model name.
        String[] pinOut = null;
        
        try
        {
            pinOut = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
            putNamesInPlainPinouts(pinOut, 0, 0);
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
        
        // Add our gain selection.
        storedForm.putInteger("GainIndex", getVoltageRangeIndex());

        // channel names.
        storedForm.putStrList("ChanNames", Arrays.asList(getChannelNames()));

        // Add each widget's excitation levels
        List<Float> values = new ArrayList<>();
        // One value per channel, in channel order, which is the order loadStorableConfig relies
        // on.
        for(int i = 0; i < getChannelCount(); ++i)
            values.add(getExcitationValue(i));
        storedForm.putFloatList(CHANEXCITES_LCFG_KEY, values);
        
        return storedForm;
    }
    
    /**
     * Sets this layer's fields to values from <tt>storedForm</tt>.
     * @param storedForm config object from which values are retrieved
     */
    public void loadStorableConfig(StorableConfig storedForm)
    {
        super.loadStorableConfig(storedForm);
    
        // A missing "GainIndex" resets to the first range. A stored index outside the current
        // range list throws IllegalArgumentException before the names and excitations are
        // restored.
        if(storedForm.containsKey("GainIndex"))
            setVoltageRangeIndex(storedForm.getInteger("GainIndex"));
        else
            setVoltageRangeIndex(0);

        setChannelNames(storedForm.getStrList("ChanNames").toArray(new String[0]));

        // Retrieve and store the excitation levels
        List<Float> excitations = storedForm.getFloatList(CHANEXCITES_LCFG_KEY);
        // The loop stops at the shorter of the two lengths. Each value is clamped by
        // setExcitationValue, and any changed value marks the layer modified.
        for(int i = 0; i < excitations.size() && i < getChannelCount(); ++i)
            setExcitationValue(i, excitations.get(i));
    }
}
