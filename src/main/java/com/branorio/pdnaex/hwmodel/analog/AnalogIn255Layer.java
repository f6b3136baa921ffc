package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv2XX.WaveFormMeasure255;
import com.branorio.daqlib.drv2XX.WaveFormParameters255;
import com.branorio.daqlib.drv2XX.adv.AI255_ChanOutputConfig;
import com.branorio.daqlib.drv2XX.adv.AI255_Mode;
import com.branorio.daqlib.drv2XX.adv.Adv255;
import com.branorio.daqlib.drv2XX.adv.Adv256;
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.analog.AnalogIn255SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.util.ArrayList;
import java.util.List;

/**
 * DeviceLayer class for AI255 layers (i.e. synchro/resolver layer).
 *
 */
public class AnalogIn255Layer extends DeviceLayer implements InputDevice {

    /** Storable config key for channel mode */
    public final static String MODE_LCFG_KEY = "Mode";
    /** Storable config key for channel output value */
    public final static String OUTPUTVALUE_LCFG_KEY = "OutputValue";
    /** Storable config key for stator value */
    public final static String STATORVALUE_LCFG_KEY = "OutputSpan";
    /** Storable config key for excite amplitude */
    public final static String EXCITEAMP_LCFG_KEY = "ExciteAmp";
    /** Storable config key for excite frequency */
    public final static String EXCITEFREQ_LCFG_KEY = "ExciteFreq";

    /** Minimum value for excite amplitude, in Vpp */
    public final static float MIN_EXC_AMPLITUDE = 1f;
    /** Maximum value for excite amplitude, in Vpp */
    public final static float MAX_EXC_AMPLITUDE = 80f;

    /** Default excite amplitude, in Vpp */
    public final static float DEFAULT_EXC_AMPLITUDE = Adv255.convVllToVpp(10);

    /** Minimum excite frequency */
    public final static float MIN_EXC_FREQUENCY = 50f;
    /** Maximum excite frequency */
    public final static float MAX_EXC_FREQUENCY = 4000f;

    /** Default excite frequency */
    public final static float DEFAULT_EXC_FREQUENCY = 400f;

    /** Default transformation ratio */
    public final static float DEFAULT_TRANSRATIO = 0.5f;

    /** Default stator value */
    public final static float DEFAULT_STATOR = (DEFAULT_EXC_AMPLITUDE / DEFAULT_TRANSRATIO);

    /** the analog input value range limits for this device i.e. 0 .. 2PI */
    private AnalogValueRange mVoltageRange = new AnalogValueRange(0f, (float)(2 * Math.PI));
    /** the channel settings, one entry for each channel */
    private AI255_ChannelSettings mChannelSettings[];
    /** the loaded/stored channel settings, one entry for each channel */
    private AI255_ChannelSettings mStoredChannelSettings[]; //same but the loaded one to diff from
    /** latest channel input values, an entry for each channel */
    private AI25X_ChannelInputValues[] mChannelInputValues; //an entry for each channel
    /** latest ADC input values, a block of 4 per channel */
    private double[] mAdcInputValues;
    /** The steps for each channel, one entry for each channel */
    private int[] mChannelSteps;
    /** true if first 'input reading' has been done. */
    private boolean mInputWasRead;
    /** true if settings have actually being written since open */
    private boolean mConfigWasWritten;
    /** Settings panel */
    private AnalogIn255SettingsPanel mSettingsPanel;

    /**
     * Constructs a new analog-in 255 layer.
     *
     * @param layerNumber layer number
     * @param caps TLayer capabilities message
     * @throws KeyNotFoundException if TLayer capabilities is missing
     * information
     */
    public AnalogIn255Layer(int layerNumber, LayerCapabilities caps)
            throws KeyNotFoundException {
        super(layerNumber, caps, caps.getIntValue(0, "Res"), caps
                .getIntValue(0, "Coding") == 2, caps
                .getIntValue(0, "Chnls"),
                caps.getIntValue(0, "NameLen"));

        int chanCount = caps.getIntValue(0, "Chnls");
        mChannelSettings = new AI255_ChannelSettings[chanCount];
        mStoredChannelSettings = new AI255_ChannelSettings[chanCount];
        mChannelInputValues = new AI25X_ChannelInputValues[chanCount];
        mChannelSteps = new int[chanCount];

        for(int i = 0 ; i < chanCount ; i++)
        {
            mChannelSettings[i] = new AI255_ChannelSettings(AI255_Mode.MODE_SI_INT, 0f, DEFAULT_STATOR, DEFAULT_EXC_AMPLITUDE, DEFAULT_EXC_FREQUENCY);
            // Both arrays refer to the same object. This class replaces entries instead of
            // mutating them, so the stored array keeps the last written or initial value.
            mStoredChannelSettings[i] = mChannelSettings[i];
            mChannelInputValues[i] = new AI25X_ChannelInputValues(0f, 0f, 0f);
            // Placeholder step count until writeConfig stores the one returned by the device.
            mChannelSteps[i] = 64;
        }

        // Eight entries give two blocks of four; each ADC read replaces the whole array.
        if(supportsAdcInput())
            mAdcInputValues = new double[8];
    }

