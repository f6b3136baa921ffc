/*
 * Converts the per-channel settings of a MilStd1553Layer to and from a list of ConfigMaps stored
 * under "ChanConfigs" in a StorableConfig. Each channel map holds the channel's mode and coupling
 * as enum names, plus one nested map picked by the mode. A bus monitor map holds an RT bitmask. A
 * remote terminal map holds that mask plus a list of per-RT SA masks. A bus writer map holds a
 * periodic flag, a frame rate and a list of message maps, each built by the sendable-message
 * helpers. The two package-level entry points mirror each other, so any key or format change must
 * be made on both the write and read paths.
 */
package com.branorio.pdnaex.hwmodel.milstd1553;

import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.StorableConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to convert between a Layer and the channel configurations stored in a StorableConfig.
 */
class MS1553_StoredConfigConverter {

    // Keys for storable configs.
    private static final String CH_MODE_LCFG_KEY = "Mode";
    private static final String CH_COUPLING_LCFG_KEY = "BusCoupling";
    private static final String CH_BMCONFIG_LCFG_KEY = "BusMonitorCfg";
    private static final String CH_RTCONFIG_LCFG_KEY = "RemoteTermCfg";
    private static final String CH_BWCONFIG_LCFG_KEY = "BusWriterCfg";

    /**
     * Shared by the bus monitor and remote terminal maps, so both read and write their RT mask
     * under the same key.
     */
    private static final String ENABLED_RTS_LCFG_KEY = "RTBitMap";
    private static final String ENABLED_SAS_PER_RT_LCFG_KEY = "SABitMaps";

    private static final String SM_MSGTYPE_LCFG_KEY = "MessageType";
    private static final String SM_DATAWORDS_LCFG_KEY = "DataWords";
    private static final String SM_CMDWORDS_LCFG_KEY = "CommandWords";
    private static final String SM_DELAY_LCFG_KEY = "Delay";
    private static final String SM_BUS_LCFG_KEY = "Bus";

    private static final String BW_PERIODIC_LCFG_KEY = "Periodic";
    private static final String BW_FRAMERATE_LCFG_KEY = "FrameRate";
    private static final String BW_MESSAGES_LCFG_KEY = "Messages";

    private MS1553_StoredConfigConverter() {
    }

    private static ConfigMap busMonitorCfgToConfigMap(MS1553_BusMonitorChanConfig busMonConfig) {
        ConfigMap storableMapping = new ConfigMap();
        // The mask is written as hex text through putHexInt, and configMapToBusMonitorCfg reads it
        // back with getHexInt.
        storableMapping.putHexInt(ENABLED_RTS_LCFG_KEY, busMonConfig.getSelectedRtBits());
        return storableMapping;
    }

    private static MS1553_BusMonitorChanConfig configMapToBusMonitorCfg(ConfigMap busMonMap) {
        int selectedRTBits = busMonMap.getHexInt(ENABLED_RTS_LCFG_KEY);

        return new MS1553_BusMonitorChanConfig(selectedRTBits);
    }

    private static ConfigMap remoteTermCfgToConfigMap(MS1553_RemoteTerminalChanConfig rtConfig){
        ConfigMap rtMapping = new ConfigMap();
        int mask = rtConfig.getSelectedRTs();
        rtMapping.putHexInt(ENABLED_RTS_LCFG_KEY, mask);

        int[] saMasks = rtConfig.getSelectedSAs();
        List<Integer> saMaskList = new ArrayList<>();
        // Copies the primitive int array into a boxed list, since putHexIntList takes a List of
        // Integer.
        for (int saMask : saMasks) {
            saMaskList.add(saMask);
        }
        rtMapping.putHexIntList(ENABLED_SAS_PER_RT_LCFG_KEY, saMaskList);
        return rtMapping;
    }

    private static MS1553_RemoteTerminalChanConfig configMapToRemoteTermCfg(ConfigMap rtMapping) {
        int selectedRTs = rtMapping.getHexInt(ENABLED_RTS_LCFG_KEY);
        // The array is fixed at 32 entries. A stored list longer than that is cut off, and a
        // shorter one leaves the remaining entries at zero.
        int[] selectedSAs = new int[32];
        List<Integer> selectedSAList = rtMapping.getHexIntList(ENABLED_SAS_PER_RT_LCFG_KEY);
        for (int i = 0; i < selectedSAList.size() && i < selectedSAs.length; i++) {
            selectedSAs[i] = selectedSAList.get(i);
        }

        return new MS1553_RemoteTerminalChanConfig(selectedRTs, selectedSAs);
    }

