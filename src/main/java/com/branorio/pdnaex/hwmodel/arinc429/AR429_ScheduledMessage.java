package com.branorio.pdnaex.hwmodel.arinc429;

// An ARINC 429 scheduled message object.
public class AR429_ScheduledMessage {
    // Allowed transmission rate range.
    public static final int MIN_FREQUENCY = 1;
    public static final int MAX_FREQUENCY = 10000;

    // The actual message
    private AR429_Message mMessage;
    // Null if not periodic. Otherwise frequency
    private Integer mFrequency;

    // Cached display string
    private String mDisplayStr;

    // Constructor. A frequency of null indicates a non-periodic transmission
    public AR429_ScheduledMessage(AR429_Message msg, Integer freq) {
        // Null means a one-shot transmission. Otherwise the rate must be 1...10000 inclusive, so 0
        // cannot be used to mean "off".
        if ((freq != null) && ((freq < MIN_FREQUENCY) || (freq > MAX_FREQUENCY)))
            throw new IllegalArgumentException("frequency value must be null or between " + MIN_FREQUENCY
                                                + " and " + MAX_FREQUENCY + " inclusive");

        // msg is not null-checked, but asString and toString dereference it.
        mMessage = msg;
        mFrequency = freq;
    }

    // Get values
    public boolean isPeriodic() {return mFrequency != null;}
    public Integer getFrequency() {return mFrequency;}
    public AR429_Message getMessage() {return mMessage;}

    // Return a new AR429_ScheduledMessage object from its "string" representation obtained using
    // the method "asString" (below).
    static public AR429_ScheduledMessage newFromString(String asString) {
        // Periodic form is "<message>:<decimal frequency>", such as "12-00001-2-3-1:50". Only the
        // first two colon parts are read. A bad frequency throws NumberFormatException, and an
        // out-of-range one throws from the constructor.
        if (asString.indexOf(':') != -1) {
            // It is periodic
            // Split the string by the ":" character
            String[] cmptStrs = asString.split(":");

            return new AR429_ScheduledMessage(AR429_Message.newFromString(cmptStrs[0]),
                                              Integer.parseInt(cmptStrs[1]) );
        } else
            return new AR429_ScheduledMessage(AR429_Message.newFromString(asString), null);
    }

    // Returns the message data members as a String in a "parseable" format,
    // i.e., the string can be used in a call to "newFromString" to re-create
    // the scheduled message.
    public String asString() {
        String str;

        str = mMessage.asString();
        // The message string never contains ':', so newFromString can split on it unambiguously.
        if (isPeriodic())
            str += ":" + mFrequency;

        return str;
    }

    // Intended to return the string in a text-friendly way (if needed) that might
    // be different to what is returned in "asString" above.
    @Override
    public String toString() {
        if (mDisplayStr == null) {
            mDisplayStr = mMessage.toString();
            if (isPeriodic())
                mDisplayStr += " : " + mFrequency + " Hz";
        }
        return mDisplayStr;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AR429_ScheduledMessage))
            return false;

        AR429_ScheduledMessage otherMsg = (AR429_ScheduledMessage) other;

        // Just compare the member values
        if (mMessage != otherMsg.mMessage && (mMessage == null || !mMessage.equals(otherMsg.mMessage)))
            return false;
        // Boxed frequencies need equals. The != only short-circuits on identical references or
        // both null.
        if (mFrequency != otherMsg.mFrequency && (mFrequency == null || !mFrequency.equals(otherMsg.mFrequency)))
            return false;

        // The object is considered to be the "same"
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 53 * hash + (this.mMessage != null ? this.mMessage.hashCode() : 0);
        hash = 53 * hash + (this.mFrequency != null ? this.mFrequency.hashCode() : 0);
        return hash;
    }
}
