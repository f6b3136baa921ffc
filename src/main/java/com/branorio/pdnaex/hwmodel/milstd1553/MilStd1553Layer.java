package com.branorio.pdnaex.hwmodel.milstd1553;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv5XX.Drv553;
import com.branorio.daqlib.drv5XX.MessagePart553;
import com.branorio.daqlib.drv5XX.adv.Adv553;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.milstd1553.MilStd1553SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;
import com.branorio.util.StoppableTask;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * 
 * The model class for the MIL-STD-1553 device. This layer model itself
 * handles reading and writing the Fifos.
 */
public class MilStd1553Layer extends DeviceLayer implements RunnableBusDevice {

    /* the DqFlags for bus monitor mode */
    private static final int BUS_MONITOR_MODE_FLAGS = 393231;

    /* the DqFlags for remote terminal mode */
    private static final int REMOTE_TERMINAL_MODE_FLAGS = 15;

    /**
     * Upper bound on data ints per FIFO write ioctl, enforced by writeChanBusControlFifo.
     */
    private static final int MAX_TX_FIFO_INTS = 120; /*
                                                      * number of ints allowed
                                                      * per Fifo write
                                                      */

    private static final Timer sBusControlTimer = new Timer();

    /**
     * Set on the event thread by getSettingsPanel and cleared by dispose, but read by the bus
     * monitor thread, so it is volatile.
     */
    private volatile MilStd1553SettingsPanel mSettingsPanel;

    private MS1553_ChannelMode[] mChannelModes;
    private MS1553_ChannelCoupling[] mChannelCouplings;
    private MS1553_BusMonitorChanConfig[] mChannelBusMonitorConfigs;
    private MS1553_RemoteTerminalChanConfig[] mChannelRemoteTerminalConfigs;
    private MS1553_BusControllerChanConfig[] mChannelBusControllerConfigs;
    /**
     * Marks the channels whose mode, coupling and mode config writeConfig must resend.
     */
    private boolean[] mChannelHasChanges;
    private boolean mIsBusRunning;

    // bus monitor instance variables
    private MS1553_MessageAssembler[] mChanBusMonMessageAssemblers;
    private MS1553_ReceivedMessageStore[] mChanBusMonReceivedMessages;
    private DqCommandSender mBusMonCommandSender;
    private Thread mBusMonitorThread;
    private StoppableTask mBusMonitorTask;

    // remote terminal instance variables
    private List<Map<MS1553_RtSaPair, short[]>> mChanRemoteTermSendBufferMaps;

    // bus controller instance variables
    private DqCommandSender[] mChanBusControlCmdSenders;
    private BusControllerTimerTask[] mChanBusControlTasks;

    public MilStd1553Layer(int layerNumber, LayerCapabilities layerCaps) throws KeyNotFoundException {
        super(layerNumber, layerCaps, 8, false, layerCaps.getIntValue(0, "Chnls"),
                layerCaps.getIntValue(0, "NameLen"));

        // Every per-channel array, and the list below, is sized from this count and indexed by
        // zero-based channel.
        int numChannels = layerCaps.getIntValue(0, "Chnls");

        // initialize instance variables with the defaults
        mIsBusRunning = false;
        mChannelModes = new MS1553_ChannelMode[numChannels];
        mChannelCouplings = new MS1553_ChannelCoupling[numChannels];
        mChannelBusMonitorConfigs = new MS1553_BusMonitorChanConfig[numChannels];
        mChannelRemoteTerminalConfigs = new MS1553_RemoteTerminalChanConfig[numChannels];
        mChannelBusControllerConfigs = new MS1553_BusControllerChanConfig[numChannels];
        mChannelHasChanges = new boolean[numChannels];
        mChanBusMonMessageAssemblers = new MS1553_MessageAssembler[numChannels];
        mChanBusMonReceivedMessages = new MS1553_ReceivedMessageStore[numChannels];
        mChanRemoteTermSendBufferMaps = new ArrayList<Map<MS1553_RtSaPair, short[]>>();
        mChanBusControlCmdSenders = new DqCommandSender[numChannels];
        mChanBusControlTasks = new BusControllerTimerTask[numChannels];

        for(int i = 0; i < numChannels; i++) {
            // Every channel starts as a transformer-coupled bus monitor and is flagged as changed,
            // so the first writeConfig writes all of them.
            mChannelModes[i] = MS1553_ChannelMode.BUS_MONITOR;
            mChannelCouplings[i] = MS1553_ChannelCoupling.TRANSFORMER;
            mChannelBusMonitorConfigs[i] = new MS1553_BusMonitorChanConfig(-1);
            mChannelRemoteTerminalConfigs[i] = new MS1553_RemoteTerminalChanConfig();
            mChannelBusControllerConfigs[i] = new MS1553_BusControllerChanConfig();
            mChannelHasChanges[i] = true;
            mChanBusMonMessageAssemblers[i] = new MS1553_MessageAssembler();
            mChanBusMonReceivedMessages[i] = new MS1553_ReceivedMessageStore(1000);
            mChanRemoteTermSendBufferMaps.add(new HashMap<MS1553_RtSaPair, short[]>());
        }

        try {
            // The monitor thread and each bus-controller task use their own command senders, not
            // the shared PdxNetwork sender.
            mBusMonCommandSender = new DqCommandSender(1000);
            mBusMonitorTask = makeBusMonitorTask();
            mBusMonitorThread = new Thread(mBusMonitorTask);
            // The start is queued on the event thread rather than done inside the constructor.
            SwingUtilities.invokeLater(new Runnable() { public void run() { mBusMonitorThread.start(); } });
            for(int i = 0; i < numChannels; i++) {
                mChanBusControlCmdSenders[i] = new DqCommandSender();
            }
        } catch (SocketException ex) {
            // wrapped in an InternalError so that clients don't have to catch it.
            throw new InternalError(ex.toString());
        }
    }

