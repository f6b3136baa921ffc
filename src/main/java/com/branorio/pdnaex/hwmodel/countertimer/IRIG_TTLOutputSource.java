/*
 * Lists the signals that can drive an IRIG TTL output, each pairing display text from toString
 * with an integer code from getValue. The 32 codes run from 31 down to 0 with no gaps or repeats,
 * so each constant has its own code.
 */
package com.branorio.pdnaex.hwmodel.countertimer;

public enum IRIG_TTLOutputSource {

    AM_NRZ("AM\u2192NRZ Output", 31),
    GPS_FIXV("GPS Fix Valid Output", 30),
    GPS_ANSH("GPS Antenna Shorted Output", 29),
    GPS_ANOK("GPS Antenna OK Output", 28),
    GPS_TXD1("GPS TXD1 (COM1) Output", 27),
    GPS_TXD0("GPS TXD0 (COM0) Output", 26),
    MII_CR("Recovered Manchester II Carrier", 25),
    MII_NRZ("Decoded Manchester II \u2192 NRZ Sequence", 24),
    EVENT3("Event 3", 23),
    EVENT2("Event 2", 22),
    EVENT1("Event 1", 21),
    EVENT0("Event 0", 20),
    SYNC3("Drive Output from Sync 3", 19),
    SYNC2("Drive Output from Sync 2", 18),
    SYNC1("Drive Output from Sync 1", 17),
    SYNC0("Drive Output from Sync 0", 16),
    CR_OUT("Output Carrier Frequency", 15),
    SRC_CR("Custom Frequency Output from PLL", 14),
    SRC_10MHZ("Precision 10 MHz", 13),
    SRC_5MHZ("Precision 5 MHz", 12),
    SRC_1MHZ("Precision 1 MHz", 11),
    SRC_NRZS("Output NRZ Start Strobe", 10),
    SRC_MII("Manchester II Output Time Code", 9),
    SRC_NRZ("NRZ Output Time Code", 8),
    SRC_1GPS("Re-route GPS 1 PPS Pulse", 7),
    SRC_1PPH("1 PPH Pulse", 6),
    SRC_1PPM("1 PPM Pulse", 5),
    SRC_1PPS("1 PPS Pulse", 4),
    SRC_0_1S("0.1 Second Pulse", 3),
    SRC_0_01S("0.01 Second Pulse", 2),
    SRC_1("Drive Output with 1", 1),
    SRC_0("Drive Output with 0", 0);

    private final String mDescription;
    private final int mValue;

    IRIG_TTLOutputSource(String description, int value) {
        mDescription = description;
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Returns the description rather than the constant name, so lists of these constants show
     * readable text.
     */
    @Override
    public String toString() {
        return mDescription;
    }
}
