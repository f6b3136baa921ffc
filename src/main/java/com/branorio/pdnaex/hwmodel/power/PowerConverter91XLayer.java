/*
 * Models one power-converter layer on an IOM: it keeps a power source, an output voltage and three
 * on/off flags (init, operation, shutdown), and reads calibrated input measurements. All device
 * traffic goes through the shared PdxNetwork command sender to the parent IOM's address and port.
 * readConfig and writeConfig handle the three modes in the order 1, 4, 8, and each mode packs
 * power source and voltage into one 32-bit parameter. The setters mark the layer modified only
 * when a value actually changes. makeStorableConfig and loadStorableConfig save and restore the
 * same five settings by enum name.
 */
package com.branorio.pdnaex.hwmodel.power;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqFifoReply;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.DqWrRdFifo;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv9XX.CalSet91X;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.power.PowerConverter91XSettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;

public class PowerConverter91XLayer extends DeviceLayer implements InputDevice {
    private static final String POWERSOURCE_LCFG_KEY = "PowerSource";
    private static final String VOLTAGE_LCFG_KEY = "Voltage";
    private static final String INITPOWER_LCFG_KEY = "InitPower";
    private static final String SDWNPOWER_LCFG_KEY = "ShutdownPower";
    private static final String OPERPOWER_LCFG_KEY = "OperationPower";
    private static final int[] POS_VOLTAGE_PINS = {1, 2, 3, 4, 5, 6, 7};
    private static final int[] NEG_VOLTAGE_PINS = {11, 12, 13, 14, 15, 16, 17};
    /**
     * Keeps bits 31 and 27 of a mode parameter. OUTPUT_VOLTAGE_MASK keeps bits 28 to 30, so the
     * two masks share no bits.
     */
    private static final int POWER_SOURCE_MASK =  0x88000000;
    private static final int OUTPUT_VOLTAGE_MASK = 0x70000000;

    /**
     * Picked per model in the constructor. setOutputVoltage and readModeConfigValue accept only
     * voltages in this collection.
     */
    private Collection<PC91X_OutputVoltage> mValidOutputVoltages;
    private PC91X_PowerSource mPowerSource;
    private PC91X_OutputVoltage mOutputVoltage;
    private boolean mInitPowerOn;
    private boolean mShutdownPowerOn;
    private boolean mOperationPowerOn;

    private float[] mInputValues;
    private CalSet91X mCalibrationData;

    public PowerConverter91XLayer(int layerNumber, LayerCapabilities layerCaps) throws KeyNotFoundException {
        // The resolution comes from capability "Res" of channel 1. The boolean argument is true
        // only when that channel's "Coding" equals 2.
        super(layerNumber, layerCaps,
                layerCaps.getIntValue(1, "Res"),
                layerCaps.getIntValue(1, "Coding") == 2,
                0, 0);

        switch (mModel.getModelNum()) {
            case 2321: // PC911
                mValidOutputVoltages = PC91X_OutputVoltage.VALID_911_VALUES;
                break;
            case 2322: // PC912
                mValidOutputVoltages = PC91X_OutputVoltage.VALID_912_VALUES;
                break;
            case 2323: // PC913
                mValidOutputVoltages = PC91X_OutputVoltage.VALID_913_VALUES;
                break;
            // For model numbers 2337 and 2342 the constructor returns here, so the voltage
            // collection, voltage and power source stay null and the flags stay false.
            // isValidModel does not accept these two numbers.
            case 2337:
            case 2342:
                return;
            default:
                throw new IllegalArgumentException("Invalid 91X model number");
        }

        // The first voltage in the model's collection becomes the default. If the collection is
        // empty, mOutputVoltage stays null.
        Iterator<PC91X_OutputVoltage> iter = mValidOutputVoltages.iterator();
        if (iter.hasNext()) {
            mOutputVoltage = iter.next();
        }

        mPowerSource = PC91X_PowerSource.INTERNAL;

        mInitPowerOn = false;
        mShutdownPowerOn = false;
        mOperationPowerOn = false;
    }

