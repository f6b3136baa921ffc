package com.branorio.pdnaex.hwmodel.digital;

import com.branorio.daqlib.DqChnl;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetCal;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv4XX.Drv462;
import com.branorio.daqlib.drv4XX.adv.Adv40X;
import com.branorio.daqlib.drv4XX.adv.Adv46x;
import com.branorio.pdnaex.firmware.FirmwareVersion;
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.digital.RelayOutputSettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The <code>RelayOutputLayer</code> class represents a device's Relay Output
 * layer.
 */
public class RelayOutputLayer extends DeviceLayer implements InputDevice {

    private static final String LIMITS_LCFG_KEY = "Limits";
    private static final String LIMITS_UNDER_LCFG_KEY = "UnderRange";
    private static final String LIMITS_OVER_LCFG_KEY = "OverRange";
    private static final String LIMITS_SUBCHAN_LCFG_KEY = "AdcSubchan";
    private static final FirmwareVersion LIMITS_STORAGE_CHANGE_FWV
            = new FirmwareVersion("4.1.0.34");
    private static final FirmwareVersion NEW_IOCTL_SUBCMD_FWV
            = new FirmwareVersion(0x40100, 108);

    private int mChanCount;

    /**
     * Channel values for DIO462 ADC inputs.
     */
    private double[] mAdcInputValues;
    private static int[] sInputChannelList = new int[(2 * 15) * 2];

    static {
        // Entries are channel-major, so the index is c * 5 + s; channel 2, subchannel 1 is index
        // 11. Twelve channels times five subchannels fill all 60 slots.
        int i = 0;
        for (int c = 0; c < 12; ++c) {
            for (int s = 0; s < 5; ++s) {
                sInputChannelList[i] = Drv462.makeCl(c, s);
                ++i;
            }
        }
    }

    /**
     * Indicates where channel values have been read from the device.
     */
    private boolean mInputWasRead;

    private DIO462_RangeLimit[] mRangeLimits;
    private DIO462_RangeLimit[] mLastStoredRangeLimits;

    private boolean[] mInitValues;

    /**
     * Channel values of outputs to set on shutdown.
     */
    private boolean[] mShutdownValues;

    /**
     * Channel values of outputs to set now.
     */
    private boolean[] mImmediateValues;

    private boolean mRangeLimitsChanged;
    private boolean mInitValuesChanged;
    private boolean mShutdownValuesChanged;
    private boolean mImmediateValuesChanged;

    /**
     * Constructs a new <code>RelayOutputLayer</code>
     *
     * @param layerNumber the number of the layer
     * @param capabilities <code>LayerCapabilities</code> of the layer
     * @throws KeyNotFoundException if problems with capabilities occur
     */
    public RelayOutputLayer(int layerNumber, LayerCapabilities capabilities)
            throws KeyNotFoundException {

        super(layerNumber, capabilities,
                capabilities.getIntValue(0, "Res"),
                capabilities.getIntValue(0, "Coding") == 2,
                capabilities.getIntValue(0, "Res"),
                capabilities.getIntValue(0, "NameLen"));

        // The "Res" capability serves as the channel count, and every per-channel array below has
        // that length.
        mChanCount = capabilities.getIntValue(0, "Res");

        // This is sized to the 60-entry channel list, not to mChanCount. readInputData later
        // replaces the array with whatever the device read returns.
        mAdcInputValues = new double[sInputChannelList.length];

        mRangeLimits = new DIO462_RangeLimit[mChanCount];
        mLastStoredRangeLimits = new DIO462_RangeLimit[mChanCount];
        mInitValues = new boolean[mChanCount];
        mShutdownValues = new boolean[mChanCount];
        mImmediateValues = new boolean[mChanCount];

        for (int i = 0; i < mChanCount; ++i) {
            // The defaults are under 0.0 and over 0.002 on DC_CURRENT. The stored snapshot starts
            // out equal, so a readConfig before any write restores these values.
            mRangeLimits[i] = new DIO462_RangeLimit(
                    0.0,
                    0.002,
                    DIO462_AdcSubchannel.DC_CURRENT);
            mLastStoredRangeLimits[i] = mRangeLimits[i];
            mInitValues[i] = false;
            mShutdownValues[i] = false;
            mImmediateValues[i] = false;
        }
    }

