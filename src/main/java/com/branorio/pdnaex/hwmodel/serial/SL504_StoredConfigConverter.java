/*
 * Converts the per-channel port settings of a Serial504Layer to and from a StorableConfig. Writing
 * turns each channel's SL504_PortSettings into a ConfigMap of named string, boolean and integer
 * entries and stores the whole list under "ChanConfigs". Reading takes that list back, rebuilds
 * each settings object and applies it to the channel with the same index. A map's position in the
 * list is its channel index, so both directions depend on visiting channels in index order.
 */
package com.branorio.pdnaex.hwmodel.serial;

import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.StorableConfig;

import java.util.ArrayList;
import java.util.List;

public class SL504_StoredConfigConverter {

    // Channel config map key constants
    private static final String CH_ENABLED_LCFG_KEY = "Enabled";
    private static final String CH_PROTOCOL_LCFG_KEY = "Protocol";
    private static final String CH_MODEFLAGTX_LCFG_KEY = "ModeFlagTx";
    private static final String CH_MODEFLAGRX_LCFG_KEY = "ModeFlagRx";
    private static final String CH_PHYBUS_LCFG_KEY = "PhysicalBus";
    private static final String CH_PHYFLAGS_LCFG_KEY = "PhysicalFlags";
    private static final String CH_HDLCSHAREDZEROES_LCFG_KEY = "IdleFlagSharedZeroes";
    /**
     * The underrun sequence setting is stored under "HdlcAbortFlag", a name that does not match
     * its getter.
     */
    private static final String CH_HDLCUNDERRUNSEQ_LCFG_KEY = "HdlcAbortFlag";
    private static final String CH_BAUD_LCFG_KEY = "Baud";    
    private static final String CH_HDLCENCODING_LCFG_KEY = "HdlcEncoding";
    private static final String CH_HDLCCLKSRCTX_LCFG_KEY = "HdlcClkSrcTx";
    private static final String CH_HDLCCLKSRCRX_LCFG_KEY = "HdlcClkSrcRx";
    private static final String CH_HDLCCRCMODE_LCFG_KEY = "HdlcCrcMode";
    private static final String CH_HDLCFLTMODE_LCFG_KEY = "HdlcFilterMode";
    private static final String CH_HDLCPREAMBLE_LCFG_KEY = "HdlcPreamble";
    private static final String CH_HDLCPREAMBLESZ_LCFG_KEY = "HdlcPreambleSize";
    private static final String CH_HDLCIDLECHAR_LCFG_KEY = "HdlcIdleChar";
    
    /**
     * Enum-like settings are stored as their toString() text, and configMapToPortSettings parses
     * the same text back with fromString; the mode flags and clock sources, whose Tx and Rx
     * constants share their text, are stored by constant name. The two methods must use the same
     * keys and the same text form.
     */
    private static ConfigMap portSettingsToConfigMap(SL504_PortSettings portSettings) {
        ConfigMap cfgMap = new ConfigMap();
        
        cfgMap.putBoolean(CH_ENABLED_LCFG_KEY, portSettings.isEnabled());
        cfgMap.putString(CH_PROTOCOL_LCFG_KEY, portSettings.getProtocol().toString());
        cfgMap.putString(CH_MODEFLAGTX_LCFG_KEY, portSettings.getModeFlagTx().name());
        cfgMap.putString(CH_MODEFLAGRX_LCFG_KEY, portSettings.getModeFlagRx().name());
        cfgMap.putString(CH_PHYBUS_LCFG_KEY, portSettings.getPhysicalBus().toString());
        cfgMap.putString(CH_PHYFLAGS_LCFG_KEY, portSettings.getPhysicalFlags().toString());
        cfgMap.putBoolean(CH_HDLCSHAREDZEROES_LCFG_KEY, portSettings.isHdlcIdleFlagsSharedZeroes());
        cfgMap.putString(CH_HDLCUNDERRUNSEQ_LCFG_KEY, portSettings.getHdlcUnderrunSeq().toString());
        // Baud rate, CRC mode and preamble size are stored as plain integers and read back with
        // getInteger.
        cfgMap.putInteger(CH_BAUD_LCFG_KEY, portSettings.getBaudRate());
        cfgMap.putString(CH_HDLCENCODING_LCFG_KEY, portSettings.getHdlcEncoding().toString());
        cfgMap.putString(CH_HDLCCLKSRCTX_LCFG_KEY, portSettings.getHdlcClkSrcTx().name());
        cfgMap.putString(CH_HDLCCLKSRCRX_LCFG_KEY, portSettings.getHdlcClkSrcRx().name());
        cfgMap.putInteger(CH_HDLCCRCMODE_LCFG_KEY, portSettings.getHdlcCrcMode());
        cfgMap.putString(CH_HDLCFLTMODE_LCFG_KEY, portSettings.getHdlcFilterMode().toString());
        cfgMap.putString(CH_HDLCPREAMBLE_LCFG_KEY, portSettings.getHdlcPreamble().toString());
        cfgMap.putInteger(CH_HDLCPREAMBLESZ_LCFG_KEY, portSettings.getHdlcPreambleSize());
        cfgMap.putString(CH_HDLCIDLECHAR_LCFG_KEY, portSettings.getHdlcIdleChar().toString());
        
        return cfgMap;
    }
    
