package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.analog.AnalogIn208SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * AnalogIn208Layer.java
 *
 * Model for the AI-208 layer as an input device.
 */

public class AnalogIn208Layer extends DeviceLayer implements InputDevice {

    // Local Config file keys
    private static final String EXCITEA_LCFG_KEY = "ExcitationA";
    private static final String EXCITEB_LCFG_KEY = "ExcitationB";

    /**
     * Channel numbers read back as excitation A and B. Their low three bits also select the
     * steering bits written by writeExcitationValues.
     */
    private static int EXCITE_A_CHAN = 16;
    private static int EXCITE_B_CHAN = 17;

    private List<AnalogValueRange> mVoltageRanges;
    private int mGainIndex;
    private float mExcitationA;
    private float mExcitationB;
    /**
     * The channel count is this array's length, so it stays zero until the constructor sizes the
     * array.
     */
    private float[] mInputValues = new float[0];

    private boolean mInputWasRead;


    /**
     * Constructor.
     *
     * @param layerNumber  The layer number
     * @param capabilities The layer capabilities object
     */
    public AnalogIn208Layer(int layerNumber, LayerCapabilities capabilities) throws KeyNotFoundException {

        // All capability values are read from entry 0. A "Coding" value of exactly 2 gives true
        // for the coding flag.
        super(layerNumber,
                capabilities,
                capabilities.getIntValue(0, "Res"),
                capabilities.getIntValue(0, "Coding") == 2,
                capabilities.getIntValue(0, "Chnls"),
                capabilities.getIntValue(0, "NameLen"));

        // Get input voltage range info
        mVoltageRanges = new ArrayList<>(capabilities.getAnalogValueRanges(0));
        mGainIndex = 0;

        // Sizing this array fixes getChannelCount for the life of the layer.
        mInputValues = new float[capabilities.getIntValue(0, "Chnls")];
    }


    /**
     * Returns the layer-specific config panel.
     *
     * @return The Android settings panel object
     */
    public SettingsPanel getSettingsPanel() {
        return new AnalogIn208SettingsPanel(this);
    }


    /**
     * Checks whether the model name represents a valid device type.
     *
     * @param model The layer model number
     * @return True if valid, false if not
     */
    public static boolean isValidModel(LayerModel model) {
        return (model.getModelNum() == 520);
    }


    /**
     * Returns a string description of the layer.
     *
     * @return The description
     */
    public String getDescription() {
        return "A-In, " + getChannelCount() + " differential channels";
    }


    /**
     * Returns a copy of the list of input voltage ranges.
     *
     * @return The list
     */
    public List<AnalogValueRange> getVoltageRanges() {
        return new ArrayList<>(mVoltageRanges);
    }


    /**
     * Returns the list index of the gain range in use.
     *
     * @return The index
     */
    public int getVoltageRangeIndex() {
        return mGainIndex;
    }


    /**
     * Sets the index of the gain range value in use.
     *
     * @param index The index
     */
    public void setVoltageRangeIndex(int index) {
        // Rejecting out-of-range values keeps mGainIndex a valid index into mVoltageRanges for
        // readInputData.
        if (index >= 0 && index < mVoltageRanges.size()) {
            this.mGainIndex = index;
        } else {
            throw new IllegalArgumentException("Bad voltage range index");
        }
    }


    /**
     * Returns the number of channels.
     *
     * @return The channel count
     */
    public int getChannelCount() {
        return mInputValues.length;
    }


