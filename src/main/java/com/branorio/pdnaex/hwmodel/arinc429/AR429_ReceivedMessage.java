/*
 * Pairs a received message with its timestamp and builds a one-line text form from the timestamp's
 * absolute time and the message's label, data, SDI, SSM and parity fields. Equality and hashing
 * combine both fields, treating two null fields as equal.
 */
package com.branorio.pdnaex.hwmodel.arinc429;

import com.branorio.pdnaex.hwmodel.MessageTimestamp;

// This object is intended to hold a received message along with an identifying timestamp.
public final class AR429_ReceivedMessage {
    // The timestamp object.
    private final MessageTimestamp mTimestamp;
    // The message being time stamped.
    private final AR429_Message mMessage;

    // Cached display string
    private String mDisplayStr;

    public AR429_ReceivedMessage(MessageTimestamp timestamp, AR429_Message message) {
        mTimestamp = timestamp;
        mMessage = message;
    }

    public AR429_Message getMessage() {return mMessage;}
    public MessageTimestamp getTimestamp() {return mTimestamp;}

    @Override
    public String toString() {
        // The text is built on the first call and reused afterwards; a null timestamp or message
        // throws here.
        if (mDisplayStr == null) {
            StringBuilder sb = new StringBuilder();

            sb.append(mTimestamp.getAbsoluteTimeString());
            // The label is shown in hex and decimal, e.g. label 0x41 gives "Label:0x41( 65)".
            sb.append(String.format("  Label:0x%02X(%3d)", mMessage.getLabel(), mMessage.getLabel()));
            // %05X pads data to five hex digits, enough for the 19-bit field (max 0x7FFFF).
            sb.append(String.format("  Data:0x%05X", mMessage.getData()));
            sb.append(String.format("  SDI:%d", mMessage.getSdi()));
            sb.append(String.format("  SSM:%d", mMessage.getSsm()));
            sb.append(String.format("  Parity:%d", mMessage.getParity()));

            mDisplayStr = sb.toString();
        }

        return mDisplayStr;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AR429_ReceivedMessage))
            return false;

        AR429_ReceivedMessage otherMsg = (AR429_ReceivedMessage) other;

        // Are member values the same
        if (mTimestamp != otherMsg.mTimestamp && (mTimestamp == null || !mTimestamp.equals(otherMsg.mTimestamp)))
            return false;
        if (mMessage != otherMsg.mMessage && (mMessage == null || !mMessage.equals(otherMsg.mMessage)))
            return false;

        // Consider them the same
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Uses the same fields as equals, so equal objects hash alike; a null field adds 0.
        hash = 67 * hash + (this.mTimestamp != null ? this.mTimestamp.hashCode() : 0);
        hash = 67 * hash + (this.mMessage != null ? this.mMessage.hashCode() : 0);
        return hash;
    }
}
