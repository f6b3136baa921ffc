/*
 * Models a counter/timer layer that keeps per-counter settings and programs the hardware with
 * them. When settings change, writeConfig turns each counter's mode into a fixed sequence of
 * register writes, sent as ioctl commands to the parent I/O module. setCounterRunning starts a
 * counter in three steps: it pushes pending configuration, reloads the count, then sets the top
 * bit of the counter's configuration register. Stopping writes that register back without the top
 * bit. readInputData polls three registers per counter for display. A no-response failure in
 * writeConfig, setCounterRunning or readInputData marks the layer missing and is rethrown.
 */
package com.branorio.pdnaex.hwmodel.countertimer;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.pdnaex.firmware.FirmwareVersion;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.countertimer.CounterTimerSettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;

public class CounterTimerLayer extends DeviceLayer implements InputDevice, RunnableBusDevice {

    /**
     * Modules at or above this firmware level take a different ioctl argument layout, with counter
     * and register passed separately. They also get extra whole-layer ioctls when counters start
     * and stop.
     */
    private static final FirmwareVersion IOCTL_CHANGE_FWV = new FirmwareVersion("3.1.2");

    /**
     * Parallel arrays, all indexed by counter number and given the same length in the constructor.
     */
    private CTL_CounterSettings[] mCounterSettings;
    private CTL_CounterInputValues[] mCounterInputValues;

    /**
     * Holds only the inversion bits set by writeCounterConfig. setCounterRunning adds bit 31 when
     * starting and writes this value unchanged when stopping, so a configuration pass must fill it
     * before a counter starts.
     */
    private long mCounterCfgLong[];        // last configuration register value written per counter

    /**
     * Local record of which counters this object started; it is never read back from the device,
     * and setCounterRunning returns early when the requested state already matches it.
     */
    private boolean mCounterRunning[];

    /**
     * Set by setCounterSettings and by a start request; writeConfig reprograms only flagged
     * counters and then clears each flag.
     */
    private boolean mCounterChanged[];

    /**
     * Becomes true after the first complete readInputData pass and is never reset.
     */
    private boolean mInputWasRead;


    public CounterTimerLayer(int layerNumber, LayerCapabilities capabilities) throws KeyNotFoundException {
        super(layerNumber,
                capabilities,
                capabilities.getIntValue(0, "Res"),
                capabilities.getIntValue(0, "Coding") == 2,
                capabilities.getIntValue(0, "Chnls"),
                capabilities.getIntValue(0, "NameLen"));
        // Read again here because the superclass call has to be the first statement, and the same
        // count sizes every per-counter array.
        int counterCount = capabilities.getIntValue(0, "Chnls");
        mCounterSettings = new CTL_CounterSettings[counterCount];
        mCounterInputValues = new CTL_CounterInputValues[counterCount];
        mCounterCfgLong = new long[counterCount];
        mCounterRunning = new boolean[counterCount];
        mCounterChanged = new boolean[counterCount];
        for (int i = 0; i < counterCount; i++) {
            mCounterSettings[i] = new CTL_CounterSettings();
            // Each counter starts stopped and unchanged, with default settings and an all-zero
            // reading.
            mCounterInputValues[i] = new CTL_CounterInputValues(0, 0, 0);
            mCounterCfgLong[i] = 0;
            mCounterRunning[i] = false;
            mCounterChanged[i] = false;
        }
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new CounterTimerSettingsPanel(this);
    }

    /**
     * Stopped counters fall back to default settings, while running counters keep the settings now
     * in effect. Change flags are cleared for every counter, so unwritten edits to a running
     * counter are dropped.
     */
    @Override
    public void readConfig() {
        // Nothing is read from the device here.
        for (int i = 0; i < mCounterSettings.length; i++) {
            if (!mCounterRunning[i]) {
                mCounterSettings[i] = new CTL_CounterSettings();
            }
            mCounterChanged[i] = false;
        }
        setConfigWasRead();
        setModified(false);
    }


