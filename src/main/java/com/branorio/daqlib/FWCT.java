/*
 * Holds the four byte-wide fields of a firmware check token, taken either from a 32-bit int, most
 * significant byte first, or from a dotted string of four decimal numbers. Example: 0x01200305
 * gives auto-run 1, run type 0x20, port 3 and protocol 5.
 */
package com.branorio.daqlib;

public class FWCT
{
    private final byte mAutoRun;
    private final byte mRunType;
    private final byte mPortNum;
    private final byte mProtocol;

    public FWCT(int firmwareCheckToken)
    {
        mAutoRun = (byte)((firmwareCheckToken >> 24) & 0xFF);
        mRunType = (byte)((firmwareCheckToken >> 16) & 0xFF);
        mPortNum = (byte)((firmwareCheckToken >> 8)  & 0xFF);
        mProtocol = (byte)(firmwareCheckToken & 0xFF);
    }

    public FWCT(String fwctStr)
    {
        // The string needs at least four dot-separated parts, each a decimal number that
        // Byte.parseByte accepts (-128..127); otherwise the parse throws.
        String tokens[] = fwctStr.split("\\.");

        mAutoRun  = Byte.parseByte(tokens[0]);
        mRunType  = Byte.parseByte(tokens[1]);
        mPortNum  = Byte.parseByte(tokens[2]);
        mProtocol = Byte.parseByte(tokens[3]);

    }

    public byte getAutoRun() { return mAutoRun; }
    public byte getPortNum() { return mPortNum; }
    public byte getProtocol() { return mProtocol; }
    public byte getRunType() { return mRunType; }
    public IomProductLine getProductLine() { return IomProductLine.byRunType(mRunType); }
    /**
     * Bytes are signed, so only run types 0x20 through 0x7F count here; 0x80 and above read as
     * negative.
     */
    public boolean isLinuxBased() { return mRunType >= 0x20; }
}
