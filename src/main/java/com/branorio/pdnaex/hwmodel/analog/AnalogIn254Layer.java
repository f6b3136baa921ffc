/*
 * Models an LVDT/RVDT analog input layer that keeps per-channel settings in memory, sends them to
 * the device through Adv254 calls, and reads channel values back. writeConfig first disables every
 * channel. It then configures non-simulation channels before simulation channels, and finally
 * writes output values for the simulation channels. readInputData calls writeConfig first whenever
 * settings changed or were never written. mStoredChannelSettings holds the settings last written
 * per channel, and readConfig copies them back into the current settings. Settings persist through
 * StorableConfig as a list of per-channel maps keyed by the constants below.
 */
package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv2XX.WaveFormMeasure254;
import com.branorio.daqlib.drv2XX.WaveFormParameters254;
import com.branorio.daqlib.drv2XX.adv.AI254_ChanOutputConfig;
import com.branorio.daqlib.drv2XX.adv.AI254_Mode;
import com.branorio.daqlib.drv2XX.adv.Adv254;
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.analog.AnalogIn254SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the LVDT/RVDT analog input layer of model 596.
 *
 */
public class AnalogIn254Layer extends DeviceLayer implements InputDevice
{
    /**
     * Keys of each channel map written by makeStorableConfig and read by loadStorableConfig;
     * renaming one makes previously saved configurations fail to load that field.
     */
    public static final String MODE_LCFG_KEY = "Mode";
    public static final String OUTPUTVALUE_LCFG_KEY = "OutputValue";
    public static final String OUTPUTSPAN_LCFG_KEY = "OutputSpan";
    public static final String EXCITEAMP_LCFG_KEY = "ExciteAmp";
    public static final String EXCITEFREQ_LCFG_KEY = "ExciteFreq";
    /**
     * The constructor passes literal values for the initial span, amplitude and frequency rather
     * than these constants, so editing the defaults here does not change a new layer's starting
     * settings.
     */
    public static final float MIN_AMPLITUDE = 1;
    public static final float MAX_AMPLITUDE = 20.0F;
    public static final float DEFAULT_AMPLITUDE = 5.0F;
    public static final float MIN_FREQUENCY = 100.0F;
    public static final float MAX_FREQUENCY = 5000.0F;
    public static final float DEFAULT_FREQUENCY = 2600.0F;
    public static final float MIN_SPAN = 0.0F;
    public static final float MAX_SPAN = 80.0F;
    public static final float DEFAULT_SPAN = 20.0F;
    /**
     * Fixed range of -1 to 1 returned by getVoltageRange; it is not read from the layer
     * capabilities.
     */
    private AnalogValueRange mVoltageRange = new AnalogValueRange(-1.0f, 1.0f);
    private AI254_ChannelSettings[] mChannelSettings;
    /**
     * Entries are replaced only after a channel is written successfully in writeChannelConfig.
     */
    private AI254_ChannelSettings[] mStoredChannelSettings;
    /**
     * Replaced on each read; amplitude and frequency carry over from the previous entry unless the
     * channel is in a simulation mode.
     */
    private AI25X_ChannelInputValues[] mChannelInputValues;
    /**
     * Step count returned by writeChannelMode for each channel and later passed to
     * writeChannelOutput; it is 64 until a channel has been written.
     */
    private int[] mChannelSteps;
    private boolean mInputWasRead;
    private boolean mConfigWasWritten;

    public AnalogIn254Layer(final int layerNumber, final LayerCapabilities layerCaps) throws KeyNotFoundException {
    	// The channel count, resolution, name length and coding all come from capabilities entry
    	// 0, and a Coding value of 2 becomes true for the base class.
    	super(layerNumber, layerCaps, layerCaps.getIntValue(0,"Res"),
                layerCaps.getIntValue(0,"Coding") == 2,
                layerCaps.getIntValue(0,"Chnls"), layerCaps.getIntValue(0,"NameLen"));

        final int channels = layerCaps.getIntValue(0,"Chnls");
        this.mChannelSettings = new AI254_ChannelSettings[channels];
        this.mStoredChannelSettings = new AI254_ChannelSettings[channels];
        this.mChannelInputValues = new AI25X_ChannelInputValues[channels];
        this.mChannelSteps = new int[channels];

        for (int i = 0; i < channels; ++i) {
            // Every channel starts in MODE_INT_4 with output value 0, span 20, amplitude 5 and
            // frequency 2600, and its stored entry refers to the same settings object.
            this.mChannelSettings[i] = new AI254_ChannelSettings(AI254_Mode.MODE_INT_4, 0.0F, 20.0F, 5.0F, 2600.0F);
            this.mStoredChannelSettings[i] = this.mChannelSettings[i];
            this.mChannelInputValues[i] = new AI25X_ChannelInputValues(0.0F, 0.0F, 0.0F);
            this.mChannelSteps[i] = 64;
        }

    }