    @Override
    public String getDescription() {
        return "A-In, " + getChannelCount() + " synchro/resolver channels";
    }

    /**
     * Get whether specified model can create this type of layer.
     * @param model
     * @return true if yes
     */
    public static boolean isValidModel(LayerModel model) {
        // Only models 597 and 598 build this layer.
        return model.getModelNum() == 597 || model.getModelNum() == 598;
    }


    @Override
    public SettingsPanel getSettingsPanel() {
        // Created on first request and reused afterwards.
        if(mSettingsPanel == null)
            mSettingsPanel = new AnalogIn255SettingsPanel(this);
        return mSettingsPanel;
    }


    /**
     * Get the layer's channel count.
     *
     * @return channel count
     */
    public int getChannelCount() {
        return mChannelSettings.length;
    }

    /**
     * Get the analog input value range;
     * always returns same range regardless of user's settings.
     */
    public AnalogValueRange getVoltageRange() {
        return mVoltageRange;
    }


    /**
     * Returns true if this device model supports reading the ADC inputs.
     * ONLY applies to the 598!
     */
    public boolean supportsAdcInput()
    {
        // Gates the ADC array, the ADC read in readInputData and getChannelAdcValues.
        return this.mModel.getModelNum() == 598;
    }

    public boolean hasInputData() {
        return mInputWasRead;
    }

    public InputDevice.InputReadScheme getInputReadScheme() {
        return InputReadScheme.SINGLE;
    }

    public boolean canReadInputData() {
        return true;
    }

    public boolean isFirstReadInvalid() {
        return true;
    }

    public void readInputData() throws DqCmdException {
        try {
            // Writing first makes the device run the modes that are read back below; this happens
            // on the first read after open and after any edit. The 100 ms pause comes after the
            // write and before the first read.
            if(this.isModified() || !this.mConfigWasWritten)
            {
                this.writeConfig();
                try {Thread.sleep(100);} catch (InterruptedException e) {Thread.currentThread().interrupt();}
            }

            int channels[] = new int[getChannelCount()];
            List<AI255_Mode> modes = new ArrayList<AI255_Mode>();
            for(int i = 0 ; i < channels.length ; i++)
            {
                channels[i] = i;
                modes.add(mChannelSettings[i].getMode());
            }

            double[] inputVals = Adv255.readData(PdxNetwork.getInstance().getCommandSender(),
                    mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber, channels, modes);

            // Bounded by both lengths in case the device returns fewer values than channels;
            // amplitude and frequency carry over from the previous entry.
            for(int i = 0 ; i < getChannelCount() && i < inputVals.length ; i++)
                mChannelInputValues[i] = new AI25X_ChannelInputValues((float)inputVals[i], mChannelInputValues[i].getAmplitude(), mChannelInputValues[i].getFrequency());


            //measure wave
            for(int i = 0 ; i < getChannelCount() ; i++)
            {
                // Only channels with external excitation and output direction get measured
                // amplitude and frequency; the others keep their previous values, which start at
                // zero.
                if(mChannelSettings[i].getMode().isExcitationExternal() && mChannelSettings[i].getMode().isDirectionOutput())
                {
                    // Index 3 is the fourth measured parameter set, the one used for amplitude and
                    // frequency.
                    WaveFormParameters255 params = readWaveFormMeasurements(i).get(3);
                    mChannelInputValues[i] = new AI25X_ChannelInputValues(mChannelInputValues[i].getInputValue(), params.getAmplitude(), params.getFrequency());
                }
            }

            if(supportsAdcInput())
                mAdcInputValues = Adv256.readAdcValues(PdxNetwork.getInstance().getCommandSender(),
                    mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber);
            mInputWasRead = true;

            this.setMissing(false);
        } catch (DqCmdNoResponseException nex) {
            // Only a missing response marks the layer missing; other DqCmdException types pass
            // through without changing the flag.
            this.setMissing(true);
            throw nex;
        }
    }

