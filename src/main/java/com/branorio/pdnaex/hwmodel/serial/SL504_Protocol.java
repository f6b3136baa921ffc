/*
 * Lists the channel protocols, each with a display string and an integer code 1 to 3. toInt
 * becomes the proto argument of SetCfg504 in SL504_PortSettings. fromString matches the exact
 * string and throws IllegalArgumentException otherwise.
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL504_Protocol
{
    SLP_HDLC("HDLC", 1),
    SLP_ASYNC("ASYNC", 2),
    SLP_SYNC("SYNC", 3);

    private SL504_Protocol(final String name, final int intVal)
    {
        mName = name;
        mIntVal = intVal;
    }

    @Override
    public String toString()
    {
        return mName;
    }

    public int toInt()
    {
        return mIntVal;
    }

    /**
     * No constant has code 0, and the lookup is case-sensitive, so "hdlc" throws.
     */
    public static SL504_Protocol fromString(String protoString)
    {
        for (SL504_Protocol protocol : SL504_Protocol.values())
        {
            if (protocol.toString().equals(protoString))
            {
                return protocol;
            }
        }

        throw new IllegalArgumentException("Invalid SL504 Protocol value string \"" + protoString + "\"");
    }

    private final String mName;
    private final int mIntVal;
}