    @Override
    public String getDescription() {
        return "A-In, " + this.getChannelCount() + " LVDT/RVDT channels";
    }

    public static boolean isValidModel(final LayerModel model) {
        // Only model number 596 is accepted.
        return model.getModelNum() == 596;
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new AnalogIn254SettingsPanel(this);
    }

    public int getChannelCount() {
        return this.mChannelSettings.length;
    }

    public AnalogValueRange getVoltageRange() {
        return this.mVoltageRange;
    }

    public boolean hasInputData() {
        // Stays false until the first readInputData completes without an exception.
        return this.mInputWasRead;
    }

    public InputReadScheme getInputReadScheme() {
        return InputReadScheme.SINGLE;
    }

    public boolean canReadInputData() {
        return true;
    }

    public boolean isFirstReadInvalid() {
        return false;
    }

    public void readInputData() throws DqCmdException {
        try {
            // Writes the configuration before the first read and after any setChannelSettings
            // change, so the values read always reflect the current settings.
            if (this.isModified() || !this.mConfigWasWritten) {
                this.writeConfig();
            }

            int[] chanList = new int[this.getChannelCount()];

            for (int i = 0; i < chanList.length; ++i) {
                chanList[i] = i;
            }

            // Reads all channels in one call; the following loop is bounded by both counts, so a
            // shorter result leaves the later channels' previous values in place.
            final double[] data = Adv254.readData(PdxNetwork.getInstance().getCommandSender(), this.mParentIom.getIpAddress(), this.mParentIom.getPort(), this.mLayerNumber, chanList);

            for (int i = 0; i < this.getChannelCount() && i < data.length; ++i) {
                this.mChannelInputValues[i] = new AI25X_ChannelInputValues((float) data[i], this.mChannelInputValues[i].getAmplitude(), this.mChannelInputValues[i].getFrequency());
            }

            // Simulation channels also report the measured amplitude and frequency
            for (int i = 0; i < this.getChannelCount(); ++i) {
                if (this.mChannelSettings[i].getMode().isModeSimulation()) {
                    // Simulation channels take entry 1 of the measurement list, whereas
                    // writeChannelConfig uses entry 0 for simulation channels with external
                    // excitation.
                    WaveFormParameters254 computed = this.readWaveformMeasurements(i).get(1);
                    this.mChannelInputValues[i] = new AI25X_ChannelInputValues(this.mChannelInputValues[i].getInputValue(), computed.getAmplitude(), computed.getFrequency());
                }
            }

            this.mInputWasRead = true;
            this.setMissing(false);
        } catch (DqCmdNoResponseException e) {
            this.setMissing(true);
            throw e;
        }
    }

    public AI25X_ChannelInputValues getInputValues(final int chan) {
        return this.mChannelInputValues[chan];
    }

    @Override
    public void readConfig() {
        // Does not query the device: it restores the last written settings and discards edits not
        // yet written.
        for (int i = 0; i < this.mChannelSettings.length; ++i) {
            this.mChannelSettings[i] = this.mStoredChannelSettings[i];
        }

        this.setConfigWasRead();
        this.setModified(false);
    }

