/*
 * Models an analog output layer of an I/O module: it keeps per-channel init, shutdown and
 * immediate output levels as relative values from 0 to 1, plus the selected voltage range, and
 * moves them between the device, the settings panel and a stored configuration. The setters clamp
 * and store values and raise a change flag for their kind. writeConfig and the write methods send
 * only the kinds whose flag is set, then clear it. readConfig pulls init and shutdown levels back
 * as voltages and rescales them to relative values. On model 0x333, readInputData also fetches
 * readback data and converts it with calibration data that is read once and then cached.
 */
package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqFifoReply;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.DqWrRdFifo;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv3XX.CalSet333;
import com.branorio.daqlib.drv3XX.InitSdCfg30X;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.analog.AnalogOutputSettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Functions for analog output layers.
 */
public class AnalogOutputLayer extends DeviceLayer implements InputDevice {
    /**
     * Key under which the index of the selected voltage range is saved in and restored from a
     * stored layer configuration.
     */
    static final String RANGEINDEX_LCFG_KEY = "RangeIndex";

    /**
     * Voltage ranges reported by the capabilities, kept in the order given there; mCurrentRange
     * indexes into this array and starts at 0.
     */
    AnalogValueRange[] mVoltageRanges;
    int mCurrentRange;

    int mChanCount;

    /**
     * Output levels are held per channel as relative values clamped to 0..1, not as voltages, so
     * they stay valid across range changes; each array is resized to the channel count by the
     * constructor.
     */
    float[] mInitChannelValues = new float[0];
    float[] mShutdownChannelValues = new float[0];
    float[] mImmediateChannelValues = new float[0];
    /**
     * Each flag marks values changed since the last read or write of that kind; the write methods
     * skip a kind whose flag is false.
     */
    boolean mInitValuesChanged;
    boolean mShutdownValuesChanged;
    boolean mImmediateValuesChanged;

    /**
     * Last converted readback values; mInputWasRead becomes true only after a read has completed.
     */
    float[] mInputChannelValues;
    boolean mInputWasRead;

    /**
     * Calibration data read from the device on first readback and reused after that; null until
     * then.
     */
    private CalSet333 mCalibrationData333;

    public AnalogOutputLayer(int layerNumber, LayerCapabilities capabilities)
            throws KeyNotFoundException {
        // All layer parameters come from capability entry 0; the boolean passed on is true only
        // when that entry's Coding value equals 2.
        super(layerNumber, capabilities,
                capabilities.getIntValue(0, "Res"),
                capabilities.getIntValue(0, "Coding") == 2,
                capabilities.getIntValue(0, "Chnls"),
                capabilities.getIntValue(0, "NameLen"));

        List<AnalogValueRange> analogValueRanges = 
            capabilities.getAnalogValueRanges(0);

        // Copies the range list into an array so getVoltageRange can index it directly with
        // mCurrentRange.
        mVoltageRanges = new AnalogValueRange[analogValueRanges.size()];
        for (int range = 0; range < analogValueRanges.size(); ++range) {
            mVoltageRanges[range] = analogValueRanges.get(range);
        }

        // The channel count sizes all four per-channel arrays, so every channel index used by the
        // getters and setters must be below this count.
        mChanCount = capabilities.getIntValue(0, "Chnls");
        mInitChannelValues = new float[mChanCount];
        mShutdownChannelValues = new float[mChanCount];
        mImmediateChannelValues = new float[mChanCount];
        mInputChannelValues = new float[mChanCount];
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new AnalogOutputSettingsPanel(this);
    }

    /**
     * Only these four model numbers are accepted as analog output layers; getPinNames assigns a
     * pin count to the same four.
     */
    public static boolean isValidModel(LayerModel layerModel) {
        return layerModel.getModelNum() == 0x302
                || layerModel.getModelNum() == 0x308
                || layerModel.getModelNum() == 0x332
                || layerModel.getModelNum() == 0x333;
    }

    @Override
    public String getDescription() {
        return "A-Out, " + getChannelCount() + " channels";
    }

    /**
     * Returns a new list each call, so callers can change it without touching mVoltageRanges.
     */
    public List<AnalogValueRange> getAvailableVoltageRanges() {
        ArrayList<AnalogValueRange> ranges = new ArrayList<AnalogValueRange>();

        for (int i = 0; i < mVoltageRanges.length; ++i) {
            ranges.add(mVoltageRanges[i]);
        }

        return ranges;
    }

    public AnalogValueRange getVoltageRange() {
        return mVoltageRanges[mCurrentRange];
    }

