/*
 * Lists the HDLC idle patterns, each with a display string and an integer code running 0 to 6 in
 * declaration order. SL504_PortSettings passes toInt as the itime argument of SetCfg504 and
 * defaults to SLH_CHAR_ONE (2).
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL504_HdlcIdleChar
{
    SLH_CHAR_FLAG("Flags", 0),
    SLH_CHAR_ZERO("Zeroes", 1),
    SLH_CHAR_ONE("Ones", 2),
    SLH_CHAR_MARK("Mark", 3),
    SLH_CHAR_SPACE("Space", 4),
    SLH_CHAR_MS("MarkSpace", 5),
    SLH_CHAR_01("01010101...", 6);

    private SL504_HdlcIdleChar(final String name, final int intVal)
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

    public static SL504_HdlcIdleChar fromString(String idleString)
    {
        // The match is exact and case-sensitive over unique strings, so "flags" or null throws
        // IllegalArgumentException.
        for (SL504_HdlcIdleChar slhic : SL504_HdlcIdleChar.values())
        {
            if (slhic.toString().equals(idleString))
            {
                return slhic;
            }
        }

        throw new IllegalArgumentException("Invalid SL504 HdlcIdleChar value string \"" + idleString + "\"");
    }

    private final String mName;
    private final int mIntVal;
}