    @Override
    public void writeConfig() throws DqCmdException {
        try {
            // Each channel is re-enabled individually at the end of writeChannelConfig, so a
            // failure partway through leaves the remaining channels disabled.
            this.enableAllChannels(false);

            // Configure the non-simulation channels before the simulation channels
            for (int i = 0; i < this.getChannelCount(); ++i) {
                if (!this.mChannelSettings[i].getMode().isModeSimulation()) {
                    this.writeChannelConfig(i);
                }
            }

            for (int i = 0; i < this.getChannelCount(); ++i) {
                if (this.mChannelSettings[i].getMode().isModeSimulation()) {
                    this.writeChannelConfig(i);
                }
            }

            // Must follow the channel loops because it uses the step counts that writeChannelMode
            // stored in mChannelSteps.
            this.writeOutputValues();
            this.mConfigWasWritten = true;
            this.setModified(false);
            this.setMissing(false);
        } catch (DqCmdNoResponseException e) {
            this.setMissing(true);
            throw e;
        }

    }

    private void writeChannelConfig(final int chan) throws DqCmdException {
        DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
        InetAddress ip = this.mParentIom.getIpAddress();
        int port = this.mParentIom.getPort();
        AI254_ChannelSettings settings = this.mChannelSettings[chan];
        // With external excitation no excitation is written; the mode is set using the measured
        // frequency and amplitude, taken from entry 0 for simulation modes and entry 1 otherwise.
        // With internal excitation the configured excitation is written first, then the mode with
        // the same values.
        if (settings.getMode().isExcitationExternal()) {
            // With external excitation, use the measured excitation parameters
            List<WaveFormParameters254> arrayList = this.readWaveformMeasurements(chan);
            WaveFormParameters254 lvdt = arrayList.get(settings.getMode().isModeSimulation() ? 0 : 1);
            this.mChannelSteps[chan] = Adv254.writeChannelMode(sender, ip, port, this.mLayerNumber, chan, settings.getMode(), 0, 0.0, 1.0, (double) lvdt.getFrequency(), (double) lvdt.getAmplitude());
        } else {
            Adv254.writeChannelExcitation(sender, ip, port, this.mLayerNumber, chan, 1, (double) settings.getExcFrequency(), (double) settings.getExcAmplitude());
            this.mChannelSteps[chan] = Adv254.writeChannelMode(sender, ip, port, this.mLayerNumber, chan, settings.getMode(), 0, 0.0, 1.0, (double) settings.getExcFrequency(), (double) settings.getExcAmplitude());
        }

        int[] chanList = new int[]{chan};
        Adv254.enableChannels(PdxNetwork.getInstance().getCommandSender(), this.mParentIom.getIpAddress(), this.mParentIom.getPort(), this.mLayerNumber, 0, true, chanList);
        // Recorded as stored only after the mode and enable calls return, so a failed channel
        // keeps its previous stored settings.
        this.mStoredChannelSettings[chan] = this.mChannelSettings[chan];
    }

    private void enableAllChannels(final boolean enable) throws DqCmdException {
        int[] chanList = new int[this.getChannelCount()];

        for (int i = 0; i < chanList.length; ++i) {
            chanList[i] = i;
        }

        Adv254.enableChannels(PdxNetwork.getInstance().getCommandSender(), this.mParentIom.getIpAddress(), this.mParentIom.getPort(), this.mLayerNumber, 0, enable, chanList);
    }

    private void writeOutputValues() throws DqCmdException {
        // Collects every simulation channel into a single writeChannelOutput call and sends
        // nothing when no channel is in a simulation mode.
        List<AI254_ChanOutputConfig> outputConfigs = new ArrayList<>();

        for (int i = 0; i < this.getChannelCount(); ++i) {
            if (this.mChannelSettings[i].getMode().isModeSimulation()) {
                outputConfigs.add(new AI254_ChanOutputConfig(i, this.mChannelSettings[i].getMode(), this.mChannelSteps[i], this.mChannelSettings[i].getOutputValue(), this.mChannelSettings[i].getOutputSpan()));
            }
        }

        if (outputConfigs.isEmpty()) {
            return;
        }

        Adv254.writeChannelOutput(PdxNetwork.getInstance().getCommandSender(), this.mParentIom.getIpAddress(), this.mParentIom.getPort(), this.mLayerNumber, outputConfigs);
    }

