package com.branorio.daqlib;

/**
 * This class encapsulates information provided by the reply to the Fetch FIFO command
 * and some Packed DataStream commands.
 * 
 *
 */
public class DqFifoReply 
{
    private int mWriteSize;
    private int mReadSize;
    private byte[] mData;
    private boolean mMoreData;

    /**
     * Constructor. Sets field values to those of the parameters.
     * 
     * @param writeSize Number of bytes written to the IOM's internal FIFO.
     * 
     * @param readSize Number of bytes read from the IOM's internal FIFO and
     * returned in <code>data</code>.
     * 
     * @param data Data returned by the FetchFifo() call. Must be non-null. 
     * Parameter <code>data</code>'s contents are copied into this object.
     * 
     * @param moreData Set <code>true</code> if one or more additional FIFO reads
     * are required to fetch all available data.
     */
    public DqFifoReply(int writeSize, int readSize, byte[] data, boolean moreData)
    {
        this.mWriteSize = writeSize;
        this.mReadSize = readSize;
        this.mMoreData = moreData;

        // The payload is copied, so later changes to the caller's array do not reach this reply; a
        // null data throws NullPointerException at data.length. readSize is stored as given and
        // not checked against data.length.
        this.mData = new byte[data.length];
        System.arraycopy(data, 0, this.mData, 0, data.length);
    }

    /**
     * Returns number of bytes written to the UEI-DAQ Framework's internal FIFO.
     * 
     * @return Total number of bytes written to the FIFO.
     */
    public int getWriteSize()
    {
        return this.mWriteSize;
    }

    /**
     * Returns actual number of bytes returned with this object.
     * 
     * @return Total number of bytes returned with this object.
     */
    public int getReadSize()
    {
        return this.mReadSize;
    }

    /**
     * Returns the <code>moreData</code> parameter set by the constructor.
     * 
     * @return <code>true</code> if the <code>fetchFIFO()</code> that produced this
     * data reply indicated that additional calls to <code>fetchFIFO()</code> were
     * necessary to read all available data.
     */
    public boolean moreData()
    {
    	return mMoreData;
    }
    
    /**
     * Returns a copy of the data payload passed to constructor as <code>data</code> parameter.
     * 
     * @return The data returned with this object, or <code>null</code> if no
     * data is held.
     */
    public byte[] getData()
    {
    	byte[] retBytes = null;
        if (this.mData != null)
        {
            // A fresh copy on every call, so callers cannot change the stored payload.
            retBytes = new byte[this.mData.length];
            System.arraycopy(this.mData, 0, retBytes, 0, this.mData.length);
        }
        return retBytes;
    }
}