    /**
     * Checks if <code>LayerModel</code> is a valid Relay Output for this class.
     *
     * @param model the model to check
     * @return true if valid for this class, false otherwise
     */
    public static boolean isValidModel(LayerModel model) {
        // Of these models, only 1122 has ADC inputs and range limits, and only 1122 and 1072 read
        // back their immediate outputs.
        return model.getModelNum() == 1072
                || model.getModelNum() == 1106
                || model.getModelNum() == 1122
                || model.getModelNum() == 1123;
    }

    
    /**
     * Returns the number of channels for this layer.
     *
     * @return the number of channels
     */
    public int getChannelCount() {
        return mChanCount;
    }

    /**
     * Returns the description of this layer.
     *
     * @return the layer description
     */
    @Override
    public String getDescription() {
        return "D-Out, " + getChannelCount() + " relay channels";
    }

    /**
     * Returns the settings panel for this <code>Layer</code>.
     *
     * @return the settings panel
     */
    @Override
    public SettingsPanel getSettingsPanel() {
        return new RelayOutputSettingsPanel(this);
    }

    /**
     * Returns a copy of the range limits for this layer.
     *
     * @return range limits array
     */
    public DIO462_RangeLimit[] getRangeLimits() {
        DIO462_RangeLimit[] ret = new DIO462_RangeLimit[mRangeLimits.length];
        // This is a shallow copy: the array is new but the limit objects are shared.
        System.arraycopy(mRangeLimits, 0, ret, 0, mRangeLimits.length);
        return ret;
    }

    /**
     * Sets the range limits for this layer.
     *
     * @param rangeLimits array of range limits to set to this layer
     */
    public void setRangeLimits(DIO462_RangeLimit[] rangeLimits) {
        // The length must match the channel count exactly and no entry may be null. Entries are
        // compared with equals, so passing equal limits does not mark the layer modified.
        if (rangeLimits.length != getChannelCount()) {
            throw new IllegalArgumentException("Wrong number of range limits");
        }
        boolean changed = false;
        for (int i = 0; i < rangeLimits.length; ++i) {
            if (rangeLimits[i] == null) {
                throw new IllegalArgumentException("null range limit");
            }
            if (!rangeLimits[i].equals(mRangeLimits[i])) {
                mRangeLimits[i] = rangeLimits[i];
                changed = true;
            }
        }
        
        if (changed) {
            mRangeLimitsChanged = true;
            setModified(true);
        }
    }

    /**
     * Returns a copy of the initial output values for this layer.
     *
     * @return initial output values
     */
    public boolean[] getInitOutputValues() {
        boolean[] ret = new boolean[mInitValues.length];
        System.arraycopy(mInitValues, 0, ret, 0, mInitValues.length);
        return ret;
    }

    /**
     * Returns a copy of the shutdown output values for this layer.
     *
     * @return shutdown output values
     */
    public boolean[] getShutdownOutputValues() {
        boolean[] ret = new boolean[mShutdownValues.length];
        System.arraycopy(mShutdownValues, 0, ret, 0, mShutdownValues.length);
        return ret;
    }

    /**
     * Returns a copy of the immediate output values for this layer.
     *
     * @return the immediate output values
     */
    public boolean[] getImmediateOutputValues() {
        boolean[] ret = new boolean[mImmediateValues.length];
        System.arraycopy(mImmediateValues, 0, ret, 0,
                mImmediateValues.length);
        return ret;
    }

    /**
     * Returns new array with element 0 values for all channels.
     *
     * @return the array
     */
    public boolean[] copyImmediateOutputCh0Values() {
        boolean[] ret = new boolean[mImmediateValues.length];
        // Throws ArrayIndexOutOfBoundsException when the layer has no channels.
        Arrays.fill(ret, mImmediateValues[0]);
        return ret;
    }

