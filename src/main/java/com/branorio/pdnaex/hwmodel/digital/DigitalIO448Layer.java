/*
 * Drives an input-only digital layer arranged as ports of bits. readInputData unpacks each port's
 * word into one 0/1 value per channel and also fetches calibrated analog levels for every channel.
 * The zero and one detection levels live in a DIL_InputLevelValues object and writeConfig writes
 * them to all channels, using calibration data that is read once and then cached. readConfig does
 * not fetch levels from the device, so it restores the copy kept from the last successful write.
 * The level getter and setter clone the object so outside code cannot change the held state.
 */
package com.branorio.pdnaex.hwmodel.digital;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv4XX.CalSet448;
import com.branorio.daqlib.drv4XX.adv.Adv448;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.digital.DigitalIO448SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.util.Arrays;

public class DigitalIO448Layer extends DeviceLayer implements InputDevice {

    private int[] mDigitalInputValues = new int[0];
    private double[] mAnalogInputValues = new double[0];
    private boolean mInputWasRead;
    private CalSet448 mCalibrationData;
    /**
     * mLastStoredLevels is replaced only after writeLevels returns, so it mirrors what the device
     * last accepted.
     */
    private DIL_InputLevelValues mInputLevels, mLastStoredLevels;
    private int mPortCount;

    public DigitalIO448Layer(int layerNumber, LayerCapabilities capabilities)
            throws KeyNotFoundException {
        // The data-size argument is Res times Chnls, the resolution multiplied by the port count.
        super(layerNumber, capabilities, capabilities.getIntValue(0, 
                "Res"),
                capabilities.getIntValue(0, "Coding") == 2,
                capabilities.getIntValue(0, "Res") * capabilities.getIntValue(0, "Chnls"),
                capabilities.getIntValue(0, "NameLen"));
        mPortCount = capabilities.getIntValue(0, "Chnls");
        // Channels are numbered port by port: port p, bit b is index p * mDataSize + b.
        mDigitalInputValues = new int[mPortCount * mDataSize];
        mAnalogInputValues = new double[mPortCount * mDataSize];
        mInputLevels = new DIL_InputLevelValues(30.0f, 0.3f, 0.7f);
        mLastStoredLevels = mInputLevels.clone();
    }

    @Override
    public String getDescription() {
        return "D-In, " + getChannelCount() + " channel (" + mPortCount + " ports of " + mDataSize + ")";
    }

    public static boolean isValidModel(LayerModel model) {
        return model.getModelNum() == 1096;
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new DigitalIO448SettingsPanel(this);
    }

    public int getChannelCount() {
        return mDigitalInputValues.length;
    }    
    
    public DIL_InputLevelValues getInputLevels() {
        return mInputLevels.clone();
    }
    
    /**
     * Stores a clone, so later changes to the caller's object have no effect; equal levels leave
     * the modified state alone.
     */
    public void setInputLevels(DIL_InputLevelValues inputLevels) {
        if(!(mInputLevels.equals(inputLevels))) {
            mInputLevels = inputLevels.clone();
            setModified(true);
        }
    }
    
    @Override
    public void readConfig() throws DqCmdException {
        try {
            readChannelNames();
            mInputLevels = mLastStoredLevels.clone();
            setConfigWasRead();
            setModified(false);
	    setMissing(false);
        } catch (DqCmdNoResponseException ex) {
	    setMissing(true);
            throw ex;
        }
    }
    
    /**
     * Both writeConfig and readInputData need calibration data; it is fetched once and reused.
     */
    private void readCalibrationData() throws DqCmdException {
        if (mCalibrationData == null) {
            mCalibrationData = Adv448.readCalibrationData(
                    PdxNetwork.getInstance().getCommandSender(),
                    mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber);
        }
    }
    
