package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqSetCl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv2XX.CalData225;
import com.branorio.daqlib.drv2XX.CalSet208;
import com.branorio.daqlib.drv2XX.CalSet248;
import com.branorio.daqlib.drv2XX.adv.Adv201;
import com.branorio.daqlib.drv2XX.adv.Adv202;
import com.branorio.daqlib.drv2XX.adv.Adv204;
import com.branorio.daqlib.drv2XX.adv.Adv205;
import com.branorio.daqlib.drv2XX.adv.Adv207;
import com.branorio.daqlib.drv2XX.adv.Adv217;
import com.branorio.daqlib.drv2XX.adv.Adv225;
import com.branorio.daqlib.drv2XX.adv.Adv248;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.analog.AnalogInputSettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnalogInputLayer extends DeviceLayer implements InputDevice {

    private static final String DIFFCHANS_LCFG_KEY = "DiffChans";   //Key for list of differential channels in the stored layer config
    private int mOption;
    private int mChannelCount;
    private List<AnalogValueRange> mVoltageRanges;
    private int mGainIndex;
    private boolean[] mIsChanDifferential;                  //true = differential, false = single ended
    private CalSet208 mCalibrationData207;  // may be null
    private CalData225 mCalibrationData225;  // may be null
    private CalSet248 mCalibrationData248;  // may be null
    private List<InputValue> mInputValues;
    private boolean mInputWasRead;

    /**
     * Construct an analog input layer
     * @param layerNumber initial value for mLayerNumber
     * @param capabilities initial value for mCapabilities
     * @throws KeyNotFoundException if an expected capability is not available
     */
    public AnalogInputLayer(int layerNumber, LayerCapabilities capabilities) throws KeyNotFoundException {
        // Coding values above 1 are passed to the base class as true; the channel count is read
        // from the same capability again just below.
        super(layerNumber, capabilities, capabilities.getIntValue(0, "Res"), capabilities.getIntValue(0, "Coding") > 1, capabilities.getIntValue(0, "Chnls"), capabilities.getIntValue(0, "NameLen"));

        mOption = capabilities.getIntValue("Option");
        mChannelCount = capabilities.getIntValue(0, "Chnls");
        mVoltageRanges = new ArrayList<>(capabilities.getAnalogValueRanges(0));
        // Keep this default in step with loadStorableConfig, which uses the same rule when no
        // GainIndex was stored.
        mGainIndex = mModel.getModelNum() == 0x202 ? 1 : 0; //the 0x202 cannot use the first range, so it defaults to index 1
        // Holds one flag per pair: entry i covers channels i and i + half. Integer division drops
        // the last channel of an odd count. The array is allocated for every model but only used
        // when supportsDiffModeToggle() is true.
        mIsChanDifferential = new boolean[mChannelCount / 2];
        mInputValues = new ArrayList<>();
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new AnalogInputSettingsPanel(this);
    }

    /**
     * Whether a device model can be used to create an analog input layer
     * @param model the device to check
     * @return whether the device is a valid model for any analog input layer
     */
    public static boolean isValidModel(LayerModel model) {
        return model.getModelNum() == 0x201 || model.getModelNum() == 0x202 || model.getModelNum() == 0x204
                || model.getModelNum() == 0x205 || model.getModelNum() == 0x207 || model.getModelNum() == 0x217
                || model.getModelNum() == 0x218 || model.getModelNum() == 0x225 || model.getModelNum() == 0x228
                || model.getModelNum() == 0x248;
    }

    @Override
    public String getDescription() {
        String retval;
        if(mModel.getModelNum() == 0x217) {
            retval = "A-In, " + (getChannelCount() - 1) + " differential channels, " + "1 CJC";
        }
        else {
            retval = "A-In, " + getChannelCount();
            if (mModel.getModelNum() == 0x202 || mModel.getModelNum() == 0x207 || mModel.getModelNum() == 0x218
                    || mModel.getModelNum() == 0x228 || mModel.getModelNum() == 0x248) {
                retval += " differential";             //add differential descriptor
            }
            retval += " channels";
        }

        return retval;
    }

    /**
     * Some 0x201 models support single vs differential as an option
     * @return true for the 0x201 models that support it and false for other models
     */
    public boolean supportsDiffModeToggle() {
        // Only a 0x201 whose option is 100 can switch pairs between single-ended and differential.
        return mModel.getModelNum() == 0x201 && mOption == 100;
    }

    /**
     * The number of channels that can be set to differential mode
     * @return the number of differential channels if differential mode is supported, or 0 otherwise
     */
    public int getDiffOptChannelCount() {
        return supportsDiffModeToggle() ? getChannelCount() / 2 : 0;
    }

    /**
     * Calculate the channel number of the other member in a differential channel pair, given the first
     * @param fstChan the channel number of the first member of the channel pair
     * @return the channel number of the other member of the pair
     */
    public int calcDiffCochannel(int fstChan) {
        if(!supportsDiffModeToggle()) {
            throw new UnsupportedOperationException("This layer does not support differential mode as an option");
        }
        else if(fstChan < 0 || fstChan >= getChannelCount()) {
            throw new IllegalArgumentException("Bad channel number");
        }
        int boundary = getDiffOptChannelCount();
        // Pairs the first half with the second half. For example, with 16 channels the boundary is
        // 8, so 3 maps to 11 and 11 maps back to 3.
        return fstChan < boundary ? fstChan + boundary : fstChan - boundary;
    }

    /**
     * Check whether an analog channel is differential or single ended
     * @param chan the channel number
     * @return true if the channel is differential, false otherwise
     * @throws IllegalArgumentException if chan is not less than half the channel count
     * @throws UnsupportedOperationException if this layer does not support differential mode as an option
     */
    public boolean isChannelDifferential(int chan) {
        if(!supportsDiffModeToggle()) {
            throw new UnsupportedOperationException("This layer does not support differential mode as an option");
        }
        else if(chan < 0 || chan >= getDiffOptChannelCount()) {
            throw new IllegalArgumentException("Bad differential channel number");
        }
        // Entries stay false (single-ended) until they are set here or by loadStorableConfig.
        return mIsChanDifferential[chan];
    }

    /**
     * Set a device channel to single-ended mode or differential mode
     * @param chan the channel to set. Must be less than half the channel count since the other channels are determined by pairing them
     * @param isDiff whether the channel should be in differential mode or single-ended mode
     * @throws IllegalArgumentException if chan is not less than half the channel count
     * @throws UnsupportedOperationException if this layer does not support differential mode as an option
     */
    public void setChannelIsDiff(int chan, boolean isDiff) {
        if(!supportsDiffModeToggle()) {
            throw new UnsupportedOperationException("This layer does not support differential mode as an option");
        }
        else if(chan < 0 || chan >= getDiffOptChannelCount()) {
            throw new IllegalArgumentException("Bad differential channel number");
        }
        mIsChanDifferential[chan] = isDiff;
    }

    /**
     * Make a list for reading data from a layer with a "choose between single-ended and differential mode" option,
     * given the current channel configuration
     * @return an appropriately formatted channel list
     * @throws UnsupportedOperationException if this layer does not support differential mode as an option
     */
    private int[] makeDiffChanList() {
        if(!supportsDiffModeToggle()) {
            throw new UnsupportedOperationException("This layer does not support differential mode as an option");
        }
        // The list is built in this order: all first-half channels ascending, then the second-half
        // channels that are still in use. The values that come back follow the same order.
        List<Integer> retvalist = new ArrayList<>();
        for(int i = 0; i < getDiffOptChannelCount(); i++) {
            int chanentry = DqSetCl.LNCL_CHANGAIN(i, mGainIndex);
            // The 0x8000 bit flags the pair as differential.
            chanentry |= (mIsChanDifferential[i] ? 0x8000 : 0);
            retvalist.add(chanentry);
        }
        // A second-half channel is listed only when its pair is single-ended. For example, with 16
        // channels and only pair 2 differential, the list is 0..7 then 8, 9, 11..15, which is 15
        // entries.
        for(int i = getDiffOptChannelCount(); i < getChannelCount(); i++) {
            //add the other channel of each channel pair we're doing in SE mode
            if(!mIsChanDifferential[calcDiffCochannel(i)]) {
                int chanentry = DqSetCl.LNCL_CHANGAIN(i, mGainIndex);
                retvalist.add(chanentry);
            }
        }
        int[] chanListAry = new int[retvalist.size()];
        for(int i = 0; i < chanListAry.length; i++) {
            chanListAry[i] = retvalist.get(i);
        }
        return chanListAry;
    }

    /**
     * Get the voltage ranges available for this measurement device
     * @return a list containing all of the voltage ranges available
     */
    public List<AnalogValueRange> getValidVoltageRanges() {
        // Work on a copy so that removing range 0 for the 0x202 never shifts mVoltageRanges.
        // mGainIndex indexes the full list.
        List<AnalogValueRange> list = new ArrayList<>(mVoltageRanges);
        if (mModel.getModelNum() == 0x202) {
            list.remove(0); //first range is not valid on the 0x202
        }
        return list;
    }

    /**
     * Get the range currently configured for this device
     * @return the range currently configured for application
     */
    public AnalogValueRange getVoltageRange() {
        return mVoltageRanges.get(mGainIndex);
    }

    /**
     * Configure a voltage range for this device
     * @param range the range to set
     * @throws IllegalArgumentException if range is not available for this device
     */
    public void setVoltageRange(AnalogValueRange range) {
        // The two checks separate a range the layer does not know from one it knows but excludes
        // for this model. The stored index always refers to the full list, not the valid list.
        int newIndex = mVoltageRanges.indexOf(range);
        if (newIndex == -1) {   //isn't in master gain list
            throw new IllegalArgumentException("Bad voltage range");
        }
        else if (getValidVoltageRanges().indexOf(range) == -1) {
            throw new IllegalArgumentException("Voltage range not supported for this layer");
        }
        mGainIndex = newIndex;
    }

    /**
     * Get the index of the gain/range currently configured for this layer
     * @return the gain index currently configured for application
     */
    public int getGainIndex() {
        return mGainIndex;
    }

    /**
     * Set the gain/range of this layer by its index in the gain list. Indices are the order that ranges appear in
     * the full range list
     * @param newIndex the index of range to set
     * @throws IllegalArgumentException if newIndex is not a valid range index for this device
     */
    public void setGainIndex(int newIndex) {
        if(newIndex < 0 || newIndex >= mVoltageRanges.size()) {
            throw new IllegalArgumentException("Bad voltage range index");
        }
        // The position in the valid list is used only to test for -1. On the 0x202 this rejects
        // index 0.
        int rankIndex = getValidVoltageRanges().indexOf(mVoltageRanges.get(newIndex));
        if (rankIndex == -1) {    //not in the list of valid voltage ranges
            throw new IllegalArgumentException("Voltage range index of " + newIndex + " is not supported for this layer");
        }
        mGainIndex = newIndex;
    }

    /**
     * Get the channel count of this device layer
     * @return the channel count
     */
    public int getChannelCount() {
        return mChannelCount;
    }

    @Override
    public void readConfig() throws DqCmdException {
        // The flags are updated only after the names have been read. A DqCmdException other than
        // no-response leaves all flags unchanged.
        try {
            readChannelNames();
            setConfigWasRead();
            setModified(false);
            setMissing(false);
        }
        catch(DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    @Override
    public void writeConfig() throws DqCmdException {
        try {
            writeChannelNames();
            setModified(false);
            setMissing(false);
        }
        catch(DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    @Override
    public boolean canReadInputData() {
        return true;
    }

    @Override
    public boolean hasInputData() {
        return mInputWasRead;
    }

    @Override
    public InputDevice.InputReadScheme getInputReadScheme() {
        return InputReadScheme.TOGGLE;
    }

    @Override
    public boolean isFirstReadInvalid() {
        return true;
    }

    @Override
    public void readInputData() throws DqCmdException {
        try {
            DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
            InetAddress hostAddr = this.mParentIom.getIpAddress();
            int port = this.mParentIom.getPort();
            int[] chanList;
            double[] values;
            if (supportsDiffModeToggle()) {
                chanList = makeDiffChanList();
            }
            else {
                // Without the toggle, every channel is read in order at the same gain, so position
                // i holds channel i.
                chanList = new int[getChannelCount()];
                for (int i = 0; i < chanList.length; i++) {
                    int gain = mGainIndex;
                    chanList[i] = DqSetCl.LNCL_CHANGAIN(i, gain);
                }
            }
            switch (mModel.getModelNum()) {
                case 0x201:
                    values = Adv201.readData(sender, hostAddr, port, mLayerNumber, mOption, chanList);
                    break;
                case 0x202:
                    values = Adv202.readData(sender, hostAddr, port, mLayerNumber, chanList);
                    break;
                case 0x204:
                    values = Adv204.readData(sender, hostAddr, port, mLayerNumber, chanList, true);
                    break;
                case 0x205:
                    values = Adv205.readData(sender, hostAddr, port, mLayerNumber, mOption, chanList);
                    break;
                case 0x207:
                    // Calibration data is read once per layer object and then cached. If the read
                    // throws, the field stays null and the read is retried on the next call.
                    if (mCalibrationData207 == null) {
                        mCalibrationData207 = Adv207.readCalibrationData(sender, hostAddr, port, mLayerNumber);
                    }
                    values = Adv207.readData(sender, hostAddr, port, mLayerNumber, chanList, mCalibrationData207);
                    break;
                case 0x217:
                case 0x218:
                case 0x228:
                    values = Adv217.readData(sender, hostAddr, port, mLayerNumber, mModel.getModelNum(), mOption, chanList);
                    break;
                case 0x225:
                    if (mCalibrationData225 == null) {
                        mCalibrationData225 = Adv225.readCalibrationData(sender, hostAddr, port, mLayerNumber);
                    }
                    values = Adv225.readData(sender, hostAddr, port, mLayerNumber, chanList, mCalibrationData225);
                    break;
                case 0x248:
                    if (mCalibrationData248 == null) {
                        mCalibrationData248 = Adv248.readCalibrationData(sender, hostAddr, port, mLayerNumber);
                    }
                    values = Adv248.readData(sender, hostAddr, port, mLayerNumber, mModel.getOptionNum(), chanList, mCalibrationData248);
                    break;
                default:
                    // Every model accepted by isValidModel has a case above, so this is reached
                    // only for a model outside that set.
                    throw new IllegalStateException(String.format("Model %x not supported by this class", mModel.getModelNum()));
            }
            // The old values are cleared only after a successful read. A failed read leaves the
            // previous values and mInputWasRead as they were.
            mInputValues.clear();
            for (int i = 0; i < chanList.length; i++) {
                // The mask keeps only the low byte of each entry, dropping higher bits such as the
                // 0x8000 differential flag. This assumes values has at least as many elements as
                // chanList.
                mInputValues.add(new InputValue(0xFF & chanList[i], values[i]));
            }
            mInputWasRead = true;
            setMissing(false);
        }
        catch(DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    public List<InputValue> getInputData() {
        // Returns a copy, so callers cannot change the stored list. The elements themselves are
        // immutable.
        return new ArrayList<>(mInputValues);
    }



    @Override
    public String[] getPinNames() {
        // Stays null, and null is returned, if the label lookup throws KeyNotFoundException.
        // Callers must handle null.
        String[] pinoutLabels = null;
        try {
            pinoutLabels = PinoutLabelKeeper.getLabelsForDeviceModel(this.getModelName());
            int plainPinoutCount = 0;
            if (mModel.getModelNum() == 0x218 || mModel.getModelNum() == 0x228) {
                processFormattedPinouts(pinoutLabels);
            } else {
                switch (this.mModel.getModelNum()) {
                    case 0x201:
                    case 0x202:
                    case 0x207:
                    case 0x217:
                        plainPinoutCount = 18;
                        break;
                    case 0x205:
                        plainPinoutCount = 17;
                        break;
                    case 0x225:
                        plainPinoutCount = 19;
                        break;
                    case 0x248:
                        plainPinoutCount = 20;
                        break;
                    default:
                        // Models without a count here, such as the 0x204, get their labels back
                        // unchanged.
                        plainPinoutCount = 0;
                }
                if (plainPinoutCount > 0) {
                    putNamesInPlainPinouts(pinoutLabels, plainPinoutCount, 0);
                }
            }
        } catch (KeyNotFoundException e) {
        }
        return pinoutLabels;
    }


    @Override
    public StorableConfig makeStorableConfig() {
        StorableConfig retval = super.makeStorableConfig();
        retval.putInteger("GainIndex", getGainIndex());
        retval.putStrList("ChanNames", Arrays.asList(getChannelNames()));
        if(supportsDiffModeToggle()) {
            List<Integer> chanlist = new ArrayList<>();
            // Only the pairs set to differential are saved; any pair not listed is single-ended.
            int max = getDiffOptChannelCount();
            for(int i = 0; i < max; i++) {
                if(isChannelDifferential(i)) {
                    chanlist.add(i);
                }
            }
            retval.putIntList(DIFFCHANS_LCFG_KEY, chanlist);
        }
        return retval;
    }
    @Override
    public void loadStorableConfig(StorableConfig sc) {
        super.loadStorableConfig(sc);
        // Throws IllegalArgumentException if the stored index is not valid for this model.
        if(sc.containsKey("GainIndex")) {
            setGainIndex(sc.getInteger("GainIndex"));
        }
        else {
            setGainIndex(mModel.getModelNum() == 0x202 ? 1 : 0);
        }
        setChannelNames(sc.getStrList("ChanNames").toArray(new String[0]));
        if(supportsDiffModeToggle()) {
            List<Integer> allDiffChans = sc.getIntList(DIFFCHANS_LCFG_KEY);
            int max = getDiffOptChannelCount();
            // Clear every pair first, so that a pair missing from the saved list ends up
            // single-ended instead of keeping its previous state.
            for (int i = 0; i < max; i++) {
                setChannelIsDiff(i, false); //default all to false
            }
            for (int diff : allDiffChans) {     //turn on the differential channels set in the config string
                // Entries at or above max are ignored. A negative entry still reaches
                // setChannelIsDiff, which throws IllegalArgumentException.
                if (diff < max) {
                    setChannelIsDiff(diff, true);
                }
            }
        }
    }

    /**
     * Generic object for creating an input value, consisting of a channel number and a double-precision floating point value
     * Immutable
     */
    public static final class InputValue {
        private final int mChannel;
        private final double mValue;
        public InputValue(int channel, double value) {
            mChannel = channel;
            mValue = value;
        }
        public int getChannel() {
            return mChannel;
        }
        public double getValue() {
            return mValue;
        }
    }
}