    /**
     * Sets the initial output values for this layer.
     *
     * @param values value array to set
     */
    public void setInitOutputValues(boolean[] values) {
        boolean changed = false;
        for (int i = 0; i < mInitValues.length; i++) {
            // values must hold at least one entry per channel. Extra entries are ignored, and a
            // shorter array throws ArrayIndexOutOfBoundsException.
            if (values[i] != mInitValues[i]) {
                mInitValues[i] = values[i];
                changed = true;
            }
        }
        
        if (changed) {
            mInitValuesChanged = true;
            setModified(true);
        }
    }

    /**
     * Sets the shutdown output values for this layer.
     *
     * @param values value array to set
     */
    public void setShutdownOutputValues(boolean[] values) {
        boolean changed = false;
        for (int i = 0; i < mShutdownValues.length; i++) {
            if (values[i] != mShutdownValues[i]) {
                mShutdownValues[i] = values[i];
                changed = true;
            }
        }
        
        if (changed) {
            mShutdownValuesChanged = true;
            setModified(true);
        }
    }

    /**
     * Sets the "now" output values for this layer and immediately sends them on
     * the network!
     *
     * @param values the values to set to
     */
    public void setImmediateOutputValues(boolean[] values) {
        boolean changed = false;
        for (int i = 0; i < mImmediateValues.length; i++) {
            if (values[i] != mImmediateValues[i]) {
                mImmediateValues[i] = values[i];
                changed = true;
            }
        }
        
        if (changed) {
            mImmediateValuesChanged = true;
            try {
                // A failed write is swallowed, so the new values stay in the model.
                // mImmediateValuesChanged is cleared only after a successful send, which leaves
                // the values pending for the next writeConfig.
                writeImmediateValues();
            } catch (DqCmdException e) {
            }
            // This is recomputed from every pending flag rather than set to true, because a
            // successful immediate write leaves nothing pending from this setter.
            setModified(areChannelNamesModified() || mRangeLimitsChanged
                    || mInitValuesChanged
                    || mShutdownValuesChanged || mImmediateValuesChanged);
        }
    }

    /**
     * Loads all configuration for this layer.
     *
     * @throws DqCmdException upon error reading the configuration
     */
    @Override
    public void readConfig() throws DqCmdException {
        try {
            DqCommandSender cmdSender = PdxNetwork.getInstance().getCommandSender();
            int intVal;
            
            readChannelNames();

            // Range limits are not read back from the device; restore the
            // last written ones.
            for (int i = 0; i < mRangeLimits.length; ++i) {
                // mLastStoredRangeLimits changes only after every limit has been written. Edits
                // that were never written are dropped here, and before the first write this
                // restores the constructor defaults.
                mRangeLimits[i] = mLastStoredRangeLimits[i];
            }
            mRangeLimitsChanged = false;

            DqSetPrm setPrm = new DqSetPrm(mLayerNumber, 0,
                    65, new byte[0]);
            byte[] ret = cmdSender.sendGetPrmCommand(setPrm,
                    mParentIom.getIpAddress(), mParentIom.getPort());
            intVal = ByteConverter.bytesToInt(ret, 0);
            for (int i = 0; i < mInitValues.length; ++i) {
                // Bit i of the returned word is channel i, matching the layout written by
                // writeInitValues.
                mInitValues[i] = ((intVal >> i) & 1) > 0;
            }
            mInitValuesChanged = false;

            setPrm = new DqSetPrm(mLayerNumber, 0,
                    72, new byte[0]);
            ret = cmdSender.sendGetPrmCommand(setPrm,
                    mParentIom.getIpAddress(), mParentIom.getPort());
            intVal = ByteConverter.bytesToInt(ret, 0);
            for (int i = 0; i < mShutdownValues.length; ++i) {
                mShutdownValues[i] = ((intVal >> i) & 1) > 0;
            }
            mShutdownValuesChanged = false;

            // Immediate output state is read back only for models 1122 and 1072. For other models
            // the in-memory values and their changed flag are left as they are.
            if (mModel.getModelNum() == 1122) {
                intVal = Adv46x.DqAdv462GetAll(cmdSender,
                        mParentIom.getIpAddress(), mParentIom.getPort(),
                        mLayerNumber, mParentIom.getFirmwareVersion()
                        .lessThan(NEW_IOCTL_SUBCMD_FWV)).getPortOut();
                for (int i = 0; i < mImmediateValues.length; ++i) {
                    mImmediateValues[i] = ((intVal >> i) & 1) > 0;
                }
                mImmediateValuesChanged = false;
            }
            if (mModel.getModelNum() == 1072) {
                mImmediateValues = Adv40X.readLastWrite(cmdSender,
                        mParentIom.getIpAddress(),
                        mParentIom.getPort(),
                        mLayerNumber,
                        mChanCount);
                mImmediateValuesChanged = false;
            }

            setConfigWasRead();
            setModified(false);
            setMissing(false);
            
        } catch (DqCmdNoResponseException ex) {
            // Only a missing response marks the layer missing; other DqCmdException types
            // propagate without touching that flag. In both cases setConfigWasRead and
            // setModified(false) are skipped.
            setMissing(true);
            throw ex;
        }
    }