    /**
     * A changed counter is stopped, then fully reprogrammed by the writer for its mode. A mode
     * outside the four handled here is skipped but still has its flag cleared. Because
     * setCounterRunning calls this method, starting one counter also stops and reprograms any
     * other counter with pending changes. Any other DqCmdException leaves the failing counter and
     * the later ones flagged, so the next call retries them.
     */
    @Override
    public void writeConfig() throws DqCmdException {
        try {
            for (int chnl = 0; chnl < getChannelCount(); chnl++) {
                if (mCounterChanged[chnl]) {
                    // Stopping does nothing for a counter that is already stopped, which is also
                    // the case while setCounterRunning is starting this counter.
                    setCounterRunning(chnl, false);
                    if (mCounterSettings[chnl].getMode() == CTL_Mode.QUADRATURE) {
                        writeQuadratureCounterConfig(chnl);
                    } else if (mCounterSettings[chnl].getMode() == CTL_Mode.BINCOUNTER) {
                        writeBinCounterCounterConfig(chnl);
                    } else if (mCounterSettings[chnl].getMode() == CTL_Mode.PWM) {
                        writePWMCounterConfig(chnl);
                    } else if (mCounterSettings[chnl].getMode() == CTL_Mode.PULSEPERIOD) {
                        writePulsePeriodCounterConfig(chnl);
                    }
                    mCounterChanged[chnl] = false;
                }
            }
            // Reached only when every flagged counter was written without error.
            setModified(false);
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }


    /**
     * Accepts model 0x601 with any option, and model 0x602 with any option except 0x804.
     */
    public static boolean isValidModel(LayerModel layerModel) {
        return layerModel.getModelNum() == 0x601 || (layerModel.getModelNum() == 0x602 && layerModel.getOptionNum() != 0x804);
    }


    @Override
    public String getDescription() {
        return "Counter/Timer, " + getChannelCount() + " counters";
    }


    public int getChannelCount() {
        return mCounterSettings.length;
    }


    /**
     * Returns the stored object itself, not a copy.
     */
    public CTL_CounterSettings getCounterSettings(int counter) {
        return mCounterSettings[counter];
    }


    /**
     * Settings equal to the current ones are ignored, so nothing is flagged for reprogramming. New
     * settings reach the hardware only on the next writeConfig or start.
     */
    public void setCounterSettings(int counter, CTL_CounterSettings settings) {
        if (!mCounterSettings[counter].equals(settings)) {
            mCounterSettings[counter] = settings;
            mCounterChanged[counter] = true;
            setModified(true);
        }
    }

    /**
     * Returns the register as an unsigned 32-bit value in a long. Newer firmware gets three ints:
     * 3, the counter and the register. Older firmware gets one address, 8192 + 128 per counter +
     * register; counter 2, register 12 gives 8192 + 256 + 12 = 8460.
     */
    private long readRegisterValue(int wCounter, int dwReg) throws DqCmdException {
        DqIoctl ioctl;
        long readData = 0;
        DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();

        if (getParentIoModule().getFirmwareVersion().greaterThanOrEqualTo(IOCTL_CHANGE_FWV)) {
            byte args[] = new byte[12];
            ByteConverter.intToBytes(3, args, 0);
            ByteConverter.intToBytes(wCounter, args, 4);
            ByteConverter.intToBytes(dwReg, args, 8);

            ioctl = new DqIoctl(mLayerNumber, 0, 3, args);
        } else {
            int offset = wCounter * 128;
            int dwAdd = 8192 + offset + dwReg;

            byte addrBytes[] = new byte[4];
            ByteConverter.intToBytes(dwAdd, addrBytes, 0);
            ioctl = new DqIoctl(mLayerNumber, 0, 3, addrBytes);
        }

        // The mask undoes sign extension: a reply of 0x80000000 reads as Integer.MIN_VALUE and
        // becomes 2147483648.
        readData = (ByteConverter.bytesToInt(
                sender.sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort()).getData(), 0)
                & 0xFFFFFFFFL);
        return readData;
    }

