/*
 * Models a multi-port CAN-bus layer of a networked I/O device. It keeps per-port settings, pushes
 * them to the hardware as ioctl commands, starts and stops the bus, and sends frames. A background
 * thread polls each port's receive queue into per-port stores and notifies the settings panel on
 * the Swing thread. Settings sit in an AtomicReferenceArray so the poller can read them while the
 * UI edits them. Bus state and both message counters are guarded by the layer's monitor, which
 * setBusRunning, toggleBusRunning and the poller's readPortMessageFifo share.
 */
package com.branorio.pdnaex.hwmodel.can;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.MessageStore;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.can.CanSettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;
import com.branorio.util.StoppableTask;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.SwingUtilities;

public class CanLayer extends DeviceLayer implements RunnableBusDevice
{
    /**
     * Volatile because the poller thread reads it. It is null until getSettingsPanel creates it,
     * and null again after dispose.
     */
    private volatile CanSettingsPanel mSettingsPanel;
    private AtomicReferenceArray<CAN_PortSettings> mPortSettings;
    /**
     * Settings as last sent by writeConfig, initially the defaults. readConfig copies these back
     * over any unsent edits.
     */
    private CAN_PortSettings mLastStoredSettings[];
    /**
     * Set once writeConfig first succeeds. Until then, setBusRunning(true) writes the config
     * before starting even if nothing was modified.
     */
    private boolean mEverWroteConfig;

    private boolean mIsBusRunning;
    /**
     * Sequence numbers placed in each send and FIFO-read command. Both restart at zero whenever
     * the bus is started or stopped.
     */
    private int mNextSentMessageCtr;
    private int mNextReceivedMessageCtr;

    private List<MessageStore<CAN_ReceivedMessage>> mChanRecvMsgStores;

    /**
     * A command sender of the poller's own, separate from the shared PdxNetwork sender used by the
     * other commands.
     */
    private DqCommandSender mBusMonCommandSender;
    private Thread mBusMonitorThread;
    private StoppableTask mBusMonitorTask;

