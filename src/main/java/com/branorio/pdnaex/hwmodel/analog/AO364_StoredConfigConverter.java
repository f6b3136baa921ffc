/*
 * Copies an AnalogOut364Layer's lock-to-channel-0 flag and per-channel settings into a
 * StorableConfig and back again. When writing, each channel from 0 up to the channel count becomes
 * one ConfigMap holding its wave type name and three nested maps for shape, parameters and sweep.
 * These maps are stored in order as a list under "ChanConfigs". When reading, the flag is
 * restored, then each list entry is rebuilt into objects and set on the channel with the same
 * index. Both directions use the same key constants, so stored data only round-trips while the
 * write and read keys match.
 */
package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.drv3XX.WaveformParam364;
import com.branorio.daqlib.drv3XX.WaveformShape364;
import com.branorio.daqlib.drv3XX.WaveformSweep364;
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.StorableConfig;

import java.util.ArrayList;
import java.util.List;

// AO364_StoredConfigConverter
// A utility class that provides package-access methods to convert the parameters of an
// AnalogOut364Layer to and from an LCFG config object.
public class AO364_StoredConfigConverter {

    /**
     * These strings are the names stored in the config, and the read methods look up exactly the
     * names the write methods used. Renaming one stops values saved under the old name from being
     * matched.
     */
    private static final String LOCKTOCHANZERO_LCFG_KEY = "LockToChan0";
    private static final String CHAN_WAVETYPE_LCFG_KEY = "WaveformType";
    private static final String CHAN_WAVESHAPE_LCFG_KEY = "WaveShapeConfig";
    private static final String CHAN_WAVEPARAM_LCFG_KEY = "WaveParameters";
    private static final String CHAN_SWEEP_LCFG_KEY = "SweepConfig";

    private static final String WVSHAPE_RISETIME_LCFG_KEY = "RiseTime";
    private static final String WVSHAPE_DUTYCYCLE_LCFG_KEY = "DutyCycle";
    private static final String WVSHAPE_FALLTIME_LCFG_KEY = "FallTime";

    private static final String WVPARAM_FLAGS_LCFG_KEY = "Flags";
    private static final String WVPARAM_FREQ_LCFG_KEY = "Frequency";
    private static final String WVPARAM_AMPL_LCFG_KEY = "Amplitude";
    private static final String WVPARAM_OFFSET_LCFG_KEY = "Offset";
    private static final String WVPARAM_PHASE_LCFG_KEY = "Phase";
    private static final String WVPARAM_TIME_LCFG_KEY = "TimeApplied";

    /**
     * Uses the same "Flags" name as the parameter key, which does not clash because parameters and
     * sweep are written to separate nested maps.
     */
    private static final String WVSWEEP_FLAGS_LCFG_KEY = "Flags";
    private static final String WVSWEEP_STEPSUP_LCFG_KEY = "StepsUp";
    private static final String WVSWEEP_STEPSDOWN_LCFG_KEY = "StepsDown";
    private static final String WVSWEEP_PERIODS_LCFG_KEY = "Periods";
    private static final String WVSWEEP_FREQSTART_LCFG_KEY = "FrequencyStart";
    private static final String WVSWEEP_FREQEND_LCFG_KEY = "FrequencyEnd";
    private static final String WVSWEEP_AMPLSTART_LCFG_KEY = "AmplitudeStart";
    private static final String WVSWEEP_AMPLEND_LCFG_KEY = "AmplitudeEnd";
    private static final String WVSWEEP_PHASESTART_LCFG_KEY = "PhaseStart";
    private static final String WVSWEEP_PHASEEND_LCFG_KEY = "PhaseEnd";
    private static final String WVSWEEP_OFFSETSTART_LCFG_KEY = "OffsetStart";
    private static final String WVSWEEP_OFFSETEND_LCFG_KEY = "OffsetEnd";
    private static final String WVSWEEP_SWEEPTIME_LCFG_KEY = "SweepTime";


    private static ConfigMap chanWaveShapeToConfigMap(WaveformShape364 s) {
        ConfigMap c = new ConfigMap();

        c.putFloat(WVSHAPE_RISETIME_LCFG_KEY, s.getRiseTime());
        c.putFloat(WVSHAPE_DUTYCYCLE_LCFG_KEY, s.getDutyCycle());
        c.putFloat(WVSHAPE_FALLTIME_LCFG_KEY, s.getFallTime());

        return c;
    }