    /**
     * Writes all configuration for this layer.
     *
     * @throws DqCmdException upon error writing the configuration
     */
    @Override
    public void writeConfig() throws DqCmdException {
        try {
            // Write order is names, limits, initial, shutdown, then immediate values. Each writer
            // returns early when its flag is clear and clears the flag only after its commands
            // succeed. An exception therefore leaves the later groups pending and the layer still
            // modified.
            writeChannelNames();

            // Range limits are written only for the model that reads ADC input data.
            if (canReadInputData()) {
                writeRangeLimitValues();
            }

            writeInitValues();

            writeShutdownValues();

            writeImmediateValues();

            setModified(false);
            setMissing(false);            
        } catch (DqCmdNoResponseException ex) {
            setMissing(true);
            throw ex;
        }
    }

    private void writeRangeLimitValues() throws DqCmdException {
        if (mRangeLimitsChanged) {
            // This sends two commands per channel, under limit first. The flag is cleared and the
            // readConfig snapshot is taken only after every channel succeeds; an exception leaves
            // both untouched.
            for (int i = 0; i < mRangeLimits.length; ++i) {
                writeChannelRangeLimit(i, true,
                        mRangeLimits[i].getUnderLimit(),
                        mRangeLimits[i].getLimitAdc());
                writeChannelRangeLimit(i, false,
                        mRangeLimits[i].getOverLimit(),
                        mRangeLimits[i].getLimitAdc());
            }
            mRangeLimitsChanged = false;

            for (int i = 0; i < mRangeLimits.length; ++i) {
                mLastStoredRangeLimits[i] = mRangeLimits[i];
            }
        }
    }

    private void writeInitValues() throws DqCmdException {
        if (mInitValuesChanged) {
            DqCommandSender cmdSender = PdxNetwork.getInstance().
                    getCommandSender();
            InetAddress ipAddress = mParentIom.getIpAddress();
            int port = mParentIom.getPort();

            // Channel i maps to bit i of a 4-byte word, so only channels 0 to 31 fit. For example,
            // channels 0 and 2 on give 0b101 = 5. readConfig decodes the same layout.
            int intVal = 0;
            for (int i = 0; i < mInitValues.length; ++i) {
                if (mInitValues[i]) {
                    intVal |= (1 << i);
                }
            }

            byte[] bytes = new byte[4];
            ByteConverter.intToBytes(intVal, bytes, 0);
            DqSetPrm setPrm = new DqSetPrm(mLayerNumber, 0,
                    1, bytes);
            cmdSender.sendSetPrmCommand(setPrm, ipAddress, port);

            // The follow-up parameter carries no payload and is sent only after the value itself.
            // A missing response is tolerated by waiting for the IOM instead of failing, and the
            // flag is cleared either way.
            setPrm = new DqSetPrm(mLayerNumber, 0,
                    1 + 128,
                    new byte[0]);
            try {
                cmdSender.sendSetPrmCommand(setPrm, ipAddress, port);
            } catch (DqCmdNoResponseException e) {
                PdxNetwork.getInstance().waitForIom(ipAddress, port, 10);
            }
            mInitValuesChanged = false;
        }
    }

