/*
 * Models a timing/sync layer on a networked I/O module, keeping two copies of every setting: a
 * working copy, which the settings panel and the storable config edit, and a stored copy that
 * mirrors what was last sent to the hardware. Setters change the working copy, raise one of four
 * change flags and recompute the modified state from all four. The write helpers send ioctl
 * commands, copy working into stored and clear their flag, while readConfig reverts working to
 * stored. Input and output streams are started and stopped by resending their timecode config with
 * a run bit, and polling reads the timekeeper time, GPS status and GPS message text.
 */
package com.branorio.pdnaex.hwmodel.countertimer;

import com.branorio.daqlib.AnsiTime;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.SyncPll;
import com.branorio.daqlib.drv6XX.ParamDef650;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.countertimer.IrigSettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.ClassUtils;
import com.branorio.util.KeyNotFoundException;
import com.branorio.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Layer for the IRIG-B timing/sync device (model number 1616).
 */
public class IrigLayer extends DeviceLayer implements InputDevice, RunnableBusDevice {
    
    private static final String ONEPPSSOURCE_LCFG_KEY = "OnePPSSource";
    private static final String AUTOFOLLOW_LCFG_KEY = "AutoFollow";
    private static final String TTLSOURCES_LCFG_KEY = "TTLSources";
    private static final String PLLDUTYCYCLE_LCFG_KEY = "PLLDutyCycle";
    private static final String PLLFREQUENCY_LCFG_KEY = "PLLFrequency";
    private static final String INPUTCONFIG_LCFG_KEY = "InputConfig";
    private static final String OUTPUTCONFIG_LCFG_KEY = "OutputConfig";
    
    
    public static final int TTL_OUTPUT_LINE_COUNT = 4;
    
    /**
     * Lists every TTL output source whose value lies outside 16..25 inclusive, in enum order,
     * wrapped so callers cannot add or remove entries.
     */
    public static final List<IRIG_TTLOutputSource> VALID_TTL_OUTPUT_SOURCES;
    static {
        List<IRIG_TTLOutputSource> validSources = new ArrayList<>();
        for (IRIG_TTLOutputSource source : IRIG_TTLOutputSource.values()) {
            // A source with value 16 or 25 is left out, while one with 15 or 26 is kept.
            if (source.getValue() < 16 || source.getValue() > 25) {
                validSources.add(source);
            }
        }
        VALID_TTL_OUTPUT_SOURCES = Collections.unmodifiableList(validSources);
    }

    /**
     * Created lazily by getSettingsPanel on first call and then reused for the life of the layer.
     */
    private volatile IrigSettingsPanel mSettingsPanel;
    
    /**
     * Set only by a full writeConfig that succeeds; writeTimekeeperTime checks it to decide
     * whether the 1PPS source must be sent first.
     */
    private boolean mEverWroteConfig;
    
    // un-stored member variables
    private boolean mTkChanged;  // whether the current PPS/Autofollower settings have been changed since established
    /**
     * Change flags: each is set by its setter when a working value differs, and cleared by its
     * write helper or by readConfig. All four are ORed into setModified, so the layer stays
     * modified until every group has been written or reverted. mIrigChanged is shared by the input
     * and output timecode configs.
     */
    private boolean mPllChanged;
    private boolean mTtlChanged;
    private boolean mIrigChanged;
    
    /**
     * Track whether the input and output streams were last commanded to run; each changes only
     * after its command is sent without error.
     */
    private boolean mIsInputRunning;
    private boolean mIsOutputRunning;

    // IO values (things which only the physical layer knows)
    private AnsiTime mCurrentTimekeeperTime = null;
    
    // Config values
    private IRIG_1PPSSource mOnePpsSource = IRIG_1PPSSource.INTERNAL;
    private boolean mIsAutofollowEnabled = false;
    List<IRIG_TTLOutputSource> mTtlSources;  // must always be size TTL_OUTPUT_LINE_COUNT
    private IRIG_PLLConfig mPllConfig;
    private IRIG_TimecodeConfig mInputConfig;
    private IRIG_TimecodeConfig mOutputConfig;

