package com.branorio.pdnaex.hwmodel.arinc708;

import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.StorableConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Since we don't want to build marshalling/unmarshalling functions into 
 * AR708_ChannelSettings, this class is used as a facility to convert
 * channel settings to and from stored config data.
 * 
 */
public class AR708_StoredConfigConverter {
    
    
    /**
     * This marker stores a null file. A real path is saved through getAbsolutePath(), so it never
     * equals this marker.
     */
    private static final String NULL_FILE_PATH_STR = "[none]";
    
    private static final String CH_MODE_LCFG_KEY = "Mode";
    private static final String CH_PORT_LCFG_KEY = "Port";
    private static final String CH_DELAY_LCFG_KEY = "Delay";
    private static final String CH_FRAMESIZE_LCFG_KEY = "FrameSize";
    private static final String CH_USE_OUTPUT_FILE_LCFG_KEY = "UseOutputFile";
    private static final String CH_OUTPUT_PATTERN_LCFG_KEY = "OutputPattern";
    private static final String CH_OUTPUT_FILE_LCFG_KEY = "OutputFile";
    private static final String CH_RECYCLE_OUTPUT_FILE_LCFG_KEY = "RecycleOutputFile";
    private static final String CH_WRITE_LOG_FILE_LCFG_KEY = "LogInputData";
    private static final String CH_LOG_FILE_LCFG_KEY = "LogFile";
    
    
    /**
     * not instantiable 
     */
    private AR708_StoredConfigConverter() {}

    /////////////////////////////////////////////////////////////////////////////////
    //  Private static methods

    private static List<Integer> patternWordsToList(short[] patWords) {
        
        List<Integer> retList = new ArrayList<Integer>();
        // Words are masked so they are stored unsigned: (short)0x8000 is stored as 32768, not
        // -32768.
        for ( short word : patWords )
            retList.add(((int)word) & 0xFFFF);
        
        return retList;
    }
    
    private static short[] listToPatternWords(List<Integer> patList) {
        
        // The cast keeps only the low 16 bits, so 32768 reads back as (short)0x8000.
        short[] retArray = new short[patList.size()];
        for ( int i = 0; i < patList.size(); ++i )
            retArray[i] = (short)((int)patList.get(i));
        
        return retArray;
    }
    
    /**
     * Marshal method for ChannelSettings to ConfigMap
     * 
     * @param chSettings  ChannelSettings object to be marshalled into a 
     * ConfigMap
     * 
     * @return the ConfigMap containing the marshalled data 
     */
    private static ConfigMap channelSettingsToConfigMap(AR708_ChannelSettings chSettings) {
        
        ConfigMap chanMap = new ConfigMap();
        
        // Enum name() values are stored and read back with valueOf, so renaming a constant breaks
        // existing stored configs.
        chanMap.putString(CH_MODE_LCFG_KEY, chSettings.getMode().name());
        chanMap.putString(CH_PORT_LCFG_KEY, chSettings.getPorts().name());
        
        // Only the fields that matter for the mode are written. Delay is not saved for receive
        // channels, which get the default delay on reading.
        if ( chSettings.getMode() == AR708_CommMode.SEND ) {
            
            chanMap.putInteger(CH_DELAY_LCFG_KEY, chSettings.getDelay());
            chanMap.putInteger(CH_FRAMESIZE_LCFG_KEY, chSettings.getFrameSize());
            chanMap.putBoolean(CH_USE_OUTPUT_FILE_LCFG_KEY, chSettings.usesOutputFile());

            // With a file source the pattern is not saved, so on reading it comes back as the
            // default pattern.
            if ( chSettings.usesOutputFile() ) {
                chanMap.putString(CH_OUTPUT_FILE_LCFG_KEY,
                        chSettings.getOutputFile() == null ? NULL_FILE_PATH_STR : chSettings.getOutputFile().getAbsolutePath());
                chanMap.putBoolean(CH_RECYCLE_OUTPUT_FILE_LCFG_KEY, chSettings.isOutFileRecycled());
            }
            else
                chanMap.putHexIntList(CH_OUTPUT_PATTERN_LCFG_KEY, patternWordsToList(chSettings.getOutputPattern()));
        }
        else {
            // receive-specific settings
            
            chanMap.putInteger(CH_FRAMESIZE_LCFG_KEY, chSettings.getFrameSize());
            // The log file path is written only when logging is enabled.
            chanMap.putBoolean(CH_WRITE_LOG_FILE_LCFG_KEY, chSettings.doesLogInputToFile());
            
            if ( chSettings.doesLogInputToFile() )
                chanMap.putString(CH_LOG_FILE_LCFG_KEY,
                        chSettings.getInputLogFile() == null ? NULL_FILE_PATH_STR : chSettings.getInputLogFile().getAbsolutePath());
        }
        
        return chanMap;
    }
    
