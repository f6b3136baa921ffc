/*
 * Holds one calibration write (device, subsystem, channel, DAC index and value) and packs it into
 * an 8-byte message. The message has three single-byte address fields, the DAC in byte 3 and the
 * value as four bytes from offset 4 via ByteConverter.
 */
package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

public class DqSetCal
{
    public DqSetCal (int device, int subsystem, int channel, int dac, int value)
    {
        // Device, subsystem and channel are cut to their low byte here, so 0x1FF is kept as 0xFF;
        // dac and value are kept whole.
        mDevice    = device  & 0xff;
        mSubsystem = subsystem & 0xff;
        mChannel   = channel & 0xff;
        mDac = dac;
        mValue = value;
    }

    int getDevice ()    { return mDevice; }
    public int getSubsystem ()    { return mSubsystem; }
    int getChannel ()   { return mChannel; }
    int getDac ()       { return mDac; }
    int getValue ()     { return mValue; }

    public byte[] toByteArray ()
    {
        byte[] data = new byte[8];

        data[0] = (byte) (mDevice & 255);
        data[1] = (byte) (mSubsystem & 255);
        data[2] = (byte) (mChannel & 255);
        // Only the low byte of the DAC index fits in the message.
        data[3] = (byte) (mDac & 255);

        ByteConverter.intToBytes (mValue, data, 4);

        return data;
    }

    private int mDevice;
    private int mSubsystem;
    private int mChannel;
    private int mDac;
    private int mValue;
}
