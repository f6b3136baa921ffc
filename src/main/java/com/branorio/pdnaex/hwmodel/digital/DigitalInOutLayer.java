package com.branorio.pdnaex.hwmodel.digital;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqSetCal;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv4XX.adv.Adv40X;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.digital.DigitalInOutSettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A DeviceLayer subclass that has digital inputs/outputs. There are many different digital I/O
 * blocks supported by this client, all of which have the same programming model. This class is
 * meant to represent all of these block types.
 */
public class DigitalInOutLayer extends DeviceLayer implements InputDevice {

    // digital input data, for each input line
    private int[] mInputValues = new int[0];

    private boolean mInputWasRead;

    // if modifying digital input thresholds, alter these members with new data
    private DIL_InputLevelValues mInputLevels;
    private DIL_InputLevelValues mLastStoredLevels; // last stored input levels
    private boolean mLevelsChanged;

    // digital output data, for each output line
    private boolean[] mInitValues = new boolean[0];      // init values for each line
    private boolean[] mShutdownValues = new boolean[0];  // shutdown values for each line
    private boolean[] mImmediateValues = new boolean[0]; // for each line: Relay, immediate output

    private boolean mInitValuesChanged;
    private boolean mShutdownValuesChanged;
    private boolean mImmediateValuesChanged;

    // for RH-1136 only: delay time in msec
    private int mDelayValue = 0;