    @Override
    public void writeConfig() throws DqCmdException {
        try {
            writeChannelNames();
            readCalibrationData();
            // The same absolute zero and one levels are written to every channel index from 0 up
            // to the channel count.
            int [] channels = new int[getChannelCount()];
            for(int ch = 0; ch < getChannelCount(); ch++) {
                channels[ch] = ch;
            }
            Adv448.writeLevels(PdxNetwork.getInstance().getCommandSender(), 
                    mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber, 
                    channels, mInputLevels.getAbsoluteZeroLevel(), 
                    mInputLevels.getAbsoluteOneLevel(), mCalibrationData);
            mLastStoredLevels = mInputLevels.clone();
            setModified(false);
            setMissing(false);
        } catch (DqCmdNoResponseException ex) {
	    setMissing(true);
            throw ex;
        }
    }

    public boolean canReadInputData() {
        return true;
    }

    public boolean hasInputData() {
        return mInputWasRead;
    }

    public InputReadScheme getInputReadScheme() {
        return InputReadScheme.TOGGLE;
    }

    public boolean isFirstReadInvalid() {
        return false;
    }

    /**
     * A no-response error marks the layer missing and is rethrown; other DqCmdExceptions pass
     * through.
     */
    public void readInputData() throws DqCmdException {
        try {
            DqCommandSender commSender = PdxNetwork.getInstance().getCommandSender();
            // first read digital input values
            int[] dataArr = Adv448.readData(commSender,
                    mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber, false);
            for(int port = 0; port < dataArr.length; port++) {
                for(int bit = 0; bit < mDataSize; bit++) {
                    // Example with mDataSize 8: port 1 word 0b1000 sets index 1*8+3 = 11 to 1 and
                    // indices 8 to 10 and 12 to 15 to 0.
                    mDigitalInputValues[port * mDataSize + bit] = (dataArr[port] >> bit) & 1;
                }
            }
            readCalibrationData();
            // now read the analog levels detected on the respective channels
            int [] channels = new int[getChannelCount()];
            for(int ch = 0; ch < channels.length; ch++) {
                channels[ch] = ch;
            }
            // Replaces the whole analog array with the calibrated result, so its length follows
            // what readAdcData returns.
            mAnalogInputValues = Adv448.readAdcData(commSender, 
                    mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber, 
                    channels, mCalibrationData);
            mInputWasRead = true;
            setMissing(false);
        } catch (DqCmdNoResponseException ex) {
            setMissing(true);
            throw ex;
        }
    }
    
    /**
     * Returns a copy so callers cannot change the cached readings.
     */
    public int[] getDigitalInputData() {
        int[] values = new int[mDigitalInputValues.length];
        System.arraycopy(mDigitalInputValues, 0, values, 0, mDigitalInputValues.length);
        return values;
    }
    
    public double[] getAnalogInputData() {
        double[] values = new double[mAnalogInputValues.length];
        System.arraycopy(mAnalogInputValues, 0, values, 0, mAnalogInputValues.length);
        return values;
    }

    @Override
    public String[] getPinNames() {
        String[] labels = null;
        try {
            labels = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
            putNamesInPlainPinouts(labels, 4, 45);
        } catch (KeyNotFoundException ex) {
        }
        return labels;
    }

    @Override
    public StorableConfig makeStorableConfig() {
        StorableConfig superFields = super.makeStorableConfig();
        DIL_InputLevelValues levels = getInputLevels();
        // Only the absolute levels are stored; loadStorableConfig rebuilds the object from them
        // using the current reference value.
        superFields.putFloat("ZeroLevel", levels.getAbsoluteZeroLevel());
        superFields.putFloat("OneLevel", levels.getAbsoluteOneLevel());
        superFields.putStrList("ChanNames", Arrays.asList(getChannelNames()));
        return superFields;
    }

    @Override
    public void loadStorableConfig(StorableConfig config) {
        super.loadStorableConfig(config);
        // Goes through setInputLevels, so the layer becomes modified only when the loaded levels
        // differ from the current ones.
        setInputLevels(DIL_InputLevelValues.newUsingAbsoluteValues(getInputLevels().getReferenceValue(),
                config.getFloat("ZeroLevel"),config.getFloat("OneLevel")));
        setChannelNames(config.getStrList("ChanNames").toArray(new String[0]));
    }
}
