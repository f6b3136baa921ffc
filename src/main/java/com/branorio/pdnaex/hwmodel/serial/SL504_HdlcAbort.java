/*
 * Maps each HDLC abort choice to a display string and an integer code, and maps a display string
 * back to its constant. fromString scans values() in declaration order and throws
 * IllegalArgumentException when nothing matches, including for null.
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL504_HdlcAbort
{
    /**
     * SLH_ABORT0 and SLH_ABORT7 share code 0, so toInt alone cannot tell them apart.
     */
    SLH_ABORT0("(none)", 0),
    SLH_ABORT7("0x7", 0),
    SLH_ABORT15("0x15", 1);

    private SL504_HdlcAbort(final String name, final int intVal)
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

    public static SL504_HdlcAbort fromString(String value)
    {
        for (SL504_HdlcAbort abort : SL504_HdlcAbort.values())
        {
            if (abort.toString().equals(value))
            {
                return abort;
            }
        }

        throw new IllegalArgumentException("Invalid HDLCABORT value string \"" + value + "\"");
    }

    private final String mName;
    private final int mIntVal;
}