    /**
     * Uses the same two argument layouts as readRegisterValue, with a leading 2 and the data
     * appended. Only the low 32 bits of wData are sent, so higher bits, as set in the start path,
     * are dropped. The reply is ignored.
     */
    private void writeRegisterValue(int wCounter, int dwReg, long wData) throws DqCmdException {

        DqIoctl ioctl;
        DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
        byte args[];

        if (getParentIoModule().getFirmwareVersion().greaterThanOrEqualTo(IOCTL_CHANGE_FWV)) {
            args = new byte[16];
            ByteConverter.intToBytes(2, args, 0);
            ByteConverter.intToBytes(wCounter, args, 4);
            ByteConverter.intToBytes(dwReg, args, 8);
            ByteConverter.intToBytes((int) (wData & 0xFFFFFFFFL), args, 12);

            ioctl = new DqIoctl(mLayerNumber, 0, 2, args);
        } else {
            int offset = wCounter * 128;
            int dwAdd = 8192 + offset + dwReg;

            args = new byte[8];
            ByteConverter.intToBytes(dwAdd, args, 0);
            ByteConverter.intToBytes((int) (wData & 0xFFFFFFFFL), args, 4);

            ioctl = new DqIoctl(mLayerNumber, 0, 2, args);
        }

        sender.sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
    }

    /**
     * Every mode goes through this fixed write order. Register 0 is cleared first, then registers
     * 8, 24, 28, 32 and 36 are written. The minimum widths go to registers 20 and 16, and the
     * inversion bits go back into register 0. Last come control register 4 and load register 12.
     */
    private void writeCounterConfig(int cntr,
                                    int wMod,
                                    int dwHtb,
                                    int dwLtb,
                                    int dwLtb2,
                                    int dwDt,
                                    int nMinGate,
                                    int nMinClock,
                                    boolean bInvIn,
                                    boolean bInvGate,
                                    boolean bInvOut,
                                    int nExtClk,
                                    boolean bOneShot,
                                    boolean bEdge,
                                    boolean bUserClk,
                                    int wFunction,
                                    int iLoadVal) throws DqCmdException {

        // Clearing the cached word means no run bit survives a reprogram; the counter stays
        // stopped until setCounterRunning sets bit 31 again.
        mCounterCfgLong[cntr] = 0;

        // Disable everything for this counter
        writeRegisterValue(cntr, 0, mCounterCfgLong[cntr]);

        writeRegisterValue(cntr, 8, wMod);
        writeRegisterValue(cntr, 24, dwHtb);
        writeRegisterValue(cntr, 28, dwLtb);
        writeRegisterValue(cntr, 32, dwLtb2);

        // Only a positive value gets its top bit set; zero and negative values are written as
        // given.
        if (dwDt > 0) {
            dwDt |= 0x80000000;
        }
        writeRegisterValue(cntr, 36, dwDt);

        // Write the minimum gate width and minimum clock width.
        writeRegisterValue(cntr, 20, nMinGate);
        writeRegisterValue(cntr, 16, nMinClock);

        // Set the inverted flags in the configuration register...
        if (bInvIn) {
            mCounterCfgLong[cntr] |= 0x10000000L;
        }

        if (bInvGate) {
            mCounterCfgLong[cntr] |= 0x8000000L;
        }

        if (bInvOut) {
            mCounterCfgLong[cntr] |= 0x4000000L;
        }

        writeRegisterValue(cntr, 0, mCounterCfgLong[cntr]);

        // Set the control register...
        int control = (nExtClk << 24);
        if (bOneShot) {
            control |= 0x400000;
        }
        if (bEdge) {
            control |= 0x200000;
        }
        if (bUserClk) {
            control |= 0x80000000;
        }

        control |= (wFunction << 28);
        writeRegisterValue(cntr, 4, control);

        // Set the counter load value
        writeRegisterValue(cntr, 12, iLoadVal);
    }


