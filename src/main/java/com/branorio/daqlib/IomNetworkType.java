/*
 * Lists network interface kinds, each printed by toString as its readable label rather than the
 * constant name.
 */
package com.branorio.daqlib;

public enum IomNetworkType
{
    N100_BASE_T  ("100-Base-T"),
    FIBER_OPTIC  ("100-Base-FX SC"),
    GIGABIT_E    ("Gigabit Ethernet");

    private final String mName;

    IomNetworkType (String name)
    {
        mName = name;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