    @Override
    public void readConfig() throws DqCmdException {

        // The config is marked as read only after both reads succeed. Only a no-response error
        // marks the layer missing; other DqCmdExceptions pass through without touching that flag.
        try {
            readChannelNames();
            readExcitationValues();
            setConfigWasRead();
            setModified(false);
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }


    @Override
    public void writeConfig() throws DqCmdException {

        // Same failure handling as readConfig. The modified flag is cleared only after both writes
        // succeed.
        try {
            writeChannelNames();
            writeExcitationValues();
            setModified(false);
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }


    /**
     * Returns whether the layer can read input data.
     *
     * @return True if input data can be read
     */
    public boolean canReadInputData() {
        return true;
    }


    /**
     * Indicates whether the layer has memory with input data from the last read.
     *
     * @return True if there is data
     */
    public boolean hasInputData() {
        return mInputWasRead;
    }


    /**
     * Indicates how input should be obtained from the layer.
     *
     * @return A member of the InputReadScheme enum
     */
    public InputReadScheme getInputReadScheme() {
        return InputReadScheme.TOGGLE;
    }


    /**
     * Indicates whether the first reading from the device is invalid.
     *
     * @return True if invalid, false if not
     */
    public boolean isFirstReadInvalid() {
        // readExcitationValues likewise sends its request twice and keeps only the second
        // response.
        return true;
    }


    /**
     * Reads input data from all channels of the layer.
     */
    public void readInputData() throws DqCmdException {
        DqIoctl ioctl;
        DqIoctl resp;

        try {
            // Prepare input read request (ioctl function 1)
            ioctl = new DqIoctl(mLayerNumber, 0, 1,
                    DqIoctl.makeChanListBuffer(getChannelCount(), mGainIndex, null, false));

            // Send ioctl request
            resp = PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(ioctl,
                    mParentIom.getIpAddress(), mParentIom.getPort());

            // Convert data
            byte[] bytes = resp.getData();
            // The bounds check below lets a response holding fewer values than channels leave
            // those channels at their previous readings.
            int[] binaryValues = DqDataConverter.bytesToIntArray(bytes, 0, bytes.length, mDataSize, 0);
            // Conversion uses the currently selected gain range, the same one passed in the
            // request above.
            DqDataConverter converter = new DqDataConverter(mDataSize, mVoltageRanges.get(mGainIndex), mCoding2sComplement);
            for (int i = 0; i < getChannelCount() && i < binaryValues.length; i++) {
                mInputValues[i] = converter.hexToFloat(binaryValues[i]);
            }
            mInputWasRead = true;

            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }


    /**
     * Returns the value of input excitation A.
     *
     * @return The excitation value
     */
    public float getExcitationAValue() {
        return mExcitationA;
    }


    /**
     * Returns the value of input excitation B.
     *
     * @return The excitation value
     */
    public float getExcitationBValue() {
        return mExcitationB;
    }


    /**
     * Sets the value of input excitation A.
     *
     * @param val The excitation value
     */
    public void setExcitationAValue(float val) {
        // Clamped to 1.5..10, so 12 becomes 10 and 0 becomes 1.5. The modified flag is set only
        // when the clamped value differs from the current one.
        if (val < 1.5f) val = 1.5f;
        if (val > 10f) val = 10f;
        if (val != mExcitationA) {
            mExcitationA = val;
            setModified(true);
        }
    }


    /**
     * Sets the value of input excitation B.
     *
     * @param val The excitation value
     */
    public void setExcitationBValue(float val) {
        if (val < 1.5f) val = 1.5f;
        if (val > 10f) val = 10f;
        if (val != mExcitationB) {
            mExcitationB = val;
            setModified(true);
        }
    }


    /**
     * Requests input read for the two excitation channels,
     * and stores returned measurements.
     */
    private void readExcitationValues() throws DqCmdException {
        DqIoctl resp;
        DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();

        // Prepare input read request
        int chans[] = new int[]{EXCITE_A_CHAN, EXCITE_B_CHAN};
        // Explicit list of the two excitation channels at gain index 0. Conversion below uses
        // range 0 to match.
        DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 1,
                DqIoctl.makeChanListBuffer(0, 0, chans, false));

        // Send input read request
        resp = null;
        try {
            resp = commandSender.sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
            // Only the response to the second send, 100 ms later, is kept.
            Thread.sleep(100);
            resp = commandSender.sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }

        // Convert data
        byte[] bytes = resp.getData();
        int[] binaryValues = DqDataConverter.bytesToIntArray(bytes, 0, bytes.length, mDataSize, 0);
        DqDataConverter converter = new DqDataConverter(mDataSize, mVoltageRanges.get(0), mCoding2sComplement);
        // Index 0 is A and index 1 is B, following the order of chans. A response with fewer than
        // two values throws ArrayIndexOutOfBoundsException.
        mExcitationA = converter.hexToFloat(binaryValues[0]);
        mExcitationB = converter.hexToFloat(binaryValues[1]);
    }


    /**
     * Sends a message to the device to set an
     * output value for the two excitation channels.
     */
    private void writeExcitationValues() throws DqCmdException {

        // Set excitation value on two channels
        // Control Memory Index 2 is excitation A
        // Control Memory Index 3 is excitation B
        // Control Memory Index 4 is written with an
        // encoded value that steers the outputs to
        // the excitation channels.
        int chanA;
        int chanB;
        int chanAB;
        // Fixed 16-bit, 0..10 range, non-two's-complement conversion for excitation outputs,
        // independent of the layer's input coding.
        DqDataConverter converter = new DqDataConverter(16, new AnalogValueRange(0f, 10f), false);

        writeControlParam(2, converter.floatToHex(mExcitationA));
        writeControlParam(3, converter.floatToHex(mExcitationB));
        // Worked example: 16 & 7 = 0 gives chanA = 0x100; 17 & 7 = 1 gives chanB = 0x200; chanAB =
        // 0x300. Only the low three bits of each channel number count.
        chanA = (1 << 8) << (EXCITE_A_CHAN & 7);
        chanB = (1 << 8) << (EXCITE_B_CHAN & 7);
        chanAB = chanA | chanB;
        writeControlParam(4, chanAB);

        try {
            // After the 100 ms wait, the read-back replaces mExcitationA/B with measured values,
            // so the getters then return measurements, not the requested values. An interrupt
            // skips the read-back.
            Thread.sleep(100);
            // Read back the excitation values that were just set
            readExcitationValues();
        } catch (InterruptedException e) {
        }
    }


    /**
     * Writes the control memory at the index.  Expects data already
     * scaled and formatted.
     *
     * @param index The control memory index
     * @param data  The packed data
     */
    private void writeControlParam(int index, int data) throws DqCmdException {

        DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();

        // Function 2 writes one control memory word. Input reads in this class use function 1.
        DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 2, index, data);
        commandSender.sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
    }


    /**
     * Returns a copy of the last-read input data.
     *
     * @return The quant array
     */
    public float[] getInputData() {
        // A copy, so callers cannot change the stored readings.
        float[] vals = new float[mInputValues.length];
        System.arraycopy(mInputValues, 0, vals, 0, mInputValues.length);
        return vals;
    }


    /**
     * Returns the default pin labels as an array.
     *
     * @return The pin labels, or null if the model has none
     */
    public String[] getPinNames() {
        // Labels are only processed if the model name is known
        String[] a = null;
        // An unknown model leaves a null and returns null.
        try {
            a = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
            processFormattedPinouts(a);
        } catch (KeyNotFoundException e) {
        }
        return a;
    }


    /**
     * Serializes the layer's state into a StorableConfig object.
     *
     * @return The StorableConfig object
     */
    public StorableConfig makeStorableConfig() {
        // "GainIndex" and "ChanNames" must match the literals read in loadStorableConfig.
        StorableConfig slcfg = super.makeStorableConfig();
        slcfg.putFloat(EXCITEA_LCFG_KEY, getExcitationAValue());
        slcfg.putFloat(EXCITEB_LCFG_KEY, getExcitationBValue());
        slcfg.putInteger("GainIndex", getVoltageRangeIndex());
        slcfg.putStrList("ChanNames", Arrays.asList(getChannelNames()));
        return slcfg;
    }


    /**
     * Configures the layer's state from a StorableConfig object.
     */
    public void loadStorableConfig(StorableConfig config) {
        super.loadStorableConfig(config);
        // Goes through the setters, so stored values are clamped to 1.5..10 and the modified flag
        // is set only on change.
        setExcitationAValue(config.getFloat(EXCITEA_LCFG_KEY));
        setExcitationBValue(config.getFloat(EXCITEB_LCFG_KEY));
        // A config without GainIndex falls back to range 0. A stored index beyond this layer's
        // range list throws IllegalArgumentException.
        if (config.containsKey("GainIndex")) {
            setVoltageRangeIndex(config.getInteger("GainIndex"));
        } else {
            setVoltageRangeIndex(0);
        }
        setChannelNames(config.getStrList("ChanNames").toArray(new String[0]));
    }


}