    private List<WaveFormParameters254> readWaveformMeasurements(final int chan) throws DqCmdException {
        DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
        // Measurements take longer, so raise the timeout temporarily
        int prevTimeout = sender.getTimeout();
        // Raises the timeout only when it is below 5000: a previous value of 2000 becomes 5000,
        // while 8000 stays unchanged.
        if (prevTimeout < 5000) {
            sender.setTimeout(5000);
        }

        try {
            WaveFormMeasure254 measure = new WaveFormMeasure254(chan, 32768, 0, false, false, false, 100);
            return Adv254.readWaveFormMeasurements(sender, this.mParentIom.getIpAddress(), this.mParentIom.getPort(), this.mLayerNumber, 0, measure);
        } finally {
            // Restores the previous timeout even when the measurement throws, so later commands
            // keep their usual timeout.
            sender.setTimeout(prevTimeout);
        }
    }

    public AI254_ChannelSettings getChannelSettings(final int chan) {
        return this.mChannelSettings[chan];
    }

    public void setChannelSettings(final int chan, final AI254_ChannelSettings settings) {
        // Uses equals, so applying settings equal to the current ones does not mark the layer
        // modified or trigger a rewrite on the next read.
        if (!this.mChannelSettings[chan].equals(settings)) {
            this.mChannelSettings[chan] = settings;
            this.setModified(true);
        }

    }

    @Override
    public String[] getPinNames() {
        // Returns null when no labels exist for this model name.
        String[] pinNames = null;

        try {
            pinNames = PinoutLabelKeeper.getLabelsForDeviceModel(this.getModelName());
        } catch (KeyNotFoundException e) {
            // no pin labels for this model
        }

        return pinNames;
    }

    @Override
    public StorableConfig makeStorableConfig() {
        // Adds to the base configuration a "ChanConfigs" list holding one map per channel in
        // channel order, with the mode stored by its enum name.
        StorableConfig config = super.makeStorableConfig();
        List<ConfigMap> chanConfigs = new ArrayList<>();

        for (int i = 0; i < this.getChannelCount(); ++i) {
            AI254_ChannelSettings chanSettings = this.getChannelSettings(i);
            ConfigMap chanConfig = new ConfigMap();
            chanConfig.putString(AnalogIn254Layer.MODE_LCFG_KEY, chanSettings.getMode().name());
            chanConfig.putFloat(AnalogIn254Layer.OUTPUTVALUE_LCFG_KEY, chanSettings.getOutputValue());
            chanConfig.putFloat(AnalogIn254Layer.OUTPUTSPAN_LCFG_KEY, chanSettings.getOutputSpan());
            chanConfig.putFloat(AnalogIn254Layer.EXCITEAMP_LCFG_KEY, chanSettings.getExcAmplitude());
            chanConfig.putFloat(AnalogIn254Layer.EXCITEFREQ_LCFG_KEY, chanSettings.getExcFrequency());
            chanConfigs.add(chanConfig);
        }

        config.putMapList("ChanConfigs", chanConfigs);
        return config;
    }

    @Override
    public void loadStorableConfig(final StorableConfig config) {
        super.loadStorableConfig(config);
        List<ConfigMap> chanConfigs = config.getMapList("ChanConfigs");

        // Applies only as many channels as the saved list holds, so channels beyond it keep their
        // current settings. Each channel goes through setChannelSettings, so only real changes
        // mark the layer modified and cause a rewrite on the next read.
        for (int ch = 0; ch < chanConfigs.size(); ++ch) {
            ConfigMap chanConfig = chanConfigs.get(ch);
            // The stored name must match an AI254_Mode constant exactly, otherwise valueOf throws
            // IllegalArgumentException.
            AI254_Mode mode = AI254_Mode.valueOf(chanConfig.getString(AnalogIn254Layer.MODE_LCFG_KEY));
            float outputVal = chanConfig.getFloat(AnalogIn254Layer.OUTPUTVALUE_LCFG_KEY);
            float outputSpan = chanConfig.getFloat(AnalogIn254Layer.OUTPUTSPAN_LCFG_KEY);
            float excAmp = chanConfig.getFloat(AnalogIn254Layer.EXCITEAMP_LCFG_KEY);
            float excFreq = chanConfig.getFloat(AnalogIn254Layer.EXCITEFREQ_LCFG_KEY);
            this.setChannelSettings(ch, new AI254_ChannelSettings(mode, outputVal, outputSpan, excAmp, excFreq));
        }

    }
}