    private void writeShutdownValues() throws DqCmdException {
        if (mShutdownValuesChanged) {
            DqCommandSender cmdSender = PdxNetwork.getInstance().
                    getCommandSender();
            InetAddress ipAddress = mParentIom.getIpAddress();
            int port = mParentIom.getPort();

            int intVal = 0;
            for (int i = 0; i < mShutdownValues.length; ++i) {
                if (mShutdownValues[i]) {
                    intVal |= (1 << i);
                }
            }
            byte[] bytes = new byte[4];
            ByteConverter.intToBytes(intVal, bytes, 0);
            DqSetPrm setPrm = new DqSetPrm(mLayerNumber, 0,
                    8, bytes);
            cmdSender.sendSetPrmCommand(setPrm, ipAddress, port);

            // This uses the same two-step pattern as the initial values: payload first, then the
            // empty follow-up. A missing response to the follow-up only triggers waitForIom.
            setPrm = new DqSetPrm(mLayerNumber, 0,
                    8 + 128,
                    new byte[0]);
            try {
                cmdSender.sendSetPrmCommand(setPrm, ipAddress, port);
            } catch (DqCmdNoResponseException e) {
                PdxNetwork.getInstance().waitForIom(ipAddress, port, 10);
            }
            
            mShutdownValuesChanged = false;
         }
    }

    private void writeImmediateValues() throws DqCmdException {
        if (mImmediateValuesChanged) {
            int intVal = 0;
            for (int i = 0; i < mImmediateValues.length; ++i) {
                if (mImmediateValues[i]) {
                    intVal |= (1 << i);
                }
            }
            DqChnl[] chnls = new DqChnl[1];
            chnls[0] = new DqChnl(mLayerNumber, 0, 1,
                    32, intVal);
            PdxNetwork.getInstance().getCommandSender().sendWrChnlCommand(chnls,
                    mParentIom.getIpAddress(), mParentIom.getPort());
            
            mImmediateValuesChanged = false;
        }
    }

    /**
     * Sets a range limit for a channel.
     *
     * @param chanNum channel number for which to set the limit
     * @param isUnderLow true if the channel would be the under limit for the
     * channel, false if an over limit
     * @param mVolts voltage of the limit (IF ADC subchannel is in mV -
     * otherwise pass it with correct units)
     * @param adc <code>DIO462_AdcSubchannel</code> ADC subchannel to use
     * @throws DqCmdException upon error writing the limit
     */
    private void writeChannelRangeLimit(int chanNum, boolean isUnderLow,
            double mVolts, DIO462_AdcSubchannel adc) throws DqCmdException {
        DqCommandSender cmdSender = PdxNetwork.getInstance().getCommandSender();
        InetAddress ipAddress = mParentIom.getIpAddress();
        int port = mParentIom.getPort();
        int calValue = 0;

        if (isUnderLow) {
            // Under limits are addressed at chanNum + 16 and over limits at chanNum. For example,
            // channel 3 uses slot 19 for its under limit and slot 3 for its over limit. The shift
            // is local, so callers pass the plain channel number.
            chanNum += 16;
        }

        switch (adc.getAdcNum()) {
            case 0: // fall through
            case 3:
                // value = (volts/101 + 1.5) * 65535 / 3
                calValue = (int) ((mVolts / 101.0 + 1.5) * 65535.0 / 3.0);
                ++calValue;
                // When bit 15 is clear the value is tagged with bit 16. So -50 from the example
                // goes out as 21954 | 0x10000 = 87490, while 0 already has bit 15 set and is sent
                // as 32768.
                if ((calValue & 0x8000) == 0) {
                    calValue |= 0x10000;
                }
                break;
            case 1:
                // value = (volts/2.60281 + 1.5) * 65535 / 3
                calValue = (int) ((mVolts / 2.60281103591879241 + 1.5)
                        * 65535.0 / 3.0);
                ++calValue;
                break;
            case 2:
                // Because the divisor is negative, the code falls as mVolts rises. Only the low 16
                // bits are kept before the same bit 16 tagging as in cases 0 and 3.
                calValue = ((int) ((mVolts / -50.0 + 0.18750286106660563)
                        * 65535.0 / 0.375)) & 0xFFFF;
                if ((calValue & 0x8000) == 0) {
                    calValue |= 0x10000;
                }
                break;
            case 4:
                // Bit 15 is always set here and no bit 16 tag is added. Worked example: 0 gives
                // 273 * 2.0425075 = 557.6, which truncates to 557 and becomes 33325 after the OR.
                calValue = (int) ((mVolts + 273.0) * 2.0425074999999997) | 0x8000;
                break;
            default:
                break;
        }

        // The same calValue is sent on either path; only the command differs. Firmware below
        // LIMITS_STORAGE_CHANGE_FWV takes a set-cal command. Later firmware takes an ioctl whose
        // subcommand is 1 below NEW_IOCTL_SUBCMD_FWV and 17 from that version on.
        if (mParentIom.getFirmwareVersion().lessThan(LIMITS_STORAGE_CHANGE_FWV)) {
            cmdSender.sendSetCalCommand(new DqSetCal(mLayerNumber, 0,
                    adc.getAdcNum(), chanNum, calValue),
                    ipAddress, port);
        } else {
            int subcmd;
            if (mParentIom.getFirmwareVersion().lessThan(NEW_IOCTL_SUBCMD_FWV)) {
                subcmd = 1;
            } else {
                subcmd = 17;
            }
            cmdSender.sendIoctlCommand(new DqIoctl(mLayerNumber, 0,
                    2, subcmd, chanNum,
                    adc.getAdcNum(), calValue), ipAddress, port);
        }
    }

