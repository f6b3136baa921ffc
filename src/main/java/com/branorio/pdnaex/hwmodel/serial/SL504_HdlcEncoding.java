/*
 * Lists the line encodings, each with a display string and an integer code. toInt becomes the
 * encoding argument of the SetCfg504 built in SL504_PortSettings. The strings are unique, so
 * fromString returns the constant whose toString matches exactly, case included.
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL504_HdlcEncoding
{
    SLE_NRZ("NRZ", 0),
    SLE_NRZB("NRZB", 1),
    SLE_NRZI("NRZI", 2),
    SLE_NRZI_MARK("NRZI Mark", 3),
    SLE_NRZI_SPACE("NRZI Space", 4),
    SLE_BIPHASE_MARK("Bi\u03D5 Mark", 5),
    SLE_BIPHASE_SPACE("Bi\u03D5 Space", 6),
    SLE_BIPHASE_LEVEL("Bi\u03D5 Level", 7),
    SLE_BIPHASE_DIFF("Bi\u03D5 Diff", 8);

    private SL504_HdlcEncoding(final String name, final int intVal)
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

    public boolean isBiphase()
    {
        return (this == SLE_BIPHASE_MARK) ||
               (this == SLE_BIPHASE_SPACE) ||
               (this == SLE_BIPHASE_LEVEL) ||
               (this == SLE_BIPHASE_DIFF);
    }

    public static SL504_HdlcEncoding fromString(String encodeString)
    {
        for (SL504_HdlcEncoding encode : SL504_HdlcEncoding.values())
        {
            if (encode.toString().equals(encodeString))
            {
                return encode;
            }
        }

        throw new IllegalArgumentException("Invalid SL504 Hdlc Encoding value string \"" + encodeString + "\"");
    }

    private final String mName;
    private final int mIntVal;
}
