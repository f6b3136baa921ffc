/*
 * Packs a clock setup (device, subsystem, a settings byte and a float rate) into a 7-byte message,
 * with the float written by ByteConverter from offset 3. The constants give the bit layout
 * expected in the settings byte.
 */
package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

public class DqSetClk
{
    public final static int SS0           = 0x01;
    public final static int SS1           = 0x02;
    /**
     * Clock sources for one list occupy bits 0..1; the CV_ forms reuse the same codes shifted into
     * bits 2..3, so CL_CLK_EXT | CV_CLK_INT is 0x02 | 0x04 = 0x06.
     */
    public final static int CL_CLK_SW     = 0x00;
    public final static int CL_CLK_INT    = 0x01;
    public final static int CL_CLK_EXT    = 0x02;
    public final static int CL_CLK_CNT    = 0x03;
    public final static int CV_CLK_SW     = CL_CLK_SW  << 2;
    public final static int CV_CLK_INT    = CL_CLK_INT << 2;
    public final static int CV_CLK_EXT    = CL_CLK_EXT << 2;
    public final static int CV_CLK_CNT    = CL_CLK_CNT << 2;
    /**
     * Start and stop trigger selections take bits 4..7 of the settings byte.
     */
    public final static int START_TRIG_0  = 0x10;
    public final static int START_TRIG_1  = 0x20;
    public final static int STOP_TRIG_0   = 0x40;
    public final static int STOP_TRIG_1   = 0x80;
    public final static int LN_CLKID_CVIN  = 8;
    public final static int LN_CLKID_CVOUT = 4;
    public final static int LN_CLKID_CLIN  = 2;
    public final static int LN_CLKID_CLOUT = 1;

    public DqSetClk (int device, int subsystem, int clockSettings, float clockRate)
    {
        // Unlike the other set messages, nothing is masked here; the low bytes are taken only in
        // toByteArray.
        mDevice = device;
        mSubsystem = subsystem;
        mClockSettings = clockSettings;
        mClockRate = clockRate;
    }

    public int getDevice ()            { return mDevice; }
    public int getSubsystem ()         { return mSubsystem; }
    public int getClockSettings ()     { return mClockSettings; }
    public float getClockRate ()       { return mClockRate; }

    public byte[] toByteArray (boolean memorySet)
    {
        byte[] data = new byte[7];

        data[0] = (byte) (mDevice & 255);
        data[1] = (byte) (mSubsystem & 255);
        // Only the low byte of the settings reaches the message, so bits above 7 are dropped.
        data[2] = (byte) (mClockSettings & 255);
        if (memorySet)
        {
            // memorySet is marked by bit 7 of the device byte.
            data[0] |= 0x80;
        }

        ByteConverter.floatToBytes (mClockRate, data, 3);

        return data;
    }

    private int mDevice;
    private int mSubsystem;
    private int mClockSettings;
    private float mClockRate;
}
