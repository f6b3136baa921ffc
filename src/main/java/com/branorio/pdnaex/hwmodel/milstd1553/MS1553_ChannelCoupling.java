package com.branorio.pdnaex.hwmodel.milstd1553;

/**
 * MS1553 channel coupling. The coupling type for a channel can be directly
 * coupled or transformer as well as disconnect.
 */
public enum MS1553_ChannelCoupling {
    /**
     * getFlag() returns the numeric code for each coupling, with DISCONNECT as 0.
     */
    COUPLE_DIRECTLY("Directly Coupled  ", 3),
    TRANSFORMER("Transformer", 2),
    DISCONNECT("Disconnect", 0);
    private final String mDescription;
    private final int mFlag;

    private MS1553_ChannelCoupling(String descr, int flg) {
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
