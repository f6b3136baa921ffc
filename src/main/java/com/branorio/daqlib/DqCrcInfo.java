/*
 * Holds the six 32-bit values of a CRC reply, decoded once in the constructor and read back
 * through getters; sendGetCrcCommand builds it from the reply data.
 */
package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

public class DqCrcInfo
{
    private int mFirmwareCrc;
    private int mFirmwareVersion;
    private int mParamCrc;
    private int mInitCrc;
    private int mOperationCrc;
    private int mShutdownCrc;

    /**
     * Reads six ints in 4-byte steps from the first 24 bytes: firmware CRC at 0, version at 4,
     * then parameter, init, operation and shutdown CRCs at 8, 12, 16 and 20.
     */
    public DqCrcInfo(byte[] crcData)
    {
        mFirmwareCrc = ByteConverter.bytesToInt(crcData, 0);
        mFirmwareVersion = ByteConverter.bytesToInt(crcData, 4);
        mParamCrc = ByteConverter.bytesToInt(crcData, 8);
        mInitCrc = ByteConverter.bytesToInt(crcData, 12);
        mOperationCrc = ByteConverter.bytesToInt(crcData, 16);
        mShutdownCrc = ByteConverter.bytesToInt(crcData, 20);
    }

    public int getFirmwareCrc()
    {
        return mFirmwareCrc;
    }

    public int getFirmwareVersion()
    {
        return mFirmwareVersion;
    }

    public int getParamCrc()
    {
        return mParamCrc;
    }

    public int getInitCrc()
    {
        return mInitCrc;
    }

    public int getOperationCrc()
    {
        return mOperationCrc;
    }

    public int getShutdownCrc()
    {
        return mShutdownCrc;
    }
}
