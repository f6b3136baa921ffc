package com.branorio.pdnaex.hwmodel.arinc708;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.drv7XX.adv.Adv708;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.MessageStore;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.arinc708.Arinc708SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.ui.GuiUtils;
import com.branorio.util.KeyNotFoundException;
import com.branorio.util.StoppableTask;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;

import javax.swing.SwingUtilities;

/**
 * The Arinc708Layer class keeps track of and allows modification of the configuration and state of a 708 device.
 */
public class Arinc708Layer extends DeviceLayer implements RunnableBusDevice {
    /**
     * This Timer implementation will be shared between all layers.
     */
    private static final Timer sBusWriterTimer = new Timer();
    /**
     * Creates a Arinc708Layer object and the associated AR708_ChannelSettings objects, and starts the bus monitor thread.
     *
     * @param  layerNumber  the layer number the created object will occupy
     * @param  caps the capabilities of the device
     * @throws KeyNotFoundException when a capability is missing
     */
    public Arinc708Layer(int layerNumber, LayerCapabilities caps) throws KeyNotFoundException {
        super(layerNumber, caps ,caps.getIntValue(0, "Res"), caps.getIntValue(0, "Coding")==2 ,caps.getIntValue(0, "Chnls"), caps.getIntValue(0, "NameLen"));

        int numChans = caps.getIntValue(0, "Chnls");
        mChannelSettings = new AR708_ChannelSettings[numChans];
        mChanBusMonLogStreams = new DataOutputStream[numChans];
        mChanBusWriterCmdSenders = new DqCommandSender[numChans];
        mChanBusWriterTasks = new AR708_BusWriterTimerTask[numChans];
        for (int i = 0; i < numChans; i++) {
            mChannelSettings[i] = new AR708_ChannelSettings();
            // One store per channel, so the list index equals the channel number.
            mChanRecvMsgStores.add(new MessageStore<>(1000));
            try {
                // Each channel gets its own sender for its writer task, separate from the
                // monitor's sender and the shared network sender.
                mChanBusWriterCmdSenders[i] = new DqCommandSender();
            } catch (SocketException ex) {
                throw new InternalError(ex.toString());
            }
        }
        // Array clone copies only references. The snapshot stays distinct because
        // setChannelSettings replaces elements rather than changing them.
        mLastStoredSettings = mChannelSettings.clone();
        try {
            mBusMonCommandSender = new DqCommandSender(1000);
            mBusMonitorTask = makeBusMonitorTask();
            mBusMonitorThread = new Thread(mBusMonitorTask);
            // The monitor thread is started later on the EDT, so the constructor finishes before
            // the loop first runs.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    mBusMonitorThread.start();
                }
            });
        } catch (SocketException ex) {
            throw new InternalError(ex.toString());
        }
    }
    /**
     * Generates the StoppableTask used to monitor the bus.
     * The task polls the receive FIFO of every channel in receive mode while the bus is running, until a stop is requested.
     */
    private StoppableTask makeBusMonitorTask() {
        return new StoppableTask() {
            @Override
            public void run() {
                while (!wasStopRequested()) {
                    boolean receivedMessage = false;
                    // isBusRunning is checked on every channel, so a stop ends the current pass
                    // early.
                    for (int chan = 0; chan < getChannelCount() && isBusRunning(); chan++) {
                        if (isChanRunningBusMonitor(chan)) {
                            try {
                                // The monitor uses its own command sender, never the shared one
                                // used by setBusRunning and writeConfig.
                                Adv708.FifoRxResult fifoResult = Adv708.readChannelRxFifo(mBusMonCommandSender, mParentIom.getIpAddress(), mParentIom.getPort(), mLayerNumber, chan, getChannelSettings(chan).getFrameSize());
                                // A result with a data length below 4 is treated as no message.
                                if (fifoResult.getDataLength() >= 4) {
                                    final AR708_ReceivedMessage msg = new AR708_ReceivedMessage(fifoResult);
                                    receivedMessage = true;
                                    // The store is filled on the monitor thread. Logging runs on
                                    // the EDT together with the panel update.
                                    mChanRecvMsgStores.get(chan).add(msg);
                                    /* Dispatch a call to the EDT, to update the GUI. */
                                    final int finalChannel = chan;
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            Arinc708SettingsPanel panel = mSettingsPanel;
                                            if (panel != null) {
                                                panel.handleMessagesReceived(finalChannel);
                                            }
                                            logChannelMessage(finalChannel, msg);
                                        }
                                    });
                                }
                            } catch (DqCmdException ex) {
                                /* Ignore all exceptions. Just silently continue the loop. */
                            }
                        }
                    }
                    // The loop sleeps only after a pass with no data, so FIFOs are polled back to
                    // back while messages keep arriving.
                    if (!receivedMessage) {
                        try {
                            /* Sleep for a small amount of time to not have this be a CPU hog. */
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                            /* nothing to do */
                        }
                    }
                }
            }
        };
    }
    /* Read by the bus monitor thread as well as the EDT. */
    private volatile Arinc708SettingsPanel mSettingsPanel;
    /**
     * Determines if the given model is an ARINC 708 layer handled by this class
     *
     * @param model the model to be verified
     */
    public static boolean isValidModel(LayerModel model) {
        if (model.getModelNum() == 1107) {
            return true;
        }
        return false;
    }
    /**
     * Returns the number of receive/send channels supported by the module
     */
    public int getChannelCount() {
        return mChannelSettings.length;
    }
    /**
     * Returns the current settings of the desired receive\send channel
     *
     * @param channelNum The receive\send channel you are interested in
     * @throws ArrayIndexOutOfBoundsException if the specified channel exceeds the number of channels on the device
     */
    public synchronized AR708_ChannelSettings getChannelSettings(int channelNum) {
        return mChannelSettings[channelNum];
    }
    /**
     * Stores the AR708_ChannelSettings passed at the specified Channel location
     *
     * @param channelNum The desired Arinc708 channel
     * @param channelSet The configuration that is to be used for the channel
     * @throws IndexOutOfBoundsException if the specified channel exceeds the number of channels on the device
     * @throws IllegalStateException if the bus is running
     */
    public synchronized void setChannelSettings(int channelNum, AR708_ChannelSettings channelSet) {
        // Settings are read by the monitor thread and the writer tasks while running, so they may
        // change only while stopped.
        if (isBusRunning()) {
            throw new IllegalStateException("Can't modify a channel while the bus is running");
        }
        // Setting an equal configuration again does not mark the layer as modified.
        if (!mChannelSettings[channelNum].equals(channelSet)) {
            mChannelSettings[channelNum] = channelSet;
            setModified(true);
        }
    }
    /**
     * Returns a boolean indicating if the device is running
     */
    public synchronized boolean isBusRunning() {
        return mIsBusRunning;
    }
    /**
     * stops the bus
     *
     */
    public void stopBusRunning() throws DqCmdException {
        setBusRunning(false);
    }
    /**
     * Determines if the bus monitoring functionality is running on a specified channel
     */
    private synchronized boolean isChanRunningBusMonitor(int channelNum) {
        // Called from the monitor thread, so both the flag and the settings are read under the
        // layer lock.
        return mIsBusRunning && mChannelSettings[channelNum].getMode() == AR708_CommMode.RECEIVE;
    }
    /**
     * Determines if the bus writer functionality is running on a specified channel
     */
    public synchronized boolean isChanRunningBusWriter(int channelNum) {
        return mIsBusRunning && mChannelSettings[channelNum].getMode() == AR708_CommMode.SEND;
    }
    /**
     * Starts or stops the bus communication on the specified device.
     *
     * @param doRun A boolean determining if the device should be running ornot
     * @throws DqCmdException when a command fails to execute
     */
    public synchronized void setBusRunning(boolean doRun) throws DqCmdException {
        // Repeated calls with the same state send no commands, so a dispose after a stop does
        // nothing here.
        if (mIsBusRunning == doRun) {
            return;
        }
        DqCommandSender cmdSender = PdxNetwork.getInstance().getCommandSender();
        InetAddress ipAddr = mParentIom.getIpAddress();
        int port = mParentIom.getPort();
        try {
            if (doRun) {
                // Starting always pushes the current settings to the device first, so a successful
                // start also clears the modified flag and refreshes the snapshot used by
                // readConfig.
                writeConfig();
                Adv708.enable(cmdSender, ipAddr, port, mLayerNumber, doRun);
                //do setup for bus monitoring
                for (int i = 0; i < getChannelCount(); i++) {
                    // A stream left open from an earlier run is closed before the file is
                    // reopened. The reopen truncates it.
                    if (mChanBusMonLogStreams[i] != null) {
                        try {
                            mChanBusMonLogStreams[i].close();
                            mChanBusMonLogStreams[i] = null;
                        } catch (IOException ex) {
                            throw new InternalError(ex.toString());
                        }
                    }
                    if (mChannelSettings[i].getMode() == AR708_CommMode.RECEIVE && mChannelSettings[i].doesLogInputToFile() && mChannelSettings[i].getInputLogFile() != null) {
                        try {
                            mChanBusMonLogStreams[i] = new DataOutputStream(new FileOutputStream(mChannelSettings[i].getInputLogFile(), false));
                        } catch (FileNotFoundException ex) {
                            // A log file that cannot be opened is reported, and the start
                            // continues with that channel unlogged.
                            ErrorReporter.show(GuiUtils.wrapText("Unable to open file \"" + mChannelSettings[i].getInputLogFile().getName() + "\" for writing: " + ex.getMessage()));
                        }
                    }
                }
                //do setup for bus writing
                for (int i = 0; i < getChannelCount(); i++) {
                    // Any leftover task from an earlier run is cancelled before a new one is made.
                    if (mChanBusWriterTasks[i] != null) {
                        mChanBusWriterTasks[i].cancel();
                        mChanBusWriterTasks[i] = null;
                    }
                    AR708_ChannelSettings cs = getChannelSettings(i);
                    if (cs.getMode() == AR708_CommMode.SEND) {
                        if (mChanBusWriterCmdSenders[i] != null) {
                            try {
                                if (cs.usesOutputFile()) {
                                    mChanBusWriterTasks[i] = new AR708_FileBusWriterTask(this, mChanBusWriterCmdSenders[i], ipAddr, port, mLayerNumber, i, cs.getOutputFile(), cs.isOutFileRecycled(), cs.getFrameSize());
                                } else {
                                    mChanBusWriterTasks[i] = new AR708_PatternBusWriterTask(this, mChanBusWriterCmdSenders[i], ipAddr, port, mLayerNumber, i, cs.getOutputPattern(), cs.getFrameSize());
                                }
                                // Each start needs a new task, because a cancelled TimerTask
                                // cannot be rescheduled. Timer rejects a delay of zero or less
                                // with IllegalArgumentException. All layers share this one Timer
                                // thread, so a slow task delays the others.
                                sBusWriterTimer.scheduleAtFixedRate(mChanBusWriterTasks[i], 0, cs.getDelay());
                            } catch (FileNotFoundException ex) {
                                // The failure is reported, and the start continues with this
                                // channel not sending.
                                ErrorReporter.show(GuiUtils.wrapText("Unable to open file \"" + mChannelSettings[i].getOutputFile().getName() + "\" for reading: " + ex.getMessage()));
                            }
                        }
                    }
                }
            } else { //Stop the bus from running
                for (int i = 0; i < getChannelCount(); i++) {
                    if (mChanBusWriterTasks[i] != null) {
                        mChanBusWriterTasks[i].cancel();
                        // Cancelling a TimerTask does not stop a run already in progress, so wait
                        // until the task reports idle before disposing it. The wait gives up the
                        // layer lock, which the task's running check takes.
                        while (mChanBusWriterTasks[i].isWorking()) {
                            try {
                                wait(25);
                            } catch (InterruptedException ex) {
                                /* nothing to do */
                            }
                        }
                        mChanBusWriterTasks[i].dispose();
                        mChanBusWriterTasks[i] = null;
                    }
                }
                for (int i = 0; i < getChannelCount(); i++) {
                    if (mChanBusMonLogStreams[i] != null) {
                        try {
                            mChanBusMonLogStreams[i].close();
                            mChanBusMonLogStreams[i] = null;
                        } catch (IOException ex) {
                            throw new InternalError(ex.toString());
                        }
                    }
                }
                // Disabling comes last, the reverse of the start order, so no writer task is still
                // sending commands when the layer is turned off.
                Adv708.enable(cmdSender, ipAddr, port, mLayerNumber, doRun);
            }
            // The state flips only after every command succeeded. If an exception escapes,
            // mIsBusRunning keeps its old value even though some tasks or streams may already have
            // changed.
            mIsBusRunning = doRun;
            setMissing(false);
            fireStateChanged();
        } catch (DqCmdNoResponseException ex) {
            // Only a missing response marks the device as missing. Other DqCmdException types
            // propagate without touching that flag.
            setMissing(true);
            throw ex;
        }
    }
    /**
     * Toggles the system from running to not running
     *
     * @throws DqCmdException when a toggle fails to execute
     */
    public synchronized void toggleBusRunning() throws DqCmdException {
        // Synchronized, so reading the flag and setting its inverse cannot interleave with another
        // start or stop.
        setBusRunning(!mIsBusRunning);
    }
    /**
     * Returns a Collection of all the messages received on the specified channel
     *
     * @param chan The channel from which you wish receive messages from
     * @return The collection of received messages
     */
    public Collection<AR708_ReceivedMessage> getChanReceivedMessages(int chan) {
        return mChanRecvMsgStores.get(chan).getAll();
    }
    /**
     * Clears all stored received messages of the specified channel
     *
     * @param chan The specified channel
     */
    public void clearChanMessages(int chan) {
        mChanRecvMsgStores.get(chan).clear();
    }
    /**
     * Restores the channel settings last written to the device
     */
    @Override
    public synchronized void readConfig() {
        // The snapshot is cloned again, so later edits cannot replace its elements.
        mChannelSettings = (AR708_ChannelSettings[]) mLastStoredSettings.clone();
        setConfigWasRead();
        setModified(false);
    }
    /**
     * Writes the current channel settings to the physical device
     */
    @Override
    public void writeConfig() throws DqCmdException {
        DqCommandSender cmdSender = PdxNetwork.getInstance().getCommandSender();
        InetAddress ipAddr = mParentIom.getIpAddress();
        int port = mParentIom.getPort();
        try {
            for (int i = 0; i < getChannelCount(); i++) {
                // Sent for every channel before its configuration word.
                Adv708.writeChannelMode(cmdSender, ipAddr, port, mLayerNumber, i, 0x08, 0x02);
                AR708_ChannelSettings cs = mChannelSettings[i];
                // The low bits select ports. Both ports give 0x6000F, A only gives 0x60005, and B
                // only gives 0x6000A.
                int configWord = 0x60000;
                /* Any selection other than B enables port A bits, any other than A enables port B bits */
                if (cs.getPorts() != AR708_PortSelection.B) {
                    configWord |= 0x5;
                }
                if (cs.getPorts() != AR708_PortSelection.A) {
                    configWord |= 0xa;
                }
                Adv708.writeChannelConfig(cmdSender, ipAddr, port, mLayerNumber, i, configWord, cs.getFrameSize(), cs.getDelay());
            }
            // The snapshot is taken only after every channel was written. A failure partway
            // through keeps the previous snapshot and leaves the modified flag set.
            mLastStoredSettings = mChannelSettings.clone();

            setModified(false);
            setMissing(false);
        } catch (DqCmdNoResponseException ex) {
            setMissing(true);
            throw ex;
        }
    }
    /**
     * Writes a received message to the log stream of the channel, if one is open
     *
     * @param chan The channel the message was received on
     * @param msg The message to be written
     */
    private void logChannelMessage(int chan, AR708_ReceivedMessage msg) {
        if (mChanBusMonLogStreams[chan] == null) {
            return;
        }
        // writeShort stores each word as two bytes, high byte first. Write failures are dropped.
        short[] words = msg.getDataWords();
        try {
            for (short word : words) {
                mChanBusMonLogStreams[chan].writeShort(word);
            }
        } catch (IOException ex) {
            /* ignored */
        }
    }
    /**
     * Retrieves the default pin names for the current layer, or null if none are known
     */
    @Override
    public String[] getPinNames() {
        String[] retVal = null;
        try {
            // An unknown model name leaves the result null.
            retVal = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
        } catch (KeyNotFoundException ex) {
            /* ignored */
        }
        return retVal;
    }
    /**
     * Make a StorableConfig object from this ArincLayer
     *
     * @return a storable object summarizing the object
     */
    @Override
    public StorableConfig makeStorableConfig() {
        StorableConfig cfg = super.makeStorableConfig();
        AR708_StoredConfigConverter.writeLayerSettingsToStorableConfig(this, cfg);
        return cfg;
    }
    /**
     * Load up this ArincLayer layer from a StorableConfig object
     *
     * @param cfg the object to be loaded into the layer
     */
    @Override
    public void loadStorableConfig(StorableConfig cfg) {
        super.loadStorableConfig(cfg);
        AR708_StoredConfigConverter.readLayerSettingsFromStorableConfig(cfg, this);
    }
    /**
     * Stops the bus, the monitor thread and releases all resources held by the layer
     *
     */
    @Override
    public void dispose() {
        try {
            // The bus is stopped first so writer tasks end. Command failures do not prevent the
            // rest of the cleanup.
            setBusRunning(false);
        } catch (DqCmdException ex) {
            /* ignored */
        }
        if (mBusMonitorTask != null) {
            mBusMonitorTask.requestStop();
            try {
                // No interrupt is sent. The join waits for the current pass and at most one 100 ms
                // sleep.
                mBusMonitorThread.join();
            } catch (InterruptedException ex) {
                /* nothing to do */
            }
        }
        // Streams are closed again here in case stopping the bus failed before closing them.
        for (int i = 0; i < getChannelCount(); i++) {
            if (mChanBusMonLogStreams[i] != null) {
                try {
                    mChanBusMonLogStreams[i].close();
                    mChanBusMonLogStreams[i] = null;
                } catch (IOException ex) {
                    /* ignored */
                }
            }
        }
        // Disposed only after the monitor thread has ended, so the loop never uses a disposed
        // sender.
        if (mBusMonCommandSender != null) {
            mBusMonCommandSender.dispose();
            mBusMonCommandSender = null;
        }
        for (int i = 0; i < mChanBusWriterCmdSenders.length; i++) {
            if (mChanBusWriterCmdSenders[i] != null) {
                mChanBusWriterCmdSenders[i].dispose();
                mChanBusWriterCmdSenders[i] = null;
            }
        }
        if (mSettingsPanel != null) {
            mSettingsPanel.dispose();
            mSettingsPanel = null;
        }
    }
    /**
     * Returns the String description of the current layer
     */
    @Override
    public String getDescription() {
        return "ARINC 708, " + getChannelCount() + " TX/RX channels";
    }
    /**
     * Retrieves the current Settings panel for the current layer
     */
    @Override
    public SettingsPanel getSettingsPanel() {
        if (mSettingsPanel == null) {
            mSettingsPanel = new Arinc708SettingsPanel(this);
        }
        return mSettingsPanel;
    }
    private AR708_ChannelSettings[] mChannelSettings;
    private DqCommandSender mBusMonCommandSender;
    /**
     * Guarded by the layer lock. Read through synchronized methods by the monitor thread.
     */
    private boolean mIsBusRunning;
    private Thread mBusMonitorThread;
    private StoppableTask mBusMonitorTask;
    /**
     * Settings as last written to the device. readConfig restores from it.
     */
    private AR708_ChannelSettings[] mLastStoredSettings;
    private List<MessageStore<AR708_ReceivedMessage>> mChanRecvMsgStores = new ArrayList<>();
    private DataOutputStream[] mChanBusMonLogStreams;
    private DqCommandSender[] mChanBusWriterCmdSenders;
    private AR708_BusWriterTimerTask[] mChanBusWriterTasks;
}
