package com.branorio.pdnaex.hwmodel.analog;

// AO364_WaveformType
// A simple enum listing the supported types of waveform from the analog output layer
public enum AO364_WaveformType {
    /**
     * Flag values are 0, 1, 2 and 4, not consecutive. toString gives the display name, while
     * name() is what gets persisted.
     */
    DC(0,"DC"),
    SINE(1,"Sine"),
    TRIANGLE(2,"Triangle"),
    PULSE(4, "Pulse");

    private final String mName;

    private final int mFlags;

    AO364_WaveformType(int flags, String name) {
        mFlags = flags;
        mName = name;
    }

    public String toString() {
        return mName;
    }

    public int getFlags() {
        return mFlags;
    }

}