    /**
     * Returns layer's most recently retrieved input data.
     * <p>NOTE: this cached data may be stale. 
     * @return the input values
     */
    public double[] getAdcInputData() {
        double[] ret = new double[mAdcInputValues.length];
        System.arraycopy(mAdcInputValues, 0, ret, 0, mAdcInputValues.length);
        return ret;
    }

    /**
     * Returns true if layer can read input data from the device.
     *
     * @return true if can
     */
    public boolean canReadInputData() {
        // Only model 1122 has ADC inputs. The same check gates range limit writes and storage.
        return mModel.getModelNum() == 1122;
    }

    /**
     * True if layer has valid input data.
     *
     * @return true if has valid, false otherwise
     */
    public boolean hasInputData() {
        return mInputWasRead;
    }

    /**
     * Returns the input read scheme for this <code>InputDevice</code>.
     *
     * @return the read scheme
     */
    public InputReadScheme getInputReadScheme() {
        return InputReadScheme.TOGGLE;
    }

    /**
     * Tells if a first read of input data is invalid. Regardless, multiple
     * reads should not be done automatically.
     *
     * @return true if first read is invalid.
     */
    public boolean isFirstReadInvalid() {
        return true;
    }

    /**
     * Reads layer's input channel values from the device. The
     * <code>hasInputData()</code> method can be used to determine if there is
     * valid data after this method returns.
     *
     * @throws DqCmdException if upon error reading data
     */
    public void readInputData() throws DqCmdException {
        try {
            if (mModel.getModelNum() == 1122) {
                DqCommandSender cmdSender = PdxNetwork.getInstance().getCommandSender();

                mAdcInputValues = Adv46x.readAdcInputValues(
                        cmdSender, mParentIom.getIpAddress(),
                        mParentIom.getPort(), mLayerNumber, sInputChannelList);
                        
            }
            // For models other than 1122 no command is sent and the cached values are kept.
            mInputWasRead = true;
            setMissing(false);
        } catch (DqCmdNoResponseException ex) {
            setMissing(true);
            throw ex;
        }
    }

    @Override
    public String[] getPinNames() {
        String[] labels = null;
        try {
            // labels stays null when no labels exist for the model name, and that null is
            // returned.
            labels = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());

            if (mModel.getModelNum() == 1072) {
                putNamesInPlainPinouts(labels, 1, 29);
            } else {
                putNamesInPlainPinouts(labels, 0, 0);
            }
        } catch (KeyNotFoundException e) {
            // no names
        }

