package com.branorio.pdnaex.hwmodel.arinc708;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.drv7XX.adv.Adv708;
import com.branorio.util.Disposable;

import java.net.InetAddress;
import java.util.TimerTask;

/**
 *
 * TimerTask for complete execution cycles of ARINC-708 channels that are being 
 * used to write to the bus.
 * 
 */
abstract class AR708_BusWriterTimerTask extends TimerTask implements Disposable {
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Member Data
    
    /** Hold on to the layer to check whether the channel is still running a bus writer */
    private final Arinc708Layer mDeviceLayer;
    
    /** This should be DAQLib's UDP sender object */
    private final DqCommandSender mCommandSender;
    
    private final InetAddress mIpAddress;
    private final int mUdpPort;
    private final int mDeviceNum;
    private final int mChannel;

    /** State flag */
    private volatile boolean mIsWorking;
    /**
     * Set by cancel() and read by run() on the timer thread; volatile so the change is seen
     * without locking.
     */
    private volatile boolean mIsCancelled;
    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Constructors

    /**
     * Initialize the settings needed for execution cycles.
     */
    public AR708_BusWriterTimerTask(Arinc708Layer deviceLayer, DqCommandSender commandSender,
                                    InetAddress ipAddress, int udpPort, int deviceNum, int channel)
    {
        mDeviceLayer = deviceLayer;
        mCommandSender = commandSender;
        mIpAddress = ipAddress;
        mUdpPort = udpPort;
        mDeviceNum = deviceNum;
        mChannel = channel;
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Public Methods

    /**
     * Are we currently running an execution cycle?
     * @return true if an execution cycle is in progress
     */
    public boolean isWorking() { return mIsWorking; }
    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  TimerTask Methods
    
    @Override
    public boolean cancel() {
        
        // The flag is set before super.cancel() so that a run already dispatched by the timer
        // still skips the write.
        mIsCancelled = true;
        return super.cancel();
    }
    
    
    /**
     * Write the next batch of data to the channel's transmit FIFO, if the task
     * is not cancelled, the channel is still running a bus writer and there is
     * data to send.
     */
    @Override
    public void run() {
        
        // This stays true for the whole cycle, including the skip path, so isWorking() can be
        // polled until a cycle has finished.
        mIsWorking = true;
        
        // The layer is checked on every cycle, so writing stops as soon as the channel no longer
        // runs a bus writer, even while the task is still scheduled.
        if ( !mIsCancelled && mDeviceLayer.isChanRunningBusWriter(mChannel) ) {
            
            // A failed write is dropped; the next scheduled cycle tries again with fresh data.
            try {
                short[] nextMessageData = getNextMessageData();
                
                // Null from the subclass means nothing is sent this cycle, but the task stays
                // scheduled.
                if ( nextMessageData != null )
                    Adv708.writeChannelTxFifo(mCommandSender, mIpAddress, mUdpPort, mDeviceNum,
                                              mChannel, nextMessageData);
            }
            catch (DqCmdException x) { }
            finally {
                mIsWorking = false;
            }
        }
        
        // Also cleared on the path where the write was skipped.
        mIsWorking = false;
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Abstract Methods

    /**
     * Get the next batch of data to send to the bus or return null if no more
     * should be written.
     * 
     * @return the next batch of data to send to the bus or null if no more
     * should be written.
     */
    protected abstract short[] getNextMessageData();
    
    /**
     * No-op by default; the file-based writer overrides this to close its stream.
     */
    public void dispose() {}
}