    /**
     * Quadrature uses source 11 and function 2. Register 32 is set to -1, all ones, and the load
     * value Integer.MIN_VALUE makes the count start at 0x80000000.
     */
    private void writeQuadratureCounterConfig(int chnl) throws DqCmdException {

        CTL_CounterSettings cSettings = mCounterSettings[chnl];

        if (cSettings.getMode() != CTL_Mode.QUADRATURE) {

            throw new IllegalArgumentException("Mode in counter settings record is not Quadrature");
        }

        int wMod = 0;
        int dwHtb = 0;
        int dwLtb = 0;
        int dwLtb2 = -1;

        // Multiplies the setting by 66000000 / 1000000, that is 66 per unit: 2.5 gives 165, while
        // 0.01 gives 0.66 and truncates to 0.
        int nMinGate = (int) (66000000.0 * (cSettings.getMinGateWidth() / 1000000.0));
        int nMinClock = (int) (66000000.0 * (cSettings.getMinClockWidth() / 1000000.0));
        int nExtClk = 11;
        boolean iInvIn = cSettings.getInputPreInvert();
        boolean iInvGate = cSettings.getGatePreInvert();
        boolean iInvOut = cSettings.getOutputPostInvert();
        int wFunc = 2;
        boolean bOneShot = false;
        boolean bEdge = false;
        boolean bUserClk = false;
        int iLoadVal = Integer.MIN_VALUE;

        writeCounterConfig(chnl, wMod, dwHtb, dwLtb, dwLtb2, 0, nMinGate, nMinClock, iInvIn, iInvGate, iInvOut, nExtClk, bOneShot, bEdge, bUserClk, wFunc, iLoadVal);
    }


    /**
     * Bin counter puts the prescaler into register 8 and uses source 8 with the external clock
     * option, otherwise 0, with function 2 and a load value of 0.
     */
    private void writeBinCounterCounterConfig(int chnl) throws DqCmdException {

        CTL_CounterSettings cSettings = mCounterSettings[chnl];

        if (cSettings.getMode() != CTL_Mode.BINCOUNTER) {

            throw new IllegalArgumentException("Mode in counter settings record is not Bin Counter");
        }

        int wMod = (int) cSettings.getPrescalerValue();
        int dwHtb = 0;
        int dwLtb = 0;
        int dwLtb2 = 0;
        int nMinGate = (int) (66000000.0 * (cSettings.getMinGateWidth() / 1000000.0));
        int nMinClock = (int) (66000000.0 * (cSettings.getMinClockWidth() / 1000000.0));
        boolean iInvIn = cSettings.getInputPreInvert();
        boolean iInvGate = cSettings.getGatePreInvert();
        boolean iInvOut = cSettings.getOutputPostInvert();
        int nExtClk = cSettings.getExternClock() ? 8 : 0;
        int wFunc = 2;
        boolean bOneShot = false;
        boolean bEdge = false;
        boolean bUserClk = false;
        int iLoadVal = 0;

        writeCounterConfig(chnl, wMod, dwHtb, dwLtb, dwLtb2, 0, nMinGate, nMinClock, iInvIn, iInvGate, iInvOut, nExtClk, bOneShot, bEdge, bUserClk, wFunc, iLoadVal);

    }


