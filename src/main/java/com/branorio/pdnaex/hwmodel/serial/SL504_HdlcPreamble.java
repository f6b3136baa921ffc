/*
 * Lists the HDLC preamble patterns, each with a display string and an integer code 0 to 5 in
 * declaration order. SL504_PortSettings sends toInt as the preamble argument of SetCfg504 and
 * defaults to SLH_PRMB_NONE (0); it holds the preamble length separately as an integer from 0 to
 * 3.
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL504_HdlcPreamble
{
    SLH_PRMB_NONE("None", 0),
    SLH_PRMB_ZERO("Zeroes", 1),
    SLH_PRMB_ONE("Ones", 2),
    SLH_PRMB_FLAG("Flags", 3),
    SLH_PRMB_10("10101010...", 4),
    SLH_PRMB_01("01010101...", 5);


    private SL504_HdlcPreamble(final String name, final int intVal)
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

    public static SL504_HdlcPreamble fromString(String preambleString)
    {
        // Returns the first exact match in declaration order; the strings are unique, so each
        // constant round-trips through toString and back.
        for (SL504_HdlcPreamble preamble : SL504_HdlcPreamble.values())
        {
            if (preamble.toString().equals(preambleString))
            {
                return preamble;
            }
        }

        throw new IllegalArgumentException("Invalid SL504 Hdlc Preamble value string \"" + preambleString + "\"");
    }

    private final String mName;
    private final int mIntVal;
}
