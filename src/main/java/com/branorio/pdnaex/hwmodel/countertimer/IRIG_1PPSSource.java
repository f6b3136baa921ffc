/*
 * Lists the sources that can be selected for the IRIG 1PPS output, each pairing display text from
 * toString with an integer code from getValue. The I/O and sync entries take their codes from
 * Drv650 helper functions; the others use literal codes.
 */
package com.branorio.pdnaex.hwmodel.countertimer;

import com.branorio.daqlib.drv6XX.Drv650;

/**
 * Available sources for IRIG 1PPS output.
 */
public enum IRIG_1PPSSource {

    INTERNAL("Internal Synchronization", 2),
    TIMECODE_SLOW("Timecode-Derived (< 1 PPS)", 6),
    TIMECODE("Timecode-Derived (>= 1 PPS)", 1),
    GPS("GPS", 3),
    RFIN("External RF-In Signal", 12),
    IO_0("I/O Line 0", Drv650.CT650_TKPPS_IO(0)),
    IO_1("I/O Line 1", Drv650.CT650_TKPPS_IO(1)),
    SYNC_0("Sync-0 Line", Drv650.CT650_TKPPS_SYNC(0)),
    SYNC_1("Sync-1 Line", Drv650.CT650_TKPPS_SYNC(1)),
    SYNC_2("Sync-2 Line", Drv650.CT650_TKPPS_SYNC(2)),
    SYNC_3("Sync-3 Line", Drv650.CT650_TKPPS_SYNC(3)),
    DISABLED("Disabled", 0);

    private final String mDescription;
    private final int mValue;

    IRIG_1PPSSource(String description, int value) {
        mDescription = description;
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mDescription;
    }
}
