package com.branorio.pdnaex.hwmodel.arinc429;

import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.arinc429.AR429_FilterListEditor;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// Not intended for instantiation
class AR429_StoredConfigConverter {
    // Private keys
    private static final String CH_SPEED_LCFG_KEY= "Speed";
    private static final String CH_SDI_LCFG_KEY = "SDI";
    private static final String CH_PARITY_LCFG_KEY = "Parity";
    private static final String CH_FILTERS_LCFG_KEY = "Filters";

    private static final String CHANSCHEDS_LCFG_KEY = "ChanSchedules";  // Key used in a list to hold the list of schedules
    private static final String SCHD_MESSAGES_LCFG_KEY = "Messages";    // Key to hold the list of messages in a schedule

    // Private values
    private static final String CH_SPEEDHIGH_LCFG_VALUE = "HIGH";
    private static final String CH_SPEEDLOW_LCFG_VALUE = "LOW";
    private static final String CH_SDINONE_LCFG_VALUE = "NONE";

    // Constructor (not used)
    private AR429_StoredConfigConverter() {}

    // Method to transfer to local config an AR429_ChannelSettings object
    private static ConfigMap chanSettingsToConfigMap(AR429_ChannelSettings chanSettings) {
        ConfigMap chanCfg = new ConfigMap();

        // Stored as the text HIGH or LOW. On reading, anything other than HIGH, in any case,
        // becomes low speed.
        chanCfg.putString(CH_SPEED_LCFG_KEY, chanSettings.isSpeed100K() ? CH_SPEEDHIGH_LCFG_VALUE : CH_SPEEDLOW_LCFG_VALUE);
        // The SDI is stored as decimal text or NONE, so the reader can tell an explicit 0 from no
        // SDI.
        chanCfg.putString(CH_SDI_LCFG_KEY, chanSettings.hasSdiValue() ? Integer.toString(chanSettings.getSdiValue()) : CH_SDINONE_LCFG_VALUE);
        // Stores the enum constant name, not the display name, because reading uses valueOf.
        // Renaming a constant makes existing stored configs unreadable.
        chanCfg.putString(CH_PARITY_LCFG_KEY, chanSettings.getParity().name());
        chanCfg.putString(CH_FILTERS_LCFG_KEY, AR429_FilterListEditor.filterListToText(chanSettings.getFilterList()));

        return chanCfg;
    }

    private static AR429_ChannelSettings configMapToChanSettings(ConfigMap chanConfig) {
        // Get the various fields out of the config item
        boolean isSpeed100K = chanConfig.getString(CH_SPEED_LCFG_KEY).toUpperCase().equals(CH_SPEEDHIGH_LCFG_VALUE);
        // NONE matches in any case. Other text must parse as a decimal 0...3, otherwise
        // NumberFormatException or IllegalArgumentException propagates.
        boolean hasSdi = !chanConfig.getString(CH_SDI_LCFG_KEY).toUpperCase().equals(CH_SDINONE_LCFG_VALUE);
        // Uses 0 when no SDI is present so the settings constructor's range check still passes.
        int sdiValue = (hasSdi ? Integer.parseInt(chanConfig.getString(CH_SDI_LCFG_KEY)) : 0);
        // An unknown parity name throws IllegalArgumentException. Only filter text has a fallback.
        AR429_Parity parity = AR429_Parity.valueOf(chanConfig.getString(CH_PARITY_LCFG_KEY).toUpperCase());
        AR429_ChannelSettings.FilterList filterList;
        try {
            filterList = AR429_FilterListEditor.textToFilterList(chanConfig.getString(CH_FILTERS_LCFG_KEY), true);
        } catch (ParseException ex) {
            // Unparseable filter text: fall back to an empty filter list
            filterList = new AR429_ChannelSettings.FilterList(Collections.<Integer>emptySet());
        }

        // Create and return the object
        return new AR429_ChannelSettings(isSpeed100K, hasSdi, sdiValue, parity, filterList);
    }