    // Stored values (corresponding to settings commanded on the hardware)
    private IRIG_1PPSSource mStoredOnePpsSource = mOnePpsSource;
    private boolean mStoredAutofollowEnabled = mIsAutofollowEnabled;
    List<IRIG_TTLOutputSource> mStoredTtlSources;  // must always be size TTL_OUTPUT_LINE_COUNT
    private IRIG_PLLConfig mStoredPllConfig;
    private IRIG_TimecodeConfig mStoredInputConfig;
    private IRIG_TimecodeConfig mStoredOutputConfig;

    // derived variables
    private Integer mGPSStatus;
    /**
     * Raw status words from the last readGPSStatus; both stay null until the first successful
     * poll.
     */
    private Integer mDataStatus;  
    
    /**
     * Collects the GPS message text appended by each readGPSData call.
     */
    private IRIG_GPSMessageStore mGPSMessageStore;

    /**
     * Every stored value starts equal to its working value, so a new layer has no pending changes.
     * The TTL list is copied rather than shared, so edits to the working list never reach the
     * stored list.
     */
    public IrigLayer(int layerNumber, LayerCapabilities capabilities) throws KeyNotFoundException {
        super(layerNumber, capabilities, 0, false, 0, 0);

        mIsAutofollowEnabled = false;
        mStoredAutofollowEnabled = mIsAutofollowEnabled;
        
        // init ttl sources all to AM/NRZ mode.
        mTtlSources = new ArrayList<>();
        for (int ii = 0; ii < TTL_OUTPUT_LINE_COUNT; ii++) {
            mTtlSources.add(IRIG_TTLOutputSource.AM_NRZ);
        }
        mStoredTtlSources = new ArrayList<IRIG_TTLOutputSource>(mTtlSources);

        // Through writePLLConfig the default 0.5 duty cycle becomes a duty ratio of 0.5 * 4096 =
        // 2048.
        mPllConfig = new IRIG_PLLConfig(0.5, 657.0);  // default duty cycle and frequency
        mStoredPllConfig = mPllConfig;
        
        // Input and output both start as format B with AM source and all three boolean options
        // true. Each stored copy is the same object as its working copy, so equals-based change
        // checks see no difference.
        mInputConfig = new IRIG_TimecodeConfig(
                IRIG_TimecodeConfig.IrigFormat.B, 
                IRIG_TimecodeConfig.IrigSource.AM, 
                true,
                true,
                true);
        mStoredInputConfig = mInputConfig;
        
        mOutputConfig = new IRIG_TimecodeConfig(
                IRIG_TimecodeConfig.IrigFormat.B,
                IRIG_TimecodeConfig.IrigSource.AM, 
                true,
                true,
                true);
        mStoredOutputConfig = mOutputConfig;

        mGPSMessageStore = new IRIG_GPSMessageStore();
    }

    @Override
    public String getDescription() {
        return "IRIG-B Timing/Sync";
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        if (mSettingsPanel == null) {
            mSettingsPanel = new IrigSettingsPanel(this);
        }
        return mSettingsPanel;
    }
    /**
     * Accepts only layers whose model number is 1616.
     */
    public static boolean isValidModel(LayerModel model) {
        return model.getModelNum() == 1616;
    }
    
    @Override
    public boolean canReadInputData() {
        return true;
    }