    /**
     * Rebuilds a settings object from a map written by portSettingsToConfigMap. The constructor
     * arguments are positional, so their order must match the constructor's parameters; swapping
     * two values of the same type, such as the Tx and Rx mode flags, still compiles but exchanges
     * them. valueOf throws IllegalArgumentException if a stored constant name is not a constant of
     * that enum.
     */
    private static SL504_PortSettings configMapToPortSettings(ConfigMap cfgMap) {
        return new SL504_PortSettings(
            cfgMap.getBoolean(CH_ENABLED_LCFG_KEY), 
            SL504_Protocol.fromString(cfgMap.getString(CH_PROTOCOL_LCFG_KEY)), 
            SL504_ModeFlag.valueOf(cfgMap.getString(CH_MODEFLAGTX_LCFG_KEY)), 
            SL504_ModeFlag.valueOf(cfgMap.getString(CH_MODEFLAGRX_LCFG_KEY)), 
            SL504_Physical.fromString(cfgMap.getString(CH_PHYBUS_LCFG_KEY)), 
            SL504_Physical.fromString(cfgMap.getString(CH_PHYFLAGS_LCFG_KEY)), 
            cfgMap.getBoolean(CH_HDLCSHAREDZEROES_LCFG_KEY), 
            SL504_HdlcUnderrunSeq.fromString(cfgMap.getString(CH_HDLCUNDERRUNSEQ_LCFG_KEY)), 
            cfgMap.getInteger(CH_BAUD_LCFG_KEY),
            SL504_HdlcEncoding.fromString(cfgMap.getString(CH_HDLCENCODING_LCFG_KEY)), 
            SL504_HdlcClkSrc.valueOf(cfgMap.getString(CH_HDLCCLKSRCTX_LCFG_KEY)), 
            SL504_HdlcClkSrc.valueOf(cfgMap.getString(CH_HDLCCLKSRCRX_LCFG_KEY)), 
            cfgMap.getInteger(CH_HDLCCRCMODE_LCFG_KEY), 
            SL504_HdlcFilterMode.fromString(cfgMap.getString(CH_HDLCFLTMODE_LCFG_KEY)), 
            SL504_HdlcPreamble.fromString(cfgMap.getString(CH_HDLCPREAMBLE_LCFG_KEY)), 
            cfgMap.getInteger(CH_HDLCPREAMBLESZ_LCFG_KEY), 
            SL504_HdlcIdleChar.fromString(cfgMap.getString(CH_HDLCIDLECHAR_LCFG_KEY))
        );
    }
    
    /**
     * Writes one map per channel, from index 0 up to getChannelCount() - 1, so each list index
     * equals its channel index; with zero channels an empty list is stored.
     */
    static void writeLayerSettingsToStorableConfig(Serial504Layer conn, StorableConfig outputCfg) {
        // Save the individual channel configs
        List<ConfigMap> chCfgsList = new ArrayList<ConfigMap>();
        for (int chIdx = 0; chIdx < conn.getChannelCount(); chIdx++) {
            ConfigMap chCfgMap = portSettingsToConfigMap(conn.getPortSettings(chIdx));
            chCfgsList.add(chCfgMap);
        }
        // This is the same "ChanConfigs" key that readLayerSettingsFromStorableConfig reads.
        outputCfg.putMapList("ChanConfigs", chCfgsList);
        
    }
  
    static void readLayerSettingsFromStorableConfig(StorableConfig inputCfg, Serial504Layer conn) {
        List<ConfigMap> chCfgsList = inputCfg.getMapList("ChanConfigs");
        // Both bounds apply. With 4 stored maps and 2 channels, only channels 0 and 1 are set.
        // With 2 stored maps and 4 channels, channels 2 and 3 keep their current settings.
        for (int chIdx = 0; chIdx < chCfgsList.size() && chIdx < conn.getChannelCount(); chIdx++) {
            SL504_PortSettings portSettings = configMapToPortSettings(chCfgsList.get(chIdx));
            conn.setPortSettings(chIdx, portSettings);
        }
    }
}
