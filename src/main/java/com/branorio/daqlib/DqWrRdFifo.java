/*
 * Builds a FIFO transfer request whose layout depends on which constructor made it: read, write or
 * combined. The two shorter constructors chain into the four-argument one, which copies the data,
 * and then overwrite the mode it set. toByteArray first writes the device and logical-channel
 * bytes. It then adds the write length when writing, the read size when reading, and finally the
 * write data.
 */
package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

public class DqWrRdFifo
{
    private static final int READ = 0;
    private static final int WRITE = 1;
    private static final int READWRITE = 2;

    public static final int GET_DATA = 0x10;
    public static final int GET_CALIBRATION = 0x20;

    public DqWrRdFifo (int device, int logicChannel, int readSize, byte[] data)
    {
        mDevice = device & 0xff;
        mLogicChannel = logicChannel & 0xff;
        mReadSize = readSize & 0xffff;
        mData = new byte[data.length];
        System.arraycopy (data, 0, mData, 0, data.length);

        mMode = READWRITE;
    }

    public DqWrRdFifo (int device, int logicChannel, int readSize)
    {
        // The read-only form carries no data, so its message is exactly 4 bytes.
        this (device, logicChannel, readSize, new byte[] {});
        mMode = READ;
    }

    public DqWrRdFifo (int device, int logicChannel, byte[] data)
    {
        // The write-only form uses read size 0, which is not serialized in this mode.
        this (device, logicChannel, 0, data);
        mMode = WRITE;
    }

    public int getDevice ()         { return mDevice; }
    public int getLogicChannel ()   { return mLogicChannel; }
    public int getReadSize ()       { return mReadSize; }
    public byte[] getData ()        { byte[] ret = new byte[mData.length];
        System.arraycopy (mData, 0, ret, 0, mData.length);
        return ret; }

    public byte[] toByteArray ()
    {
        // Sizes: read is 4 bytes; write is 4 plus the data, e.g. 7 for 3 data bytes; read-write is
        // 6 plus the data.
        int size = 4;
        if(mMode==READWRITE)
            size += 2;
        if(mMode!=READ)
            size += mData.length;
        byte[] data = new byte[size];
        int idx = 0;
        data[idx++] = (byte)mDevice;
        data[idx++] = (byte)mLogicChannel;

        if(mMode==WRITE || mMode==READWRITE)
        {
            // Only the low 16 bits of the data length fit in this field.
            ByteConverter.shortToBytes((short)(mData.length & 0xffff), data, idx);
            idx += 2;
        }
        if(mMode==READ || mMode==READWRITE)
        {
            ByteConverter.shortToBytes((short)mReadSize, data, idx);
            idx += 2;
        }
        if(mMode==WRITE || mMode==READWRITE)
        {
            System.arraycopy(mData, 0, data, idx, mData.length);
        }

        return data;
    }

    private int mMode;

    private int mDevice;
    private int mLogicChannel;
    private int mReadSize;

    private byte[] mData;
}