    /**
     * Reads the timekeeper time, the GPS status and the GPS messages from the layer.
     * @throws DqCmdException
     */
    @Override
    public void readInputData() throws DqCmdException {
        // The layer must be online and "communicating" to read input data.
        try {
            // Reads run in the order time, status, messages. A no-response failure at any step
            // marks the layer missing and skips the remaining reads, while other command errors
            // propagate without changing the missing flag.
            readTimekeeperTime();
            readGPSStatus();
            readGPSData();
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    @Override
    public boolean hasInputData() {
        return true;
    }

    @Override
    public boolean isFirstReadInvalid() {
        return true;
    }
    @Override
    public InputReadScheme getInputReadScheme() {
        return InputReadScheme.AUTO;
    }
    
    @Override
    public boolean isBusRunning() {
        // The bus counts as running if either stream is running.
        return mIsInputRunning || mIsOutputRunning;
    }

    @Override
    public void stopBusRunning() throws DqCmdException {
        // Input is stopped before output; if stopping input throws, output is left running.
        setInputRunning(false);
        setOutputRunning(false);
    }
    
    public boolean isInputRunning() {
        return mIsInputRunning;
    }

    public void setInputRunning(boolean isRunning) throws DqCmdException {

        // A request for the current state sends nothing and fires no state change.
        if (isRunning == mIsInputRunning) {
            return;  // already in requested state, nothing to do
        }
        
        try {
            // Starting or stopping resends the full working input config with the run bit, which
            // also makes it the stored input config. Example: with input stopped and an input edit
            // pending, setInputRunning(true) sends the edit and clears the input part of
            // mIrigChanged.
            writeInputConfig(isRunning);
            mIsInputRunning = isRunning;
            setMissing(false);
            fireStateChanged();
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    public boolean isOutputRunning() {
        return mIsOutputRunning;
    }

    public void setOutputRunning(boolean isRunning) throws DqCmdException {

        if (isRunning == mIsOutputRunning) {
            return;  // already in requested state, nothing to do
        }
        
        try {
            // Same path as the input, using the output config and its own command.
            writeOutputConfig(isRunning);
            mIsOutputRunning = isRunning;
            setMissing(false);
            fireStateChanged();
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }
    
    public IRIG_1PPSSource getOnePPSSource() {
        return mOnePpsSource;
    }

    public void setOnePPSSource(IRIG_1PPSSource onePpsSource) {
        // Comparison is by identity, which is enough for enum constants; an unchanged value leaves
        // the flags and modified state alone.
        if (mOnePpsSource != onePpsSource) {
            mOnePpsSource = onePpsSource;
            mTkChanged = true;
            // ORs all four flags, so an edit to one group never hides pending edits in another.
            setModified(mTkChanged | mPllChanged | mTtlChanged | mIrigChanged);
        }
    }

    public AnsiTime getCurrentTimekeeperTime() {
        return mCurrentTimekeeperTime;
    }

    public void setAutofollowEnabled(boolean enabled) {
        if (mIsAutofollowEnabled != enabled) {
            mIsAutofollowEnabled = enabled;
            mTkChanged = true;
            setModified(mTkChanged | mPllChanged | mTtlChanged | mIrigChanged);
        }
    }
    
    public boolean isAutofollowEnabled() {
        return mIsAutofollowEnabled;
    }

    public Integer getGPSStatus() {
        return mGPSStatus;
    }
    
    public Integer getDataStatus() {
        return mDataStatus;
    }
    
    public List<String> GetGPSMessages() {
        return mGPSMessageStore.getMessages();
    }

    public void setTTLOutputSources(List<IRIG_TTLOutputSource> values) {
        // The list must have exactly TTL_OUTPUT_LINE_COUNT entries (4); any other size throws
        // before anything is changed.
        if (values.size() != TTL_OUTPUT_LINE_COUNT) {
            throw new IllegalArgumentException("Wrong number of TTL output source values");
        }
        boolean valuesChanged = false;
        for (int ii = 0; ii < values.size(); ii++) {
            // Entries are copied one by one into the existing list, so the caller's list is never
            // kept.
            if (mTtlSources.get(ii) != values.get(ii)) {
                mTtlSources.set(ii, values.get(ii));
                valuesChanged = true;
            }
        }
        if (valuesChanged) {
            mTtlChanged = true;
        }
        // The modified state is recomputed even when nothing changed.
        setModified(mTkChanged | mPllChanged | mTtlChanged | mIrigChanged);
    }
    
    public List<IRIG_TTLOutputSource> getTTLOutputSources() {
        // Returns a copy, so callers cannot change the working list without going through the
        // setter.
        return new ArrayList<>(mTtlSources);
    }
    
    public IRIG_PLLConfig getPllConfig() {
        return mPllConfig;
    }
    
    public void setPLLConfig(IRIG_PLLConfig config) {
        // Change detection relies on IRIG_PLLConfig.equals; when the configs are equal, the
        // current instance is kept.
        if (!mPllConfig.equals(config)) {
            mPllConfig = config;
            mPllChanged = true;
        }
        setModified(mTkChanged | mPllChanged | mTtlChanged | mIrigChanged);
    }

    public IRIG_TimecodeConfig getInputConfig() {
        return mInputConfig;
    }

    public void setInputConfig(IRIG_TimecodeConfig config) {
        // writeConfig skips a running input, so the input config is locked here; an edit made now
        // could not reach the hardware until the input is stopped.
        if (isInputRunning()) {
            throw new IllegalStateException("Can't change input config while input is running");
        }
        if (!mInputConfig.equals(config)) {
            mInputConfig = config;
            mIrigChanged = true;
        }
        setModified(mTkChanged | mPllChanged | mTtlChanged | mIrigChanged);
    }

    public IRIG_TimecodeConfig getOutputConfig() {
        return mOutputConfig;
    }

    public void setOutputConfig(IRIG_TimecodeConfig config) {
        // The same lock applies to the output config while output runs.
        if (isOutputRunning()) {
            throw new IllegalStateException("Can't change output config while output is running");
        }
        if (!mOutputConfig.equals(config)) {
            mOutputConfig = config;
            mIrigChanged = true;
        }
        setModified(mTkChanged | mPllChanged | mTtlChanged | mIrigChanged);
    }

    @Override
    public void readConfig() {
        // Discards unsent edits by restoring every working value from the stored copies, copying
        // the TTL list again so the two lists stay separate. All four flags are then cleared, so
        // the layer reports unmodified.
        mOnePpsSource = mStoredOnePpsSource;
        mIsAutofollowEnabled = mStoredAutofollowEnabled;
        mTtlSources = new ArrayList<>(mStoredTtlSources);
        mPllConfig = mStoredPllConfig;
        mInputConfig = mStoredInputConfig;
        mOutputConfig = mStoredOutputConfig;
        setConfigWasRead();
        
        mIrigChanged = false;
        mTtlChanged = false;
        mPllChanged = false;
        mTkChanged = false;
        setModified(mTkChanged | mPllChanged | mTtlChanged | mIrigChanged);
    }

    /**
     * Writes the configuration of this layer's settings in order.
     * 
     * This method leaves the input/output running indicators where they are.
     * If the input/output is running, its settings are not rewritten.
     * @throws DqCmdException 
     */
    @Override
    public void writeConfig() throws DqCmdException {
        try {
            // Sends settings in a fixed order: the 1PPS source and autofollow, the input config,
            // the output config, the TTL sources, then the PLL. A running stream keeps its current
            // hardware config.
            write1PPSSource();
            if (!isInputRunning()) {
                writeInputConfig(false);
            }
            if (!isOutputRunning()) {
                writeOutputConfig(false);
            }
            writeTTLConfig();
            writePLLConfig();
            
            // Reached only after every step has succeeded; a failure part way leaves the flag
            // unchanged.
            mEverWroteConfig = true;
            // The TTL and PLL helpers clear their flags without updating the modified state, so
            // this recompute is what reflects them.
            setModified(mTkChanged | mPllChanged | mTtlChanged | mIrigChanged);
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    // ------------------------------------------------------------------
    // Aux methods for config writing
    
    public void write1PPSSource() throws DqCmdException {
        int modifierCode = 0;  // none
        // The modifier stays 0 unless autofollow is on, in which case a fixed nonzero code is sent
        // along with the source value.
        if (mIsAutofollowEnabled) {
            modifierCode = 73728;
        }

        // Command 1 carries the 1PPS source value and the modifier in one ioctl.
        DqIoctl setIoctl = new DqIoctl(mLayerNumber, 0, 1,  mOnePpsSource.getValue(), modifierCode);
        PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(setIoctl, mParentIom.getIpAddress(), mParentIom.getPort());
        
        // Stored values are updated only after the send returns, so a thrown error leaves the
        // change flag set and the edit pending.
        mStoredOnePpsSource = mOnePpsSource;
        mStoredAutofollowEnabled = mIsAutofollowEnabled;
        mTkChanged = false;
        setModified(mTkChanged | mPllChanged | mTtlChanged | mIrigChanged);
    }
    
    private void writeInputConfig(boolean shouldRun) throws DqCmdException {
        // Bit 0 is the run request and bit 3 is always set: stopping sends 8 and starting sends 9.
        int modifierCode = (shouldRun ? 1 : 0) | 8;
        int firstDefVersion = 0x00000030;  // 48
        
        byte[] paramBuf = mInputConfig.toParamDef().toByteArray();
        byte[] codeBuf = mInputConfig.getCodeDef().toByteArray();
        
        // The layout is four 4-byte header words (modifier, version 48, two zeros), then the param
        // definition bytes, then the code definition bytes. Example: a 20-byte param def and an
        // 8-byte code def give 16 + 20 + 8 = 44 bytes.
        byte[] totalBuf = new byte[4 * 4 + paramBuf.length + codeBuf.length];  // 4 header ints before the definitions
        
        // intToBytes returns the index just past the word it wrote, so each call continues where
        // the last one ended.
        int baseIdx = ByteConverter.intToBytes(modifierCode, totalBuf, 0);
        baseIdx = ByteConverter.intToBytes(firstDefVersion, totalBuf, baseIdx);
        baseIdx = ByteConverter.intToBytes(0, totalBuf, baseIdx);
        baseIdx = ByteConverter.intToBytes(0, totalBuf, baseIdx);
        
        System.arraycopy(paramBuf, 0, totalBuf, baseIdx, paramBuf.length);
        baseIdx += paramBuf.length;
        
        System.arraycopy(codeBuf, 0, totalBuf, baseIdx, codeBuf.length);
        baseIdx += codeBuf.length;
        
        DqIoctl setIoctl = new DqIoctl(mLayerNumber, 0, 2,  totalBuf);
        PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(setIoctl, mParentIom.getIpAddress(), mParentIom.getPort());

        mStoredInputConfig = mInputConfig;
        // Because mIrigChanged is shared, after the input is written it stays true only if the
        // output config still differs from its stored copy.
        mIrigChanged = !mOutputConfig.equals(mStoredOutputConfig);
    }


    private void writeOutputConfig(boolean shouldRun) throws DqCmdException {
        // Output uses only the run bit, 0 to stop and 1 to start, with header version 0 and
        // command 3.
        int modifierCode = (shouldRun ? 1 : 0);
        int firstDefVersion = 0x00000000;  // 0

        byte[] paramBuf = mOutputConfig.toParamDef().toByteArray();
        byte[] codeBuf = mOutputConfig.getCodeDef().toByteArray();
        
        byte[] totalBuf = new byte[4 * 4 + paramBuf.length + codeBuf.length];  // 4 header ints before the definitions
        
        int baseIdx = ByteConverter.intToBytes(modifierCode, totalBuf, 0);
        baseIdx = ByteConverter.intToBytes(firstDefVersion, totalBuf, baseIdx);
        baseIdx = ByteConverter.intToBytes(0, totalBuf, baseIdx);
        baseIdx = ByteConverter.intToBytes(0, totalBuf, baseIdx);
        
        System.arraycopy(paramBuf, 0, totalBuf, baseIdx, paramBuf.length);
        baseIdx += paramBuf.length;
        
        System.arraycopy(codeBuf, 0, totalBuf, baseIdx, codeBuf.length);
        baseIdx += codeBuf.length;
        
        DqIoctl setIoctl = new DqIoctl(mLayerNumber, 0, 3,  totalBuf);
        PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(setIoctl, mParentIom.getIpAddress(), mParentIom.getPort());

        mStoredOutputConfig = mOutputConfig;
        // Mirrors the input case: the flag stays set only if the input config is still unsent.
        mIrigChanged = !mInputConfig.equals(mStoredInputConfig);
    }



    private void writeTTLConfig() throws DqCmdException {
        // The ioctl takes a list of ints: a fixed command word, an error-result slot sent as 0,
        // then one value per TTL line in order. With four lines the array has 6 entries.
        int ttlCommand = 3145728;
        int errorResult = 0;
        
        int [] values = new int[2 + mTtlSources.size()];
        values[0] = ttlCommand;
        values[1] = errorResult;
        for (int ii = 0; ii < mTtlSources.size(); ii++) {
            values[2 + ii] = mTtlSources.get(ii).getValue();
        }

        DqIoctl setIoctl = new DqIoctl(mLayerNumber, 0, 11, values);
        PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(setIoctl, mParentIom.getIpAddress(), mParentIom.getPort());
        // A copy is stored, so later edits to the working list do not alter the stored list.
        mStoredTtlSources = new ArrayList<IRIG_TTLOutputSource>(mTtlSources);
        mTtlChanged = false;
    }

    
    private void writePLLConfig() throws DqCmdException {
        // The PLL definition is built from the requested frequency and a fixed 20000000 value
        // passed to SyncPll.
        SyncPll pllRep = new SyncPll(mPllConfig.getFrequency(), 20000000);

        byte[] pllBuf = pllRep.toByteArray();
        // The 28 bytes hold three 4-byte words (command 6, 0, duty ratio) and leave 16 bytes for
        // the PLL definition; arraycopy throws if that definition is longer.
        byte[] totalBuf = new byte[28];  // 3 header ints followed by the PLL definition
        
        int baseIdx = ByteConverter.intToBytes(6, totalBuf, 0);
        baseIdx = ByteConverter.intToBytes(0, totalBuf, baseIdx);
        // The duty cycle is scaled to a 4096-step ratio and truncated: 0.5 gives 2048 and 0.3
        // gives 1228.
        int dutyRatio = (int) (mPllConfig.getDutyCycle() * 4096.0);
        baseIdx = ByteConverter.intToBytes(dutyRatio, totalBuf, baseIdx);
        
        System.arraycopy(pllBuf, 0, totalBuf, baseIdx, pllBuf.length);
        
        DqIoctl setIoctl = new DqIoctl(mLayerNumber, 0, 12,  totalBuf);
        PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(setIoctl, mParentIom.getIpAddress(), mParentIom.getPort());

        mStoredPllConfig = mPllConfig;
        mPllChanged = false;
    }


    private void readTimekeeperTime() throws DqCmdException {
        int timekeeperWord = 0;
        // Command 4 with arguments 2 and timekeeper index 0 requests the time.
        DqIoctl getIoctl = new DqIoctl(mLayerNumber, 0, 4,  2, timekeeperWord);
        byte [] result = PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(getIoctl, mParentIom.getIpAddress(), mParentIom.getPort()).getData();

        int readWord = 0;
        // The three leading words are read but not used; only the offset matters, and it ends at
        // byte 12.
        ByteConverter.bytesToInt(result, readWord);
        readWord += 4;
        ByteConverter.bytesToInt(result, readWord);
        readWord += 4;
        ByteConverter.bytesToInt(result, readWord);
        readWord += 4;
        
        // Bytes 12 through 47 of the reply hold the time; a reply shorter than 48 bytes makes
        // arraycopy throw.
        byte [] timebytes = new byte[36];
        System.arraycopy(result, readWord, timebytes, 0, timebytes.length);
        
        AnsiTime timedaq = new AnsiTime(timebytes);

        // A time with any field out of range is stored as null, so getCurrentTimekeeperTime
        // returns null until a valid read.
        mCurrentTimekeeperTime = isTimeValid(timedaq) ? timedaq : null;
    }
    
    private void readGPSStatus() throws DqCmdException {
        DqIoctl getIoctl = new DqIoctl(mLayerNumber, 0, 15,  1, 0);
        byte [] result = PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(getIoctl, mParentIom.getIpAddress(), mParentIom.getPort()).getData();

        int readWord = 0;
        // The first word is the GPS status and the second the data status; the next two words are
        // read and ignored.
        int gpsStatus = ByteConverter.bytesToInt(result, readWord);
        readWord += 4;
        int dataStatus = ByteConverter.bytesToInt(result, readWord);
        readWord += 4;
        ByteConverter.bytesToInt(result, readWord);
        readWord += 4;
        ByteConverter.bytesToInt(result, readWord);
        readWord += 4;
        
        mGPSStatus = gpsStatus;
        mDataStatus = dataStatus;
    }

    
    private void readGPSData() throws DqCmdException {
        // Command 6 with arguments 2 and 512 fetches the message text.
        DqIoctl getIoctl = new DqIoctl(mLayerNumber, 0, 6,  2, 512);
        byte [] result = PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(getIoctl, mParentIom.getIpAddress(), mParentIom.getPort()).getData();

        int readWord = 0;
        ByteConverter.bytesToInt(result, readWord);
        readWord += 4;
        ByteConverter.bytesToInt(result, readWord);
        readWord += 4;
        // Everything after the 8-byte header is decoded as ASCII and appended to the message
        // store, even when it is empty.
        String gpsMessage = StringUtils.asciiBytesToString(result, readWord, result.length - readWord);
        
        mGPSMessageStore.addData(gpsMessage);
    }
    
    /**
     * Checks each field against a fixed range, and any exception from a check makes the time
     * invalid. The ranges are year 1..9999, month 0..11, month day 1..31, year day 0..365, weekday
     * 0..6 and the usual clock ranges. Example: hour 24 fails and the whole time is rejected.
     */
    private boolean isTimeValid(AnsiTime testTime) {
        try {
            ClassUtils.validateIntParam(testTime.getYear(), 1, 9999, "year", false);
            ClassUtils.validateIntParam(testTime.getSecond(), 0, 59, "second", false);
            ClassUtils.validateIntParam(testTime.getMinute(), 0, 59, "minute", false);
            ClassUtils.validateIntParam(testTime.getHour(), 0, 23, "hour", false);
            ClassUtils.validateIntParam(testTime.getMonthDay(), 1, 31, "monthDay", false);
            ClassUtils.validateIntParam(testTime.getMonth(), 0, 11, "month", false);
            ClassUtils.validateIntParam(testTime.getWeekDay(), 0, 6, "weekday", false);
            ClassUtils.validateIntParam(testTime.getYearDay(), 0, 365, "yearDay", false);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Writes the given date to the timekeeper. If the config has never been
     * written, the 1PPS source is written first.
     * @param date
     * @throws DqCmdException
     */
    public void writeTimekeeperTime(Date date) throws DqCmdException {
        try {
            // Only writeConfig sets mEverWroteConfig, so every time write before the first full
            // config write resends the 1PPS source.
            if (!mEverWroteConfig) {
                write1PPSSource();
            }
            
            AnsiTime newTime = new AnsiTime(date); 
            int timekeeperNum = 0;
            byte [] abstracttimebytes = newTime.toByteArray();
       
            // The 44 bytes hold command word 5, timekeeper index 0, then up to 36 bytes of time
            // data; longer time data makes arraycopy throw.
            byte [] writebuf = new byte[44];  // 2 header ints followed by the time
            int writeIdx;
            
            writeIdx = ByteConverter.intToBytes(5, writebuf, 0);
            writeIdx = ByteConverter.intToBytes(timekeeperNum, writebuf, writeIdx);
            
            System.arraycopy(abstracttimebytes, 0, writebuf, writeIdx, abstracttimebytes.length);
            
            DqIoctl setIoctl = new DqIoctl(mLayerNumber, 0, 4,  writebuf);
            PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(setIoctl, mParentIom.getIpAddress(), mParentIom.getPort());
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    @Override
    public String[] getPinNames() {
        // Returns null when no labels are known for this model name.
        String[] pinNames = null;
        try {
            pinNames = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
        } catch (KeyNotFoundException e) {
            // Swallow
        }
        return pinNames;
    }
    
    @Override
    public void dispose() {
        try {
            // Stops both streams, and command errors are ignored during disposal.
            stopBusRunning();
        } catch (DqCmdException e) {
            // Swallow
        }
    }
    
    // -----------------------------------------------------------------------
    // Storable config methods
            
    @Override
    public StorableConfig makeStorableConfig(){
        // Saves the working values, not the stored ones, so unsent edits are included.
        StorableConfig config = super.makeStorableConfig();
        
        config.putString(ONEPPSSOURCE_LCFG_KEY, getOnePPSSource().name());
        config.putBoolean(AUTOFOLLOW_LCFG_KEY, isAutofollowEnabled());
        
        // Timecode configs are saved as the signal id string of their param definition, and
        // loadStorableConfig rebuilds them from it.
        config.putString(INPUTCONFIG_LCFG_KEY, getInputConfig().toParamDef().getSignalId());
        config.putString(OUTPUTCONFIG_LCFG_KEY, getOutputConfig().toParamDef().getSignalId());
        
        List<String> ttlOutputSourceNames = new ArrayList<>();
        for (IRIG_TTLOutputSource source : getTTLOutputSources()) {
            // TTL sources are saved by enum name in line order.
            ttlOutputSourceNames.add(source.name());
        }
        config.putStrList(TTLSOURCES_LCFG_KEY, ttlOutputSourceNames);

        IRIG_PLLConfig pllConfig = getPllConfig();
        config.putDouble(PLLDUTYCYCLE_LCFG_KEY, pllConfig.getDutyCycle());
        config.putDouble(PLLFREQUENCY_LCFG_KEY, pllConfig.getFrequency());
        
        return config;
    }

    @Override
    public void loadStorableConfig(StorableConfig config) {
        // Values go through the public setters, so loaded values that differ from the current ones
        // set change flags and mark the layer modified; nothing is sent to the hardware here.
        super.loadStorableConfig(config);

        // valueOf throws IllegalArgumentException for an unknown source name.
        setOnePPSSource(IRIG_1PPSSource.valueOf(config.getString(ONEPPSSOURCE_LCFG_KEY)));
        setAutofollowEnabled(config.getBoolean(AUTOFOLLOW_LCFG_KEY));
        
        // setInputConfig and setOutputConfig throw IllegalStateException if the matching stream is
        // running, which stops the load part way through after the 1PPS settings were applied.
        setInputConfig(IRIG_TimecodeConfig.fromParamDef(new ParamDef650(config.getString(INPUTCONFIG_LCFG_KEY))));
        setOutputConfig(IRIG_TimecodeConfig.fromParamDef(new ParamDef650(config.getString(OUTPUTCONFIG_LCFG_KEY))));

        List<String> ttlNames = config.getStrList(TTLSOURCES_LCFG_KEY);
        List<IRIG_TTLOutputSource> ttlOutputSources = new ArrayList<>();
        for (String name : ttlNames) {
            ttlOutputSources.add(IRIG_TTLOutputSource.valueOf(name));
        }
        // setTTLOutputSources rejects a saved list that does not have exactly four names.
        setTTLOutputSources(ttlOutputSources);
        
        setPLLConfig(new IRIG_PLLConfig(config.getDouble(PLLDUTYCYCLE_LCFG_KEY), config.getDouble(PLLFREQUENCY_LCFG_KEY)));
    }
}
