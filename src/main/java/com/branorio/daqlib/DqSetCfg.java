/*
 * Packs a device, a subsystem and a 32-bit configuration word into a 6-byte message: device and
 * subsystem bytes, then the config written by ByteConverter at offset 2.
 */
package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

public class DqSetCfg
{
    public DqSetCfg (int device, int subsystem, int config)
    {
        mDevice    = device  & 0xff;
        mSubsystem = subsystem & 0xff;
        mConfig    = config;
    }

    public int getDevice ()    { return mDevice; }
    public int getSubsystem () { return mSubsystem; }
    public int getConfig ()    { return mConfig; }

    public byte[] toByteArray (boolean memorySet)
    {
        byte[] data = new byte[6];

        data[0] = (byte) (mDevice & 255);
        data[1] = (byte) (mSubsystem & 255);
        if (memorySet)
        {
            // memorySet is signalled by forcing bit 7 of the device byte, so device 0x03 goes out
            // as 0x83.
            data[0] |= 0x80;
        }

        ByteConverter.intToBytes (mConfig, data, 2);

        return data;
    }

    private int mDevice;
    private int mSubsystem;
    private int mConfig;
}