    private static String commandToString(MS1553_BaseCommand command) {
        String out = "";
        for (MS1553_CommandWord word : command.getCommandWords()) {
            // A colon goes only between words, so two words 0x0C21 and 0x1432 give "0c21:1432",
            // and a single word gives no colon.
            if (out.length() > 0) {
                out += ":";
            }

            out += String.format("%04x", word.getCommandBits());
        }
        return out;
    }

    private static MS1553_BaseCommand stringToCommand(MS1553_MessageType messageType, String mstr) {
        // Reverses commandToString. Each field is parsed as base-16, kept to its low 16 bits and
        // cast to short. An empty string splits to one empty field, and parseInt throws
        // NumberFormatException on it.
        String[] strWords = mstr.split(":");
        short[] words = new short[strWords.length];
        for (int i = 0; i < words.length; i++) {
            words[i] = (short)(Integer.parseInt(strWords[i], 16) & 0xFFFF);
        }

        MS1553_BaseCommand command;
        switch (messageType) {
            case BC_RT:
                command = new MS1553_BcRtCommand(new MS1553_CommandWord(words[0]));
                break;
            case RT_BC:
                command = new MS1553_RtBcCommand(new MS1553_CommandWord(words[0]));
                break;
            // Only RT_RT reads a second word. If fewer than two fields are stored, words[1] throws
            // ArrayIndexOutOfBoundsException.
            case RT_RT:
                command = new MS1553_RtRtCommand(new MS1553_CommandWord(words[0]), new MS1553_CommandWord(words[1]));
                break;
            case MODE_CODE:
                command = new MS1553_ModeCodeCommand(new MS1553_CommandWord(words[0]));
                break;
            default:
                throw new IllegalArgumentException("Bad message type \"" + messageType + "\"");
        }
        return command;
    }

    private static List<Integer> dataWordsToList(short[] dataWords) {
        List<Integer> intsFromWords = new ArrayList<>();
        for (short word : dataWords) {
            // The mask stores each word as unsigned, so (short)0xFFFF, which is -1, is stored as
            // 65535 rather than a negative number.
            intsFromWords.add(((int)word) & 0xFFFF);
        }
        return intsFromWords;
    }

    private static short[] listToDataWords(List<Integer> daList) {
        short[] dataWords = new short[daList.size()];
        for (int i = 0; i < daList.size(); i++) {
            // shortValue keeps the low 16 bits, turning a stored 65535 back into -1 and undoing
            // the masking in dataWordsToList.
            dataWords[i] = daList.get(i).shortValue();
        }
        return dataWords;
    }

    private static ConfigMap sendableMessageToConfigMap(MS1553_SendableMessage message) {
        ConfigMap storableMessage = new ConfigMap();

        MS1553_BaseCommand command = message.getCommand();
        // The enum name() is stored, not toString(), because configMapToSendableMessage rebuilds
        // the type with valueOf.
        storableMessage.putString(SM_MSGTYPE_LCFG_KEY, command.getMessageType().name());
        storableMessage.putString(SM_CMDWORDS_LCFG_KEY, commandToString(command));
        storableMessage.putHexIntList(SM_DATAWORDS_LCFG_KEY, dataWordsToList(message.getDataWords()));
        storableMessage.putString(SM_BUS_LCFG_KEY, (message.isOnBusB() ? "B" : "A"));
        storableMessage.putInteger(SM_DELAY_LCFG_KEY, message.getDelay());

        return storableMessage;
    }

    private static MS1553_SendableMessage configMapToSendableMessage(ConfigMap configMap){
        MS1553_MessageType messageType = MS1553_MessageType.valueOf(configMap.getString(SM_MSGTYPE_LCFG_KEY));
        MS1553_BaseCommand command = stringToCommand(messageType, configMap.getString(SM_CMDWORDS_LCFG_KEY));
        return new MS1553_SendableMessage(command,
                listToDataWords(configMap.getHexIntList(SM_DATAWORDS_LCFG_KEY)),
                configMap.getString(SM_BUS_LCFG_KEY).toUpperCase().equals("B"),
                configMap.getInteger(SM_DELAY_LCFG_KEY));
    }

    private static ConfigMap busControllerCfgToConfigMap(MS1553_BusControllerChanConfig controlConfig) {
        ConfigMap bwcfg = new ConfigMap();
        bwcfg.putBoolean(BW_PERIODIC_LCFG_KEY, controlConfig.isPeriodic());
        bwcfg.putInteger(BW_FRAMERATE_LCFG_KEY, controlConfig.getFrameRate());
        List<ConfigMap> messageList = new ArrayList<>();
        for (MS1553_SendableMessage sendableMessage : controlConfig.getMessages()) {
            messageList.add(sendableMessageToConfigMap(sendableMessage));
        }
        bwcfg.putMapList(BW_MESSAGES_LCFG_KEY, messageList);
        return bwcfg;
    }

