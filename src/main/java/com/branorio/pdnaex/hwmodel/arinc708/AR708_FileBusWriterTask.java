package com.branorio.pdnaex.hwmodel.arinc708;

import com.branorio.daqlib.DqCommandSender;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;

/**
 *
 * TimerTask subclass that writes data to the bus, using a binary file as the data source.
 * 
 */
class AR708_FileBusWriterTask extends AR708_BusWriterTimerTask {
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Member Data
    
    private final File mDataFile;
    private final boolean mRecycle;
    private final int mFrameSize;
    
    /**
     * This is not final because it is replaced by a fresh stream each time the file is recycled.
     */
    private DataInputStream mDataStream;
    /**
     * Once set, this is never cleared, so a finished non-recycling task sends nothing more.
     */
    private boolean mFileDone;
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Constructor
    
    public AR708_FileBusWriterTask(Arinc708Layer deviceLayer, DqCommandSender commandSender,
                                   InetAddress ipAddress, int udpPort, int deviceNum,
                                   int channel, File dataFile, boolean recycle, int frameSize)
        throws FileNotFoundException
    {
        super(deviceLayer, commandSender, ipAddress, udpPort, deviceNum, channel);
        
        mDataFile = dataFile;
        mRecycle = recycle;
        mFrameSize = frameSize;
        
        // open the stream now so that access issues can be found prior to transmission
        mDataStream = new DataInputStream(new FileInputStream(dataFile));
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    //  AR708_BusWriterTimerTask Implementation
    
    /**
     * Get the next batch of data to send to the bus or return null if no more
     * should be written.
     * 
     * @return the next batch of data to send to the bus or null if recycling
     * is off and all data has been sent.
     */
    @Override
    protected short[] getNextMessageData() {
        
        // Stop without writing any more if "done" flag is set
        if ( mFileDone ) return null;
        
        try {
            // Are there enough words for one full frame?
            if ( mDataStream.available() < (mFrameSize*2) ) {
                if ( mRecycle ) {
                    // recycle to the beginning of data
                    mDataStream.close();
                    // This reopens the file at the start. If the whole file is shorter than one
                    // frame, the reads below reach end of file and this cycle returns null.
                    mDataStream = new DataInputStream(new FileInputStream(mDataFile));
                }
                else {
                    // mark file as done and send nothing
                    mFileDone = true;
                    return null;
                }
            }
                
            short[] retArray = new short[mFrameSize];
            // DataInputStream reads each word big-endian: the high byte comes first in the file.
            for ( int i = 0; i < retArray.length; ++i )
                retArray[i] = mDataStream.readShort();            
            
            // Got data; return it!
            return retArray;
        }
        catch (IOException x) {
            
            // An I/O failure skips this cycle only; mFileDone is unchanged, so the next cycle
            // reads again.
            return null;
        }
    }
    
    
    /////////////////////////////////////////////////////////////////////////////////
    //  Disposable Overrides
    
    /**
     * Closes file
     */
    @Override
    public void dispose() {
        
        try {
            // This closes whichever stream is current, including one reopened by recycling.
            mDataStream.close();
        }
        catch (IOException ignore) {}
    }

}