    /**
     * Selects the range by equality with one of the known ranges; a range matching none leaves the
     * selection unchanged.
     */
    public void setVoltageRange(AnalogValueRange range) {

        for (int i = 0; i < mVoltageRanges.length; ++i) {

            if (range.equals(mVoltageRanges[i])) {

                // Init and shutdown values are flagged even though their relative values stay the
                // same, because writing them encodes the range polarity bits from getSetPrmCfgInt;
                // a range change therefore keeps each channel's relative position, which means a
                // different voltage. Immediate values are not flagged.
                if (mCurrentRange != i) {
                    mCurrentRange = i;

                    mInitValuesChanged = true;
                    mShutdownValuesChanged = true;
                    setModified(true);
                }
            }
        }
    }

    public int getChannelCount() {
        return mChanCount;
    }

    @Override
    public boolean canReadInputData() {
        // Readback is only supported on model 0x333; readInputData returns without reading for
        // every other model.
        return mModel.getModelNum() == 0x333;
    }

    public boolean canSetLimitData() {
        return false;
    }

    @Override
    public boolean hasInputData() {
        return mInputWasRead;
    }

    @Override
    public InputDevice.InputReadScheme getInputReadScheme() {
        // Input reads follow the TOGGLE scheme, and the first read is not treated as invalid.
        return InputReadScheme.TOGGLE;
    }

    @Override
    public boolean isFirstReadInvalid() {
        return false;
    }

    public float getChannelInitRelativeValue(int iChannel) {
        return mInitChannelValues[iChannel];
    }

    public float getChannelShutdownRelativeValue(int iChannel) {
        return mShutdownChannelValues[iChannel];
    }

    public float getChannelImmediateRelativeValue(int iChannel) {
        return mImmediateChannelValues[iChannel];
    }

    /**
     * Values outside 0..1 are clamped first, so 1.4 is stored as 1 and -0.2 as 0; storing an
     * unchanged value raises no flag and leaves the modified state alone.
     */
    public void setChannelInitRelativeValue(int iChannel, float zeroToOneValue) {

        if (zeroToOneValue < 0) {
            zeroToOneValue = 0;

        } else if (zeroToOneValue > 1) {
            zeroToOneValue = 1;
        }

        if (zeroToOneValue != mInitChannelValues[iChannel]) {
            mInitChannelValues[iChannel] = zeroToOneValue;
            mInitValuesChanged = true;

            setModified(true);
        }
    }

    public void setChannelShutdownRelativeValue(int iChannel,
            float zeroToOneValue) {

        if (zeroToOneValue < 0) {
            zeroToOneValue = 0;

        } else if (zeroToOneValue > 1) {
            zeroToOneValue = 1;
        }

        if (zeroToOneValue != mShutdownChannelValues[iChannel]) {
            mShutdownChannelValues[iChannel] = zeroToOneValue;
            mShutdownValuesChanged = true;

            setModified(true);
        }
    }

    /**
     * Unlike the init and shutdown setters, this one sends the new values to the device at once.
     */
    public void setChannelImmediateRelativeValue(int iChannel,
            float zeroToOneValue) {

        if (zeroToOneValue < 0) {
            zeroToOneValue = 0;

        } else if (zeroToOneValue > 1) {
            zeroToOneValue = 1;
        }

        if (zeroToOneValue != mImmediateChannelValues[iChannel]) {
            mImmediateChannelValues[iChannel] = zeroToOneValue;
            mImmediateValuesChanged = true;

            // A failed write leaves mImmediateValuesChanged true, so the values are sent again by
            // the next writeConfig.
            try {
                writeImmediateValues();
            } catch (DqCmdException e) {
                /*
                 * Silently ignore write failure.
                 */
            }

            // The modified state is recomputed from the pending flags instead of being set to
            // true: after a successful write mImmediateValuesChanged is false, so the layer counts
            // as modified only if names, init or shutdown values are still unsent.
            setModified(areChannelNamesModified() || mInitValuesChanged
                    || mShutdownValuesChanged || mImmediateValuesChanged);
        }
    }

    /**
     * Hands out a copy so callers cannot change the stored readback values.
     */
    public float[] getInputData() {
        float[] result = new float[mInputChannelValues.length];
        System.arraycopy(mInputChannelValues, 0, result, 0,
                mInputChannelValues.length);
        return result;
    }