    private StoppableTask makeBusMonitorTask() {
        return new StoppableTask() {

            public void run() {
                // Polls every bus-monitor channel in turn. It sleeps 100 ms only when no channel
                // returned any parts, so a busy bus is read back-to-back.
                while(wasStopRequested() == false) {
                    /*
                     * read fifo from each channel that is running bus monitor
                     */
                    boolean wasNothing = true;
                    for(int i=0 ; i < getChannelCount(); i++ ) {
                        if(isChanRunningBusMonitor(i)) {
                            try {
                                List<MessagePart553> msgParts =
                                        readChanBusMonitorFifo(i, mBusMonCommandSender);
                                if(msgParts.isEmpty() == false) {
                                    wasNothing = false;
                                    // The panel is read once here. A panel set or disposed later
                                    // does not affect this batch.
                                    final SettingsPanelNotifier notifier = new SettingsPanelNotifier(i, mSettingsPanel);
                                    for(MessagePart553 p : msgParts) {
                                        for(MS1553_ReceivedMessage msg : mChanBusMonMessageAssemblers[i].receivePart(p)) {
                                            // The store returns the message that the new one
                                            // replaces. Each new/old pair goes to the panel
                                            // together.
                                            notifier.addMessage(msg, mChanBusMonReceivedMessages[i].addMessage(msg));
                                        }
                                    }
                                    // The whole batch from one read reaches the panel in a single
                                    // call on the event thread.
                                    if (mSettingsPanel != null && notifier.hasMessages()) {
                                        SwingUtilities.invokeLater(new Runnable() {
                                            public void run() {
                                                notifier.notifyPanel();
                                            }
                                        });
                                    }
                                }
                            } catch(DqCmdException e) {
                                // command failures are ignored here
                            } catch(Exception e) {
                                // Any other failure is printed and polling continues with the next
                                // channel.
                                System.out.println("Exception in 1553 Bus Monitor thread: " + e.toString() + " (" + e.getMessage() + ")");
                            }
                        }
                    }

                    if (wasNothing) {
                        try {
                            Thread.sleep(100);
                        } catch(InterruptedException e) {

                        }
                    }
                }
            }
        };
    }

    public static boolean isValidModel(LayerModel model) {
        return (model.getModelNum() == 1363);
    }

    @Override
    public String getDescription() {
        return "MIL-STD-1553, " + mChannelNames.length + " channels";
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        if (mSettingsPanel == null) {
            mSettingsPanel = new MilStd1553SettingsPanel(this);
        }
        return mSettingsPanel;
    }

    /*
     * The actual revealed model API...
     * LAYER MODEL
     */

    public int getChannelCount() {
        return mChannelModes.length;
    }

    /**
     * Gets the channel mode of the specified channel.
     * @param channel - zero-based channel number.
     */
    public synchronized MS1553_ChannelMode getChannelMode(int channel) {
        return mChannelModes[channel];
    }

    /**
     * Gets the channel coupling mode of the specified channel.
     * @param channel - zero-based channel number.
     */
    public synchronized MS1553_ChannelCoupling getChannelCoupling(int channel) {
        return mChannelCouplings[channel];
    }

    /**
     * Gets the bus monitor configuration of specified channel.
     * Note that this only has meaning if the channel is in Bus Monitor mode.
     * @param channel - zero-based channel number.
     */
    public MS1553_BusMonitorChanConfig getChanBusMonitorConfig(int channel) {
        // Returns the stored object itself. Only the setters flag the channel for rewriting.
        return mChannelBusMonitorConfigs[channel];
    }

    /**
     * Gets the configuration of a specified channel, if it's a Remote Terminal.
     * This does not make much sense if the channel is in another mode; regardless
     * of that, the configuration will be saved and restored.
     * @param channel - zero-based channel number.
     */
    public MS1553_RemoteTerminalChanConfig getChanRemoteTermConfig(int channel) {
        return mChannelRemoteTerminalConfigs[channel];
    }

    /**
     * Gets the Bus Controller configuration of a specified channel.
     * This does not make much sense if the channel is in another mode; regardless
     * of that, the configuration will be saved and restored.
     * @param channel - zero-based channel number.
     */
    public MS1553_BusControllerChanConfig getChanBusControlConfig(int channel) {
        return mChannelBusControllerConfigs[channel];
    }

