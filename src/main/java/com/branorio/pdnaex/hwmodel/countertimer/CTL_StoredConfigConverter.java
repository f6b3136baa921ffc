package com.branorio.pdnaex.hwmodel.countertimer;

import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.StorableConfig;

import java.util.ArrayList;
import java.util.List;

class CTL_StoredConfigConverter {

    /**
     * This class holds only static methods, and the private constructor prevents instantiation.
     */
    private CTL_StoredConfigConverter() {}

    /*
     * Constants used for reading/writing settings from/to StorableConfig objects.
     */
    private static final String MODE_LCFG_KEY = "Mode";
    /**
     * These key strings are the saved format. Renaming one stops configs written under the old key
     * from being read for that field.
     */
    private static final String MINGATEWIDTH_LCFG_KEY = "MinGateWidth";
    private static final String MINCLOCKWIDTH_LCFG_KEY = "MinClockWidth";
    private static final String PRESCALERVALUE_LCFG_KEY = "PrescalerValue";
    private static final String OUTPUTFREQ_LCFG_KEY = "OutputFreq";
    private static final String PERIODCOUNTER_LCFG_KEY = "PeriodCounter";
    private static final String DUTYCYCLE_LCFG_KEY = "DutyCycle";
    private static final String INPUTPREINVERT_LCFG_KEY = "InputPreInvert";
    private static final String GATEPREINVERT_LCFG_KEY = "GatePreInvert";
    private static final String OUTPUTPOSTINVERT_LCFG_KEY = "OutputPostInvert";
    private static final String EXTERNALCLOCK_LCFG_KEY = "ExternalClock";

    /**
     * Makes a ConfigMap populated with a CounterSettings's information,
     * so that it can be written to a StorableConfig.
     * @param cs the CounterSettings object to write information from
     * @return a ConfigMap containing the information stored in cs
     */        
    private static ConfigMap chanSettingsToConfigMap(CTL_CounterSettings cs) {
        ConfigMap cm = new ConfigMap();
        // The constant's name() is stored rather than its toString label, so that CTL_Mode.valueOf
        // can parse it back.
        cm.putString(MODE_LCFG_KEY, cs.getMode().name());
        cm.putFloat(MINGATEWIDTH_LCFG_KEY, cs.getMinGateWidth());
        cm.putFloat(MINCLOCKWIDTH_LCFG_KEY, cs.getMinClockWidth());
        cm.putLong(PRESCALERVALUE_LCFG_KEY, cs.getPrescalerValue());
        cm.putFloat(OUTPUTFREQ_LCFG_KEY, cs.getOutputFreq());
        cm.putLong(PERIODCOUNTER_LCFG_KEY, cs.getPeriodCounter());
        cm.putFloat(DUTYCYCLE_LCFG_KEY, cs.getDutyCycle());
        cm.putBoolean(INPUTPREINVERT_LCFG_KEY, cs.getInputPreInvert());
        cm.putBoolean(GATEPREINVERT_LCFG_KEY, cs.getGatePreInvert());
        cm.putBoolean(OUTPUTPOSTINVERT_LCFG_KEY, cs.getOutputPostInvert());
        cm.putBoolean(EXTERNALCLOCK_LCFG_KEY, cs.getExternClock());
        return cm;
    }

    /**
     * Creates a CounterSettings made from the information stored in a ConfigMap.
     * This is the inverse function to chanSettingsToConfigMap
     * @param cm the ConfigMap to read
     * @return a CounterSettings made from the information in cm
     */    
    private static CTL_CounterSettings configMapToChanSettings(ConfigMap cm) {
        // valueOf throws IllegalArgumentException for an unknown mode name and
        // NullPointerException for a null one.
        return new CTL_CounterSettings(
                CTL_Mode.valueOf(cm.getString(MODE_LCFG_KEY)),
                cm.getFloat(MINGATEWIDTH_LCFG_KEY),
                cm.getFloat(MINCLOCKWIDTH_LCFG_KEY),
                cm.getLong(PRESCALERVALUE_LCFG_KEY),
                cm.getFloat(OUTPUTFREQ_LCFG_KEY),
                cm.getLong(PERIODCOUNTER_LCFG_KEY),
                cm.getFloat(DUTYCYCLE_LCFG_KEY),
                cm.getBoolean(INPUTPREINVERT_LCFG_KEY),
                cm.getBoolean(GATEPREINVERT_LCFG_KEY),
                cm.getBoolean(OUTPUTPOSTINVERT_LCFG_KEY),
                cm.getBoolean(EXTERNALCLOCK_LCFG_KEY));
    }

    /**
     * Puts all the settings in a CounterTimerLayer into a StorableConfig.
     * In simpler terms, this method stores a CounterTimerLayer's settings.
     * @param ctl A CounterTimerLayer containing settings to store
     * @param sc A StorableConfig that will be populated with ctl's settings
     * @see #readLayerSettingsFromStorableConfig(StorableConfig, CounterTimerLayer)
     */    
    static void writeLayerSettingsToStorableConfig(CounterTimerLayer ctl, StorableConfig sc) {
        List<ConfigMap> configMaps = new ArrayList<ConfigMap>();
        // One map is written per channel, in channel order. On reading, the list index is taken as
        // the channel number.
        for(int chan = 0; chan < ctl.getChannelCount(); ++chan) {
            configMaps.add(chanSettingsToConfigMap(ctl.getCounterSettings(chan)));
        }
        // "ChanConfigs" must match the key used in readLayerSettingsFromStorableConfig.
        sc.putMapList("ChanConfigs", configMaps);
    }

    /**
     * Reads all the settings in a StorableConfig and applies them
     * to the settings in a CounterTimerLayer.
     * In simpler terms, this method loads a CounterTimerLayer's settings.
     * @param sc A StorableConfig containing settings to load
     * @param ctl A CounterTimerLayer to apply the settings from sc to
     * @see #writeLayerSettingsToStorableConfig(CounterTimerLayer, StorableConfig)
     */    
    static void readLayerSettingsFromStorableConfig(StorableConfig sc, CounterTimerLayer ctl) {
        List<ConfigMap> configMaps = sc.getMapList("ChanConfigs");
        // The loop stops at the shorter of the stored list and the layer's channel count. Extra
        // stored entries are ignored, and channels beyond the list keep their current settings.
        for(int chan = 0; chan < configMaps.size() && chan < ctl.getChannelCount(); ++chan) {
            ctl.setCounterSettings(chan, configMapToChanSettings(configMaps.get(chan)));
        }
    }
}
