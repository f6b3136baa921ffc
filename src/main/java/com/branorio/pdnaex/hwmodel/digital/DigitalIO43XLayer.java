/*
 * Drives a digital input/output layer on a remote device through PdxNetwork's command sender: it
 * converts the layer's ADC readings with a cached calibration set, and holds per-channel init,
 * shutdown, immediate and PWM output settings. Setters raise a per-group changed flag and the
 * modified state. Init and shutdown values go out only in writeConfig, while immediate values and
 * PWM settings are sent at once by their setters and again by writeConfig if still flagged.
 * readConfig reads names and init/shutdown values from the device but restores the PWM period and
 * settings from the last successful PWM write. makeStorableConfig and loadStorableConfig convert
 * the same state to and from a StorableConfig.
 */
package com.branorio.pdnaex.hwmodel.digital;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv4XX.CalSet43X;
import com.branorio.daqlib.drv4XX.InputData43X;
import com.branorio.daqlib.drv4XX.Pwm432;
import com.branorio.daqlib.drv4XX.adv.Adv40X;
import com.branorio.daqlib.drv4XX.adv.Adv43X;
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.digital.DigitalIO43XSettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DigitalIO43XLayer extends DeviceLayer implements InputDevice {
    
    public static final int PWM_PERIOD_MIN = 1;
    public static final int PWM_PERIOD_MAX = 100000;
    public static final int PWM_PERIOD_DEFAULT = 10000;
    
    /**
     * Keys under which makeStorableConfig stores the PWM period and the per-channel list of
     * mode/duty-cycle maps, and which loadStorableConfig looks for.
     */
    public static final String PWMPERIOD_LCFG_KEY = "PwmPeriod";
    public static final String PWMCONFIGS_LCFG_KEY = "PwmConfigs";
    public static final String PWMCFG_MODE_LCFG_KEY = "Mode";
    public static final String PWMCFG_DUTYCYCLE_LCFG_KEY = "DutyCycle";

    private float[] mInputValues = new float[0];
    private boolean mInputWasRead;
    private CalSet43X mCalibrationData;
    /**
     * mLastPwmPeriod and mLastPwmSettings change only after setPwmMode returns in writePwmConfig,
     * so readConfig can fall back to what the device last accepted.
     */
    private int mPwmPeriod = PWM_PERIOD_DEFAULT;
    private int mLastPwmPeriod = mPwmPeriod;

    private boolean[] mInitValues, mShutdownValues, mImmediateValues;
    private DIO43X_ChannelPwmConfig[] mPwmSettings, mLastPwmSettings;
    /**
     * Each flag marks a group that differs from the device and is cleared once that group is
     * written; setModified is recomputed from all of them.
     */
    private boolean mInitValuesChanged, mShutdownValuesChanged,
                    mImmediateValuesChanged, mPwmSettingsChanged;
    
    public DigitalIO43XLayer(int layerNumber, LayerCapabilities capabilities)
            throws KeyNotFoundException {
        // Passes the Res capability twice and a boolean that is true only when Coding equals 2;
        // the inherited mDataSize, which sizes every per-channel array below, is read only after
        // this call.
        super(layerNumber, capabilities, capabilities.getIntValue(0, 
                "Res"),
                capabilities.getIntValue(0, "Coding") == 2,
                capabilities.getIntValue(0, "Res"),
                capabilities.getIntValue(0, "NameLen"));
        mInputValues = new float[mDataSize];
        mInitValues = new boolean[mDataSize];
        mShutdownValues = new boolean[mDataSize];
        mImmediateValues = new boolean[mDataSize];
        mPwmSettings = new DIO43X_ChannelPwmConfig[mDataSize];
        for (int i = 0; i < mInitValues.length; i++) {
            mInitValues[i] = false;
            mShutdownValues[i] = false;
            mImmediateValues[i] = false;
            // Each channel starts with PWM disabled and a duty cycle of 0.5.
            mPwmSettings[i] = new DIO43X_ChannelPwmConfig(DIO43X_PwmMode.PWM_DISABLED, 0.5f);
        }
        // Array clone shares the config objects; setChannelPwmSettings replaces entries instead of
        // changing them, so the snapshot keeps the old objects.
        mLastPwmSettings = (DIO43X_ChannelPwmConfig[]) mPwmSettings.clone();
    }

    public static boolean isValidModel(LayerModel model) {
        return model.getModelNum() == 1074 || model.getModelNum() == 1075;
    }

    /**
     * Follows the length of mInputValues, which readInputData replaces with whatever the
     * calibration conversion returns.
     */
    public int getChannelCount() {
        return mInputValues.length;
    }
    
    @Override
    public String getDescription() {
        return "D-In/Out, " + getChannelCount() + " lines";
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new DigitalIO43XSettingsPanel(this);
    }
    
    /**
     * Returns a copy so callers cannot change the cached readings.
     */
    public float[] getInputData() {
        float [] values = new float[mInputValues.length];
        System.arraycopy(mInputValues, 0, values, 0, mInputValues.length);
        return values;
    }

    public boolean canReadInputData() {
        return true;
    }

    public boolean hasInputData() {
        return mInputWasRead;
    }

    public InputDevice.InputReadScheme getInputReadScheme() {
        return InputReadScheme.TOGGLE;
    }

    public boolean isFirstReadInvalid() {
        return false;
    }

    /**
     * Calibration data is fetched on the first call and reused. Only a no-response error marks the
     * layer missing before being rethrown; other DqCmdExceptions pass through with the missing
     * state unchanged.
     */
    public void readInputData() throws DqCmdException {
        try {
            DqCommandSender commSender = PdxNetwork.getInstance().getCommandSender();
            InetAddress ipAddr = mParentIom.getIpAddress();
            int port = mParentIom.getPort();
            if(mCalibrationData == null) {
                mCalibrationData = Adv43X.readCalibrationData(commSender, ipAddr,
                        port, mLayerNumber);
            }
            InputData43X result = Adv43X.getAllInputData(commSender, ipAddr, port, mLayerNumber);
            mInputValues = mCalibrationData.convertCurrentData(result.getAdcI());
            mInputWasRead = true;
	    setMissing(false);
        } catch (DqCmdNoResponseException ex) {
	    setMissing(true);
            throw ex;
        }
    }

    @Override
    public void readConfig() throws DqCmdException {
        try {
            readChannelNames();
            mInitValues = readPerModeValues(1);
            mInitValuesChanged = false;
            mShutdownValues = readPerModeValues(8);
            mShutdownValuesChanged = false;
            // Immediate values and PWM settings are not read from the device, so the copies held
            // here are kept or restored.
            mImmediateValuesChanged = false; // GUI will not read back immediate output values
            mPwmPeriod = mLastPwmPeriod; // GUI can't read this back so just copy last known value
            mPwmSettings = mLastPwmSettings.clone();
            setConfigWasRead();
            setModified(false);
	    setMissing(false);
        } catch (DqCmdNoResponseException ex) {
	    setMissing(true);
            throw ex;
        }
    }

    /**
     * Reads a per-channel boolean set with a get request whose property id has bit 0x40 set, e.g.
     * propId 1 becomes 0x41.
     */
    private boolean[] readPerModeValues(int propId) throws DqCmdException {
        DqSetPrm request = new DqSetPrm(mLayerNumber, 
                0, 
                (propId | 0x40), 
                new byte[0]);
        DqCommandSender commSender = PdxNetwork.getInstance().getCommandSender();
        byte[] result = commSender.sendGetPrmCommand(request,
                mParentIom.getIpAddress(), mParentIom.getPort());
        // Only the first four bytes of the reply are used, then split into getChannelCount()
        // booleans.
        int values = ByteConverter.bytesToInt(result, 0);
        return ByteConverter.intToBooleanArray(values, getChannelCount());
    }
    
    @Override
    public void writeConfig() throws DqCmdException {
        try {
            // Channel names are written on every call, while the other groups are written only
            // when their flag is set.
            writeChannelNames();
            if(mInitValuesChanged) {
                writePerModeValues(mInitValues, 1);
                mInitValuesChanged = false;
            }
            if(mShutdownValuesChanged) {
                writePerModeValues(mShutdownValues, 8);
                mShutdownValuesChanged = false;
            }
            writeImmediateValues();
            writePwmConfig();
            setModified(false);
	    setMissing(false);
        } catch (DqCmdNoResponseException ex) {
	    setMissing(true);
            throw ex;
        }
    }

    /**
     * Packs the booleans into one int, sends it as four bytes under propId, then sends an empty
     * set with bit 0x80 added (8 becomes 0x88).
     */
    private void writePerModeValues(boolean[] values, int propId) throws DqCmdException {
        DqCommandSender commSender = PdxNetwork.getInstance().getCommandSender();
        InetAddress ip = mParentIom.getIpAddress();
        int port = mParentIom.getPort();
        byte[] dataBytes = new byte[4];
        ByteConverter.intToBytes(ByteConverter.booleanArrayToInt(values),
                dataBytes, 0);
        commSender.sendSetPrmCommand(new DqSetPrm(mLayerNumber,
                0, propId, 
                dataBytes), ip, port);
        DqSetPrm setPrm = new DqSetPrm(mLayerNumber, 
                0, 
                (propId | 0x80), 
                new byte[0]);
        try {
            commSender.sendSetPrmCommand(setPrm, ip, port);
        } catch (DqCmdNoResponseException noResp) {
            PdxNetwork.getInstance().waitForIom(ip, port, 10);
        }
    }

    private void writeImmediateValues() throws DqCmdException {
        if (mImmediateValuesChanged) {
            Adv40X.writeData(PdxNetwork.getInstance().getCommandSender(),
                    mParentIom.getIpAddress(), mParentIom.getPort(), 
                    mLayerNumber, ByteConverter.booleanArrayToInt(mImmediateValues));
            mImmediateValuesChanged = false;
        }
    }

    /**
     * Sends every channel in one setPwmMode call together with mPwmPeriod; if the call throws, the
     * flag and the last-written snapshot stay as they were.
     */
    private void writePwmConfig() throws DqCmdException {
        if(mPwmSettingsChanged) {
            Pwm432 [] outputPwm = new Pwm432[getChannelCount()];
            for(int i = 0; i < outputPwm.length; i++) {
                DIO43X_ChannelPwmConfig chCfg = mPwmSettings[i];
                float dutyCycleMultiplier;
                // PWM_MODE scales duty by 255: 0.5 gives 127 after truncation. Other modes scale
                // by 255 times the period: 0.5 with period 10000 gives 1275000.
                if(chCfg.getMode() == DIO43X_PwmMode.PWM_MODE) {
                    dutyCycleMultiplier = 255.0f;
                } else {
                    dutyCycleMultiplier = 255 * mPwmPeriod;
                }
                int dutyCycleValue = (int)(dutyCycleMultiplier * chCfg.getDutyCycle());
                outputPwm[i] = new Pwm432(i, chCfg.getMode().getValue(), dutyCycleValue);
            }
            Adv43X.setPwmMode(PdxNetwork.getInstance().getCommandSender(),
                    mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber,
                    mPwmPeriod, outputPwm);
            mLastPwmPeriod = mPwmPeriod;
            mLastPwmSettings = (DIO43X_ChannelPwmConfig[]) mPwmSettings.clone();
            mPwmSettingsChanged = false;
        }
    }
    
    public int getPwmPeriod() {
        return mPwmPeriod;
    }
    
    /**
     * Sends the new period at once. A DqCmdException is swallowed but leaves mPwmSettingsChanged
     * set, so the modified state stays true and writeConfig retries.
     */
    public void setPwmPeriod(int period) {
        if(mPwmPeriod != period) {
            mPwmPeriod = period;
            mPwmSettingsChanged = true;
            try {
                writePwmConfig();
            } catch (DqCmdException ignore) {
            }
            setModified(areChannelNamesModified() || 
                    mInitValuesChanged || mShutdownValuesChanged ||
                    mImmediateValuesChanged || mPwmSettingsChanged);
        }
    }

    /**
     * Channel must be below the array length, or the access throws ArrayIndexOutOfBoundsException;
     * the same holds for the other channel getters and setters.
     */
    public boolean getChannelInitValue(int channel) {
        return mInitValues[channel];
    }
    
    public boolean getChannelShutdownValue(int channel) {
        return mShutdownValues[channel];
    }

    public boolean getChannelImmediateValue(int channel) {
        return mImmediateValues[channel];
    }

    public DIO43X_ChannelPwmConfig getChannelPwmSettings(int channel) {
        return mPwmSettings[channel];
    }
    
    /**
     * Only staged here; the device sees init and shutdown values on the next writeConfig.
     */
    public void setChannelInitValue(int channel, boolean b) {
        if (mInitValues[channel] != b) {
            mInitValues[channel] = b;
            mInitValuesChanged = true;
            setModified(true);
        }
    }
    
    public void setChannelShutdownValue(int channel, boolean b) {
        if (mShutdownValues[channel] != b) {
            mShutdownValues[channel] = b;
            mShutdownValuesChanged = true;
            setModified(true);
        }
    }

    /**
     * Sends all immediate values at once as one packed int; if that throws, the flag stays set and
     * the layer stays modified.
     */
    public void setChannelImmediateValue(int channel, boolean b) {
        if (mImmediateValues[channel] != b) {
            mImmediateValues[channel] = b;
            mImmediateValuesChanged = true;
            try {
                writeImmediateValues();
            } catch (DqCmdException ignore) {
            }
            setModified(areChannelNamesModified() || 
                    mInitValuesChanged || mShutdownValuesChanged ||
                    mImmediateValuesChanged || mPwmSettingsChanged);
        }
    }
    
    public void setChannelPwmSettings(int channel, DIO43X_ChannelPwmConfig source) {
        // The given object is stored by reference, so later changes to it alter this layer's
        // settings without raising the flag.
        if(!(mPwmSettings[channel].equals(source))) {
            mPwmSettings[channel] = source;
            mPwmSettingsChanged = true;
            try {
                writePwmConfig();
            } catch (DqCmdException ignore) {
            }
            setModified(areChannelNamesModified() || 
                    mInitValuesChanged || mShutdownValuesChanged ||
                    mImmediateValuesChanged || mPwmSettingsChanged);
        }
    }

    @Override
    public String[] getPinNames() {
        // Returns null when no labels are known for the model name.
        String[] labels = null;
        try {
            labels = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
            putNamesInPlainPinouts(labels, 2, 1);
        } catch (KeyNotFoundException ex) {
        }
        return labels;
    }

    @Override
    public StorableConfig makeStorableConfig() {
        StorableConfig superFields = super.makeStorableConfig();
        superFields.putStrList("ChanNames", Arrays.asList(getChannelNames()));
        // Booleans are stored as 1 or 0 so they fit the integer list type.
        List intBooleans = new ArrayList<>();
        List intInitValues = new ArrayList<>();
        List intShutdownValues = new ArrayList<>();
        for(int ch = 0; ch < getChannelCount(); ch++) {
            intBooleans.add((getChannelImmediateValue(ch)) ? 1 : 0);
            intInitValues.add(getChannelInitValue(ch) ? 1 : 0);
            intShutdownValues.add(getChannelShutdownValue(ch) ? 1 : 0);
        }
        superFields.putIntList("OutputValues", intBooleans);
        superFields.putIntList("InitValues", intInitValues);
        superFields.putIntList("ShutdownValues", intShutdownValues);
        superFields.putInteger(PWMPERIOD_LCFG_KEY, getPwmPeriod());
        // Each map holds the mode's enum name and the float duty cycle, in channel order.
        List pwmConfigMaps = new ArrayList<ConfigMap>();
        for(int ch = 0; ch < getChannelCount(); ch++) {
            DIO43X_ChannelPwmConfig chCfg = getChannelPwmSettings(ch);
            ConfigMap map = new ConfigMap();
            map.putString(PWMCFG_MODE_LCFG_KEY, chCfg.getMode().name());
            map.putFloat(PWMCFG_DUTYCYCLE_LCFG_KEY, chCfg.getDutyCycle());
            pwmConfigMaps.add(map);
        }
        superFields.putMapList(PWMCONFIGS_LCFG_KEY, pwmConfigMaps);
        return superFields;
    }

    @Override
    public void loadStorableConfig(StorableConfig config) {
        // Values are applied through the setters, so loading sends changed immediate values and
        // PWM settings to the device right away.
        super.loadStorableConfig(config);
        setChannelNames(config.getStrList("ChanNames").toArray(new String[0]));
        List<Integer> outputs = config.getIntList("OutputValues");
        List<Integer> inits = config.getIntList("InitValues");
        List<Integer> shutdowns = config.getIntList("ShutdownValues");
        // InitValues and ShutdownValues must have at least as many entries as OutputValues, and
        // none may exceed the channel count, or the indexing throws.
        for(int i = 0; i < outputs.size(); i++) {
            setChannelImmediateValue(i, outputs.get(i) != 0);
            setChannelInitValue(i, inits.get(i) != 0);
            setChannelShutdownValue(i, shutdowns.get(i) != 0);
        }
        // Absent PWM keys leave the current period and per-channel settings untouched.
        if(config.containsKey(PWMPERIOD_LCFG_KEY)) {
            setPwmPeriod(config.getInteger(PWMPERIOD_LCFG_KEY));
        }
        if(config.containsKey(PWMCONFIGS_LCFG_KEY)) {
            List<ConfigMap> pwmConfigs = config.getMapList(PWMCONFIGS_LCFG_KEY);
            for(int i = 0; i < pwmConfigs.size(); i++) {
                ConfigMap cfg = pwmConfigs.get(i);
                // valueOf throws IllegalArgumentException for a name that matches no
                // DIO43X_PwmMode constant.
                DIO43X_PwmMode mode = DIO43X_PwmMode.valueOf(
                        cfg.getString(PWMCFG_MODE_LCFG_KEY));
                float dutyCycle = cfg.getFloat(PWMCFG_DUTYCYCLE_LCFG_KEY);
                setChannelPwmSettings(i, new DIO43X_ChannelPwmConfig(mode,
                        dutyCycle));
            }
        }
    }

}
