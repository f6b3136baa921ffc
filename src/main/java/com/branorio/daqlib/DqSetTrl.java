/*
 * Packs a device byte, a 32-bit flags word and two 16-bit counts, size and scans, into a 9-byte
 * message at offsets 0, 1, 5 and 7.
 */
package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

public class DqSetTrl
{
    public DqSetTrl (int device, int flags, int size, int scans)
    {
        mDevice = device  & 0xff;
        mFlags  = flags;
        // Size and scans are held to 16 bits, so the short casts in toByteArray keep all their
        // bits; 40000 is written unchanged even though the short is negative.
        mSize   = size   & 0xffff;
        mScans  = scans  & 0xffff;
    }

    public int getDevice ()      { return mDevice; }
    public int getScans ()       { return mScans; }
    public int getSize ()        { return mSize; }
    public int getFlags ()       { return mFlags; }

    public byte[] toByteArray ()
    {
        byte[] data = new byte[9];

        data[0] = (byte)mDevice;

        ByteConverter.intToBytes  ((int)mFlags, data, 1);
        ByteConverter.shortToBytes((short)mSize,  data, 5);
        ByteConverter.shortToBytes((short)mScans, data, 7);

        return data;
    }

    private int mDevice;
    private int mFlags;
    private int mSize;
    private int mScans;
}
