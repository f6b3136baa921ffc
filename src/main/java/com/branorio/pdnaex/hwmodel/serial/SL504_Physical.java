/*
 * Lists the bus choices and modifier flags, each with a display string and a bit value.
 * SL504_PortSettings ORs one bus value with one flags value, e.g. the default SLP_RS485 (2) |
 * SLP_NONE (0) = 2.
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL504_Physical
{
    SLP_NONE("Normal", 0),
    SLP_RS232("RS-232", 1),
    SLP_RS422("RS-422", 3),
    SLP_RS485("RS-485", 2),
    SLP_LOOPBACK("Loopback", 0x80),
    SLP_NOECHO("No Echo", 0x100),
    SLP_TERM("Terminate", 0x40),
    /**
     * The combined value 0x140 is SLP_NOECHO and SLP_TERM together, so SLP_RS485 | SLP_NOECHO_TERM
     * gives 0x142.
     */
    SLP_NOECHO_TERM("NoEcho Term", 0x100 | 0x40);

    private SL504_Physical(final String name, final int intVal)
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

    public static SL504_Physical fromString(String phString)
    {
        // The strings are unique, so each constant round-trips through toString and fromString.
        for (SL504_Physical ph : SL504_Physical.values())
        {
            if (ph.toString().equals(phString))
            {
                return ph;
            }
        }

        throw new IllegalArgumentException("Invalid SL504 Physical value string \"" + phString + "\"");
    }

    private final String mName;
    private final int mIntVal;
}
