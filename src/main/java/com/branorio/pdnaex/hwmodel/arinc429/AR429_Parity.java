/*
 * Channel parity choices, each pairing a display name with flag bits that
 * AR429_ChannelSettings.toFlags ORs into its flag word.
 */
package com.branorio.pdnaex.hwmodel.arinc429;

public enum AR429_Parity {
    /**
     * NONE adds no bits.
     */
    NONE("None", 0x00000000),
    EVEN("Even", 0x00000004),
    ODD("Odd", 0x00000002);

    private final String mName;
    private final int mFlags;
    private AR429_Parity(String name, int flags) {
        this.mName = name;
        this.mFlags = flags;
    }

    public int getFlags() {return mFlags;}

    @Override
    public String toString() {
        return mName;
    }
}