        return labels;
    }

    private List<Integer> digitalOutBoolArrayToIntList(boolean[] boolArray) {
        List<Integer> intList = new ArrayList<>();
        for (boolean bool : boolArray) {
            intList.add(bool ? 1 : 0);
        }
        return intList;
    }

    private boolean[] digitalOutIntListToBoolArray(List<Integer> intList) {
        boolean[] boolArray = new boolean[intList.size()];
        for (int i = 0; i < intList.size(); i++) {
            // Any nonzero entry reads as on; makeStorableConfig writes only 0 and 1.
            boolArray[i] = intList.get(i) != 0;
        }
        return boolArray;
    }

    @Override
    public StorableConfig makeStorableConfig() {
        final StorableConfig lcfg = super.makeStorableConfig();
        lcfg.putStrList("ChanNames",
                Arrays.asList(getChannelNames()));

        // Limits are stored only for model 1122, as one map per channel, with the subchannel saved
        // by enum name.
        if (mModel.getModelNum() == 1122) {
            DIO462_RangeLimit[] limits = getRangeLimits();
            List<ConfigMap> limitsList = new ArrayList<>();
            for (int i = 0; i < limits.length; ++i) {
                DIO462_RangeLimit limit = limits[i];
                ConfigMap limitLcfg = new ConfigMap();
                limitLcfg.putDouble(LIMITS_UNDER_LCFG_KEY,
                        limit.getUnderLimit());
                limitLcfg.putDouble(LIMITS_OVER_LCFG_KEY,
                        limit.getOverLimit());
                limitLcfg.putString(LIMITS_SUBCHAN_LCFG_KEY,
                        limit.getLimitAdc().name());
                limitsList.add(limitLcfg);
            }
            lcfg.putMapList(LIMITS_LCFG_KEY, limitsList);
        }

        lcfg.putIntList("OutputValues",
                digitalOutBoolArrayToIntList(
                getImmediateOutputValues()));

        lcfg.putIntList("InitValues",
                digitalOutBoolArrayToIntList(
                getInitOutputValues()));

        lcfg.putIntList("ShutdownValues",
                digitalOutBoolArrayToIntList(
                getShutdownOutputValues()));
        
        return lcfg;
    }

    @Override
    public void loadStorableConfig(StorableConfig lcfg) {
        super.loadStorableConfig(lcfg);
        setChannelNames(lcfg.getStrList("ChanNames")
                .toArray(new String[0]));

        if (mModel.getModelNum() == 1122) {
            List<ConfigMap> limits = lcfg.getMapList(LIMITS_LCFG_KEY);
            DIO462_RangeLimit[] rangeLimits = new DIO462_RangeLimit[limits.size()];
            for (int i = 0; i < limits.size(); ++i) {
                ConfigMap limitLcfg = limits.get(i);
                double under = limitLcfg.getDouble(LIMITS_UNDER_LCFG_KEY);
                double over = limitLcfg.getDouble(LIMITS_OVER_LCFG_KEY);
                // The stored name must match a DIO462_AdcSubchannel constant exactly, or valueOf
                // throws IllegalArgumentException. Renaming a constant therefore breaks loading of
                // older configs.
                DIO462_AdcSubchannel adc = DIO462_AdcSubchannel
                        .valueOf(limitLcfg.getString(LIMITS_SUBCHAN_LCFG_KEY));
                rangeLimits[i] = new DIO462_RangeLimit(under, over, adc);
            }
            // The list must have one entry per channel, or setRangeLimits throws.
            setRangeLimits(rangeLimits);
        }

        // Immediate values are applied first, and the setter sends them to the device at once.
        // Initial and shutdown values are only marked for the next writeConfig.
        setImmediateOutputValues(
                digitalOutIntListToBoolArray(
                lcfg.getIntList("OutputValues")));

        setInitOutputValues(
                digitalOutIntListToBoolArray(
                lcfg.getIntList("InitValues")));

        setShutdownOutputValues(
                digitalOutIntListToBoolArray(
                lcfg.getIntList("ShutdownValues")));
    }
}