    @Override
    public String getDescription() {
        String s = "Power conversion, ";
        // Any model number not listed below gets only the prefix "Power conversion, ".
        switch (mModel.getModelNum()) {
            case 2321: // PC911
                s += "±15 V";
                break;
            case 2322: // PC912
                s += "+24 V";
                break;
            case 2323: // PC913
                s += "±45 V";
                break;
        }

        return s;
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new PowerConverter91XSettingsPanel(this);
    }

    public static boolean isValidModel(LayerModel model) {
        return (model.getModelNum() == 2321 || model.getModelNum() == 2322 || model.getModelNum() == 2323);
    }

    @Override
    public boolean canReadInputData() {
        return true;
    }

    @Override
    public boolean hasInputData() {
        return mInputValues != null;
    }

    @Override
    public InputDevice.InputReadScheme getInputReadScheme() {
        return InputDevice.InputReadScheme.AUTO;
    }

    @Override
    public boolean isFirstReadInvalid() {
        return false;
    }

    @Override
    public void readInputData() throws DqCmdException {
        // Calibration must be loaded before the conversion step, because convertData runs on
        // mCalibrationData.
        try {
            readCalibrationData();

            // get the current data
            DqIoctl cmd = new DqIoctl(mLayerNumber, 0, 1, new byte[0]);
            byte[] data = PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(cmd,
                    mParentIom.getIpAddress(), mParentIom.getPort()).getData();

            // The reply bytes are unpacked into ints, then the calibration set turns them into
            // floats for this model number.
            int[] cnvData = DqDataConverter.bytesToIntArray(data, 0, data.length,
                    Float.SIZE);
            float[] values = mCalibrationData.convertData(cnvData, mModel.getModelNum());
            // The first successful read stores the values as they are. Later reads replace zeros
            // with the previous value at the same index. For example, previous [1.5, 2.0] and new
            // [0, 2.1] give [1.5, 2.1].
            if (mInputValues != null) {
                // a zero reading keeps the previous value
                for (int i = 0; i < values.length; i++) {
                    if (values[i] == 0) {
                        values[i] = mInputValues[i];
                    }
                }
            }

            mInputValues = values;
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    private void readCalibrationData() throws DqCmdException {
        DqCommandSender cs = PdxNetwork.getInstance().getCommandSender();

        // Calibration is fetched only once per layer object. Later calls reuse the cached set,
        // even if it is the default one.
        if (mCalibrationData != null) {
            return;
        }

        // Reads CalSet91X.RAW_SIZE bytes from FIFO 32 of this layer.
        DqWrRdFifo cfCmd = new DqWrRdFifo(mLayerNumber, 32, CalSet91X.RAW_SIZE);
        DqFifoReply calData = cs.sendRdFifoCommand(cfCmd, mParentIom.getIpAddress(), mParentIom.getPort());

        // A reply of any other length is not parsed, and a default CalSet91X is used instead.
        if (calData.getData().length == CalSet91X.RAW_SIZE) {
            mCalibrationData = new CalSet91X(calData.getData());
        } else {
            // unexpected reply size, use a default calibration data set
            mCalibrationData = new CalSet91X();
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored readings. Call it only after
     * hasInputData returns true, since mInputValues is null before the first read.
     */
    public float[] getInputValues() {
        float[] results = new float[mInputValues.length];
        System.arraycopy(mInputValues, 0, results, 0, mInputValues.length);
        return results;
    }

    public void setPowerSource(PC91X_PowerSource powerSource) {
        if (this.mPowerSource != powerSource) {
            this.mPowerSource = powerSource;
            setModified(true);
        }
    }

    public PC91X_PowerSource getPowerSource() {
        return mPowerSource;
    }

    public Collection<PC91X_OutputVoltage> getValidVoltages() {
        return mValidOutputVoltages;
    }

    public void setOutputVoltage(PC91X_OutputVoltage voltage) {
        // A voltage outside this model's collection is rejected before any state changes.
        if (!mValidOutputVoltages.contains(voltage)) {
            throw new IllegalArgumentException("Invalid output voltage");
        }
        if (this.mOutputVoltage != voltage) {
            this.mOutputVoltage = voltage;
            setModified(true);
        }
    }

    public PC91X_OutputVoltage getOutputVoltage() {
        return mOutputVoltage;
    }

    public void setInitVoltageOn(boolean voltageOn) {
        if (this.mInitPowerOn != voltageOn) {
            this.mInitPowerOn = voltageOn;
            setModified(true);
        }
    }

    public void setShutdownVoltageOn(boolean voltageOn) {
        if (this.mShutdownPowerOn != voltageOn) {
            this.mShutdownPowerOn = voltageOn;
            setModified(true);
        }
    }

    public void setOperationVoltageOn(boolean voltageOn) {
        if (this.mOperationPowerOn != voltageOn) {
            this.mOperationPowerOn = voltageOn;
            setModified(true);
        }
    }

    public boolean isInitVoltageOn() {
        return mInitPowerOn;
    }

    public boolean isShutdownVoltageOn() {
        return mShutdownPowerOn;
    }

    public boolean isOperationVoltageOn() {
        return mOperationPowerOn;
    }

    @Override
    public void readConfig() throws DqCmdException {
        try {
            // Each read also overwrites mPowerSource and, when voltage is on, mOutputVoltage. The
            // last mode read (8, shutdown) therefore wins when the modes disagree.
            mInitPowerOn = readModeConfigValue(1);
            mOperationPowerOn = readModeConfigValue(4);
            mShutdownPowerOn = readModeConfigValue(8);

            // Reading from the device makes the in-memory settings match it, so modified is
            // cleared.
            setConfigWasRead();
            setModified(false);
            setMissing(false);

        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    private boolean readModeConfigValue(int modeFlag) throws DqCmdException {
        DqCommandSender cs = PdxNetwork.getInstance().getCommandSender();
        final InetAddress iomAddr = mParentIom.getIpAddress();
        final int iomPort = mParentIom.getPort();

        // A get-parameter request uses the mode flag with 0x40 ORed in and an empty payload. For
        // mode 4 that gives 0x44.
        DqSetPrm cfgCmd = new DqSetPrm(mLayerNumber, 0, modeFlag | 0x40, new byte[0]);
        byte[] rawData = cs.sendGetPrmCommand(cfgCmd, iomAddr, iomPort);
        // convert data from bytes and create the settings
        int configVal = ByteConverter.bytesToInt(rawData, 0);

        // Example: configVal 0x98000000 gives power-source bits 0x88000000 and voltage bits
        // 0x10000000.
        int powerSourceVal = configVal & POWER_SOURCE_MASK;
        try {
            // A value that PC91X_PowerSource does not recognise throws IllegalArgumentException.
            // It is ignored, so the previous source is kept.
            mPowerSource = PC91X_PowerSource.instanceFromValue(powerSourceVal);
        } catch (IllegalArgumentException e) {
            // invalid power source config, keep the current one
        }

        int voltageVal = configVal & OUTPUT_VOLTAGE_MASK;
        // A voltage code that matches none of the valid voltages leaves mOutputVoltage unchanged,
        // but the mode is still reported as on.
        if (voltageVal != PC91X_OutputVoltage.POWER_OFF.getValue()) {
            for (PC91X_OutputVoltage v : mValidOutputVoltages) {
                if (v.getValue() == voltageVal) {
                    mOutputVoltage = v;
                    break;
                }
            }
        }

        return (voltageVal != PC91X_OutputVoltage.POWER_OFF.getValue());
    }

    @Override
    public void writeConfig() throws DqCmdException {
        try {
            // Unlike readConfig, this method does not call setConfigWasRead.
            writeModeConfigValue(1, mInitPowerOn);
            writeModeConfigValue(4, mOperationPowerOn);
            writeModeConfigValue(8, mShutdownPowerOn);
            setModified(false);
            setMissing(false);

        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    private void writeModeConfigValue(int modeFlag, boolean voltageOn) throws DqCmdException {
        DqCommandSender cs = PdxNetwork.getInstance().getCommandSender();
        final InetAddress iomAddr = mParentIom.getIpAddress();
        final int iomPort = mParentIom.getPort();

        // configuration value for modes is the sum of power-source|output-voltage
        PC91X_OutputVoltage v = voltageOn ? mOutputVoltage : PC91X_OutputVoltage.POWER_OFF;
        // Because the two masks share no bits, this sum equals a bitwise OR when each value lies
        // within its own mask.
        int configValue = mPowerSource.getValue() + v.getValue();

        // Integer.SIZE / Byte.SIZE is 32 / 8, which gives a 4-byte buffer for the packed value.
        byte[] data = new byte[Integer.SIZE / Byte.SIZE];
        ByteConverter.intToBytes(configValue, data, 0);

        DqSetPrm cfgCmd = new DqSetPrm(mLayerNumber, 0, modeFlag, data);
        cs.sendSetPrmCommand(cfgCmd, iomAddr, iomPort);

        // commit the changes
        cfgCmd = new DqSetPrm(mLayerNumber, 0, modeFlag | 0x80, new byte[0]);
        try {
            cs.sendSetPrmCommand(cfgCmd, iomAddr, iomPort);
        } catch (DqCmdNoResponseException e) {
            // no response to the commit, wait for the IOM to become reachable again
            PdxNetwork.getInstance().waitForIom(iomAddr, iomPort, 10);
        }
    }

    @Override
    public String[] getPinNames() {
        String[] pinNames = null;
        try {
            // Labels come from PinoutLabelKeeper by model name. The pin numbers below are used
            // directly as indexes into the array it returns.
            pinNames = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());

            // pins 1-7 are always positive voltage; pins 11-17 are always negative voltage
            for (int i : POS_VOLTAGE_PINS) {
                // Every positive pin shows the same text from the current output voltage, and
                // every negative pin below shows its negative counterpart.
                pinNames[i] = mOutputVoltage.getPositiveVoltage();
            }
            for (int i : NEG_VOLTAGE_PINS) {
                pinNames[i] = mOutputVoltage.getNegativeVoltage();
            }
        } catch (KeyNotFoundException e) {
            pinNames = null;
        }

        return pinNames;
    }

    @Override
    public StorableConfig makeStorableConfig() {
        StorableConfig config = super.makeStorableConfig();

        // Enums are stored by name(), so loadStorableConfig can restore them with valueOf.
        config.putString(POWERSOURCE_LCFG_KEY, getPowerSource().name());
        config.putString(VOLTAGE_LCFG_KEY, getOutputVoltage().name());
        config.putBoolean(INITPOWER_LCFG_KEY, isInitVoltageOn());
        config.putBoolean(OPERPOWER_LCFG_KEY, isOperationVoltageOn());
        config.putBoolean(SDWNPOWER_LCFG_KEY, isShutdownVoltageOn());

        return config;
    }

    @Override
    public void loadStorableConfig(StorableConfig config) {
        super.loadStorableConfig(config);

        // valueOf throws IllegalArgumentException for an unknown name. setOutputVoltage also
        // throws when the stored voltage is not valid for this model.
        setPowerSource(PC91X_PowerSource.valueOf(config.getString(POWERSOURCE_LCFG_KEY)));
        setOutputVoltage(PC91X_OutputVoltage.valueOf(config.getString(VOLTAGE_LCFG_KEY)));

        // The setters mark the layer modified only when a loaded value differs from the current
        // one.
        setInitVoltageOn(config.getBoolean(INITPOWER_LCFG_KEY));
        setOperationVoltageOn(config.getBoolean(OPERPOWER_LCFG_KEY));
        setShutdownVoltageOn(config.getBoolean(SDWNPOWER_LCFG_KEY));
    }
}
