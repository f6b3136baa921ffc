/*
 * Models one analog input layer whose channel count, resolution, coding, name length and voltage
 * ranges come from record 0 of its capabilities. Per-channel settings (drive current and coupling)
 * and the latest readings are kept in two parallel arrays sized to that channel count. writeConfig
 * pushes the names, a default channel config for all channels and then one config per channel to
 * the parent I/O module. readInputData requests every channel at the layer-wide gain, converts
 * each raw word to a value and extracts open and short flags. makeStorableConfig and
 * loadStorableConfig save and restore the gain index, names and per-channel settings.
 */
package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv2XX.ChanCfg211;
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.analog.AnalogIn211SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnalogIn211Layer extends DeviceLayer implements InputDevice
{
    //--- layer configs keys ---//

    public static final String DRIVECURR_LCFG_KEY = "DriveCurr";
    /**
     * Keys inside each per-channel map stored under ChanConfigs; makeStorableConfig and
     * loadStorableConfig must use the same strings for saved configs to load back.
     */
    public static final String COUPLING_LCFG_KEY = "Coupling";

    //--- internal constant valuse ---//

    private static final int OPEN_BITMASK = 0x08000000;
    /**
     * Flag bits tested on each raw 32-bit reading in readInputData; a word of 0x0C000000 has both
     * bits set, so a channel can report open and shorted at the same time.
     */
    private static final int SHORT_BITMASK = 0x04000000;

    //--- members ---//

    private List<AnalogValueRange> mVoltageRanges;
    /**
     * Index into mVoltageRanges and a single setting for the whole layer: it is sent with every
     * read request and also selects the range used to convert readings.
     */
    private int mGainIndex;

    private AI211_ChannelSettings[] mChannelSettings;
    private AI211_ChannelInputValues[] mChannelInputValues;

    /**
     * False until the first readInputData succeeds; a failed read leaves it unchanged.
     */
    private boolean mInputWasRead;

    /**
     * Spans 0 to 8 mA; channel settings hold drive current on this range's scale, which is
     * converted to mA when saving and back again when loading.
     */
    private AnalogValueRange mDriveCurrentRange;

    public AnalogIn211Layer(int layerNum, LayerCapabilities layerCaps) throws KeyNotFoundException
    {
        // Coding value 2 sets the two's-complement flag; any missing capability key throws
        // KeyNotFoundException before the arrays exist.
        super(layerNum, layerCaps,
              layerCaps.getIntValue(0, "Res"),
              layerCaps.getIntValue(0,"Coding") == 2,
              layerCaps.getIntValue(0,"Chnls"),
              layerCaps.getIntValue(0, "NameLen"));
        int chanCount = layerCaps.getIntValue(0, "Chnls");
        mChannelSettings = new AI211_ChannelSettings[chanCount];
        mChannelInputValues = new AI211_ChannelInputValues[chanCount];
        for (int i = 0; i < chanCount; i++)
        {
            // Each channel starts at zero drive current and DC coupling, with a zero, not-open,
            // not-shorted reading, so the getters return objects before any read.
            mChannelSettings[i] = new AI211_ChannelSettings(0f, AI211_ChannelSettings.Coupling.DC);
            mChannelInputValues[i] = new AI211_ChannelInputValues(0f, false, false);
        }

        mDriveCurrentRange = new AnalogValueRange(0f, 8f, "mA");

        // Gain index 0 selects the first range in this list.
        mVoltageRanges = layerCaps.getAnalogValueRanges(0);
        mGainIndex = 0;
    }

    public AnalogValueRange getDriveCurrentRange()
    {
        return mDriveCurrentRange;
    }

    public static boolean isValidModel(LayerModel lm)
    {
        return lm.getModelNum() == 529;
    }

    public String getDescription()
    {
        return "A-In, " + getChannelCount() + " IEPE/ICP channels";
    }

    public SettingsPanel getSettingsPanel()
    {
        return new AnalogIn211SettingsPanel(this);
    }

    //--- special stuff ---//

    public List<AnalogValueRange> getVoltageRanges()
    {
        // Returns a copy, so callers cannot change the layer's own range list.
        return new ArrayList<AnalogValueRange>(mVoltageRanges);
    }

    public int getVoltageRangeIndex()
    {
        return mGainIndex;
    }

    public void setVoltageRangeIndex(int gainIndex)
    {
        // Example: with three ranges, indexes 0 to 2 are accepted and 3 throws.
        if ((gainIndex < 0) || (gainIndex >= this.mVoltageRanges.size()))
        {
            throw new IllegalArgumentException("Bad voltage range index");
        }
        this.mGainIndex = gainIndex;
    }

    public int getChannelCount()
    {
        return mChannelSettings.length;
    }

    @Override
    public void readConfig() throws DqCmdException
    {
        try
        {
            // Only channel names are read back; drive current, coupling and gain are not fetched
            // from the device.
            readChannelNames();
            setConfigWasRead();
            setModified(false);
            setMissing(false);
        }
        catch (DqCmdNoResponseException ex)
        {
            // Only a no-response failure marks the layer missing; other DqCmdException types
            // propagate with the missing flag untouched.
            setMissing(true);
            throw ex;
        }
    }

    @Override
    public void writeConfig() throws DqCmdException
    {
        try
        {
            DqCommandSender cmdSender = PdxNetwork.getInstance().getCommandSender();

            writeChannelNames();

            // first send a default ChCfg command for all channels
            int[] allChans = new int[this.getChannelCount()];
            for (int i = 0; i < allChans.length; i++)
            {
                allChans[i] = i;
            }
            // A builder given only the channel list supplies its own defaults, resetting every
            // channel before the per-channel commands below override them.
            ChanCfg211 initialChCfg = (new ChanCfg211.Builder(allChans)).build();
            DqIoctl initialCmd = new DqIoctl(mLayerNumber, 0, 8, initialChCfg.toByteArray());
            cmdSender.sendIoctlCommand(initialCmd, mParentIom.getIpAddress(), mParentIom.getPort());

            for (int i = 0; i < mChannelSettings.length; i++)
            {
                AI211_ChannelSettings chSettings = mChannelSettings[i];

                ChanCfg211.Builder builder = new ChanCfg211.Builder(new int[]{ i });

                // A raw drive current of zero turns both bias and SecEnbs off; any nonzero value
                // turns both on.
                int driveCurrRawValue = chSettings.getDriveCurrentRawValue();
                builder.setBiasDrive(driveCurrRawValue);
                builder.setBiasOnOff(driveCurrRawValue == 0 ? ChanCfg211.Enabled.OFF : ChanCfg211.Enabled.ON);
                builder.setSecEnbs(driveCurrRawValue == 0 ? ChanCfg211.Enabled.OFF : ChanCfg211.Enabled.ON);

                // DC coupling maps to the DC filter setting; any other coupling selects the 10 Hz
                // high-pass filter.
                ChanCfg211.Hpf hpf = chSettings.getCoupling() == AI211_ChannelSettings.Coupling.DC ?
                        ChanCfg211.Hpf.DC : ChanCfg211.Hpf.VAL_10_HZ;
                builder.setHpf(hpf);

                builder.setAlarmCtrl(ChanCfg211.AlarmCtrl.ON);
                builder.setCompHi(ChanCfg211.CompHi.STD);
                builder.setCompLo(ChanCfg211.CompLo.STD);

                ChanCfg211 chCfg211 = builder.build();

                // send ChCfg command
                DqIoctl chCfgCmd = new DqIoctl(mLayerNumber, 0, 8, chCfg211.toByteArray());
                cmdSender.sendIoctlCommand(chCfgCmd, mParentIom.getIpAddress(), mParentIom.getPort());
            }

            // Reached only after every command was sent, so a failure partway through leaves the
            // layer marked modified.
            setModified(false);
            setMissing(false);
        }
        catch (DqCmdNoResponseException ex)
        {
            setMissing(true);
            throw ex;
        }
    }

    @Override
    public boolean hasInputData()
    {
        return mInputWasRead;
    }

    @Override
    public InputReadScheme getInputReadScheme()
    {
        return InputReadScheme.TOGGLE;
    }

    @Override
    public boolean canReadInputData()
    {
        return true;
    }

    @Override
    public boolean isFirstReadInvalid()
    {
        return true;
    }

    @Override
    public void readInputData() throws DqCmdException
    {
        try
        {
            DqCommandSender cmdSender = PdxNetwork.getInstance().getCommandSender();

            // One list entry per channel, all at the current gain index, so the range choice
            // reaches the device with each read rather than through writeConfig.
            byte[] chanListBuf = DqIoctl.makeChanListBuffer(getChannelCount(), mGainIndex, null, false);
            DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 1, chanListBuf);

            byte[] respData = cmdSender.sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort()).getData();

            // Response bytes are unpacked as 32-bit words, one per channel in order.
            int[] rawValues = DqDataConverter.bytesToIntArray(respData, 0, respData.length, 32, 0);
            DqDataConverter converter = new DqDataConverter(mDataSize, mVoltageRanges.get(mGainIndex), mCoding2sComplement);

            // Bounded by both counts: a response with fewer words than channels leaves the
            // remaining channels with their previous readings.
            for (int i = 0; i < this.getChannelCount() && i < rawValues.length; i++)
            {
                float value = converter.hexToFloat(rawValues[i]);
                // The open and short flags come from the same raw word the value was converted
                // from.
                boolean open = (rawValues[i] & OPEN_BITMASK) != 0;
                boolean shorted = (rawValues[i] & SHORT_BITMASK) != 0;

                mChannelInputValues[i] = new AI211_ChannelInputValues(value, open, shorted);
            }

            mInputWasRead = true;
            setMissing(false);
        }
        catch (DqCmdNoResponseException ex)
        {
            setMissing(true);
            throw ex;
        }
    }

    public AI211_ChannelInputValues getInputValues(int channelIndex)
    {
        // Returns the stored object itself; each read replaces it with a new object rather than
        // changing it, so a reference held by a caller keeps the earlier reading.
        return mChannelInputValues[channelIndex];
    }

    public AI211_ChannelSettings getChannelSettings(int channelIndex)
    {
        return mChannelSettings[channelIndex];
    }

    public void setChannelSettings(int channelIndex, AI211_ChannelSettings channelSettings)
    {
        // The layer is marked modified only when equals reports a difference, so applying
        // identical settings again does not flag a write.
        if (!mChannelSettings[channelIndex].equals(channelSettings))
        {
            mChannelSettings[channelIndex] = channelSettings;
            setModified(true);
        }
    }

    //--- methods that PDNA needs ---//

    @Override
    public String[] getPinNames()
    {
        String[] pinLabels = null;
        try
        {
            pinLabels = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
            this.putNamesInPlainPinouts(pinLabels, 14, 0);
        }
        catch (KeyNotFoundException ex)
        {
        }

        // Null when the label lookup threw KeyNotFoundException.
        return pinLabels;
    }

    @Override
    public StorableConfig makeStorableConfig()
    {
        StorableConfig storableConfig = super.makeStorableConfig();
        storableConfig.putInteger("GainIndex", this.getVoltageRangeIndex()); // whole layer setting

        storableConfig.putStrList("ChanNames", Arrays.asList(this.getChannelNames()));

        List<ConfigMap> chConfigs = new ArrayList<ConfigMap>();
        for (int i = 0; i < this.getChannelCount(); i++)
        {
            AI211_ChannelSettings chSettings = this.getChannelSettings(i);
            ConfigMap chConfig = new ConfigMap();

            // Drive current is saved in mA, converted from the settings' scale through the 0 to 8
            // mA range.
            chConfig.putFloat(DRIVECURR_LCFG_KEY,
                    this.mDriveCurrentRange.scaleToValue(chSettings.getDriveCurrent()));
            chConfig.putString(COUPLING_LCFG_KEY, chSettings.getCoupling().name());

            chConfigs.add(chConfig);
        }
        storableConfig.putMapList("ChanConfigs", chConfigs);

        return storableConfig;
    }

    @Override
    public void loadStorableConfig(StorableConfig storedConfig)
    {
        super.loadStorableConfig(storedConfig);

        if (storedConfig.containsKey("GainIndex"))
        {
            // A stored index outside the range list throws IllegalArgumentException here.
            this.setVoltageRangeIndex(storedConfig.getInteger("GainIndex"));
        }
        else
        {
            this.setVoltageRangeIndex(0);
        }

        List<String> storedChanNames = storedConfig.getStrList("ChanNames");
        this.setChannelNames(storedChanNames.toArray(new String[]{}));

        List<ConfigMap> chanSettingsList = storedConfig.getMapList("ChanConfigs");
        // Entries map to channels by position and are walked by the stored list's size; channels
        // past the end of a shorter list keep their current settings.
        for (int i = 0; i < chanSettingsList.size(); i++)
        {
            ConfigMap chConfig = chanSettingsList.get(i);

            float driveCurrent = mDriveCurrentRange.valueToScale(chConfig.getFloat(DRIVECURR_LCFG_KEY));
            // valueOf throws IllegalArgumentException for a stored name that is not a Coupling
            // constant.
            AI211_ChannelSettings.Coupling coupling =
                    AI211_ChannelSettings.Coupling.valueOf(chConfig.getString(COUPLING_LCFG_KEY));

            AI211_ChannelSettings chanSettings = new AI211_ChannelSettings(driveCurrent, coupling);

            // Going through setChannelSettings means only channels whose settings really change
            // mark the layer modified.
            this.setChannelSettings(i, chanSettings);
        }
    }
}