    public void readInputData() throws DqCmdException { 
        try {

            if (!canReadInputData()) {
                return;
            }

            /*
             * Request the raw readback data for all channels
             */
            DqIoctl getInCmd = new DqIoctl(mLayerNumber, 0, 1,
                    DqIoctl.makeChanListBuffer(
                    getChannelCount(), 0, null, false));
            byte[] rawBytes = PdxNetwork.getInstance().getCommandSender()
                    .sendIoctlCommand(getInCmd, mParentIom.getIpAddress(),
                    mParentIom.getPort()).getData();
            int[] rawInputData = DqDataConverter.bytesToIntArray(
                    rawBytes, 0, rawBytes.length, 32);

            if (mModel.getModelNum() == 0x333) {
                // Calibration must be available before conversion; the first call reads it from
                // the device and later calls reuse the cached set.
                readCalibrationData333();
                mInputChannelValues = mCalibrationData333.convertVoltageData(rawInputData);

            } else /* Device doesn't support reading input data */ {
                // Only reachable if canReadInputData accepts a model that this branch does not
                // handle.
                throw new UnsupportedOperationException(
                        "Implementation error! canReadInputData() returns true for "
                        + Integer.toHexString(mModel.getModelNum())
                        + " model layers, but readInputData() does not "
                        + "support reading this model's input data");
            }

            mInputWasRead = true;
            setMissing(false);

        } catch (DqCmdNoResponseException e) {
            // A missing reply marks the layer as missing before the exception is passed on, so the
            // state shows even if the caller only logs the error.
            setMissing(true);
            throw e;
        }
    }

    private void readCalibrationData333() throws DqCmdException {
        DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();

        // Only the 0x333 calibration format is parsed here, so any other model is rejected before
        // anything is sent.
        if (mModel.getModelNum() != 0x333) {
            throw new IllegalStateException(
                    "This device is not an AO-333 model layer");
        }

        if (null != mCalibrationData333) {
            /*
             * Calibration data was already read. No need to read it again
             */
            return;
        }

        // Reads the calibration block through a FIFO read command and parses the reply into a
        // CalSet333.
        DqWrRdFifo rdCaldata = new DqWrRdFifo(mLayerNumber, 32, 130);
        DqFifoReply reply = sender.sendRdFifoCommand(
                rdCaldata, mParentIom.getIpAddress(),
                mParentIom.getPort());

        CalSet333 calData = new CalSet333(reply.getData());
        mCalibrationData333 = calData;
    }