    /**
     * Gets the data currently in the Remote Terminal Send buffer.
     * Note that this only monitors the layer model's most-recent writes,
     * not the current value in the device.
     * @param channel - zero-based channel number.
     * @param pair - specifies which RT/SA pair buffer to read
     * @return the data array, which will have 32 elements, one for each word of the 1553 messages.
     */
    public short[] getChanRemoteTermSendBuffer(int channel, MS1553_RtSaPair pair) {
        // A buffer never written is created zero-filled and cached. The caller gets a copy, so
        // changing it does not alter the cached data.
        short[] vals = mChanRemoteTermSendBufferMaps.get(channel).get(pair);
        if (vals == null) {
            vals = new short[32];
            mChanRemoteTermSendBufferMaps.get(channel).put(pair, vals);
        }
        short[] valsAsInput = new short[32];
        System.arraycopy(vals, 0, valsAsInput, 0, valsAsInput.length);
        return valsAsInput;
    }

    /**
     * Gets all the received messages of the RT/SA pair listed, among
     * the messages observed on the specified channel. This method
     * only has meaning if the channel is in Bus Monitor mode.
     * This method fetches only those messages that were received at a moment in
     * time; subsequent calls require a complete refetch.
     *
     * @param channel - zero-based channel number.
     * @param pair - the RT/SA pair to look up
     * @return the matching received messages
     */
    public Collection<MS1553_ReceivedMessage> getChanRtSaReceivedMessages(int channel, MS1553_RtSaPair pair) {
        return mChanBusMonReceivedMessages[channel].getRtSaMessages(pair);
    }

    /**
     * Gets all the received messages with the specified RT address, among
     * the messages observed on the specified channel. This method
     * only has meaning if the channel is in Bus Monitor mode.
     * This method fetches only those messages that were received at a moment in
     * time; subsequent calls require a complete refetch.
     *
     * @param channel - zero-based channel number.
     * @param rt - Remote Terminal address
     * @return the matching received messages
     */
    public Collection<MS1553_ReceivedMessage> getChanRtReceivedMessages(int channel, int rt) {
        return mChanBusMonReceivedMessages[channel].getRtMessages(rt);
    }

    /**
     * Gets all the received messages among
     * the messages observed on the specified channel.
     * This method
     * only has meaning if the channel is in Bus Monitor mode.
     * This method fetches only those messages that were received at a moment in
     * time; subsequent calls require a complete refetch.
     *
     * @param channel - zero-based channel number.
     */
    public Collection<MS1553_ReceivedMessage> getChanAllReceivedMessages(int channel) {
        return mChanBusMonReceivedMessages[channel].getAllMessages();
    }

    /**
     * Tells the received message store of the specified channel to forget all of
     * the messages it was tracking, and to start tracking fresh.
     * @param channel - zero-based channel number.
     */
    public void clearChanMessages(int channel) {
        mChanBusMonReceivedMessages[channel].clear();
    }

    /**
     * Writes DataWords to the specified channel's Remote Terminal.
     * The bus must be running and the channel must be in Remote Terminal mode
     * if it is to be written to in this way.
     * The data value is immediately written to the device for the provided rtsa Pair.
     *
     * @param channel - zero-based channel number.
     * @param rtsa - specifies which RT/SA pair buffer to write
     * @param dataWords - the data array, which must have 32 elements, one for each word of the 1553 messages.
     * @throws DqCmdException
     */
    public void writeChanRemoteTermSendBuffer(int channel, MS1553_RtSaPair rtsa, short[] dataWords)
            throws DqCmdException {
    	if ((isBusRunning() == false) || (mChannelModes[channel] != MS1553_ChannelMode.REMOTE_TERMINAL)) {
    		throw new IllegalStateException("Channel is not a running Remote Terminal");
    	}

    	// Checked before packing so the 32 words exactly fill the 76-byte buffer.
    	if (dataWords.length != 32)
    		throw new IllegalArgumentException("dataWords must have 32 elements");

    	try {
    		DqCommandSender commandSender = PdxNetwork.getInstance().getCommandSender();

    		// Built the same way as the control word in readChanRemoteTermRecvBuffer, so a read
    		// and a write address the same buffer.
    		int rtsaCtrl = Drv553.rtRt(rtsa.getRT())
    				| 0x800
                    | Drv553.rtSaddr(rtsa.getSA())
                    | 0x20
                    | Drv553.rtTxSize(32); // don't support skipping words
    	
    		// 76 bytes = three 4-byte ints (channel, pair count, control word) plus 32 two-byte
    		// data words.
    		byte[] data = new byte[76];
    		int pos = ByteConverter.intToBytes(channel, data, 0); // channel index
    		pos = ByteConverter.intToBytes(1, data, pos); // write 1 rt/sa pair
    		pos = ByteConverter.intToBytes(rtsaCtrl, data, pos); // rt/sa control word
    		for(short word : dataWords) {
    			pos = ByteConverter.shortToBytes(word, data, pos);
    		}

    		commandSender.sendIoctlCommand(
    				new DqIoctl(mLayerNumber, 0, 4102, data),
    				mParentIom.getIpAddress(), mParentIom.getPort());
    		

    		// The cached copy is updated only after the device accepted the write. After a failed
    		// command, getChanRemoteTermSendBuffer still shows the previous data.
    		short[] buffer = mChanRemoteTermSendBufferMaps.get(channel).get(rtsa);
    		if (buffer == null) {
    			buffer = new short[32];
				mChanRemoteTermSendBufferMaps.get(channel).put(rtsa, buffer);
    		}
    		System.arraycopy(dataWords, 0, buffer, 0, 32);
    		
    		// Only a no-response failure marks the device missing. Other DqCmdExceptions propagate
    		// and leave the flag unchanged.
    		setMissing(false);

    	} catch (DqCmdNoResponseException e) {
    		setMissing(true);
    		throw e;
    	}


    }