    private static ConfigMap chanWaveParamsToConfigMap(WaveformParam364 p) {
        ConfigMap c = new ConfigMap();

        // Flags are written with putHexInt and read back with getHexInt, so the two calls must
        // stay paired.
        c.putHexInt(WVPARAM_FLAGS_LCFG_KEY, p.getFlags());
        c.putDouble(WVPARAM_FREQ_LCFG_KEY, p.getFrequency());
        // The span value is stored under the "Amplitude" name and passed back in the same
        // constructor position when read.
        c.putDouble(WVPARAM_AMPL_LCFG_KEY, p.getSpan());
        c.putDouble(WVPARAM_OFFSET_LCFG_KEY, p.getOffset());
        c.putDouble(WVPARAM_PHASE_LCFG_KEY, p.getPhase());
        c.putDouble(WVPARAM_TIME_LCFG_KEY, p.getTimeApplied());

        return c;
    }

    private static ConfigMap chanSweepSettingsToConfigMap(WaveformSweep364 p) {
        ConfigMap c = new ConfigMap();

        c.putHexInt(WVSWEEP_FLAGS_LCFG_KEY, p.getFlags());
        c.putInteger(WVSWEEP_STEPSUP_LCFG_KEY, p.getStepsUp());
        c.putInteger(WVSWEEP_STEPSDOWN_LCFG_KEY, p.getStepsDown());
        c.putInteger(WVSWEEP_PERIODS_LCFG_KEY, p.getPeriods());
        c.putDouble(WVSWEEP_FREQSTART_LCFG_KEY, p.getStartFrequency());
        c.putDouble(WVSWEEP_FREQEND_LCFG_KEY, p.getEndFrequency());
        c.putDouble(WVSWEEP_AMPLSTART_LCFG_KEY, p.getStartAmplitude());
        c.putDouble(WVSWEEP_AMPLEND_LCFG_KEY, p.getEndAmplitude());
        c.putDouble(WVSWEEP_OFFSETSTART_LCFG_KEY, p.getStartOffset());
        c.putDouble(WVSWEEP_OFFSETEND_LCFG_KEY, p.getEndOffset());
        c.putDouble(WVSWEEP_PHASESTART_LCFG_KEY, p.getStartPhase());
        c.putDouble(WVSWEEP_PHASEEND_LCFG_KEY, p.getEndPhase());
        c.putDouble(WVSWEEP_SWEEPTIME_LCFG_KEY, p.getSweepTime());

        return c;
    }

    private static  WaveformShape364 configMapToChanWaveShape(ConfigMap c) {
        // The constructor takes duty cycle first, then rise time and fall time. Argument order
        // matters here, while the order of the puts in chanWaveShapeToConfigMap does not.
        return new WaveformShape364(c.getFloat(WVSHAPE_DUTYCYCLE_LCFG_KEY),
                c.getFloat(WVSHAPE_RISETIME_LCFG_KEY),
                c.getFloat(WVSHAPE_FALLTIME_LCFG_KEY));
    }

    private static WaveformParam364 configMapToChanWaveParams(ConfigMap c) {
        return new WaveformParam364(c.getHexInt(WVPARAM_FLAGS_LCFG_KEY),
                c.getDouble(WVPARAM_FREQ_LCFG_KEY),
                c.getDouble(WVPARAM_AMPL_LCFG_KEY),
                c.getDouble(WVPARAM_OFFSET_LCFG_KEY),
                c.getDouble(WVPARAM_PHASE_LCFG_KEY),
                c.getDouble(WVPARAM_TIME_LCFG_KEY));
    }

    private static WaveformSweep364 configMapToChanSweepSettings(ConfigMap c) {
        // Arguments follow the constructor order: flags, steps up, steps down, periods, then
        // start/end pairs for frequency, amplitude, offset and phase, then sweep time. Offset
        // comes before phase here, unlike the key order in the write method.
        return new WaveformSweep364(c.getHexInt(WVSWEEP_FLAGS_LCFG_KEY),
                c.getInteger(WVSWEEP_STEPSUP_LCFG_KEY),
                c.getInteger(WVSWEEP_STEPSDOWN_LCFG_KEY),
                c.getInteger(WVSWEEP_PERIODS_LCFG_KEY),
                c.getDouble(WVSWEEP_FREQSTART_LCFG_KEY),
                c.getDouble(WVSWEEP_FREQEND_LCFG_KEY),
                c.getDouble(WVSWEEP_AMPLSTART_LCFG_KEY),
                c.getDouble(WVSWEEP_AMPLEND_LCFG_KEY),
                c.getDouble(WVSWEEP_OFFSETSTART_LCFG_KEY),
                c.getDouble(WVSWEEP_OFFSETEND_LCFG_KEY),
                c.getDouble(WVSWEEP_PHASESTART_LCFG_KEY),
                c.getDouble(WVSWEEP_PHASEEND_LCFG_KEY),
                c.getDouble(WVSWEEP_SWEEPTIME_LCFG_KEY));
    }



