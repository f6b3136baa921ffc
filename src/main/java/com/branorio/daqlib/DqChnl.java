/*
 * Describes one device, subsystem and channel address, optionally carrying a value to write, and
 * serializes it to the byte form used for IOM channel lists. The read constructor leaves the value
 * at 0. The write constructor masks the value to its bit width, and toByteArray appends that value
 * only for write channels.
 */
package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

// A single channel
public class DqChnl
{

    // Bundles information about a single I/O channel
    public DqChnl( int device, int channel, int subsystem, int dataSize )
    {
        mForWriting = false;
        mDevice = device;
        mChannel = channel;
        mSubsystem = subsystem;
        mDataSize = dataSize;
    }

    // Bundles information about a single I/O channel along with data to write to it
    public DqChnl( int device, int channel, int subsystem, int dataSize, int data )
    {
        mForWriting = true;
        mDevice = device;
        mChannel = channel;
        mSubsystem = subsystem;
        mDataSize = dataSize;

        // dataSize counts bits, so 12 builds the mask 0xFFF and data 0x1234 is kept as 0x234.
        int mask = 0;
        for (int i = 0; i < mDataSize; i++) {
            mask |= 1 << i;
        }
        mDataValue = data & mask;
    }

    public int getDevice()
    {
        return mDevice;
    }

    public int getChannel()
    {
        return mChannel;
    }

    public int getSubsystem()
    {
        return mSubsystem;
    }

    public int getData()
    {
        return mDataValue;
    }

    public int getDataSize()
    {
        return mDataSize;
    }

    public int getDataByteCount()
    {
        return DqDataConverter.datumSizeToByteCount(mDataSize);
    }

    public byte[] toByteArray( boolean relativeIndexing )
    {
        byte[] chnl = null;

        int extraSize = 0;
        if ( mForWriting )
            extraSize = getDataByteCount();

        // Three header bytes hold device, subsystem and channel, each cut to its low 8 bits; the
        // value bytes follow only when writing.
        chnl = new byte[3 + extraSize];
        chnl[0] = (byte) (mDevice & 0xFF);
        chnl[1] = (byte) (mSubsystem & 0xFF);
        chnl[2] = (byte) (mChannel & 0xFF);

        // Relative indexing is flagged in the top bit of the device byte.
        if ( relativeIndexing )
            chnl[0] |= 0x80;

        if ( mForWriting ) {
            // The value goes at offset 3 as an int, a short or one byte, chosen by the byte count
            // that DqDataConverter gives for the data size.
            if ( extraSize == 4 )
                ByteConverter.intToBytes(mDataValue, chnl, 3);
            else if ( extraSize == 2 )
                ByteConverter.shortToBytes((short) mDataValue, chnl, 3);
            else
                chnl[3] = (byte) mDataValue;
        }
        return chnl;
    }

    private boolean mForWriting;
    private int mDevice;
    private int mSubsystem;
    private int mChannel;
    private int mDataSize;
    private int mDataValue;
}