    /**
     * Get latest input values for specified channel.
     *
     * @param channel channel number
     * @return input values for the channel
     */
    public AI25X_ChannelInputValues getInputValues(int channel)
    {
        return mChannelInputValues[channel];
    }

    /**
     * Get latest ADC input values for specified channel.
     *
     * @param channel channel number
     * @return input values for the channel
     */
    public double[] getChannelAdcValues(int channel)
    {
        // Only the 598 model has the ADC array allocated.
        if(!this.supportsAdcInput())
            throw new UnsupportedOperationException("Can't get ADC values for this device");

        double[] values = new double[4];
        // Channel n copies entries 4n to 4n+3; channel 1 reads indexes 4 to 7.
        System.arraycopy(mAdcInputValues, channel * 4, values, 0, values.length);
        return values;
    }

    @Override
    public void readConfig() {
        for(int i = 0 ; i < mChannelSettings.length ; i++)
            mChannelSettings[i] = mStoredChannelSettings[i];
        setConfigWasRead();
        setModified(false);
    }

    @Override
    public void writeConfig() throws DqCmdException {

        try {
        enableChannels(false);

        for(int i = 0 ; i < getChannelCount() ; i++)
        {
            AI255_ChannelSettings settings = mChannelSettings[i];
            if(settings.getMode().isExcitationExternal())
            {
                // With external excitation the measured frequency and amplitude replace the
                // configured ones when the mode is written.
                WaveFormParameters255 params = readWaveFormMeasurements(i).get(3);
                // The returned step count is kept per channel and passed to writeOutputValues.
                mChannelSteps[i] = Adv255.writeChannelMode(PdxNetwork
                        .getInstance().getCommandSender(), mParentIom
                        .getIpAddress(), mParentIom.getPort(), mLayerNumber,
                        i, settings.getMode(), 0, params.getFrequency(), params.getAmplitude());
            }
            else
            {
                // With internal excitation, excitation is written before the mode.
                Adv255.writeChannelExcitation(PdxNetwork.getInstance()
                        .getCommandSender(), mParentIom.getIpAddress(),
                        mParentIom.getPort(), mLayerNumber, i, 8, settings.getExcFrequency(), settings.getExcAmplitude());
                mChannelSteps[i] = Adv255.writeChannelMode(PdxNetwork
                        .getInstance().getCommandSender(), mParentIom
                        .getIpAddress(), mParentIom.getPort(), mLayerNumber,
                        i, settings.getMode(), 0, settings.getExcFrequency(), settings.getExcAmplitude());
            }

            // Recorded per channel as each is written, so readConfig restores the values last sent
            // to the device.
            mStoredChannelSettings[i] = mChannelSettings[i];
        }

        enableChannels(true);
        // Runs after the channels are re-enabled and after every mode write, because it uses the
        // step counts those writes returned.
        writeOutputValues();
        mConfigWasWritten = true;
        setModified(false);
        setMissing(false);
        } catch (DqCmdNoResponseException nex) {
            this.setMissing(true);
            throw nex;
        }
    }

    /**
     * Enables/disables all channels for this layer.
     */
    private void enableChannels(boolean enable) throws DqCmdException
    {
        int[] channelCountArray = new int[getChannelCount()];
        for(int i = 0 ; i < channelCountArray.length ; i++)
            channelCountArray[i] = i;
        Adv255.enableChannels(PdxNetwork.getInstance().getCommandSender(), mParentIom.getIpAddress(),
                mParentIom.getPort(), mLayerNumber, 0, enable, channelCountArray);
    }

    /**
     * Reads the wave form measurements for a channel; does not modify anything on the device.
     * The measured parameters used by callers are the 4th item of the returned list.
     *
     *  @param channelNum which channel number to do on
     *  @return list of measured wave form parameters
     *  @throws DqCmdException
     */
    private List<WaveFormParameters255> readWaveFormMeasurements(int channelNum) throws DqCmdException
    {
        DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
        int oldTimeout = sender.getTimeout();
        // The measurement uses a timeout of at least 5 s. A 2000 ms timeout is raised to 5000 and
        // restored afterwards; 8000 ms is left as is.
        if(oldTimeout < 5000) //use a timeout of at least 5 s for the measurement
            sender.setTimeout(5000);
        try {
        return Adv255.readWaveFormMeasurements(sender, mParentIom.getIpAddress(),
                mParentIom.getPort(), mLayerNumber, 0,
                new WaveFormMeasure255(channelNum, 32768, 0,
                        false, false, false, 100));
        }
        finally
        {
            // Restored even when the measurement throws, so the shared sender keeps its caller's
            // timeout.
            sender.setTimeout(oldTimeout);
        }
    }