    /**
     * PWM uses the user clock, function 1 and source 0, with no input inversion and no minimum
     * widths; only output inversion comes from the settings.
     */
    private void writePWMCounterConfig(int chnl) throws DqCmdException {

        CTL_CounterSettings cSettings = mCounterSettings[chnl];

        if (cSettings.getMode() != CTL_Mode.PWM) {

            throw new IllegalArgumentException("Mode in counter settings record is not PWM");
        }

        int wMod = 0;
        // Float arithmetic: a frequency of 1000 gives 66000000 / 1000 - 1 = 65999. A frequency of
        // zero makes the quotient infinite, and the cast yields Long.MAX_VALUE.
        long lHt = (long) (66000000.0F / cSettings.getOutputFreq() - 1.0F);

        int dwHtb = 0;
        // The duty cycle is a percentage taken off the period: 65999 at 25 percent gives 65999 *
        // 0.75 = 49499.25, truncated to 49499. Register 32 gets the full 65999.
        int dwLtb = (int) (lHt * (1.0F - cSettings.getDutyCycle() / 100.0F));
        int dwLtb2 = (int) lHt;

        int dwDt = 0;
        int nMinGate = 0;
        int nMinClock = 0;
        boolean iInvIn = false;
        boolean iInvGate = false;
        boolean iInvOut = cSettings.getOutputPostInvert();
        int nExtClk = 0;
        int wFunc = 1;
        boolean bOneShot = false;
        boolean bEdge = false;
        boolean bUserClk = true;
        int iLoadVal = 0;

        writeCounterConfig(chnl, wMod, dwHtb, dwLtb, dwLtb2, dwDt, nMinGate, nMinClock, iInvIn, iInvGate, iInvOut, nExtClk, bOneShot, bEdge, bUserClk, wFunc, iLoadVal);
    }


    /**
     * Pulse period puts the period counter setting into register 24, with source 10, function 3
     * and the user clock. Minimum widths and inversion flags come from the settings.
     */
    private void writePulsePeriodCounterConfig(int chnl) throws DqCmdException {

        CTL_CounterSettings cSettings = mCounterSettings[chnl];

        if (cSettings.getMode() != CTL_Mode.PULSEPERIOD) {
            throw new IllegalArgumentException("Mode in counter settings record is not Pulse Period");
        }

        int wMod = 0;
        int dwHtb = (int) cSettings.getPeriodCounter();
        int dwLtb = 0;
        int dwLtb2 = 0;
        int nMinGate = (int) (66000000.0 * (cSettings.getMinGateWidth() / 1000000.0));
        int nMinClock = (int) (66000000.0 * (cSettings.getMinClockWidth() / 1000000.0));
        int nExtClk = 10;
        boolean iInvIn = cSettings.getInputPreInvert();
        boolean iInvGate = cSettings.getGatePreInvert();
        boolean iInvOut = cSettings.getOutputPostInvert();
        int wFunc = 3;
        boolean bOneShot = false;
        boolean bEdge = false;
        boolean bUserClk = true;
        int iLoadVal = 0;

        int dwDt = 0;
        writeCounterConfig(chnl, wMod, dwHtb, dwLtb, dwLtb2, dwDt, nMinGate, nMinClock, iInvIn, iInvGate, iInvOut, nExtClk, bOneShot, bEdge, bUserClk, wFunc, iLoadVal);
    }

    public boolean isCounterRunning(int chnl) {
        return mCounterRunning[chnl];
    }


