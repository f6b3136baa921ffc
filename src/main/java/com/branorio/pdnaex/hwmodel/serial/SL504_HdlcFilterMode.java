/*
 * Names the HDLC filter modes, each with a display string and an integer code. The codes are not
 * sequential (1, 4, 12, 14, 6, 22, 30), so toInt must be used rather than ordinal().
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL504_HdlcFilterMode
{
    /**
     * Code 0 here is the default filrule sent by SL504_PortSettings.
     */
    SLH_FLT_NONE("None", 0),
    SLH_FLT_A_16("A | BC16", 1),
    SLH_FLT_A_24("A | BC24", 4),
    SLH_FLT_A_32("A | BC32", 12),
    SLH_FLT_EA_LS("EA | LS", 14),
    SLH_FLT_EA_24("EA | BC 24", 6),
    SLH_FLT_EA_MS("EA | MS 8", 22),
    SLH_FLT_EA_MS16("EA | MS 16", 30);

    private SL504_HdlcFilterMode(final String name, final int intVal)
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

    public static SL504_HdlcFilterMode fromString(String filterString)
    {
        // Display strings are all distinct, so fromString(m.toString()) returns m for every
        // constant; spacing inside strings such as "EA | BC 24" must match exactly.
        for (SL504_HdlcFilterMode mode : SL504_HdlcFilterMode.values())
        {
            if (mode.toString().equals(filterString))
            {
                return mode;
            }
        }

        throw new IllegalArgumentException("Invalid SL504 HdlcFilterMode value string \"" + filterString + "\"");
    }

    private final String mName;
    private final int mIntVal;
}
