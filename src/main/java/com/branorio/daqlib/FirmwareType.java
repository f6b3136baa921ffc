/*
 * Lists firmware platforms, each shown by toString as its fixed description string rather than its
 * constant name.
 */
package com.branorio.daqlib;

public enum FirmwareType
{
    CF_5272 ("DNx-CM"),
    PPC_5200 ("DNx-PPC"),
    PPC_8347 ("DNx-1G");

    private final String mDescription;
    FirmwareType (String description)
    {
        mDescription = description;
    }

    @Override
    public String toString() { return mDescription; }
}
