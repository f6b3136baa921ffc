package com.branorio.pdnaex.hwmodel.arinc708;

import com.branorio.daqlib.DqCommandSender;

import java.net.InetAddress;

/**
 *
 * TimerTask subclass that writes data to the bus, using a static pattern as the data source.
 * 
 */
class AR708_PatternBusWriterTask extends AR708_BusWriterTimerTask {

    /**
     * Built once in the constructor and never changed afterwards.
     */
    private short[] mDataWords;

    /**
     * Set up the special transmitter task for static data.
     * 
     * @param deviceLayer
     * @param commandSender
     * @param ipAddress
     * @param udpPort
     * @param deviceNum
     * @param channel
     * @param pattern
     * @param frameSize 
     */
    public AR708_PatternBusWriterTask(Arinc708Layer deviceLayer, DqCommandSender commandSender,
                                      InetAddress ipAddress, int udpPort, int deviceNum,
                                      int channel, short[] pattern, int frameSize)
    {
        super(deviceLayer, commandSender, ipAddress, udpPort, deviceNum, channel);
        
        // Prep the frame buffer that shall be sent out every execution
        mDataWords = new short[frameSize];
        // The pattern is repeated to fill the frame. For example, pattern [p0 p1 p2] with frame
        // size 7 gives p0 p1 p2 p0 p1 p2 p0. An empty pattern would throw ArithmeticException.
        for ( int i = 0; i < frameSize; ++i ) {
            mDataWords[i] = pattern[i % pattern.length];
        }
    }
    

    /**
     * Get the next batch of data to send to the bus or return null if no more
     * should be written.  In this case, it's just the buffered array of pattern
     * data.
     * 
     * @return the next batch of data to send to the bus
     */
    @Override
    protected short[] getNextMessageData() {
        
        // return a copy of the prepared frame
        return mDataWords.clone();
    }
    
}
