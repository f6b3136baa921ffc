/*
 * Models an ARINC 429 device layer. It holds receive settings for each channel and, when the layer
 * can transmit, a list of scheduled messages for each channel, and turns them into a sequence of
 * ioctl commands sent to the parent I/O module. Starting the bus through setBusRunning first
 * pushes the whole configuration with writeConfig whenever settings changed or were never written,
 * and writeConfig stops the bus before sending anything. A background thread polls each channel's
 * receive FIFO while the bus runs, appends results to per-channel message stores and notifies the
 * settings panel, if one exists, on the Swing thread. The running flag is guarded by this object's
 * monitor and shared between that thread and callers, and dispose stops the bus and the thread
 * before releasing the thread's command sender and the panel.
 */
package com.branorio.pdnaex.hwmodel.arinc429;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.pdnaex.firmware.FirmwareVersion;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.MessageStore;
import com.branorio.pdnaex.hwmodel.MessageTimestamp;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.arinc429.Arinc429SettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;
import com.branorio.util.StoppableTask;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

public class Arinc429Layer extends DeviceLayer implements RunnableBusDevice
{
    /** Firmware versions older than this report receive timestamps in units ten times larger than current ones. */
    private static final FirmwareVersion TIMESTAMP_FIX_FWV = new FirmwareVersion("4.5.0.21");

    /**
     * Maximum number of entries requested from one channel's receive FIFO per read ioctl; a poll
     * may return fewer.
     */
    private static final int MAX_RX_FIFO_MESSAGES = 300;

    /**
     * Created lazily by getSettingsPanel and set to null by dispose; volatile because the monitor
     * thread reads it to decide whether to post an update.
     */
    private volatile Arinc429SettingsPanel mSettingsPanel;

    /**
     * True when the NumberSS capability equals 2; when false, mChanTxMsgLists is never created and
     * every TX step in writeConfig is skipped.
     */
    private boolean mSupportsTransmit;

    /**
     * Sized from the Chnls capability; its length is the channel count used everywhere, including
     * the monitor loop.
     */
    private AR429_ChannelSettings[] mChannelSettings;

    /**
     * Set only when writeConfig reaches its end, so the first setBusRunning(true) pushes the
     * configuration even if nothing was marked modified.
     */
    private boolean mEverWroteConfig;

    /**
     * Read and written only inside synchronized methods; it changes only after the start or stop
     * ioctl succeeds, so a failed command leaves it as it was.
     */
    private boolean mIsBusRunning;

    /**
     * Indexed by channel number; the monitor thread adds to these stores while
     * getChanReceivedMessages and clearChanMessages read or empty them.
     */
    private List< MessageStore< AR429_ReceivedMessage > > mChanRecvMsgStores = new ArrayList< MessageStore< AR429_ReceivedMessage > >();

    /**
     * Used only by the monitor thread, so FIFO polls do not go through the shared PdxNetwork
     * sender that configuration commands use.
     */
    private DqCommandSender mBusMonCommandSender;

    private Thread mBusMonitorThread;

    private StoppableTask mBusMonitorTask;

    /** Each transmit channel will have its own list of messages it can send. */
    private List< List< AR429_ScheduledMessage > > mChanTxMsgLists;