    // makeChannelConfigMapFromLayer( AnalogOut364Layer layer, int chan)
    // Makes a ConfigMap representing all of the settings of the channel specified by 'chan' inside
    // the layer instance 'layer'
    private static ConfigMap makeChannelConfigMapFromLayer( AnalogOut364Layer layer, int chan ) {
        ConfigMap chandata = new ConfigMap();

        // Get a channel settings object from the layer instance
        AO364_ChannelSettings chanset = layer.getChannelWaveSettings(chan);

        // Stores the enum constant name, such as "SINE", rather than toString's "Sine", because
        // the read side uses valueOf, which only matches constant names.
        chandata.putString(CHAN_WAVETYPE_LCFG_KEY, chanset.getWaveType().name());

        chandata.putMap(CHAN_WAVESHAPE_LCFG_KEY, chanWaveShapeToConfigMap(chanset.getWaveShape()));
        chandata.putMap(CHAN_WAVEPARAM_LCFG_KEY, chanWaveParamsToConfigMap(chanset.getWaveParams()));
        // Sweep settings are fetched from the layer separately because AO364_ChannelSettings does
        // not hold them.
        chandata.putMap(CHAN_SWEEP_LCFG_KEY, chanSweepSettingsToConfigMap(layer.getChannelSweepSettings(chan)));

        return chandata;
    }

    // setupLayerChannelFromConfigMap( AnalogOut364Layer layer, int chan )
    // Configures all of the settings of the channel specified by 'chan' inside
    // the layer instance 'layer' by reading all of the AO364-specific key-value pairs
    // from the supplied ConfigMap 'config'
    private static void setupLayerChannelFromConfigMap( AnalogOut364Layer layer, int chan, ConfigMap config) {

        // valueOf throws IllegalArgumentException for a stored name that matches no
        // AO364_WaveformType constant.
        AO364_WaveformType waveType = AO364_WaveformType.valueOf(config.getString(CHAN_WAVETYPE_LCFG_KEY));

        WaveformShape364 waveShape = configMapToChanWaveShape( config.getMap(CHAN_WAVESHAPE_LCFG_KEY) );
        WaveformParam364 waveParam = configMapToChanWaveParams( config.getMap(CHAN_WAVEPARAM_LCFG_KEY) );
        WaveformSweep364 sweepSettings = configMapToChanSweepSettings( config.getMap(CHAN_SWEEP_LCFG_KEY));

        // Wave settings and sweep settings are applied as two separate layer calls, mirroring how
        // makeChannelConfigMapFromLayer reads them.
        layer.setChannelWaveSettings((int)chan, new AO364_ChannelSettings(waveType, waveShape, waveParam));
        layer.setChannelSweepSettings((int)chan, sweepSettings);
    }



    static void writeLayerSettingsToStorableConfig(AnalogOut364Layer layer, StorableConfig configBase) {

        configBase.putBoolean(LOCKTOCHANZERO_LCFG_KEY, layer.isLockedToChannel0());

        List<ConfigMap> chandatalist = new ArrayList<ConfigMap>();

        for (int i = 0; i < layer.getChannelCount(); i++) {
            ConfigMap chandata = makeChannelConfigMapFromLayer(layer, i);
            chandatalist.add(chandata);
        }

        // "ChanConfigs" is a literal rather than a constant, so it must be kept identical in
        // readLayerSettingsFromStorableConfig.
        configBase.putMapList("ChanConfigs", chandatalist);
    }


    static void readLayerSettingsFromStorableConfig(StorableConfig configBase, AnalogOut364Layer layer ) {

        // The lock flag is restored before any channel is configured, matching the order it was
        // written.
        layer.setLockedToChannel0(configBase.getBoolean(LOCKTOCHANZERO_LCFG_KEY));

        List<ConfigMap> chandatalist = configBase.getMapList("ChanConfigs");

        // Stops at the shorter of the stored list and the layer's channel count. For example, 4
        // stored maps on a 2-channel layer apply only entries 0 and 1, while 1 stored map on a
        // 4-channel layer leaves channels 1 to 3 unchanged.
        for (int i = 0; i < chandatalist.size() && i < layer.getChannelCount(); i++ ) {
            setupLayerChannelFromConfigMap( layer, i, chandatalist.get(i) );
        }
    }



}
