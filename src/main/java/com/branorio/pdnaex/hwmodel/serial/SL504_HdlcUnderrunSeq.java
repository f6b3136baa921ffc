/*
 * Lists the HDLC underrun sequences, each with a display string and an integer code.
 * SL504_PortSettings ORs toInt into the low bits of the hdlc word, where codes 0 to 3 stay clear
 * of the higher fixed bits.
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL504_HdlcUnderrunSeq
{
    SLH_ABORT7("Abort 0x7F", 0),
    SLH_ABORT15("Abort 0x7FFF", 1),
    /**
     * Declaration order differs from code order (SLH_FLAGS_UNDER is 3, SLH_FINISH_ON_UNDERRUN is
     * 2), so ordinal() is not the code.
     */
    SLH_FLAGS_UNDER("Flag", 3),
    SLH_FINISH_ON_UNDERRUN("CRC + Flag", 2);

    private SL504_HdlcUnderrunSeq(final String name, final int intVal)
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

    public static SL504_HdlcUnderrunSeq fromString(String underrunStr)
    {
        for (SL504_HdlcUnderrunSeq seq : SL504_HdlcUnderrunSeq.values())
        {
            if (seq.toString().equals(underrunStr))
            {
                return seq;
            }
        }
        throw new IllegalArgumentException("Invalid underrun sequence value string \"" + underrunStr + "\"");
    }

    private final String mName;
    private final int mIntVal;
}