    /**
     * @throws KeyNotFoundException
     */
    public Arinc429Layer( int layerNumber, LayerCapabilities layerCapabilities ) throws KeyNotFoundException
    {
        // All four values passed to the base class come from row 0 of the layer capabilities;
        // Coding is turned into a boolean by comparing it with 2.
        super( layerNumber, layerCapabilities, layerCapabilities.getIntValue( 0, "Res" ), layerCapabilities.getIntValue( 0, "Coding" ) == 2, layerCapabilities.getIntValue( 0, "Chnls" ), layerCapabilities.getIntValue( 0, "NameLen" ) );

        mSupportsTransmit = layerCapabilities.getIntValue( "NumberSS" ) == 2;

        mChannelSettings = new AR429_ChannelSettings[ layerCapabilities.getIntValue( 0, "Chnls" ) ];

        // Each channel starts with the same defaults, odd parity and an empty filter list, and
        // gets its own receive store, so both lists have one entry per channel.
        for ( int ii = 0; ii < mChannelSettings.length; ii++ )
        {
            // Initialize to default values.
            mChannelSettings[ ii ] = new AR429_ChannelSettings( false, false, 0, AR429_Parity.ODD, new AR429_ChannelSettings.FilterList( Collections.< Integer > emptySet() ) );

            mChanRecvMsgStores.add( new MessageStore< AR429_ReceivedMessage >( 1000 ) );
        }

        try
        {
            // A SocketException from creating the monitor's sender is rethrown as InternalError,
            // so construction fails instead of producing a layer with no monitor.
            this.mBusMonCommandSender = new DqCommandSender( 1000 );
            this.mBusMonitorTask = makeBusMonitorTask();
            this.mBusMonitorThread = new Thread( this.mBusMonitorTask );
            // Starting the thread is posted to the Swing event queue, so it happens later on that
            // thread rather than within this constructor call.
            SwingUtilities.invokeLater( new Runnable()
            {
                @Override
                public void run()
                {
                    mBusMonitorThread.start();
                }
            } );
        }
        catch ( SocketException ex )
        {
            throw new InternalError( ex.toString() );
        }

        // One empty transmit list per channel, created only on TX-capable layers.
        if ( mSupportsTransmit )
        {
            mChanTxMsgLists = new ArrayList< List< AR429_ScheduledMessage > >();

            for ( int ii = 0; ii < mChannelSettings.length; ii++ )
            {
                mChanTxMsgLists.add( new ArrayList< AR429_ScheduledMessage >() );
            }
        }
    }

