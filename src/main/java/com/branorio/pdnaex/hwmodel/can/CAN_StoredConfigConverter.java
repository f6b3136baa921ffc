/*
 * Static helpers that save a CanLayer's per-port settings into a StorableConfig and restore them.
 * Each port becomes one ConfigMap, and the maps are stored in port order as a list under
 * "ChanConfigs". Reading walks the same list by index and hands each rebuilt settings object to
 * CanLayer.setPortSettings.
 */
package com.branorio.pdnaex.hwmodel.can;

import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.StorableConfig;

import java.util.ArrayList;
import java.util.List;

class CAN_StoredConfigConverter
{
    private final static String SPEED_LCFG_KEY = "Speed";
    private final static String EXTENDED_LCFG_KEY = "Extended";
    private final static String ACCEPTMASK_LCFG_KEY = "AcceptMask";
    private final static String ACCEPTCODE_LCFG_KEY = "AcceptCode";
    private final static String LISTENONLY_LCFG_KEY = "ListenOnly";
    
    private CAN_StoredConfigConverter()
    {
    }

    private static ConfigMap chanSettingsToConfigMap(CAN_PortSettings s)
    {
        ConfigMap map = new ConfigMap();
        // Speed is stored by enum constant name, not its display string. That way
        // configMapToChanSettings can rebuild it with valueOf, which throws on an unknown name.
        map.putString(SPEED_LCFG_KEY, s.getSpeed().name());
        map.putBoolean(EXTENDED_LCFG_KEY, s.isExtended());
        map.putHexInt(ACCEPTMASK_LCFG_KEY, s.getAcceptMask());
        map.putHexInt(ACCEPTCODE_LCFG_KEY, s.getAcceptCode());
        map.putBoolean(LISTENONLY_LCFG_KEY, s.isListenOnly());
        return map;
    }
    
    private static CAN_PortSettings configMapToChanSettings(ConfigMap map)
    {
        return new CAN_PortSettings(
                CAN_Speed.valueOf(map.getString(SPEED_LCFG_KEY)),
                map.getBoolean(EXTENDED_LCFG_KEY),
                map.getHexInt(ACCEPTMASK_LCFG_KEY),
                map.getHexInt(ACCEPTCODE_LCFG_KEY),
                map.getBoolean(LISTENONLY_LCFG_KEY));
    }
    
    static void writeLayerSettingsToStorableConfig(CanLayer layer, StorableConfig sc)
    {
        List<ConfigMap> chanCfgs = new ArrayList<>();
        
        for (int i = 0; i < layer.getChannelCount(); i++) {
            chanCfgs.add(chanSettingsToConfigMap(layer.getPortSettings(i)));
        }

        sc.putMapList("ChanConfigs", chanCfgs);
    }

    static void readLayerSettingsFromStorableConfig(StorableConfig sc, CanLayer layer)
    {
        List<ConfigMap> chanCfgs = sc.getMapList("ChanConfigs");

        // Only as many ports as both the list and the layer have are restored. Extra stored
        // entries are ignored, and ports beyond the list keep their current settings. Any port
        // whose loaded value differs marks the layer modified.
        for (int i = 0; i < chanCfgs.size() && i < layer.getChannelCount(); i++) {
            layer.setPortSettings(i, configMapToChanSettings(chanCfgs.get(i)));
        }
    }
}
