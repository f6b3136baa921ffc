/*
 * Lists per-direction mode flags, each with a display string and a bit value. SL504_PortSettings
 * ORs a transmit flag and a receive flag into one modes word. Each nonzero value is a distinct
 * bit, so both flags survive, e.g. SLM_CTS | SLM_RX_OFF = 0x90.
 */
package com.branorio.pdnaex.hwmodel.serial;

public enum SL504_ModeFlag
{
    SLM_ON("Always On", 0),
    SLM_CTS("On w/ CTS", 0x10),
    SLM_DCD("On w/ DCD", 0x20),
    SLM_TX_OFF("Always Off", 0x40),
    SLM_RX_OFF("Always Off", 0x80),
    SLM_NO_TX_ON_IDLE("Off at Idle", 0x100);

    private SL504_ModeFlag(final String name, final int intVal)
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

    public static SL504_ModeFlag fromString(String modeFlagString)
    {
        for (SL504_ModeFlag flag : SL504_ModeFlag.values())
        {
            // SLM_TX_OFF and SLM_RX_OFF share "Always Off"; the first match wins, so that string
            // returns SLM_TX_OFF.
            if (flag.toString().equals(modeFlagString))
            {
                return flag;
            }
        }
        throw new IllegalArgumentException("Invalid SL504 ModeFlag value string \"" + modeFlagString + "\"");
    }

    private final String mName;
    private final int mIntVal;
}