    /**
     * Each pass reads every channel's FIFO in order while the bus runs, and the task sleeps 100 ms
     * only when no channel returned anything, so steady traffic is drained without pauses.
     */
    private StoppableTask makeBusMonitorTask()
    {
        return new StoppableTask()
        {
            @Override
            public void run()
            {
                while ( !wasStopRequested() )
                {
                    boolean didGetMessages = false;

                    for ( int ii = 0; ii < getChannelCount(); ii++ )
                    {
                        if ( !isBusRunning() )
                        {
                            // If another thread sets the bus to not running, don't read
                            // the channels - wait until the bus is running again.
                            break;
                        }

                        try
                        {
                            // A DqCmdException here skips only this channel for the current pass;
                            // the next channel is still read.
                            List< AR429_ReceivedMessage > chanList = readChanMessageFifo( ii, mBusMonCommandSender );

                            if ( !chanList.isEmpty() )
                            {
                                didGetMessages = true;

                                mChanRecvMsgStores.get( ii ).addAll( chanList );

                                // Update the panel if we have one.
                                if ( mSettingsPanel != null )
                                {
                                    // Copied into a final local so the posted Runnable uses this
                                    // pass's channel number.
                                    final int channel = ii;
                                    SwingUtilities.invokeLater( new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Read again on the Swing thread because dispose may
                                            // have set the field to null after the update was
                                            // posted.
                                            Arinc429SettingsPanel panel = mSettingsPanel;
                                            if ( panel != null )
                                            {
                                                panel.handleMessagesReceived( channel );
                                            }
                                        }
                                    } );
                                }
                            }
                        }
                        catch ( DqCmdException e )
                        {
                            // Just ignore these.
                        }
                    }

                    // Also reached when the bus is stopped, because the loop breaks before any
                    // read; the stop request is checked after each sleep, so dispose's join waits
                    // for the current sleep or read to end.
                    if ( !didGetMessages )
                    {
                        try
                        {
                            // An interrupt only ends the sleep early; the loop ends only through
                            // the task's stop flag.
                            Thread.sleep( 100 );
                        }
                        catch ( InterruptedException e )
                        {
                        }
                    }
                }
            }
        };
    }

    @Override
    public String getDescription()
    {
        // The count comes from the base class's channel-name array, e.g. four channels on a
        // TX-capable layer give "ARINC 429, 4 TX/RX channels".
        return "ARINC 429, " + mChannelNames.length + " " + ( mSupportsTransmit ? "TX/RX" : "RX" ) + " channels";
    }

    @Override
    public SettingsPanel getSettingsPanel()
    {
        // Created on first request and reused until dispose clears it.
        if ( mSettingsPanel == null )
        {
            mSettingsPanel = new Arinc429SettingsPanel( this );
        }

        return mSettingsPanel;
    }

    public static boolean isValidModel( LayerModel layerModel )
    {
        // Accepts exactly the model numbers 1298 and 1382.
        return layerModel.getModelNum() == 1298 || layerModel.getModelNum() == 1382;
    }

    public int getChannelCount()
    {
        return mChannelSettings.length;
    }

    /**
     * Returns true if this ARINC 429 layer supports transmitting messages. If this returns false, the layer is still usable for receiving messages.
     *
     * @return True if this ARINC 429 layer supports transmitting messages.
     */
    public boolean supportsTransmit()
    {
        return mSupportsTransmit;
    }

    public AR429_ChannelSettings getChannelSettings( int chan )
    {
        return mChannelSettings[ chan ];
    }

    public void setChannelSettings( int chan, AR429_ChannelSettings settings )
    {
        // Only settings that differ by equals replace the stored ones and mark the layer modified,
        // so re-applying identical settings does not force a configuration write on the next bus
        // start.
        if ( !mChannelSettings[ chan ].equals( settings ) )
        {
            mChannelSettings[ chan ] = settings;
            setModified( true );
        }
    }

    public List< AR429_ScheduledMessage > getChanTransmitMessages( int chan )
    {
        // Read-only view over the stored list; setChanTransmitMessages replaces that list rather
        // than changing it.
        return Collections.unmodifiableList( mChanTxMsgLists.get( chan ) );
    }

    public void setChanTransmitMessages( int chan, List< AR429_ScheduledMessage > messages )
    {
        // Stores a copy, so later changes to the caller's list are not seen, and marks the layer
        // modified even when the new list equals the old one.
        mChanTxMsgLists.set( chan, new ArrayList< AR429_ScheduledMessage >( messages ) );
        setModified( true );
    }

    @Override
    public void readConfig() throws DqCmdException
    {
        try
        {
            // Only channel names are read back from the device; channel settings and transmit
            // lists stay as set locally.
            readChannelNames();
            setConfigWasRead();
            setModified( false );
            setMissing( false );
        }
        catch ( DqCmdNoResponseException ex )
        {
            // A no-response failure marks the layer missing before rethrowing; other
            // DqCmdException types pass through without touching that flag.
            setMissing( true );
            throw ex;
        }
    }

    @Override
    public void writeConfig() throws DqCmdException
    {
        try
        {
            // Make sure the bus is stopped before writing configuration parameters.
            setBusRunning( false );

            // When writeConfig is called from setBusRunning(true), the setBusRunning(false) above
            // re-enters this object's monitor and does not write again, because it is not starting
            // the bus.
            writeChannelNames();

            // Layer-level settings go out for protocol 0 and, on TX layers, protocol 1, each with
            // the values 100000 and 0.
            storeLayerLevelConfig( 0, 100000, 0 );

            if ( mSupportsTransmit )
            {
                storeLayerLevelConfig( 1, 100000, 0 );

                // Stop the bus again before configuring TX params.
                setBusRunning( false );
            }

            for ( int chanNum = 0; chanNum < mChannelSettings.length; chanNum++ )
            {
                // The same flag word is sent for both directions; only the receive copy has 0x2000
                // added.
                int chanFlags = mChannelSettings[ chanNum ].toFlags();

                // Receive channel settings are always needed.
                storeChannelConfig( 0, chanNum, chanFlags | 0x2000 );

                if ( mSupportsTransmit )
                {
                    // Transmit channel settings are only needed when the layer supports transmitting.
                    storeChannelConfig( 1, chanNum, chanFlags );
                }

                if ( mSupportsTransmit )
                {
                    // In TX/RX mode we always need to set the FIFO rate.
                    storeFifoRate( chanNum, 1048576, 1000 );
                }

                // chanOps gains 0x1000 only when a filter list was sent, and txChanOps gains 1024
                // only when a schedule was sent; e.g. a filtered channel with a non-empty schedule
                // ends with RX operations 0x3200 and TX operations 0x4500.
                int chanOps = 0;

                if ( !mChannelSettings[ chanNum ].getFilterList().isEmpty() )
                {
                    storeFilterList( chanNum, mChannelSettings[ chanNum ].getFilterList() );
                    chanOps = 0x1000;
                }

                int txChanOps = 0;

                // A channel with an empty message list gets neither a scheduler rate nor a
                // schedule.
                if ( mSupportsTransmit && !mChanTxMsgLists.get( chanNum ).isEmpty() )
                {
                    storeSchedulerRate( chanNum, 2097152, 1000 );

                    storeScheduledMsgList( chanNum, mChanTxMsgLists.get( chanNum ) );

                    txChanOps = 1024;
                }

                // Operations for the RX channel.
                storeChannelOperations( 0, chanNum, 0x2200 | chanOps );

                if ( mSupportsTransmit )
                {
                    // Operations for the TX channel, sent as a separate command.
                    storeChannelOperations( 1, chanNum, 0x4100 | txChanOps );
                }
            }

            // Reached only when every command succeeded; if any throws, the modified flag and
            // mEverWroteConfig keep their previous values, so the next bus start writes everything
            // again.
            mEverWroteConfig = true;
            setModified( false );

            setMissing( false );
        }
        catch ( DqCmdNoResponseException ex )
        {
            setMissing( true );
            throw ex;
        }
    }

    /**
     * Sends one ioctl 13 with a four-int header [chanNum, 1, 0, count] followed by the labels in
     * the set's iteration order; e.g. labels 16 then 32 on channel 2 give [2, 1, 0, 2, 16, 32].
     */
    private void storeFilterList( int chanNum, AR429_ChannelSettings.FilterList filterList ) throws DqCmdException
    {
        Set< Integer > labels = filterList.getLabels();

        int[] ints = new int[ 4 + labels.size() ];

        ints[ 0 ] = chanNum;
        ints[ 1 ] = 1;
        ints[ 2 ] = 0;
        ints[ 3 ] = labels.size(); // Number of labels that follow.

        int ii = 4;
        for ( int label : labels )
        {
            ints[ ii++ ] = label;
        }

        DqIoctl ioctl = new DqIoctl( mLayerNumber, 0, 13, ints );

        PdxNetwork.getInstance().getCommandSender().sendIoctlCommand( ioctl, mParentIom.getIpAddress(), mParentIom.getPort() );
    }

    /**
     * Sends one fixed ioctl 12 first, then the messages in chunks, each its own ioctl 12 with a
     * [chanNum, 1, offset, count] header and two ints per message.
     */
    private void storeScheduledMsgList( int chanNum, List< AR429_ScheduledMessage > msgList ) throws DqCmdException
    {
        DqIoctl ioctl = new DqIoctl( mLayerNumber, 0, 12, chanNum, 16, 0, 1, 0, 0 );

        PdxNetwork.getInstance().getCommandSender().sendIoctlCommand( ioctl, mParentIom.getIpAddress(), mParentIom.getPort() );

        // Send the schedule in pieces of at most 128 messages, up to 256 messages in total.
        int totalMsgs = Math.min( msgList.size(), 256 );
        // Messages past index 255 are not sent; e.g. 300 messages go out as 128 at offset 0 and
        // 128 at offset 128, while 200 go out as 128 and then 72.
        int offset = 0;

        while ( offset < totalMsgs )
        {
            int numMsgs = Math.min( totalMsgs - offset, 128 );

            List< Integer > list = new ArrayList< Integer >();

            list.add( chanNum );
            list.add( 1 );
            list.add( offset );
            list.add( numMsgs );

            // Now loop through and add the actual command information.
            for ( int ii = offset; ii < offset + numMsgs; ii++ )
            {
                AR429_ScheduledMessage msg = msgList.get( ii );

                // Every entry carries 0x120000; periodic entries add 0x10000 and 10000 divided by
                // the frequency in the low 16 bits, e.g. frequency 50 gives 200 and a flag word of
                // 0x1300C8.
                int flags = 0x120000;

                if ( msg.isPeriodic() )
                {
                    // 0x10000 = transmission mode periodic
                    flags |= 0x10000 | ( ( 10000 / msg.getFrequency().intValue() ) & 0xFFFF );
                }

                list.add( flags );
                list.add( msg.getMessage().toHoltWord() );
            }

            // A full chunk of 128 messages yields 4 + 2 × 128 = 260 ints.
            int[] ints = new int[ list.size() ];
            for ( int ii = 0; ii < ints.length; ii++ )
            {
                ints[ ii ] = list.get( ii );
            }

            // Store this part of the schedule list.
            ioctl = new DqIoctl( mLayerNumber, 0, 12, ints );

            PdxNetwork.getInstance().getCommandSender().sendIoctlCommand( ioctl, mParentIom.getIpAddress(), mParentIom.getPort() );

            offset += numMsgs;
        }
    }

    /**
     * Ioctl 1 carrying the protocol index and two values, sent through the same shared sender as
     * every other configuration command.
     */
    private void storeLayerLevelConfig( int protocol, int value1, int value2 ) throws DqCmdException
    {
        DqIoctl ioctl = new DqIoctl( mLayerNumber, 0, 1, protocol, value1, value2 );

        PdxNetwork.getInstance().getCommandSender().sendIoctlCommand( ioctl, mParentIom.getIpAddress(), mParentIom.getPort() );
    }

    private void storeChannelConfig( int protocol, int channel, int configFlags ) throws DqCmdException
    {
        DqIoctl ioctl = new DqIoctl( mLayerNumber, 0, 9, protocol, channel, configFlags );

        PdxNetwork.getInstance().getCommandSender().sendIoctlCommand( ioctl, mParentIom.getIpAddress(), mParentIom.getPort() );
    }

    private void storeFifoRate( int channel, int fifoMask, int rate ) throws DqCmdException
    {
        // The rate is sent as rate / 100 - 1 in integer arithmetic, so 1000 becomes 9;
        // storeSchedulerRate uses the same ioctl 14 with 0 in place of the leading 1.
        DqIoctl ioctl = new DqIoctl( mLayerNumber, 0, 14, 1, channel, fifoMask, ( rate / 100 ) - 1 );

        PdxNetwork.getInstance().getCommandSender().sendIoctlCommand( ioctl, mParentIom.getIpAddress(), mParentIom.getPort() );
    }

    private void storeChannelOperations( int protocol, int channel, int operations ) throws DqCmdException
    {
        // Unlike the other commands, the protocol goes into the second DqIoctl argument, where the
        // others pass 0, and the command number is 4097.
        DqIoctl ioctl = new DqIoctl( mLayerNumber, protocol, 4097, channel, operations );

        PdxNetwork.getInstance().getCommandSender().sendIoctlCommand( ioctl, mParentIom.getIpAddress(), mParentIom.getPort() );
    }

    private void storeSchedulerRate( int channel, int schedMask, int rate ) throws DqCmdException
    {
        DqIoctl ioctl = new DqIoctl( mLayerNumber, 0, 14, 0, channel, schedMask, ( rate / 100 ) - 1 );

        PdxNetwork.getInstance().getCommandSender().sendIoctlCommand( ioctl, mParentIom.getIpAddress(), mParentIom.getPort() );
    }

    /**
     * One ioctl 5 asks for up to MAX_RX_FIFO_MESSAGES entries; the reply holds a count, a second
     * value, then word and timestamp pairs, so a count of 2 reads words from ints[2] and ints[4]
     * and timestamps from ints[3] and ints[5].
     */
    private List< AR429_ReceivedMessage > readChanMessageFifo( int chanNum, DqCommandSender commandSender ) throws DqCmdException
    {
        List< AR429_ReceivedMessage > recvMsgList = new ArrayList< AR429_ReceivedMessage >();

        DqIoctl query = new DqIoctl( mLayerNumber, 0, 5, chanNum, MAX_RX_FIFO_MESSAGES );
        DqIoctl resp = commandSender.sendIoctlCommand( query, mParentIom.getIpAddress(), mParentIom.getPort() );
        int[] ints = ByteConverter.byteArrayToIntArray( resp.getData() );

        try
        {
            int numbMsgs = ints[ 0 ];
            int remaining = ints[ 1 ];

            // Each entry is a message word at ints[2 + ii] followed by its timestamp.
            for ( int ii = 0; ii < numbMsgs * 2; ii += 2 )
            {
                int timestamp = ints[ 3 + ii ];

                // Older firmware reports timestamps in units ten times larger than the ones we report.
                if ( getParentIoModule().getFirmwareVersion().lessThan( TIMESTAMP_FIX_FWV ) )
                {
                    timestamp *= 10;
                }

                MessageTimestamp ts = new MessageTimestamp( timestamp );

                AR429_Message msg = new AR429_Message( ints[ 2 + ii ], true );

                recvMsgList.add( new AR429_ReceivedMessage( ts, msg ) );
            }
        }
        catch ( ArrayIndexOutOfBoundsException eob )
        {
            // Ignore a truncated response and keep what was read so far.
        }

        return recvMsgList;
    }

    /**
     * Synchronized so the monitor thread sees the value set by setBusRunning on other threads, and
     * waits while a start or stop is in progress.
     */
    public synchronized boolean isBusRunning()
    {
        return mIsBusRunning;
    }

    public void stopBusRunning() throws DqCmdException
    {
        setBusRunning( false );
    }

    /**
     * Holds this object's monitor for the whole call, including any writeConfig, so the monitor
     * thread's isBusRunning checks block until the bus is fully started or stopped.
     */
    public synchronized void setBusRunning( boolean isRunning ) throws DqCmdException
    {
        try
        {
            //If we are trying to run the bus and are unsure if the current bus config is
            //up to date then we force a write config before setting the bus running.
            if ( isRunning && !mIsBusRunning && ( isModified() || !mEverWroteConfig ) )
            {
                // Only write config if the bus wasn't already running.
                writeConfig();
            }
            // Ioctl 10 with 1 to start or 0 to stop; it is sent even when the bus is already in
            // the requested state.
            DqIoctl ioctl = new DqIoctl( mLayerNumber, 0, 10, 0, isRunning ? 1 : 0 );

            PdxNetwork.getInstance().getCommandSender().sendIoctlCommand( ioctl, mParentIom.getIpAddress(), mParentIom.getPort() );

            mIsBusRunning = isRunning;

            setMissing( false );
            fireStateChanged();
        }
        catch ( DqCmdNoResponseException ex )
        {
            setMissing( true );
            throw ex;
        }
    }

    public synchronized void toggleBusRunning() throws DqCmdException
    {
        // Reading and flipping the flag happen under one lock, so no other synchronized caller can
        // change the state in between.
        setBusRunning( !mIsBusRunning );
    }

    public Collection< AR429_ReceivedMessage > getChanReceivedMessages( int chanNum )
    {
        // The monitor thread adds to this same store from its own thread.
        return mChanRecvMsgStores.get( chanNum ).getAll();
    }

    public void clearChanMessages( int chanNum )
    {
        mChanRecvMsgStores.get( chanNum ).clear();
    }

    @Override
    public String[] getPinNames()
    {
        String[] pinout = null;
        try
        {
            // An unknown model name makes this method return null instead of throwing.
            pinout = PinoutLabelKeeper.getLabelsForDeviceModel( getModelName() );

            processFormattedPinouts( pinout );
        }
        catch ( KeyNotFoundException ex )
        {
            // Just return null.
        }

        return pinout;
    }

    @Override
    public StorableConfig makeStorableConfig()
    {
        // Base settings are written first and the ARINC settings are added to the same object;
        // loadStorableConfig reads them back in the same order.
        StorableConfig storableConfig = super.makeStorableConfig();
        AR429_StoredConfigConverter.writeLayerSettingsToStorableConfig( this, storableConfig );
        return storableConfig;
    }

    @Override
    public void loadStorableConfig( StorableConfig storableConfig )
    {
        super.loadStorableConfig( storableConfig );
        AR429_StoredConfigConverter.readLayerSettingsFromStorableConfig( storableConfig, this );
    }

    @Override
    public void dispose()
    {
        try
        {
            // Once the bus is stopped, the monitor loop skips its reads; command failures are
            // ignored so disposal continues.
            setBusRunning( false );
        }
        catch ( DqCmdException ex )
        {
            // Do nothing.
        }

        if ( mBusMonitorTask != null )
        {
            mBusMonitorTask.requestStop();
            try
            {
                // Joined before the sender is disposed, so any read still using that sender has
                // finished.
                mBusMonitorThread.join();
            }
            catch ( InterruptedException ex )
            {
                // Ignore;
            }
        }

        if ( mBusMonCommandSender != null )
        {
            mBusMonCommandSender.dispose();
            mBusMonCommandSender = null;
        }

        if ( mSettingsPanel != null )
        {
            mSettingsPanel.dispose();
            mSettingsPanel = null;
        }
    }
}