    /**
     * Returns at once when the state already matches, which lets writeConfig call it safely for
     * stopped counters. The layer is marked present and listeners are notified only after the
     * commands succeed.
     */
    public void setCounterRunning(int chnl, boolean isRunning) throws DqCmdException {
        if (mCounterRunning[chnl] == isRunning) {
            return;
        }
        try {
            if (isRunning) {
                // On newer firmware, a whole-layer ioctl with 6 goes out before the counter is
                // flagged and reprogrammed through writeConfig.
                if (getParentIoModule().getFirmwareVersion().greaterThanOrEqualTo(IOCTL_CHANGE_FWV)) {
                    DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 2, new int[]{6});
                    PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
                }

                mCounterChanged[chnl] = true;
                writeConfig();
                // Quadrature counters restart from 0x80000000, the same value their load register
                // gets, and other modes restart from 0. The cached reading's count is updated to
                // match.
                long iCountVal = mCounterSettings[chnl].getMode() == CTL_Mode.QUADRATURE ? -2147483648L : 0;
                writeRegisterValue(chnl, 12, iCountVal);
                mCounterInputValues[chnl] = new CTL_CounterInputValues(iCountVal, mCounterInputValues[chnl].getCrh(), mCounterInputValues[chnl].getCrl());

                // Only the low 32 bits reach the device, so this sets bit 31 of the configuration
                // word. The cache stays without that bit, which the stop path relies on.
                writeRegisterValue(chnl, 0, (mCounterCfgLong[chnl] | (0xFFFFFFFF80000000L)));
                mCounterRunning[chnl] = isRunning;

            } else {
                writeRegisterValue(chnl, 0, mCounterCfgLong[chnl]);
                mCounterRunning[chnl] = isRunning;

                // The scan runs after this counter's flag is cleared, so it sees only the other
                // counters; the whole-layer ioctl with 7 is sent once none is running.
                if (getParentIoModule().getFirmwareVersion().greaterThanOrEqualTo(IOCTL_CHANGE_FWV)) {
                    boolean someCountersStillRunning = false;
                    for (int i = 0; i < mCounterRunning.length && !someCountersStillRunning; i++) {
                        if (mCounterRunning[i]) {
                            someCountersStillRunning = true;
                        }
                    }

                    if (!someCountersStillRunning) {
                        DqIoctl ioctl = new DqIoctl(mLayerNumber, 0, 2, new int[]{7});
                        PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(ioctl, mParentIom.getIpAddress(), mParentIom.getPort());
                    }
                }
            }
            setMissing(false);
            fireStateChanged();
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    //--------------------------------------------------------------------------
    //
    // InputDevice Interface Methods

    public boolean canReadInputData() {
        return true;
    }


    /**
     * False until the first full readInputData pass, and stays true even if later reads fail.
     */
    public boolean hasInputData() {
        return mInputWasRead;
    }


    public InputReadScheme getInputReadScheme() {
        return InputReadScheme.SINGLE;
    }


    public boolean isFirstReadInvalid() {
        return false;
    }


    /**
     * Reads registers 12, 28 and 32 of each counter, in counter order. Each entry is replaced as
     * soon as its reads finish, so a failure partway leaves earlier counters updated and later
     * ones stale.
     */
    public void readInputData() throws DqCmdException {
        try {
            for (int cntr = 0; cntr < mCounterInputValues.length; cntr++) {
                mCounterInputValues[cntr] = new CTL_CounterInputValues(
                        readRegisterValue(cntr, 12),
                        readRegisterValue(cntr, 28),
                        readRegisterValue(cntr, 32));
            }
            mInputWasRead = true;
            setMissing(false);
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    /**
     * Before any read this is the zero reading from the constructor, or the start count set by
     * setCounterRunning.
     */
    public CTL_CounterInputValues getInputValues(int cntr) {
        return mCounterInputValues[cntr];
    }

    //--------------------------------------------------------------------------
    //
    // RunnableBusDevice Interface Methods


    public boolean isBusRunning() {
        boolean isRunning = false;

        for (int i = 0; i < getChannelCount() && !isRunning; i++) {
            if (isCounterRunning(i)) {
                isRunning = true;
            }
        }

        return isRunning;
    }


    /**
     * Stops each running counter in turn; on newer firmware the last one stopped also triggers the
     * whole-layer ioctl with 7. An error ends the loop and leaves later counters running.
     */
    public void stopBusRunning() throws DqCmdException {
        for (int i = 0; i < getChannelCount(); i++) {
            if (isCounterRunning(i)) {
                setCounterRunning(i, false);
            }
        }
    }


    /**
     * Returns null when no labels are known for this model name, so callers must handle a null
     * array.
     */
    @Override
    public String[] getPinNames() {
        String[] names = null;
        try {
            names = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
        } catch (KeyNotFoundException e) {
            // No labels known for this model; leave names null.
        }

        return names;
    }


    @Override
    public StorableConfig makeStorableConfig() {
        // The counter settings are added after the base layer data.
        StorableConfig config = super.makeStorableConfig();
        CTL_StoredConfigConverter.writeLayerSettingsToStorableConfig(this, config);
        return config;
    }


    @Override
    public void loadStorableConfig(StorableConfig config) {
        // Base layer data is restored before the counter settings.
        super.loadStorableConfig(config);
        CTL_StoredConfigConverter.readLayerSettingsFromStorableConfig(config, this);
    }
}