    @Override
    public void readConfig() throws DqCmdException {
        try {
            DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
            // Channel names are read first, then init conditions, then shutdown conditions; the
            // range taken from the init reply later selects mCurrentRange.
            readChannelNames();

            /*
             * Read init conditions:
             */
            DqSetPrm getInitCfg = new DqSetPrm(mLayerNumber, 1, 65,
                    new byte[0]);
            byte[] replyData = sender.sendGetPrmCommand(
                    getInitCfg, 
                    mParentIom.getIpAddress(), mParentIom.getPort());
            InitSdCfg30X initCfg = new InitSdCfg30X(replyData,
                    mDataSize, mCoding2sComplement);

            float[] voltages = initCfg.getChannelValues();
            AnalogValueRange range = initCfg.getRange();

            /*
             * Channel init values are obtained from the device in terms of
             * voltages, but this class maintains values in terms of
             * relative values (0 to 1), and converts between these values and
             * voltages as needed
             */
            for (int i = 0; i < mInitChannelValues.length
                    && i < voltages.length; ++i) {

                mInitChannelValues[i] = (voltages[i] - range.getMinimum()) /
                        range.getDelta();
            }

            mInitValuesChanged = false;


            /*
             * Read shutdown conditions:
             */
            DqSetPrm getShutdownCfg = new DqSetPrm(mLayerNumber, 1, 72,
                    new byte[0]);
            byte[] replyData2 = sender.sendGetPrmCommand(getShutdownCfg,
                    mParentIom.getIpAddress(), mParentIom.getPort());
            InitSdCfg30X shutdownCfg = new InitSdCfg30X(replyData2,
                    mDataSize, mCoding2sComplement);

            float[] shutdownVoltages = shutdownCfg.getChannelValues();
            AnalogValueRange shutdownRange = shutdownCfg.getRange();

            // The shutdown reply carries its own range, and its values are scaled by that range
            // rather than by the init range.
            for (int i = 0; i < mShutdownChannelValues.length
                    && i < shutdownVoltages.length; ++i) {
                mShutdownChannelValues[i] = (shutdownVoltages[i] - shutdownRange.getMinimum()) /
                        shutdownRange.getDelta();
            }
            mShutdownValuesChanged = false;

            /*
             * Save the current range index, taken from the init conditions
             */
            mCurrentRange = 0;
            for (int i = 0; i < mVoltageRanges.length; ++i) {
                if (mVoltageRanges[i].equals(range)) {
                    mCurrentRange = i;
                }
            }


            /*
             * Immediate values are write-only, so no reading happens here
             */
            mImmediateValuesChanged = false;

            // Everything now matches the device, so the layer is marked read, unmodified and
            // present.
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

        try {
            // Names, init, shutdown and immediate values are written in that order; each value
            // write does nothing when its flag is clear, so an unchanged layer sends only the
            // names.
            writeChannelNames();
            writeInitValues();
            writeShutdownValues();
            writeImmediateValues();

            setModified(false);
            setMissing(false);

        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    void writeInitValues() throws DqCmdException {
        DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
        InetAddress ipAddress = mParentIom.getIpAddress();
        int portNumber = mParentIom.getPort();

        if (mInitValuesChanged) {
            // Values are encoded against a 0..1 range because they are stored as relative values;
            // the selected voltage range reaches the device only through the polarity bits of
            // getSetPrmCfgInt.
            InitSdCfg30X initCfg = new InitSdCfg30X(getSetPrmCfgInt(),
                    mInitChannelValues, new AnalogValueRange(0.0F, 1.0F),
                    mDataSize, mCoding2sComplement);
            DqSetPrm setInitCfg = new DqSetPrm(mLayerNumber, 1, 1,
                    initCfg.toByteArray());

            /*
             * Send init values, then tell the IOM to save them
             */
            sender.sendSetPrmCommand(setInitCfg, ipAddress, portNumber);
            DqSetPrm saveInit = new DqSetPrm(mLayerNumber, 1, 129,
                    new byte[0]);

            // A missing reply to the save command is not treated as an error: the code waits for
            // the module to reappear and still clears the flag as if the save succeeded.
            try {
                sender.sendSetPrmCommand(saveInit, ipAddress, portNumber);
                
            } catch (DqCmdNoResponseException e) {
                /*
                 * The IOM may not answer while it restarts; wait for the
                 * module to be discovered on the network again, then carry on
                 */
                PdxNetwork.getInstance().waitForIom(
                        ipAddress, portNumber, 10);
            }
            
            // Cleared only after the set command succeeded; a failure on that command leaves the
            // flag set for a retry.
            mInitValuesChanged = false;
        }

    }

    void writeShutdownValues() throws DqCmdException {
        DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
        InetAddress ipAddress = mParentIom.getIpAddress();
        int portNumber = mParentIom.getPort();

        if (mShutdownValuesChanged) {
            InitSdCfg30X shutdownCfg = new InitSdCfg30X(getSetPrmCfgInt(),
                    mShutdownChannelValues, new AnalogValueRange(0.0F, 1.0F),
                    mDataSize, mCoding2sComplement);
            DqSetPrm setShutdownCfg = new DqSetPrm(mLayerNumber, 1, 8,
                    shutdownCfg.toByteArray());
            // Same sequence as writeInitValues: send the shutdown values, then the save command,
            // tolerating no reply to the save while the IOM comes back.
            sender.sendSetPrmCommand(setShutdownCfg, ipAddress, portNumber);

            DqSetPrm saveShutdown = new DqSetPrm(mLayerNumber, 1, 136,
                    new byte[0]);

            try {
                sender.sendSetPrmCommand(saveShutdown, ipAddress, portNumber);
            } catch (DqCmdNoResponseException e) {
                PdxNetwork.getInstance().waitForIom(
                        ipAddress, portNumber, 10);
            }
            mShutdownValuesChanged = false;
        }
    }

    void writeImmediateValues() throws DqCmdException {
        int immediateValueHexInt;
        int[] immedHexInts; /* Array of hex values that can be written  */

        if (mImmediateValuesChanged) {
            DqDataConverter dataConverter = new DqDataConverter(
                    mDataSize, new AnalogValueRange(0.0F, 1.0F), mCoding2sComplement);
            immedHexInts = new int[mImmediateChannelValues.length];

            // Builds one word per channel: the converted value OR the channel index shifted left
            // by 16, with bit 31 set on every word but the last. For three channels, words 0 and 1
            // carry bit 31 and word 2 does not.
            for (int i = 0; i < immedHexInts.length; ++i) {
                immediateValueHexInt = dataConverter
                        .floatToHex(mImmediateChannelValues[i]);
                immediateValueHexInt |= (i << 16);
                if (i != immedHexInts.length - 1) {
                    immediateValueHexInt |= 0x80000000;
                }

                immedHexInts[i] = immediateValueHexInt;
            }

            DqIoctl setImmediateCmd = new DqIoctl(mLayerNumber, 1, 1,
                    immedHexInts);
            PdxNetwork.getInstance().getCommandSender().
                    sendIoctlCommand(setImmediateCmd, mParentIom.getIpAddress(),
                    mParentIom.getPort());
            mImmediateValuesChanged = false;
        }
    }

    /**
     * Builds the configuration word from base value 2 plus range polarity bits: a range from 0 to
     * 10 gives 0x10002, one from -10 to 0 gives 0x20002, and one from -10 to 10 gives 0x30002.
     */
    private int getSetPrmCfgInt() {
        AnalogValueRange range = mVoltageRanges[mCurrentRange];
        int configBits = 2;

        /* Range polarity bits: unipolar, negative-only or bipolar */
        if (range.getMinimum() == 0) {
            configBits |= 0x10000;
        } else if (range.getMaximum() == 0) {
            configBits |= 0x20000;
        } else {
            configBits |= 0x30000;
        }

        return configBits;
    }

    @Override
    public String[] getPinNames() {
        String[] pinoutList = null;

        try {
            // Looks up the labels for this model and fills in channel names; an unknown model
            // leaves the result null.
            pinoutList = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
            int numPins = 0;

            /*
             * Place the channel names into the pinout labels, using the
             * model's pin count
             */
            switch (mModel.getModelNum()) {
                case 0x302:
                case 0x308:
                    numPins = 17;

                    break;

                case 0x332:
                case 0x333:
                    numPins = 21;
                    break;
            }

            putNamesInPlainPinouts(pinoutList, numPins, 0);

        } catch (KeyNotFoundException ex) {
            /* Leave pinoutList as (null) */
        }

        return pinoutList;
    }

    @Override
    public StorableConfig makeStorableConfig() {
        StorableConfig layerConfig = super.makeStorableConfig();

        // Saves the range index along with the values, so loadStorableConfig can select the range
        // before converting stored voltages back.
        layerConfig.putStrList("ChanNames", Arrays.asList(getChannelNames()));
        layerConfig.putInteger(RANGEINDEX_LCFG_KEY, mCurrentRange);

        List<Float> immediateBaton = new ArrayList<Float>();
        List<Float> initBaton = new ArrayList<Float>();
        List<Float> shutdownBaton = new ArrayList<Float>();

        /*
         * Save all values in terms of voltage instead of relative value
         */
        AnalogValueRange range = getVoltageRange();
        for (int i = 0; i < getChannelCount(); ++i) {
            immediateBaton.add(range.scaleToValue(getChannelImmediateRelativeValue(i)));
            initBaton.add(range.scaleToValue(getChannelInitRelativeValue(i)));
            shutdownBaton.add(range.scaleToValue(getChannelShutdownRelativeValue(i)));
        }

        layerConfig.putFloatList("OutputValues", immediateBaton);
        layerConfig.putFloatList("InitValues", initBaton);
        layerConfig.putFloatList("ShutdownValues", shutdownBaton);

        return layerConfig;
    }

    @Override
    public void loadStorableConfig(StorableConfig layerConfig) {
        super.loadStorableConfig(layerConfig);

        setChannelNames(layerConfig.getStrList("ChanNames")
                .toArray(new String[0]));
        int rangeIndex = layerConfig.getInteger(RANGEINDEX_LCFG_KEY);

        // An index beyond the known ranges keeps the current range, and the stored voltages are
        // then converted with that range instead.
        if (rangeIndex < mVoltageRanges.length) {
            setVoltageRange(mVoltageRanges[rangeIndex]);
        }

        List<Float> immediateBaton =
                layerConfig.getFloatList("OutputValues");
        List<Float> initBaton =
                layerConfig.getFloatList("InitValues");
        List<Float> shutdownBaton =
                layerConfig.getFloatList("ShutdownValues");

        /*
         * Stored values are voltages; convert them back to relative values
         */
        AnalogValueRange range = getVoltageRange();
        // The loop length comes from the immediate list alone, so the init and shutdown lists are
        // read at the same indices.
        for (int i = 0; i < immediateBaton.size(); ++i) {
            setChannelImmediateRelativeValue(i, range.valueToScale(immediateBaton.get(i)));
            setChannelInitRelativeValue(i, range.valueToScale(initBaton.get(i)));
            setChannelShutdownRelativeValue(i, range.valueToScale(shutdownBaton.get(i)));
        }
    }
}
