/*
 * Packs a device, subsystem, mode and a raw parameter value into a message of three header bytes
 * followed by the value bytes.
 */
package com.branorio.daqlib;

public class DqSetPrm
{
    public DqSetPrm(int device, int subsystem, int mode, byte[] value)
    {
        mDevice    = device  & 0xff;
        mSubsystem = subsystem & 0xff;
        mMode      = mode;

        // The value is copied on the way in and getValue hands out another copy, so callers cannot
        // change the stored bytes.
        mData = new byte[value.length];
        System.arraycopy (value, 0, mData, 0, value.length);
    }

    int getDevice()    { return mDevice; }
    int getSubsystem() { return mSubsystem; }
    int getMode()      { return mMode; }
    byte[] getValue()  { byte[] ret = new byte[mData.length];
        System.arraycopy( mData, 0, ret, 0, mData.length);
        return ret; }

    public byte[] toByteArray ()
    {
        // Length is three plus the value length; an empty value gives a 3-byte message.
        byte[] data = new byte[mData.length + 3];

        data[0] = (byte)(mDevice & 255);
        data[1] = (byte)(mSubsystem & 255);
        // Only the low byte of mode is sent.
        data[2] = (byte)(mMode & 255);

        System.arraycopy (mData, 0, data, 3, mData.length);

        return data;
    }

    private int mDevice;
    private int mSubsystem;
    private int mMode;
    private byte[] mData;
}
