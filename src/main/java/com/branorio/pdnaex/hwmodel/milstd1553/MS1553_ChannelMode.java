package com.branorio.pdnaex.hwmodel.milstd1553;

/**
 * MS1553 channel mode. The mode for a channel can be one of
 * <ul>
 *
 * <li>None (disabled)</li> <li>Bus Monitor</li> <li>Remote Terminal</li>
 *
 * <li>Bus Writer</li>
 * </ul>
 */
public enum MS1553_ChannelMode {
    /**
     * Flags 1, 2 and 4 are distinct powers of two and DISABLED is 0, so no two modes share a set
     * bit.
     */
    BUS_MONITOR("Bus Monitor", 1),
    REMOTE_TERMINAL("Remote Terminal", 2),
    BUS_WRITER("Bus Writer", 4),
    DISABLED("None", 0);
    private final String mDescription;
    private final int mFlag;

    private MS1553_ChannelMode(String descr, int flg) {
        this.mDescription = descr;
        this.mFlag = flg;
    }

    public int getFlag() {
        return mFlag;
    }

    @Override
    public String toString() {
        return mDescription;
    }
}