    public CanLayer(int layerNum, LayerCapabilities capabs) throws KeyNotFoundException
    {
        super(layerNum, capabs, 8, false, capabs.getIntValue(0, "Chnls"),
                capabs.getIntValue(0, "NameLen"));

        mChanRecvMsgStores = new ArrayList<>();

        int chanCnt = capabs.getIntValue(0, "Chnls");
        mPortSettings = new AtomicReferenceArray<>(chanCnt);

        for (int i = 0; i < chanCnt; ++i) {
            // Default for every port: 125K, standard identifiers, mask 0xFFFFFFFF, code 0, not
            // listen-only.
            mPortSettings.set(i, new CAN_PortSettings(CAN_Speed.CS_125K, false, 0xFFFFFFFF, 0, false));
            mChanRecvMsgStores.add(new MessageStore<CAN_ReceivedMessage>(1000));
        }

        mLastStoredSettings = new CAN_PortSettings[chanCnt];

        for (int i = 0; i < chanCnt; ++i) {
            mLastStoredSettings[i] = mPortSettings.get(i);
        }

        try {
            // A SocketException here is rethrown as InternalError, so construction fails outright.
            mBusMonCommandSender = new DqCommandSender(1000);
            mBusMonitorTask = makeBusMonitorTask();
            mBusMonitorThread = new Thread(mBusMonitorTask);
            // Starting the thread is queued to the Swing event thread rather than done inline.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    mBusMonitorThread.start();
                }
            });
        } catch (SocketException ex) {
            throw new InternalError(ex.toString());
        }
    }

    private StoppableTask makeBusMonitorTask()
    {
        return new StoppableTask()
        {
            @Override
            public void run()
            {
                // Runs until dispose requests a stop. Ports are polled only while the bus is
                // running, and the inner loop condition ends a pass partway once the bus stops.
                while (!wasStopRequested()) {
                    boolean didSomething = false;

                    for (int i = 0; i < getChannelCount() && isBusRunning(); ++i) {
                        try {
                            CAN_ReceivedMessage msg = readPortMessageFifo(i, mBusMonCommandSender);

                            if (msg == null) {
                                continue;
                            }

                            didSomething = true;
                            mChanRecvMsgStores.get(i).add(msg);

                            if (mSettingsPanel != null) {
                                final int chan = i;
                                // The panel field is read again on the Swing thread, because
                                // dispose may have cleared it after this notice was queued.
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        CanSettingsPanel panel = mSettingsPanel;

                                        if (panel != null) {
                                            panel.handleMessagesReceived(chan);
                                        }
                                    }
                                });
                            }
                        } catch (DqCmdException ex) {
                            // A no-response error marks the layer missing. Other command errors
                            // are dropped and the next port is tried.
                            if (ex instanceof DqCmdNoResponseException) {
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        setMissing(true);
                                    }
                                });
                            }
                        }
                    }

                    // Sleeps 100 ms only after a pass that found nothing. A burst of frames is
                    // drained without pause, and an idle or stopped bus doesn't spin.
                    if (!didSomething) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException swallowed) {
                        }
                    }
                }
            }
        };
    }

    @Override
    public String getDescription()
    {
        // Example: 4 channels gives "CAN-bus, 4 ports".
        return "CAN-bus, " + getChannelCount() + " ports";
    }

    public static boolean isValidModel(LayerModel model)
    {
        return model.getModelNum() == 1283;
    }

    @Override
    public SettingsPanel getSettingsPanel()
    {
        if (mSettingsPanel == null) {
            mSettingsPanel = new CanSettingsPanel(this);
        }

        return mSettingsPanel;
    }

    public int getChannelCount()
    {
        return mPortSettings.length();
    }

    @Override
    public void readConfig()
    {
        // Reverts to the last-written snapshot rather than querying the device.
        for (int i = 0; i < mPortSettings.length(); ++i) {
            mPortSettings.set(i, mLastStoredSettings[i]);
        }

        setConfigWasRead();
        setModified(false);
    }

    @Override
    public void writeConfig() throws DqCmdException
    {
        try {
            DqCommandSender sender = PdxNetwork.getInstance().getCommandSender();
            InetAddress ip = mParentIom.getIpAddress();
            int port = mParentIom.getPort();

            // When reached from setBusRunning(true), this inner call passes false, so it doesn't
            // write config again. The monitor is reentrant, so the nested synchronized call
            // doesn't block.
            setBusRunning(false);

            for (int i = 0; i < getChannelCount(); ++i) {
                int speedFlag = mPortSettings.get(i).getSpeed().getFlag();
                int extendedFlag = mPortSettings.get(i).isExtended() ? 0x1000 : 0;
                // The channel index fills the low bits beneath the speed flag. Example: port 2 at
                // 500K, extended and listen-only gives 2 | 0x0600 | 0x1000 | 0x2000 = 0x3602.
                int flags = i | speedFlag | extendedFlag;
                int optionFlags = 0;

                if (mPortSettings.get(i).isListenOnly()) {
                    optionFlags |= 0x2000;
                }

                sender.sendIoctlCommand(new DqIoctl(mLayerNumber, 0, 0x7, new int[]{flags | optionFlags}), ip, port);
            }

            // Acceptance filters are sent only after every port's mode command.
            for (int i = 0; i < getChannelCount(); ++i) {
                sender.sendIoctlCommand(new DqIoctl(mLayerNumber, 0, 0x2, new int[]{
                    1,  // mode == 1 means we're setting acceptance flags
                    i,  // channel
                    mPortSettings.get(i).getAcceptCode(), // acceptance code
                    mPortSettings.get(i).getAcceptMask()}), // acceptance mask
                        ip, port);
            }

            // The snapshot and mEverWroteConfig change only after every command succeeded. If any
            // command throws, they keep their old values and the layer stays modified.
            for (int i = 0; i < mPortSettings.length(); ++i) {
                mLastStoredSettings[i] = mPortSettings.get(i);
            }

            mEverWroteConfig = true;

            setModified(false);
            setMissing(false);
        } catch (DqCmdNoResponseException ex) {
            setMissing(true);
            throw ex;
        }
    }

    public CAN_PortSettings getPortSettings(int index)
    {
        return mPortSettings.get(index);
    }

    public void setPortSettings(int index, CAN_PortSettings config)
    {
        // getAndSet swaps atomically. The layer becomes modified only when the new value is
        // unequal, and setting an equal value never clears the flag.
        CAN_PortSettings oldConfig = mPortSettings.getAndSet(index, config);

        if (!oldConfig.equals(config)) {
            setModified(true);
        }
    }

    public synchronized boolean isBusRunning()
    {
        return mIsBusRunning;
    }

    public void stopBusRunning() throws DqCmdException
    {
        setBusRunning(false);
    }

    // If the layer wasn't configured since last time the settings were modified,
    // write settings before starting the bus. If the settings are unmodified
    // but were never written, write default settings before
    // starting the bus.
    public synchronized void setBusRunning(boolean running) throws DqCmdException
    {
        try {
            if (running && !mIsBusRunning && (isModified() || !mEverWroteConfig)) {
                writeConfig();
            }

            // The command is sent even if the bus is already in the requested state, and the
            // counters are reset on every call.
            int commandCode = running ? 0x8 : 0x9;
            DqIoctl dqIoctl = new DqIoctl(mLayerNumber, 0, commandCode, new byte[]{});
            PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(dqIoctl, mParentIom.getIpAddress(), mParentIom.getPort());
            mNextSentMessageCtr = 0;
            mNextReceivedMessageCtr = 0;
            // State changes and listeners are notified only after the device accepted the command.
            mIsBusRunning = running;
            setMissing(false);
            fireStateChanged();
        } catch (DqCmdNoResponseException ex) {
            setMissing(true);
            throw ex;
        }
    }

    public synchronized void toggleBusRunning() throws DqCmdException
    {
        // Synchronized so that reading and flipping the state can't interleave with another
        // thread's call.
        setBusRunning(!mIsBusRunning);
    }


    public Collection<CAN_ReceivedMessage> getPortReceivedMessages(int port)
    {
        // Port is an index into the per-port stores. An out-of-range value throws
        // IndexOutOfBoundsException.
        return mChanRecvMsgStores.get(port).getAll();
    }

    public void clearPortMessages(int port)
    {
        mChanRecvMsgStores.get(port).clear();
    }

    /**
     * Synchronized with setBusRunning, so a counter reset can't land between building the request
     * and incrementing the counter.
     */
    private synchronized CAN_ReceivedMessage readPortMessageFifo(int port, DqCommandSender sender) throws DqCmdException
    {
        DqIoctl dqIoctl = new DqIoctl(mLayerNumber, 0, 0x5, mNextReceivedMessageCtr, port);
        byte response[] = sender.sendIoctlCommand(dqIoctl, mParentIom.getIpAddress(), mParentIom.getPort()).getData();
        // Response layout: a 2-byte length, then that many bytes in the CAN_Message.toByteArray
        // layout.
        int recvdMsgSize = ByteConverter.bytesToShort(response, 0);
        CAN_ReceivedMessage result = null;

        if (recvdMsgSize > 0) {
            byte rawMsgBytes[] = new byte[recvdMsgSize];
            System.arraycopy(response, 2, rawMsgBytes, 0, rawMsgBytes.length);
            CAN_Message msg = new CAN_Message(rawMsgBytes);

            // A frame that reports a different port is dropped, and null is returned.
            if (msg.getPort() == port) {
                // The extended flag comes from the port's current settings, not from the frame
                // itself.
                result = new CAN_ReceivedMessage(msg,
                        mPortSettings.get(port).isExtended());
            }
        }

        // Advances after every successful read command, even when no frame came back.
        ++mNextReceivedMessageCtr;
        return result;
    }

    public void sendMessage(CAN_Message msg) throws DqCmdException
    {
        try {
            // This IllegalStateException is not caught below, so it leaves the missing flag
            // unchanged.
            if (!isBusRunning()) {
                throw new IllegalStateException("Bus is not running");
            }
            
            byte rawMsgBytes[] = msg.toByteArray();
            // Command payload: a 4-byte send counter, a 2-byte frame length, the frame, then 2
            // zero bytes. Example: a frame with 3 data bytes is 8 bytes long, giving a 16-byte
            // payload with the frame at offsets 6–13.
            byte data[] = new byte[8 + rawMsgBytes.length];
            
            ByteConverter.intToBytes(mNextSentMessageCtr, data, 0);
            ByteConverter.shortToBytes((short)rawMsgBytes.length,  data, 4);

            System.arraycopy(rawMsgBytes, 0, data, 6, rawMsgBytes.length);
            ByteConverter.shortToBytes((short)0, data, 6 + rawMsgBytes.length);
            
            DqIoctl dqIoctl = new DqIoctl(mLayerNumber, 0, 0x6, data);
            PdxNetwork.getInstance().getCommandSender().sendIoctlCommand(dqIoctl, mParentIom.getIpAddress(), mParentIom.getPort());
            // The counter advances only once the device has answered.
            ++mNextSentMessageCtr;
            setMissing(false);
        } catch (DqCmdNoResponseException ex) {
            setMissing(true);
            throw ex;
        }
    }

    @Override
    public String[] getPinNames()
    {
        // Null is returned when no labels are known for this model.
        String names[] = null;

        try {
            names = PinoutLabelKeeper.getLabelsForDeviceModel(getModelName());
        } catch (KeyNotFoundException ex) {
        }

        return names;
    }

    @Override
    public StorableConfig makeStorableConfig()
    {
        StorableConfig sc = super.makeStorableConfig();

        CAN_StoredConfigConverter.writeLayerSettingsToStorableConfig(this, sc);

        return sc;
    }

    @Override
    public void loadStorableConfig(StorableConfig sc)
    {
        super.loadStorableConfig(sc);
        // Base-class state loads first. Ports whose loaded settings differ become modified, so the
        // next bus start writes them to the device.
        CAN_StoredConfigConverter.readLayerSettingsFromStorableConfig(sc, this);
    }

    @Override
    public void dispose()
    {
        // Stop errors are ignored so the rest of the teardown still runs.
        try {
            setBusRunning(false);
        } catch (DqCmdException ex) {
        }

        // The poller is stopped and joined before its sender is disposed, since it uses that
        // sender until its loop exits.
        if (mBusMonitorTask != null) {
            mBusMonitorTask.requestStop();

            try {
                mBusMonitorThread.join();
            } catch (InterruptedException ex) {
            }
        }

        if (mBusMonCommandSender != null) {
            mBusMonCommandSender.dispose();
            mBusMonCommandSender = null;
        }

        // Queued panel notices check for null after this and do nothing.
        if (mSettingsPanel != null) {
            mSettingsPanel.dispose();
            mSettingsPanel = null;
        }
    }
}