    private static MS1553_BusControllerChanConfig configMapToBusControllerCfg(ConfigMap bwConfigMap) {
        boolean periodic = bwConfigMap.getBoolean(BW_PERIODIC_LCFG_KEY);
        int frameRate = bwConfigMap.getInteger(BW_FRAMERATE_LCFG_KEY);
        List<ConfigMap> messageMaps = bwConfigMap.getMapList(BW_MESSAGES_LCFG_KEY);
        // The array keeps the stored message order, so messages come back in the order
        // busControllerCfgToConfigMap wrote them.
        MS1553_SendableMessage[] sendableMessages = new MS1553_SendableMessage[messageMaps.size()];
        for (int i = 0; i < sendableMessages.length; i++) {
            sendableMessages[i] = configMapToSendableMessage(messageMaps.get(i));
        }
        return new MS1553_BusControllerChanConfig(sendableMessages, periodic, frameRate);
    }

    static void writeLayerSettingsToStorableConfig(MilStd1553Layer layer, StorableConfig config) {
        List<ConfigMap> cfgMaps = new ArrayList<>();
        for (int channelNdx = 0; channelNdx < layer.getChannelCount(); channelNdx++) {
            MS1553_ChannelMode channelMode = layer.getChannelMode(channelNdx);
            MS1553_ChannelCoupling channelCoupling = layer.getChannelCoupling(channelNdx);
            ConfigMap channelConfigData = new ConfigMap();
            channelConfigData.putString(CH_COUPLING_LCFG_KEY, channelCoupling.name());
            channelConfigData.putString(CH_MODE_LCFG_KEY, channelMode.name());
            // Only the map for the current mode is written. A mode with no case here stores just
            // its mode and coupling names.
            switch (channelMode) {
                case BUS_MONITOR:
                    channelConfigData.putMap(CH_BMCONFIG_LCFG_KEY, busMonitorCfgToConfigMap(layer.getChanBusMonitorConfig(channelNdx)));
                    break;
                case REMOTE_TERMINAL:
                    channelConfigData.putMap(CH_RTCONFIG_LCFG_KEY, remoteTermCfgToConfigMap(layer.getChanRemoteTermConfig(channelNdx)));
                    break;
                case BUS_WRITER:
                    channelConfigData.putMap(CH_BWCONFIG_LCFG_KEY, busControllerCfgToConfigMap(layer.getChanBusControlConfig(channelNdx)));
                    break;
            }
            cfgMaps.add(channelConfigData);
        }
        config.putMapList("ChanConfigs", cfgMaps);
    }

    static void readLayerSettingsFromStorableConfig(StorableConfig storableConfig, MilStd1553Layer layer) {
        List<ConfigMap> chanConfigs = storableConfig.getMapList("ChanConfigs");
        // The loop stops at the shorter of the stored list and the layer's channel count. Extra
        // stored entries are ignored, and layer channels with no stored entry keep their current
        // settings.
        for (int channelNdx = 0; channelNdx < chanConfigs.size() && channelNdx < layer.getChannelCount(); channelNdx++) {
            ConfigMap chanMapping = chanConfigs.get(channelNdx);

            // An unknown or missing mode name makes valueOf throw, which ends the read partway.
            // Channels already processed keep their new settings.
            MS1553_ChannelMode channelMode = MS1553_ChannelMode.valueOf(chanMapping.getString(CH_MODE_LCFG_KEY));

            // Coupling defaults to transformer when it is absent
            MS1553_ChannelCoupling coupling = MS1553_ChannelCoupling.TRANSFORMER;
            // Enum.valueOf throws NullPointerException on a null name, which leaves coupling at
            // TRANSFORMER. An unrecognised name throws IllegalArgumentException instead, which is
            // not caught here.
            try {
                coupling = MS1553_ChannelCoupling.valueOf(chanMapping.getString(CH_COUPLING_LCFG_KEY));
            } catch (NullPointerException ignored) {}

            // Coupling is applied first, then the mode, then the settings for that mode.
            layer.setChannelCoupling(channelNdx, coupling);
            layer.setChannelMode(channelNdx, channelMode);

            switch (channelMode) {
                case BUS_MONITOR:
                    layer.setChanBusMonitorConfig(channelNdx, configMapToBusMonitorCfg(chanMapping.getMap(CH_BMCONFIG_LCFG_KEY)));
                    break;
                case REMOTE_TERMINAL:
                    layer.setChanRemoteTermConfig(channelNdx, configMapToRemoteTermCfg(chanMapping.getMap(CH_RTCONFIG_LCFG_KEY)));
                    break;
                case BUS_WRITER:
                    layer.setChanBusControlConfig(channelNdx, configMapToBusControllerCfg(chanMapping.getMap(CH_BWCONFIG_LCFG_KEY)));
                    break;
            }
        }
    }
}