    private static ConfigMap chanScheduleToConfigMap(List<AR429_ScheduledMessage> schedMsgs) {
        ConfigMap chanSched = new ConfigMap();
        List<String> schedMsgStrs = new ArrayList<>();

        // Build the list of message strings
        for (AR429_ScheduledMessage msg :  schedMsgs) {
            String str;

            // Relies on asString and newFromString round-tripping each scheduled message exactly.
            str = msg.asString();
            schedMsgStrs.add(str);
        }

        // Set into the map
        chanSched.putStrList(SCHD_MESSAGES_LCFG_KEY, schedMsgStrs);

        // All done
        return chanSched;
    }

    private static List<AR429_ScheduledMessage> configMapToChanSchedule(ConfigMap cfgMap) {
        List<AR429_ScheduledMessage> schedMessages = new ArrayList<>();
        List<String> msgStrs = cfgMap.getStrList(SCHD_MESSAGES_LCFG_KEY);

        // Process the messages found in the schedule
        for (String msgStr : msgStrs) {
            AR429_ScheduledMessage schedMsg;

            schedMsg = AR429_ScheduledMessage.newFromString(msgStr);
            schedMessages.add(schedMsg);
        }

        // Return the converted schedule
        return schedMessages;
    }

    /////////////////////////////////////////////////////
    // Class package methods

    // Copies the current settings held in the provided layer into the provided config object
    static void writeLayerSettingsToStorableConfig(Arinc429Layer layer, StorableConfig config) {
        // Transfer names
        config.putStrList("ChanNames", Arrays.asList(layer.getChannelNames()));

        // Transfer the channel settings
        List<ConfigMap> chanConfigs = new ArrayList<>();
        // List position i holds channel i. Reading depends on this order.
        for (int i = 0; i < layer.getChannelCount(); i++)
            chanConfigs.add(chanSettingsToConfigMap(layer.getChannelSettings(i)));
        config.putMapList("ChanConfigs", chanConfigs);

        // Transfer the transmit messages (if layer is a transmitting layer)
        if (layer.supportsTransmit()) {
            // Schedules are written only for transmit layers, and reading is gated on the same
            // check.
            List<ConfigMap> schdConfigs = new ArrayList<>();
            for (int i = 0; i < layer.getChannelCount(); i++)
                schdConfigs.add(chanScheduleToConfigMap(layer.getChanTransmitMessages(i)));
            config.putMapList(CHANSCHEDS_LCFG_KEY, schdConfigs);
        }
    }

    // Transfer storable config values into the provided layer
    static void readLayerSettingsFromStorableConfig(StorableConfig config, Arinc429Layer layer) {
        // Get the channel names list and set into layer properties
        layer.setChannelNames(config.getStrList("ChanNames").toArray(new String[]{}) );

        // Get the list of config maps
        List<ConfigMap> configMaps = config.getMapList("ChanConfigs");
        // Set the config values into the layer
        // We process the length of the config map list or the number of channels in the layer, whichever is least
        for (int i = 0; (i < configMaps.size()) && (i < layer.getChannelCount()); i++) {
            // Stored entries beyond the layer's channel count are ignored. Channels beyond the
            // stored count keep their current settings.
            AR429_ChannelSettings chanSettings = configMapToChanSettings(configMaps.get(i));

            layer.setChannelSettings(i, chanSettings);
        }

        // Get the list of channel schedules (if we are a transmit layer)
        if (layer.supportsTransmit()) {
            List<ConfigMap> schedConfigs = config.getMapList(CHANSCHEDS_LCFG_KEY);
            // Set the config values into the layer
            // We process the length of the config map list or the number of channels in the layer, whichever is least
            for (int i = 0; (i < schedConfigs.size()) && (i < layer.getChannelCount()); i++) {
                // Parse errors propagate from here. Channel settings and schedules already applied
                // to the layer stay in place.
                List<AR429_ScheduledMessage> schedMessages = configMapToChanSchedule(schedConfigs.get(i));

                layer.setChanTransmitMessages(i, schedMessages);
            }
        }
    }
}