    /**
     * Reads the Received data from a channel, as though it were in Remote Terminal mode.
     * The channel must be in Remote Terminal mode.
     * This does not modify the layer model.
     *
     * @param rtsa - specifies which RT/SA pair buffer to read
     * @return the data array, which has 32 elements, one for each word of the 1553 messages.
     * @throws DqCmdException
     */
    public short[] readChanRemoteTermRecvBuffer(int channel, MS1553_RtSaPair rtsa) throws DqCmdException {

        // Unlike the write, this needs only Remote Terminal mode, not a running bus.
        if (mChannelModes[channel] != MS1553_ChannelMode.REMOTE_TERMINAL) {
            throw new IllegalStateException("Channel is not a Remote Terminal");
        }

        try {
            int rtsaCtrl = Drv553.rtRt(rtsa.getRT())
                    | 0x800 | Drv553.rtSaddr(rtsa.getSA())
                    | 0x20 | Drv553.rtTxSize(32); // don't support skipping words
            int[] args = { channel, 1, rtsaCtrl };

            DqIoctl dqIoctl = new DqIoctl(mLayerNumber, 0, 4101,
                    args);
            dqIoctl = PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(dqIoctl,
                    mParentIom.getIpAddress(), mParentIom.getPort());


            // Takes the first 32 shorts of the reply at 2-byte offsets, so the reply must hold at
            // least 64 bytes.
            short[] readData = new short[32];
            byte[] ioctlData = dqIoctl.getData();
            for(int i = 0; i < readData.length; i++) {
                readData[i] = ByteConverter.bytesToShort(ioctlData, i * 2);
            }
            setMissing(false);
            return readData;
        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    public synchronized boolean isBusRunning() {
        return mIsBusRunning;
    }

    /**
     * Forces the hardware to cease activity on the bus. Does the same thing as
     * <code>setBusRunning(false)</code>.
     * @throws DqCmdException
     */
	public void stopBusRunning() throws DqCmdException {
		setBusRunning(false);

	}
    /**
     * Checks whether a channel's bus monitor is running.
     * A channel is running bus monitor if, and only if,
     * <ul>
     * <li>the bus is running</li>
     * <li>the channel mode is bus monitor</li>
     * </ul>
     * @param channel - zero-based channel number.
     */
    private synchronized boolean isChanRunningBusMonitor(int channel) {
        // Synchronized so the running state and the mode are read as one consistent pair.
        return mIsBusRunning && (mChannelModes[channel] == MS1553_ChannelMode.BUS_MONITOR);
    }

    /**
     * Checks whether a channel's bus controller is running.
     * A channel is running bus controller if, and only if,
     * <ul>
     * <li>the bus is running</li>
     * <li>the channel mode is bus writer</li>
     * </ul>
     * @param channel - zero-based channel number.
     */
    private synchronized boolean isChanRunningBusController(int channel) {
        // BUS_WRITER is the mode this class runs as a bus controller.
        return mIsBusRunning && (mChannelModes[channel] == MS1553_ChannelMode.BUS_WRITER);
    }

    /*
     * --------------- SETTER METHODS --------------------------
     */

    /**
     * Sets the mode of the specified channel.
     *
     * THIS REQUIRES THAT THE DEVICE BE STOPPED.
     */
    public synchronized void setChannelMode(int channel, MS1553_ChannelMode mode) {
        if (isBusRunning()) {
            throw new IllegalStateException("Can't modify a channel while the bus is running");
        }

        // A mode equal to the current one changes nothing and leaves the modified flag alone.
        if (mChannelModes[channel] != mode) {
            mChannelModes[channel] = mode;
            mChannelHasChanges[channel] = true;
            setModified(true);
        }
    }

    /**
     * Sets the channel coupling
     * THIS REQUIRES THAT THE DEVICE BE STOPPED.
     */
    public synchronized void setChannelCoupling(int channel, MS1553_ChannelCoupling coupling) {
        if (isBusRunning()) {
            throw new IllegalStateException("Can't modify a channel while the bus is running");
        }

        if (mChannelCouplings[channel] != coupling) {
            mChannelCouplings[channel] = coupling;
            mChannelHasChanges[channel] = true;
            setModified(true);
        }
    }

    /**
     * Sets the channel's Bus Monitor configuration.
     * THIS REQUIRES THAT THE DEVICE BE STOPPED.
     */
    public void setChanBusMonitorConfig(int channel, MS1553_BusMonitorChanConfig config) {
        if (isBusRunning()) {
            throw new IllegalStateException("Can't modify a channel while the bus is running");
        }

        // Unlike the mode and coupling setters, this always flags the channel, even when the same
        // object is passed.
        mChannelBusMonitorConfigs[channel] = config;
        mChannelHasChanges[channel] = true;
        setModified(true);
    }

    /**
     * Sets the channel's Remote Terminal configuration.
     * THIS REQUIRES THAT THE DEVICE BE STOPPED.
     */
    public void setChanRemoteTermConfig(int channel, MS1553_RemoteTerminalChanConfig config) {
        if (isBusRunning()) {
            throw new IllegalStateException("Can't modify a channel while the bus is running");
        }

        mChannelRemoteTerminalConfigs[channel] = config;
        mChannelHasChanges[channel] = true;
        setModified(true);
    }

    /**
     * Sets the channel's Bus Controller configuration.
     * THIS REQUIRES THAT THE DEVICE BE STOPPED.
     */
    public void setChanBusControlConfig(int channel, MS1553_BusControllerChanConfig config) {
        if (isBusRunning()) {
            throw new IllegalStateException("Can't modify a channel while the bus is running");
        }

        mChannelBusControllerConfigs[channel] = config;
        mChannelHasChanges[channel] = true;
        setModified(true);
    }

    /**
     * Controls whether the device is actually doing anything.
     * IT IS PERFECTLY LEGAL TO CALL THIS WITH THE SAME STATE RUNNING AS CURRENTLY SET.
     * Starting the bus writes the whole configuration first.
     */
    public synchronized void setBusRunning(boolean isRunning) throws DqCmdException {
        // Repeating the current state sends no command and fires no state change.
        if (mIsBusRunning == isRunning)
            return;

        try {
            if (isRunning) {
                // rewrite every channel before starting
                for(int i=0 ; i < getChannelCount(); i++) {
                    // writeConfig only resends channels flagged here, so every channel is flagged
                    // first to push the whole configuration. This happens while mIsBusRunning is
                    // still false; once it is true, writeConfig throws on any flagged channel.
                    mChannelHasChanges[i] = true;
                }
                writeConfig();

                // The device is enabled only after the configuration write succeeded.
                Adv553.enable(PdxNetwork.getInstance().getCommandSender(),
                		mParentIom.getIpAddress(), mParentIom.getPort(),
                        mLayerNumber, isRunning);
                // A TimerTask cannot be scheduled twice, so each start cancels any leftover task
                // and builds a new one for every BUS_WRITER channel.
                for(int i = 0; i < getChannelCount(); i++) {
                    if(mChanBusControlTasks[i] != null) {
                        mChanBusControlTasks[i].cancel();
                        mChanBusControlTasks[i] = null;
                    }
                    if(mChannelModes[i] == MS1553_ChannelMode.BUS_WRITER &&
                            mChanBusControlCmdSenders[i] != null) {
                        MS1553_BusControllerChanConfig chanConfig = mChannelBusControllerConfigs[i];
                        mChanBusControlTasks[i] =
                                new BusControllerTimerTask(i, chanConfig, mChanBusControlCmdSenders[i]);
                        if (chanConfig.isPeriodic()) {
                            // getFrameRate() is the Timer period here, in milliseconds; Timer
                            // rejects a period that is not positive. A non-periodic channel sends
                            // its messages once, immediately.
                            sBusControlTimer.scheduleAtFixedRate(mChanBusControlTasks[i],
                                    0, chanConfig.getFrameRate());
                        } else {
                            sBusControlTimer.schedule(mChanBusControlTasks[i], 0);
                        }
                    }
                }
            } else {
                /*
                 * first we want to stop and even wait for all the Bus Control
                 * Timer Tasks to finish
                 */
                for(int i = 0; i < getChannelCount(); i++) {
                    // Cancelling does not interrupt a task that is already writing, so the loop
                    // waits until its FIFO write completes before the device is disabled.
                    if(mChanBusControlTasks[i] != null) {
                        mChanBusControlTasks[i].cancel();
                        // have to wait for the task to finish writing! The wait gives up the
                        // layer lock, which the task's running check takes.
                        while(mChanBusControlTasks[i].isWorking()) {
                            // don't spin-wait
                            try {
                                wait(25);
                            } catch (InterruptedException e) {}
                        }
                        mChanBusControlTasks[i] = null;
                    }
                }

                Adv553.enable(PdxNetwork.getInstance().getCommandSender(),
                		mParentIom.getIpAddress(), mParentIom.getPort(),
                        mLayerNumber, isRunning);

                // Partial messages held from before the stop must not be joined to parts read
                // after the next start.
                for(int i = 0; i < getChannelCount(); i++) {
                    mChanBusMonMessageAssemblers[i].reset();
                }
            }

            // The new state is stored only after every command succeeded. On an exception the old
            // state stays and no state change is fired.
            mIsBusRunning = isRunning;
            setMissing(false);
            fireStateChanged();

        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    /**
     * Toggles whether the device is actually doing anything.
     * Basically just calls setBusRunning with the opposite of the current state.
     */
    public synchronized void toggleBusRunning() throws DqCmdException {
        // Synchronized so the read of the current state and the change happen under one lock.
        setBusRunning(!mIsBusRunning);
    }

    @Override
    public void readConfig() {
        // if we were modified before we figure out what's in the device,
        // oh well.
        setConfigWasRead();
        setModified(false);
    }

    @Override
    public void writeConfig() throws DqCmdException {
        try {
            // we just write it to the device and that's it, provided that we
            // aren't running.
            for(int chan = 0; chan < getChannelCount(); chan++) {
                if (mChannelHasChanges[chan]) {
                    // setBusRunning flags channels before it sets the running state, so a flagged
                    // channel here while running breaks that order.
                    if(isBusRunning()) {
                        throw new IllegalStateException(
                                "Somehow, a channel was marked modified while the bus was running!");
                    }
                    // write Mode and Coupling
                    MS1553_ChannelCoupling cplng = mChannelCouplings[chan];
                    MS1553_ChannelMode mode = mChannelModes[chan];
                    // a bus writer channel is written to the device in bus monitor mode
                    if (mChannelModes[chan] == MS1553_ChannelMode.BUS_WRITER) {
                    	mode = MS1553_ChannelMode.BUS_MONITOR;
                    } else {
                    	mode = mChannelModes[chan];
                    }

                    Adv553.writeChannelMode(PdxNetwork.getInstance().getCommandSender(),
                    		mParentIom.getIpAddress(), mParentIom.getPort(),
                            mLayerNumber, chan, mode.getFlag(), cplng.getFlag());

                    switch(mChannelModes[chan]) {
                    case REMOTE_TERMINAL:
                        writeChanRemoteTermConfig(chan, mChannelRemoteTerminalConfigs[chan]);
                        break;
                    case BUS_WRITER:
                        // turn on busmonitor capabilities
                        writeChanBusMonitorConfig(chan, new MS1553_BusMonitorChanConfig());
                        break;
                    case BUS_MONITOR:
                        writeChanBusMonitorConfig(chan, mChannelBusMonitorConfigs[chan]);
                        break;
                    default:
                        break;
                    }

                    // The flag is cleared per channel only after that channel's commands succeed.
                    // If a command throws, this channel and the later ones stay flagged and are
                    // resent by the next write.
                    mChannelHasChanges[chan] = false;
                }
            }

            // Reached only when every flagged channel was written.
            setModified(false);
            setMissing(false);

        } catch (DqCmdNoResponseException e) {
            setMissing(true);
            throw e;
        }
    }

    private void writeChanBusMonitorConfig(int channel, MS1553_BusMonitorChanConfig busMonitorConfig)
    throws DqCmdException {

        List<Integer> rts = busMonitorConfig.getSelectedRtList();

        // Layout: channel, flags, RT count, 0, then one word per selected RT. Two RTs give 6 ints.
        // An empty selection sends 4 ints with count 0.
        int[] args = new int[4 + rts.size()];
        args[0] = channel; /* channel index */
        args[1] = BUS_MONITOR_MODE_FLAGS; /* bus monitor mode flags */
        args[2] = rts.size();
        args[3] = 0;
        for(int i = 0; i < rts.size(); i++) {
            args[4 + i] = Drv553.bmRt(rts.get(i)) | 0x800;
        }

        DqIoctl dqIoctl = new DqIoctl(mLayerNumber, 0, 4098, args);
        dqIoctl = PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(dqIoctl,
        		mParentIom.getIpAddress(), mParentIom.getPort());
    }

    private void writeChanRemoteTermConfig(int channel, MS1553_RemoteTerminalChanConfig remoteTermConfig)
    throws DqCmdException {

        Map<Integer, List<Integer>> rtsaMap = remoteTermConfig.getSelectedRtSaMap();
        boolean isFirst = true;

        // Only RT addresses 0 to 31 are written, one ioctl per RT that has a map entry. A channel
        // with no entries gets no command.
        for(int rt = 0; rt < 32; rt++) {
            List<Integer> saList = rtsaMap.get(rt);
            if (saList != null) {
                // an empty subaddress list enables the whole RT
                int[] rtsaCmdWords;
                if (saList.isEmpty()) {
                    rtsaCmdWords = new int[1];
                    rtsaCmdWords[0] = Drv553.rtRt(rt) | 0x800;
                } else {
                    rtsaCmdWords = new int[saList.size()];
                    for(int i = 0; i < rtsaCmdWords.length; i++) {
                        int sa = saList.get(i);
                        rtsaCmdWords[i] = Drv553.rtRt(rt) | 0x800
                        | Drv553.rtSaddr(sa) | 0x20;
                    }
                }

                int[] args = new int[4 + rtsaCmdWords.length];
                args[0] = channel; /* channel index */
                args[1] = REMOTE_TERMINAL_MODE_FLAGS; /* remote terminal mode flags */
                args[2] = rtsaCmdWords.length; /* number of rtsa pairs to enable */
                args[3] = 0; /* Events Per Interrupt */

                /*
                 * Set the extended flag on every command but the first.
                 */
                if (isFirst) {
                    // isFirst is local, so the first RT written in each call, in ascending order,
                    // is the one sent without the flag.
                    isFirst = false;
                } else {
                    args[1] |= 0x80000000;
                }

                System.arraycopy(rtsaCmdWords, 0, args, 4, rtsaCmdWords.length);

                DqIoctl dqIoctl = new DqIoctl(mLayerNumber, 0, 4099, args);
                dqIoctl = PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(dqIoctl,
                		mParentIom.getIpAddress(), mParentIom.getPort());
            }
        }
    }

    @SuppressWarnings("unused")
    private void writeChanBusControlConfig(int channel, MS1553_BusControllerChanConfig busControlConfig) throws DqCmdException {
        // frequency in hz converted to microsecond-delays
        int sdelay = (int) (1000000.0 / busControlConfig.getFrameRate());
        int[] args = new int[5];
        args[0] = channel;
        args[1] = 3;
        args[2] = 0;
        args[3] = sdelay;
        args[4] = sdelay;

        DqIoctl dqIoctl = new DqIoctl(mLayerNumber, 0, 4100, args);
        dqIoctl = PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(dqIoctl,
        		mParentIom.getIpAddress(), mParentIom.getPort());
    }

    private List<MessagePart553> readChanBusMonitorFifo(int chan, DqCommandSender sender) throws DqCmdException {

        int[] args = { chan, 256 };

        DqIoctl dqIoctl =
                new DqIoctl(mLayerNumber, 0, 5, args);
        dqIoctl =
                sender.sendIoctlCommand(dqIoctl, mParentIom.getIpAddress(), mParentIom.getPort());

        byte[] allData = dqIoctl.getData();
        int[] allInts = DqDataConverter.bytesToIntArray(allData, 0, allData.length, 32);
        // An empty reply means nothing was read. The caller then treats this channel as idle.
        if (allInts.length == 0) {
            return new ArrayList<MessagePart553>();
        }
        // Reply layout: int 0 is the part count. Each part is a header int followed by len data
        // ints.
        int numMessages = allInts[0];

        List<MessagePart553> messages =
                new ArrayList<MessagePart553>(Math.max(0, Math.min(numMessages, allInts.length - 1)));
        int pos = 1;
        for(int i = 0; i < numMessages && pos < allInts.length; i++) {
            // Header fields: rt in bits 24-31, sa in bits 16-23, len in bits 0-7. For example,
            // 0x05030002 gives rt 5, sa 3 and len 2, and pos then advances by 3.
            int rt = (allInts[pos] >> 24) & 0xFF;
            int sa = (allInts[pos] >> 16) & 0xFF;
            int len = allInts[pos] & 0xFF;
            // A part whose data would run past the reply ends parsing. The parts read so far are
            // still returned.
            if (len > allInts.length - pos - 1) {
                break;
            }
            int[] values = new int[len];
            System.arraycopy(allInts, pos + 1, values, 0, len);
            try {
                messages.add(new MessagePart553(rt, sa, values, true, true));
            } catch(IllegalArgumentException e) {
                // nothing, just discard it
            }
            // A part rejected by MessagePart553 is dropped, but pos still advances past it so the
            // next header stays aligned.
            pos += len + 1;
        }

        return messages;
    }

    private void writeChanBusControlFifo(int channel, int[] messages, DqCommandSender sender)
    throws DqCmdException {
        boolean done = false;
        int startOff = 0;
        while(!done) {
            // Splits the buffer into chunks of at most MAX_TX_FIFO_INTS ints. For example, 250
            // ints go out as writes of 120, 120 and 10.
            int numToWrite = Math.min(messages.length - startOff, MAX_TX_FIFO_INTS);
            // Payload is channel, word count, then the words, 4 bytes each. A full chunk is 4 * (2
            // + 120) = 488 bytes.
            byte[] queue = new byte[4 * (2 + numToWrite)];
            int pos = ByteConverter.intToBytes(channel, queue, 0); // channel
            pos = ByteConverter.intToBytes(numToWrite, queue, pos); // num words
            for(int j = 0; j < numToWrite; j++) {
                pos = ByteConverter.intToBytes(messages[startOff], queue, pos);
                startOff++;
            }
            // The loop ends after the chunk that reaches the end. An empty array still sends one
            // write with count 0, which run() avoids by checking the length.
            if (startOff >= messages.length)
                done = true;
            sender.sendIoctlCommand(new DqIoctl(mLayerNumber, 0, 6, queue), mParentIom.getIpAddress(),
            		mParentIom.getPort());
        } // while not done
    }

    private class BusControllerTimerTask extends TimerTask {
        private int mChannel;
        private int[] mFifoInts;
        private DqCommandSender mCommandSender;

        /**
         * Written on the timer thread and read by the thread that stops the bus, so both flags are
         * volatile.
         */
        private volatile boolean mIsWorking;
        private volatile boolean mIsCancelled;

        public BusControllerTimerTask(int channel, MS1553_BusControllerChanConfig busControlConfig,
                DqCommandSender cmdSender) {
            mChannel = channel;
            mCommandSender = cmdSender;
            // The FIFO contents are fixed when the task is built. Later changes to the controller
            // config take effect only at the next bus start.
            List<Integer> fifoValues = new ArrayList<Integer>();
            for(MS1553_SendableMessage msg : busControlConfig.getMessages()) {
                fifoValues.addAll(msg.getRawTxFifoValues());
            }
            mFifoInts = new int[fifoValues.size()];
            for(int i=0; i < mFifoInts.length; i++) {
                mFifoInts[i] = fifoValues.get(i);
            }
        }


        /** Needed because we have to know when we're not doing anything
         *  so that the MilStd1553Layer can safely stop the bus.
         */
        public boolean isWorking() {
            return mIsWorking;
        }

        @Override
        public boolean cancel() {
            // The flag is set before the Timer cancel so a run that has not yet passed its check
            // skips the write. A run already past the check still finishes, which is why isWorking
            // exists.
            mIsCancelled = true;
            return super.cancel();
        }


        @Override
        public void run() {
            // Marked busy before the checks, so a stopping thread that polls isWorking sees the
            // write in progress.
            mIsWorking = true;
            // This check goes through a synchronized method. A task that fires while setBusRunning
            // still holds the lock waits here, and sees the bus running only after the start has
            // completed.
            if (!mIsCancelled &&  isChanRunningBusController(mChannel) && mFifoInts.length > 0) {
                try {
                    writeChanBusControlFifo(mChannel, mFifoInts, mCommandSender);
                } catch(DqCmdException e) {
                    // oh well
                } finally {
                    // even if disconnected...
                    mIsWorking = false;
                }
            } // either not running or no work to do
            // Also cleared on the path that skipped the write, because the finally block covers
            // only the write path.
            mIsWorking = false;
        }
    }

    @Override
    public String[] getPinNames() {
        // Returns null when the model has no pinout labels.
        String[] names = null;
        try {
            names = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
        } catch (KeyNotFoundException e) {
            // doesn't have a pinout
        }

        return names;
    }

    @Override
    public StorableConfig makeStorableConfig() {
        StorableConfig cfg = super.makeStorableConfig();
        MS1553_StoredConfigConverter.writeLayerSettingsToStorableConfig(this, cfg);
        return cfg;
    }

    @Override
    public void loadStorableConfig(StorableConfig cfg) {
        // Base settings are loaded first, then the 1553-specific settings.
        super.loadStorableConfig(cfg);

        MS1553_StoredConfigConverter.readLayerSettingsFromStorableConfig(cfg, this);

    }
    @Override
    public void dispose() {
        try {
            // Stopping the bus first cancels the timer tasks and waits for them before their
            // senders are disposed.
            setBusRunning(false);
        } catch(DqCmdException ex) {
            // oh well
        }
        if (mBusMonitorTask != null) {
            mBusMonitorTask.requestStop();

            try {
                // The thread uses mBusMonCommandSender, so it must end before that sender is
                // disposed. The join can last one poll plus up to 100 ms of sleep.
                mBusMonitorThread.join();
            } catch(InterruptedException ex) {}
        }
        if (mBusMonCommandSender != null) {
            mBusMonCommandSender.dispose();
            mBusMonCommandSender = null;
        }

        for(int i = 0; i < mChanBusControlCmdSenders.length; i++) {
            if (mChanBusControlCmdSenders[i] != null) {
                mChanBusControlCmdSenders[i].dispose();
                mChanBusControlCmdSenders[i] = null;
            }
        }

        if (mSettingsPanel != null) {
            mSettingsPanel.dispose();
            mSettingsPanel = null;
        }
    }

    /**
     * Collects the messages received in one bus monitor read so that they can be
     * handed to the settings panel in a single EDT call:
     * for each message, panel.handleMessageReceived(channel, newMessage, oldMessage).
     */
    private class SettingsPanelNotifier {
        private int mChannel;
        private MilStd1553SettingsPanel mPanel;
        private boolean mHasMessages;

        private List<MS1553_ReceivedMessage> mNewMessages;
        private List<MS1553_ReceivedMessage> mOldMessages;

        public SettingsPanelNotifier(int chan, MilStd1553SettingsPanel panel) {
            mChannel = chan;
            mPanel = panel;
            mHasMessages = false;
            mNewMessages = new ArrayList<MS1553_ReceivedMessage>();
            mOldMessages = new ArrayList<MS1553_ReceivedMessage>();
        }

        public void addMessage(MS1553_ReceivedMessage newMessage,
                MS1553_ReceivedMessage oldMessage) {
            mNewMessages.add(newMessage);
            mOldMessages.add(oldMessage);
            mHasMessages = true;
        }

        public boolean hasMessages() {
            return mHasMessages;
        }

        public void notifyPanel() {
            // The panel captured at construction may be null.
            if (mPanel == null)
                return;

            // Both lists are filled together, so index i pairs a new message with the one it
            // replaced.
            for(int i = 0; i < mNewMessages.size(); i++) {
                mPanel.handleMessageReceived(mChannel,
                        mNewMessages.get(i), mOldMessages.get(i));
            }

        }
    }

}
