/*
 * Models an analog input layer with a fixed count of 12 differential channels, taking resolution,
 * coding, name length and voltage ranges from capabilities record 0. A single gain index, checked
 * against the range list, applies to the whole layer. readInputData sends one channel-and-gain
 * entry per channel through Adv212.readData and stores the returned values, which getInputData
 * hands out as a copy. Configuration writes and reads only touch channel names, while the storable
 * config carries the gain index and the names.
 */
package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqSetCl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv2XX.adv.Adv212;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.analog.AnalogIn212SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnalogIn212Layer extends DeviceLayer implements InputDevice
{

    //--- members ---//

    private List<AnalogValueRange> mVoltageRanges;
    private int mGainIndex;

    /**
     * Its length of 12 matches the channel count passed to the superclass and serves as the
     * channel count everywhere else.
     */
    private double[] mInputValues;

    private boolean mInputWasRead;

    public AnalogIn212Layer(int layerNum, LayerCapabilities layerCaps) throws KeyNotFoundException
    {
        super(layerNum, layerCaps, layerCaps.getIntValue(0, "Res"), layerCaps.getIntValue(0,"Coding") == 2, 12, layerCaps.getIntValue(0, "NameLen"));
        // Copied, so the layer keeps its own list independent of the capabilities object.
        mVoltageRanges = new ArrayList<AnalogValueRange>(layerCaps.getAnalogValueRanges(0));
        mGainIndex = 0;
        mInputValues = new double[12];
    }

    public String getDescription()
    {
        return "A-In, " + getDiffInputChanCount() + " differential channels";
    }

    public SettingsPanel getSettingsPanel()
    {
        return new AnalogIn212SettingsPanel(this);
    }

    public static boolean isValidModel(LayerModel lm)
    {
        return lm.getModelNum() == 530;
    }

    //--- special stuff ---//

    public List<AnalogValueRange> getVoltageRanges()
    {
        return new ArrayList<AnalogValueRange>(mVoltageRanges);
    }

    public int getVoltageRangeIndex()
    {
        return mGainIndex;
    }

    public void setVoltageRangeIndex(int gainIndex)
    {
        // Example: with four ranges, indexes 0 to 3 are accepted and 4 throws.
        if ((gainIndex < 0) || (gainIndex >= mVoltageRanges.size()))
        {
            throw new IllegalArgumentException("Bad voltage range index");
        }
        mGainIndex = gainIndex;
    }

    public int getDiffInputChanCount()
    {
        return mInputValues.length;
    }

    public double[] getInputData()
    {
        // A copy, so callers cannot change the stored readings.
        double[] outData = new double[mInputValues.length];
        System.arraycopy(mInputValues, 0, outData, 0, mInputValues.length);

        return outData;
    }

    @Override
    public void readConfig() throws DqCmdException
    {
        try
        {
            // Only channel names are read back; the gain index is not fetched from the device.
            readChannelNames();
            setConfigWasRead();
            setModified(false);
            setMissing(false);
        }
        catch (DqCmdNoResponseException ex)
        {
            // Only a no-response failure marks the layer missing; other DqCmdException types
            // propagate unchanged.
            setMissing(true);
            throw ex;
        }
    }

    @Override
    public void writeConfig() throws DqCmdException
    {
        try
        {
            // Only channel names are sent; the gain index is not written here and reaches the
            // device with each read instead.
            writeChannelNames();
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
    public boolean canReadInputData()
    {
        return true;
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
            InetAddress toIpAddress = mParentIom.getIpAddress();
            int toUdpPort = mParentIom.getPort();

            int[] chanNumListChanGain = new int[this.getDiffInputChanCount()];
            for (int i = 0; i < this.getDiffInputChanCount(); i++)
            {
                // Each entry packs the channel number together with the layer-wide gain index.
                chanNumListChanGain[i] = DqSetCl.LNCL_CHANGAIN(i, mGainIndex);
            }

            // readValues must hold at least one value per channel, because the copy below indexes
            // it up to the channel count.
            double[] readValues = Adv212.readData(cmdSender,
                    toIpAddress, toUdpPort,
                    mLayerNumber,
                    chanNumListChanGain);

            for (int i = 0; i < this.getDiffInputChanCount(); i++)
            {
                mInputValues[i] = readValues[i];
            }

            // Set only after the values were copied, so a failed read leaves hasInputData as it
            // was.
            mInputWasRead = true;
            setMissing(false);
        }
        catch (DqCmdNoResponseException ex)
        {
            setMissing(true);
            throw ex;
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
            this.putNamesInPlainPinouts(pinLabels, 18, 0);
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

        return storableConfig;
    }

    @Override
    public void loadStorableConfig(StorableConfig storedConfig)
    {
        super.loadStorableConfig(storedConfig);

        // Configs without a GainIndex fall back to the first range; an out-of-range stored index
        // throws IllegalArgumentException.
        if (storedConfig.containsKey("GainIndex"))
        {
            this.setVoltageRangeIndex(storedConfig.getInteger("GainIndex"));
        }
        else
        {
            this.setVoltageRangeIndex(0);
        }

        List<String> storedChanNames = storedConfig.getStrList("ChanNames");
        this.setChannelNames(storedChanNames.toArray(new String[]{}));
    }
}