    /**
     * Unmarshal method for ConfigMap to ChannelSettings
     * 
     * @param chMap the ConfigMap to be unmarshalled to a ChannelSettings
     * @return ChannelSettings that got their data from the ConfigMap 
     */
    private static AR708_ChannelSettings configMapToChannelSettings(ConfigMap chMap) {
        
        // valueOf throws IllegalArgumentException for an unknown or display-style name.
        AR708_CommMode mode = AR708_CommMode.valueOf(chMap.getString(CH_MODE_LCFG_KEY));
        
        // Any mode other than SEND is rebuilt as a receive channel.
        if ( mode== AR708_CommMode.SEND ) {
            
            boolean useOutFile = chMap.getBoolean(CH_USE_OUTPUT_FILE_LCFG_KEY);
            File outFile = null;
            boolean recycle = false;
            // Left null when a file is the source; the settings constructor then substitutes the
            // default pattern.
            short[] outPattern = null;
            
            if ( useOutFile ) {
                String outFilePath = chMap.getString(CH_OUTPUT_FILE_LCFG_KEY);
                
                if ( !outFilePath.equals(NULL_FILE_PATH_STR) )
                    outFile = new File(outFilePath);
                recycle = chMap.getBoolean(CH_RECYCLE_OUTPUT_FILE_LCFG_KEY);
            }
            else
                outPattern = listToPatternWords(chMap.getHexIntList(CH_OUTPUT_PATTERN_LCFG_KEY));
            
            // The constructor re-validates everything, so out-of-range stored values throw here.
            return AR708_ChannelSettings.newForSending(
                    AR708_PortSelection.valueOf(chMap.getString(CH_PORT_LCFG_KEY)),
                    chMap.getInteger(CH_DELAY_LCFG_KEY),
                    chMap.getInteger(CH_FRAMESIZE_LCFG_KEY),
                    useOutFile,
                    outPattern,
                    outFile,
                    recycle);
        }
        else {
            // receiver-specific settings

            boolean writeLog = chMap.getBoolean(CH_WRITE_LOG_FILE_LCFG_KEY);
            File logFile = null;
            
            if ( writeLog ) {
                
                String logFilePath = chMap.getString(CH_LOG_FILE_LCFG_KEY);
                
                if ( !logFilePath.equals(NULL_FILE_PATH_STR) )
                    logFile = new File(logFilePath);
            }

            return AR708_ChannelSettings.newForReceiving(
                    AR708_PortSelection.valueOf(chMap.getString(CH_PORT_LCFG_KEY)),
                    chMap.getInteger(CH_FRAMESIZE_LCFG_KEY),
                    writeLog,
                    logFile);
        }
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  package-private methods
    
    /**
     * Marshals the settings in the given layer and writes them to 
     * given StorableConfig instance.  
     * 
     * @param layer the layer containing the settings to be marshalled
     * @param config the stored config that will receive the marshalled data
     */
    static void writeLayerSettingsToStorableConfig(Arinc708Layer layer, StorableConfig config) {

        // One map is stored per channel, in channel order; the list index is the channel number.
        List<ConfigMap> chanMapList = new ArrayList<ConfigMap>();
        for ( int i = 0; i < layer.getChannelCount(); ++i ) {

            ConfigMap chanMap = channelSettingsToConfigMap(layer.getChannelSettings(i));
            chanMapList.add(chanMap);
        }

        // This key must match the one read in readLayerSettingsFromStorableConfig.
        config.putMapList("ChanConfigs", chanMapList);
    }
    
    /**
     * Unmarshals the settings in the given StorableConfig instance and writes 
     * them to the appropriate layer 
     * 
     * @param config the stored config containing the data to be unmarshalled to a layer
     * @param layer the layer that will receive the unmarshalled settings
     */
    static void readLayerSettingsFromStorableConfig(StorableConfig config, Arinc708Layer layer) {
        
        List<ConfigMap> chanMapList = config.getMapList("ChanConfigs");
        // Stored entries beyond the layer's channel count are ignored. Channels without a stored
        // entry keep their current settings.
        for ( int i = 0; i < chanMapList.size() && i < layer.getChannelCount(); ++i ) {
            
            layer.setChannelSettings(i, configMapToChannelSettings(chanMapList.get(i)));
        }
    }
}