    /**
     * Writes the output values of all output-direction channels.
     *
     * @throws DqCmdException
     */
    private void writeOutputValues() throws DqCmdException {
        List<AI255_ChanOutputConfig> configs = new ArrayList<AI255_ChanOutputConfig>();
        for (int i = 0; i < getChannelCount(); i++)
            if (mChannelSettings[i].getMode().isDirectionOutput())
                configs.add(new AI255_ChanOutputConfig(i,  mChannelSettings[i].getMode(), mChannelSteps[i],
                        mChannelSettings[i].getOutputValue(), mChannelSettings[i].getStatorValue()));

        // With no output-direction channel, no output command is sent.
        if (configs.isEmpty())
            return;
        // The 598 model takes its output values through Adv256, all others through Adv255.
        if(mModel.getModelNum() == 598)
            Adv256.writeChannelOutput(PdxNetwork.getInstance().getCommandSender(), mParentIom
                .getIpAddress(), mParentIom.getPort(), mLayerNumber, configs);
        else
            Adv255.writeChannelOutput(PdxNetwork.getInstance().getCommandSender(), mParentIom
                    .getIpAddress(), mParentIom.getPort(), mLayerNumber, configs);
    }

    /**
     * Get settings for specified channel.
     *
     * @param channelNum channel number
     */
    public AI255_ChannelSettings getChannelSettings(int channelNum) {
        return mChannelSettings[channelNum];
    }

    /**
     * Set settings for specified channel.
     *
     * @param channelNum channel number
     */
    public void setChannelSettings(int channelNum, AI255_ChannelSettings chanSetts)
    {
        // Equal settings leave the modified flag untouched, so loading a config identical to the
        // current one does not force a rewrite.
        if(!mChannelSettings[channelNum].equals(chanSetts))
        {
            mChannelSettings[channelNum] = chanSetts;
            this.setModified(true);
        }
    }

    @Override
    public String[] getPinNames() {
        // Null is returned when no labels exist for this model.
        String[] names = null;
        try {
            names = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
        } catch (KeyNotFoundException e) {
            // ignore
        }
        return names;
    }

    @Override
    public StorableConfig makeStorableConfig()
    {
        StorableConfig config = super.makeStorableConfig();
        List<ConfigMap> chanCfgs = new ArrayList<ConfigMap>();
        for (int i = 0; i < getChannelCount(); i++) {
            AI255_ChannelSettings chanSetts = getChannelSettings(i);
            ConfigMap chanCfgMap = new ConfigMap();
            // The mode is stored by enum constant name, and loadStorableConfig restores it with
            // valueOf. Renaming a constant makes older configs throw IllegalArgumentException on
            // load.
            chanCfgMap.putString(MODE_LCFG_KEY, chanSetts.getMode().name());
            chanCfgMap.putFloat(OUTPUTVALUE_LCFG_KEY, chanSetts.getOutputValue());
            // The stored key string is what saved configs contain, whatever the constant is
            // called.
            chanCfgMap.putFloat(STATORVALUE_LCFG_KEY, chanSetts.getStatorValue());
            chanCfgMap.putFloat(EXCITEAMP_LCFG_KEY, chanSetts.getExcAmplitude());
            chanCfgMap.putFloat(EXCITEFREQ_LCFG_KEY, chanSetts.getExcFrequency());
            chanCfgs.add(chanCfgMap);
        }
        config.putMapList("ChanConfigs", chanCfgs);
        return config;
    }

    @Override
    public void loadStorableConfig(StorableConfig config)
    {
        super.loadStorableConfig(config);

        List<?> chanCfgs = config.getMapList("ChanConfigs");
        // Channels beyond the stored list keep their current settings; the list must not hold more
        // entries than there are channels.
        for (int i = 0; i < chanCfgs.size(); i++) {
            ConfigMap chanCfgMap = (ConfigMap) chanCfgs.get(i);
            AI255_ChannelSettings chanSetts = new AI255_ChannelSettings(AI255_Mode
                    .valueOf(chanCfgMap
                            .getString(MODE_LCFG_KEY)),
                    chanCfgMap
                            .getFloat(OUTPUTVALUE_LCFG_KEY),
                    chanCfgMap
                            .getFloat(STATORVALUE_LCFG_KEY),
                    chanCfgMap
                            .getFloat(EXCITEAMP_LCFG_KEY),
                    chanCfgMap
                            .getFloat(EXCITEFREQ_LCFG_KEY));

            // Goes through setChannelSettings so that only channels that differ mark the layer
            // modified.
            this.setChannelSettings(i, chanSetts);
        }
    }
}
