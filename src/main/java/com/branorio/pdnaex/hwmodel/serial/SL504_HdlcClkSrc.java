/*
 * Pairs each receive or transmit clock source with a display string and an integer code.
 * SL504_PortSettings ORs one transmit code and one receive code into a single clock-source word,
 * e.g. SLH_TX_BRG (4) | SLH_RX_RXC (1) gives 5.
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL504_HdlcClkSrc
{
    SLH_UNKNOWN("Unknown", 0),
    SLH_RX_RXC("RxC", 1),
    SLH_RX_DPLL("DPLL", 2),
    SLH_RX_DPLL_SRCBRG("DPLL@BRG", 82),
    SLH_RX_BRG("BRG", 3),
    SLH_TX_BRG("BRG", 4),
    SLH_TX_DPLL("DPLL", 8),
    SLH_TX_DPLL_SRCBRG("DPLL@BRG", 88),
    SLH_TX_RXC("RxC", 12);

    private SL504_HdlcClkSrc(final String name, final int intVal)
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

    public static SL504_HdlcClkSrc fromString(String protoString)
    {
        // Each TX_ constant shares its string with an RX_ constant declared earlier, and the first
        // match wins. So "BRG" returns SLH_RX_BRG, and no string lookup yields a TX_ constant.
        for (SL504_HdlcClkSrc src : SL504_HdlcClkSrc.values())
        {
            if (src.toString().equals(protoString))
            {
                return src;
            }
        }

        throw new IllegalArgumentException("Invalid Protocol value string \"" + protoString + "\"");
    }

    private final String mName;
    private final int mIntVal;
}