    /**
     * Create a new layer with the given parameters.
     *
     * @param layerNumber
     *            the layer number
     * @param caps
     *            this layer's capabilities
     * @throws KeyNotFoundException
     *             if a capability value cannot be looked up - see
     *             {@code DeviceLayer#DeviceLayer(int, LayerCapabilities, int, boolean, int, int)}
     */
    public DigitalInOutLayer(int layerNumber, LayerCapabilities caps) throws KeyNotFoundException {
        super(
            layerNumber,
            caps,
            caps.getIntValue(0, "Res"),
            (caps.getIntValue(0, "Coding") == 2),
            caps.getIntValue(0, "Res"),
            caps.getIntValue(0, "NameLen", 32));
        // Without a model-specific rule, the data size is split evenly, first half inputs and
        // second half outputs. For example, a data size of 16 gives 8 inputs and 8 outputs. The
        // array lengths set here are the only source of the input and output channel counts.
        int nInputs = mDataSize / 2;
        int nOutputs = mDataSize / 2;
        // Model 1025 has inputs only.
        if (mModel.getModelNum() == 1025) {
            nInputs = mDataSize;
            nOutputs = 0;
        }
        else if (mModel.getModelNum() == 1026 || mModel.getModelNum() == 1136) {
            // RH-1136 has relay outputs instead of logical digital outputs
            nInputs = 0;
            nOutputs = mDataSize;
        }

        mInitValues = new boolean[nOutputs];
        mShutdownValues = new boolean[nOutputs];
        mImmediateValues = new boolean[nOutputs];
        mInputValues = new int[nInputs];

        for (int i = 0; i < mInitValues.length; ++i) {
            mInitValues[i] = false;
            mShutdownValues[i] = false;
            mImmediateValues[i] = false;
        }

        // mLastStoredLevels starts equal to these defaults, so readConfig restores them until
        // writeLevelValues has stored other levels.
        mInputLevels = new DIL_InputLevelValues(24.0f, 0.3f, 0.7f);
        mLastStoredLevels = mInputLevels.clone();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branorio.pdnaex.hwmodel.DeviceLayer#getDescription()
     */
    @Override
    public String getDescription() {
        // Model 1136 is described by its relay count alone, since it has no inputs.
        if (mModel.getModelNum() == 1136) {
            return "D-Out, " + getOutputChannelCount() + " relay channels";
        }
        // else
        String s = "D-In/Out, ";

        if (getInputChannelCount() > 0) {
            s += getInputChannelCount() + " input";
            if (getOutputChannelCount() > 0) s += " / ";
        }

        if (getOutputChannelCount() > 0) {
            s += getOutputChannelCount() + " output";
        }

        s += " lines";

        return s;
    }

    /**
     * Just like an <b>instanceof</b> check. Determine if a LayerModel is for this kind of Layer.
     *
     * @param model
     *            a LayerModel
     * @return true if the LayerModel specifies this kind of model
     */
    public static boolean isValidModel(LayerModel model) {
        // Only 1025, 1026 and 1136 get their own channel split in the constructor; 1029 gets the
        // even split.
        return model.getModelNum() == 1025
               || model.getModelNum() == 1026
               || model.getModelNum() == 1029
               || model.getModelNum() == 1136;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branorio.pdnaex.hwmodel.DeviceLayer#getSettingsPanel()
     */
    @Override
    public SettingsPanel getSettingsPanel() {
        return new DigitalInOutSettingsPanel(this);
    }

    /**
     *
     * @return the input level values for the receivers of digital input data
     */
    public DIL_InputLevelValues getInputLevels() {
        return mInputLevels.clone();
    }

    /**
     * Set the input level values for the receivers of digital input data.
     *
     * @param levels
     *            the input level settings
     */
    public void setInputLevels(DIL_InputLevelValues levels) {
        // The changed flag and the modified state are set only when the new levels differ from the
        // current ones.
        if (!mInputLevels.equals(levels)) {
            mInputLevels = levels.clone();
            mLevelsChanged = true;
            setModified(true);
        }
    }

    /**
     * Get the name of one of the input channels.
     *
     * @param index
     *            the input channel index (0-based)
     * @return the name
     */
    public String getInputChannelName(int index) {
        return getChannelName(index);
    }

    /**
     * Set the name of one of the input channels.
     *
     * @param index
     *            the input channel index (0-based)
     * @param newName
     *            a String for the new name
     */
    public void setInputChannelName(int index, String newName) {
        setChannelName(index, newName);
    }

    /**
     * Get the name of one of the output channels.
     *
     * @param index
     *            the output channel index (0-based)
     *
     * @return the name
     */
    public String getOutputChannelName(int index) {
        // Output names follow the input names in the shared channel-name list. With 8 inputs,
        // output 0 uses name index 8.
        return getChannelName(getInputChannelCount() + index);
    }

    /**
     * Set the name of one of the output channels.
     *
     * @param index
     *            the output channel index (0-based)
     * @param newName
     *            a String for the new name
     */
    public void setOutputChannelName(int index, String newName) {
        setChannelName(getInputChannelCount() + index, newName);
    }

    /**
     * Read all configuration data for this layer from the IOM. Since digital I/O layer types have
     * complex and many important configuration settings, this overriden version of readConfig() is
     * needed.
     */
    @Override
    public void readConfig() throws DqCmdException {
        try {
            readChannelNames();

            // Input levels are not read back from the device. They are reset to the last levels
            // this object wrote, so unsaved edits are discarded.
            if (getInputChannelCount() > 0) {
                mInputLevels = mLastStoredLevels.clone();
            }
            mLevelsChanged = false;

            if (getOutputChannelCount() > 0) {
                mInitValues = readPerModeValues(1);
                // The delay is read here, before any write, because writePerModeValues and
                // writeImmediateValues put it into the upper 16 bits of every word they send for
                // model 1136.
                if (mModel.getModelNum() == 1136) {
                    mDelayValue = readDelayValue();
                }
            }
            // Change flags are cleared even when there are no outputs, so a later writeConfig
            // sends nothing stale.
            mInitValuesChanged = false;

            if (getOutputChannelCount() > 0) {
                mShutdownValues = readPerModeValues(8);
            }
            mShutdownValuesChanged = false;

            if (getOutputChannelCount() > 0 && mModel.getModelNum() == 1136) {
                // get last write values for RH-1136: mImmediateValues
                mImmediateValues = Adv40X.readLastWrite(
                    PdxNetwork.getInstance().getCommandSender(),
                    mParentIom.getIpAddress(),
                    mParentIom.getPort(),
                    mLayerNumber,
                    getOutputChannelCount());
            }
            mImmediateValuesChanged = false;

            setConfigWasRead();
            setModified(false);
            setMissing(false); // definitely not missing since we are reading its config
        }
        catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    /**
     * Used with 1 for the init values and 8 for the shutdown values. The reply's first int is
     * unpacked into one boolean per output channel. The returned array has the output-channel
     * length, so the output count stays the same.
     */
    private boolean[] readPerModeValues(int argGet) throws DqCmdException {
        // 0x40 marks the parameter request as a read
        DqSetPrm arg = new DqSetPrm(mLayerNumber, 0, argGet | 0x40, new byte[0]);
        byte[] bytes = PdxNetwork
            .getInstance()
            .getCommandSender()
            .sendGetPrmCommand(arg, mParentIom.getIpAddress(), mParentIom.getPort());
        return ByteConverter.intToBooleanArray(ByteConverter.bytesToInt(bytes, 0), getOutputChannelCount());
    }

    private int readDelayValue() throws DqCmdException {
        // 65 is the same request code that readPerModeValues(1) sends (1 | 0x40). Only a short
        // from offset 0 of the reply is taken.
        DqSetPrm arg = new DqSetPrm(mLayerNumber, 0, 65, new byte[0]);
        byte[] bytes = PdxNetwork
            .getInstance()
            .getCommandSender()
            .sendGetPrmCommand(arg, mParentIom.getIpAddress(), mParentIom.getPort());
        return ByteConverter.bytesToShort(bytes, 0);
    }

    /**
     * Write all configuration data to the IOM. If modifications to any of this layer's
     * configuration are made to the IOM, case be sure to call this method before closing the
     * connection to the IOM and destroying the layer interface.
     */
    @Override
    public void writeConfig() throws DqCmdException {
        try {
            writeChannelNames();

            // writeLevelValues checks its own change flag, so this call sends nothing when the
            // levels are unchanged.
            if (getInputChannelCount() > 0) {
                writeLevelValues();
            }
            if (getOutputChannelCount() > 0) {
                // Each flag is cleared only after its write returns, so a failed write is retried
                // on the next writeConfig.
                if (mInitValuesChanged) {
                    writePerModeValues(mInitValues, 1);
                    mInitValuesChanged = false;
                }
                if (mShutdownValuesChanged) {
                    writePerModeValues(mShutdownValues, 8);
                    mShutdownValuesChanged = false;
                }
                // writeImmediateValues checks its own change flag.
                writeImmediateValues();
            }

            setModified(false); // we've written all of our data to this IOM, so...
            setMissing(false); // definitely not missing since we are accessing it for writing
        }
        catch (DqCmdNoResponseException dqnre) {
            setMissing(true);
            throw dqnre;
        }
    }

    private void writeLevelValues() throws DqCmdException {
        if (mLevelsChanged) {
            DqCommandSender cmdSender = PdxNetwork.getInstance().getCommandSender();
            InetAddress serverAddress = mParentIom.getIpAddress();
            int serverPort = mParentIom.getPort();
            // Converts the relative levels, which fall in the 0.0 to 1.0 range, into the hex code
            // carried by the calibration command.
            final DqDataConverter cvt = new DqDataConverter(10, new AnalogValueRange(0.0f, 1.0f), false);

            // Calibration index 0 carries the zero level and index 1 the one level.
            cmdSender.sendSetCalCommand(
                new DqSetCal(mLayerNumber, 0, 0, 0,
                    cvt.floatToHex(mInputLevels.getRelativeZeroLevel())),
                serverAddress,
                serverPort);
            cmdSender.sendSetCalCommand(
                new DqSetCal(mLayerNumber, 0, 0, 1,
                    cvt.floatToHex(mInputLevels.getRelativeOneLevel())),
                serverAddress,
                serverPort);

            // These are updated only after both commands succeed. If either throws, the levels
            // stay flagged and readConfig still restores the previously stored levels.
            mLevelsChanged = false;
            mLastStoredLevels = mInputLevels.clone();
        }
    }

    private void writePerModeValues(boolean[] values, int argSet) throws DqCmdException {
        DqCommandSender cmdSender = PdxNetwork.getInstance().getCommandSender();
        InetAddress serverAddress = mParentIom.getIpAddress();
        int serverPort = mParentIom.getPort();

        byte[] argValue = new byte[4];
        // Packs one bit per channel into the low bits of the word.
        int setVals = ByteConverter.booleanArrayToInt(values);
        if (mModel.getModelNum() == 1136) {
            // The delay occupies bit 16 and up. For example, a delay of 20 adds 0x00140000 to the
            // channel bits.
            setVals |= mDelayValue << 16;
        }
        ByteConverter.intToBytes(setVals, argValue, 0);
        DqSetPrm setPrm = new DqSetPrm(mLayerNumber, 0, argSet, argValue);

        cmdSender.sendSetPrmCommand(setPrm, serverAddress, serverPort);
        // This second command, with an empty payload, follows every value write. It goes
        // unanswered at times, so a missing reply only causes a wait for the IOM. The parameter
        // command above has already been sent, and any failure of that one propagates.
        DqSetPrm setWrPrm = new DqSetPrm(mLayerNumber, 0, argSet | 0x80, new byte[0]);
        try {
            cmdSender.sendSetPrmCommand(setWrPrm, serverAddress, serverPort);
        }
        catch (DqCmdNoResponseException ex) {
            // The IOM may not answer this command; wait for it to respond again before continuing.
            PdxNetwork.getInstance().waitForIom(serverAddress, serverPort, 10);
        }
    }

    private void writeImmediateValues() throws DqCmdException {
        if (mImmediateValuesChanged) {
            int outputVal = ByteConverter.booleanArrayToInt(mImmediateValues);
            if (mModel.getModelNum() == 1136) {
                outputVal |= mDelayValue << 16;
            }
            Adv40X.writeData(
                PdxNetwork.getInstance().getCommandSender(),
                mParentIom.getIpAddress(),
                mParentIom.getPort(),
                mLayerNumber,
                outputVal);
            // For model 1136 the write is followed by a pause of 15 ms plus the delay value before
            // returning. An interrupt ends the pause early and is not rethrown.
            if (mModel.getModelNum() == 1136) {
                try {
                    Thread.sleep(15 + mDelayValue);
                } catch (InterruptedException e) {
                }
            }
            // Not reached if writeData throws, so the values stay flagged for the next write.
            mImmediateValuesChanged = false;
        }
    }

    // ************************ InputDevice Implementation ***********************

    /**
     * Get the number of input channels.
     *
     * @return the number of input channels
     */
    public int getInputChannelCount() {
        return mInputValues.length;
    }

    /**
     * The init-value array length defines the output count. Any replacement of mInitValues,
     * mShutdownValues or mImmediateValues must keep that length.
     */
    public int getOutputChannelCount() {
        return mInitValues.length;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branorio.pdnaex.hwmodel.InputDevice#canReadInputData()
     */
    @Override
    public boolean canReadInputData() {
        // can read input data if there are channels to read
        return getInputChannelCount() > 0;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branorio.pdnaex.hwmodel.InputDevice#hasInputData()
     */
    @Override
    public boolean hasInputData() {
        // False until the first successful readInputData.
        return mInputWasRead;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branorio.pdnaex.hwmodel.InputDevice#getInputReadScheme()
     */
    @Override
    public InputReadScheme getInputReadScheme() {
        return InputReadScheme.TOGGLE;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branorio.pdnaex.hwmodel.InputDevice#isFirstReadInvalid()
     */
    @Override
    public boolean isFirstReadInvalid() {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branorio.pdnaex.hwmodel.InputDevice#readInputData()
     */
    @Override
    public void readInputData() throws DqCmdException {
        try {
            if (getInputChannelCount() == 0) {
                return;
            }

            // The returned array replaces the old one, and its length becomes the input channel
            // count from then on.
            mInputValues = Adv40X.readData(
                PdxNetwork.getInstance().getCommandSender(),
                mParentIom.getIpAddress(),
                mParentIom.getPort(),
                mLayerNumber,
                mInputValues.length);
            mInputWasRead = true;
            setMissing(false); // obviously not missing if we just talked to it
        }
        catch (DqCmdNoResponseException dqnre) {
            setMissing(true);
            throw dqnre;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branorio.pdnaex.hwmodel.InputDevice#getInputData()
     */
    public int[] getInputData() {
        // Callers get a copy, so they cannot alter the stored input values.
        int[] ret = new int[mInputValues.length];
        System.arraycopy(mInputValues, 0, ret, 0, mInputValues.length);

        return ret;
    }

    /**
     * Get the Initial value for one of the channels on the RH-1136 or plain digital output device. The
     * InitValue is the default output value and is written to the channels when first initialized.
     *
     * @param channelIndex the channelIndex of interest (0-based)
     * @return the InitValue for channelIndex as a boolean
     */
    public boolean getChannelInitValue(int channelIndex) {
        return mInitValues[channelIndex];
    }

    /**
     * Get the Shutdown value for one of the channels on the RH-1136 or plain digital output device.
     * The Shutdown value is the output value written to the channels on shutdown.
     *
     * @param channelIndex the channelIndex of interest (0-based)
     * @return the Shutdown value for channelIndex as a boolean
     */
    public boolean getChannelShutdownValue(int channelIndex) {
        return mShutdownValues[channelIndex];
    }

    /**
     * Get the Immediate/Relay value for one of the channels on the RH-1136 or plain digital output device.
     * The Immediate value is the output value written to the channel the last time
     * setChannelImmediateValue was called.
     *
     * @param channelIndex the channelIndex of interest (0-based)
     * @return the Immediate value for channelIndex as a boolean
     */
    public boolean getChannelImmediateValue(int channelIndex) {
        return mImmediateValues[channelIndex];
    }

    /**
     * Set the Initial value for one of the channels on the RH-1136 or plain digital output device. The
     * InitValue is the default output value and is written to the channels when first
     * initialized.
     *
     * @param channelIndex the channelIndex of interest (0-based)
     * @param newVal the new boolean value to place in the InitValues array
     */
    public void setChannelInitValue(int channelIndex, boolean newVal) {
        // The changed flag is set only on a real change, so repeating the current value does not
        // mark the layer modified.
        if (mInitValues[channelIndex] != newVal) {
            mInitValues[channelIndex] = newVal;
            mInitValuesChanged = true;
            setModified(true);
        }
    }

    /**
     * Set the Shutdown value for one of the channels on the RH-1136 or plain digital output device.
     * The Shutdown value is the output value written to the channels on shutdown.
     *
     * @param channelIndex the channelIndex of interest (0-based)
     * @param newVal the new boolean value to place in the ShutdownValues array
     */
    public void setChannelShutdownValue(int channelIndex, boolean newVal) {
        if (mShutdownValues[channelIndex] != newVal) {
            mShutdownValues[channelIndex] = newVal;
            mShutdownValuesChanged = true;
            setModified(true);
        }
    }

    /**
     * Set the Output/Relay value for one of the channels on the RH-1136 or plain digital output device.
     * The "Immediate" value is written to the device as soon as it changes.
     *
     * @param channelIndex the channelIndex of interest (0-based)
     * @param newVal the new boolean value to place in the ImmediateValues array
     */
    public void setChannelImmediateValue(int channelIndex, boolean newVal) {
        // Unlike the init and shutdown values, this value is sent to the device at once. An
        // out-of-range index throws ArrayIndexOutOfBoundsException before anything is sent.
        if (mImmediateValues[channelIndex] != newVal) {
            mImmediateValues[channelIndex] = newVal;
            mImmediateValuesChanged = true;
            try {
                writeImmediateValues();
            } catch (DqCmdException e) {
                // a failed write leaves the value marked as changed
            }
            // The modified state is recomputed from every change flag. A successful immediate
            // write therefore leaves the layer unmodified unless something else is pending.
            setModified(areChannelNamesModified() || mLevelsChanged ||
                        mInitValuesChanged || mShutdownValuesChanged || mImmediateValuesChanged);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branorio.pdnaex.hwmodel.DeviceLayer#getPinNames()
     */
    @Override
    public String[] getPinNames() {
        // Returns null when no labels are known for the model name.
        String[] ret = null;
        try {
            ret = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
            switch (mModel.getModelNum()) {
                case 1025:
                    putNamesInPlainPinouts(ret, 19, 0);
                    break;
                case 1026:
                    putNamesInPlainPinouts(ret, 19, 0);
                    break;
                case 1029:
                    putNamesInPlainPinouts(ret, 19, 0);
                    for (int i = 0; i < ret.length; i++) {
                        // A label "DOut<n>" is replaced by the name of output n, offset past the
                        // inputs. A suffix that is not an integer throws NumberFormatException. An
                        // empty channel name keeps the original label.
                        if (ret[i].startsWith("DOut")) {
                            int di = getInputChannelCount()
                                    + Integer.parseInt(ret[i].substring(4));
                            if (!getChannelName(di).equals("")) {
                                ret[i] = getChannelName(di);
                            }
                        }
                    }
                    break;
                case 1136:
                    processFormattedPinouts(ret);
                    break;
                default:
                    break;
            }
        }
        catch (KeyNotFoundException knfe) {
        }

        return ret;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branorio.pdnaex.hwmodel.DeviceLayer#makeStorableConfig()
     */
    @Override
    public StorableConfig makeStorableConfig() {
        StorableConfig ret = super.makeStorableConfig();
        if (getInputChannelCount() > 0) {
            DIL_InputLevelValues levels = getInputLevels();
            // Levels are stored as absolute values, and loadStorableConfig rebuilds them with
            // newUsingAbsoluteValues.
            ret.putFloat("RefVoltage", levels.getReferenceValue());
            ret.putFloat("ZeroLevel", levels.getAbsoluteZeroLevel());
            ret.putFloat("OneLevel", levels.getAbsoluteOneLevel());
        }
        ret.putStrList("ChanNames", Arrays.asList(getChannelNames()));
        if (getOutputChannelCount() > 0) {
            List<Integer> outVals = new ArrayList<Integer>();
            List<Integer> initVals = new ArrayList<Integer>();
            List<Integer> shutVals = new ArrayList<Integer>();
            for (int i = 0; i < getOutputChannelCount(); ++i) {
                // Each output value is stored as 1 for true and 0 for false.
                outVals.add(getChannelImmediateValue(i) ? 1 : 0);
                initVals.add(getChannelInitValue(i) ? 1 : 0);
                shutVals.add(getChannelShutdownValue(i) ? 1 : 0);
            }
            ret.putIntList("OutputValues", outVals);
            ret.putIntList("InitValues", initVals);
            ret.putIntList("ShutdownValues", shutVals);
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.branorio.pdnaex.hwmodel.DeviceLayer#loadStorableConfig(com.branorio.pdnaex.hwmodel.
     * StorableConfig)
     */
    @Override
    public void loadStorableConfig(StorableConfig config) {
        super.loadStorableConfig(config);
        if (getInputChannelCount() > 0) {
            setInputLevels(DIL_InputLevelValues.newUsingAbsoluteValues(
                config.getFloat("RefVoltage"),
                config.getFloat("ZeroLevel"),
                config.getFloat("OneLevel")));
        }
        setChannelNames(config.getStrList("ChanNames").toArray(new String[0]));
        if (getOutputChannelCount() > 0) {
            List<Integer> outVals = config.getIntList("OutputValues");
            List<Integer> initVals = config.getIntList("InitValues");
            List<Integer> shutVals = config.getIntList("ShutdownValues");
            // The loop length comes from OutputValues. InitValues and ShutdownValues must be at
            // least as long, and none may exceed the output count, or the setters throw an index
            // exception. Each changed output value is written to the device during the load.
            for (int i = 0; i < outVals.size(); ++i) {
                setChannelImmediateValue(i, outVals.get(i) != 0);
                setChannelInitValue(i, initVals.get(i) != 0);
                setChannelShutdownValue(i, shutVals.get(i) != 0);
            }
        }
    }
}
