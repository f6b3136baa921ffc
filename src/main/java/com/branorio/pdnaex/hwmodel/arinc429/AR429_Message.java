package com.branorio.pdnaex.hwmodel.arinc429;

import com.branorio.util.ClassUtils;

// Class representing a single ARINC 429 message. Message words are stored
// internally as an 32-bit integer in the "ARINC" representation.
public final class AR429_Message {
    // Represents the full message as a 32-bit integer
    // (bits 31-0 -> parity-ssm-data-sdi-label).
    // Data is bits 28 -> 10, with LSB in bit 10
    // Label is bits 7 -> 0 with LSB in bit 0
    //
    // A full machine word can be stored directly; when the caller supplies
    // the individual aspects of the message word they are combined in the constructor.
    private final int mMessageWord;

    // Cached string representation
    private String mDisplayStr;

    // Constructor that accepts the state of the various components of the message word
    // whilst ensuring that they are ranged checked and corrected for bit significance.
    public AR429_Message(int data, int label, int sdi, int ssm, int parity) {
        // Verify the method paramters.
        ClassUtils.validateIntParam(data, 0, 0x0007FFFF, "data", false);
        ClassUtils.validateIntParam(label, 0, 0xFF, "label", false);
        ClassUtils.validateIntParam(sdi, 0, 3, "sdi", false);
        ClassUtils.validateIntParam(ssm, 0, 3, "ssm", false);
        ClassUtils.validateIntParam(parity, 0, 1, "parity", false);

        // Clamp the value (just in case it is longer than five hex digits).
        data &= 0x0007FFFF;

        // Data is masked to 19 bits, so shifting it by 10 cannot reach the SSM bits 29-30. For
        // example, data 1, label 0x12, SDI 2, SSM 3 and parity 1 give 0xE0000612.
        mMessageWord = (data << 10) | (label & 0x000000FF) | ((sdi & 0x00000003) << 8) |
                       ((ssm << 29) & 0x60000000) | ((parity << 31) & 0x80000000);
    }

    // Constructor to create from a machine word with the bit representation specified
    // by the parameter holtFormat (true -> Holt, false -> ARINC)
    public AR429_Message(int machWord, boolean holtFormat) {
        // The machine word is stored as given with no range check; every 32-bit value is accepted.
        if (holtFormat)
            machWord = holtToArinc(machWord);
        mMessageWord = machWord;
    }

    // Various Getter functions
    public int getData() {return (mMessageWord >> 10) & 0x0007FFFF;}
    public int getLabel() {return mMessageWord & 0xFF;}
    public int getSdi() {return (mMessageWord >> 8) & 0x00000003;}
    public int getSsm() {return (mMessageWord >> 29) & 0x00000003;}
    /**
     * The arithmetic shift copies bit 31 downward, but masking with 1 keeps only the parity bit.
     */
    public int getParity() {return (mMessageWord >> 31) & 1;}

    // Methods to return the machine word values
    public int toArincWord() {return mMessageWord;}
    public int toHoltWord() {return arincToHolt(mMessageWord);}

    // Method to take an Arinc formatted value and return the Holt formatted value.
    static public int arincToHolt(int machWord) {
        // Holt layout: data 28-13 goes to 31-16, bits 12-8 (SDI plus low data) go to 15-11, SSM
        // goes to 10-9, parity goes to 8, and the label stays in 7-0.
        int holt = machWord & 0x1FFFE000;   // The data bits
        holt <<= 3;     // Shift the data bits to their HOLT position
        holt |= (machWord & 0x1F00) << 3;   // Add the SDI and low data bits
        holt |= (machWord & 0x60000000) >>> 20; //  Add the SSM bits
        // This must be an unsigned shift. With >> the set parity bit would be copied into bits
        // 31-9.
        holt |= (machWord & 0x80000000) >>> 23; //  Add the parity bit
        holt |= machWord & 0xFF;

        return holt;
    }

    // Method to take an Holt formatted value and return the Arinc formatted value.
    static public int holtToArinc(int machWord) {
        // Exact inverse of arincToHolt. The unsigned shift keeps Holt bit 31 from being copied
        // into the ARINC SSM and parity bits.
        int arinc = (machWord & 0xFFFF0000) >>> 3; //  Shift the data bits into their ARINC position
        arinc |= (machWord & 0x0000F800) >>> 3; // Add the SDI and low data bits
        arinc |= (machWord & 0x00000600) << 20; //  Add the SSM bits
        arinc |= (machWord & 0x00000100) << 23; //  Add the parity bit
        arinc |= machWord & 0xFF;

        return arinc;
    }

    // Return a new AR429_Message object from its "string" representation obtained using
    // the method "asString" (below).
    static public AR429_Message newFromString(String asString) {
        // Split the string by the "-" character
        String[] cmptStrs = asString.split("-");

        // Verify that we have all the components
        if (cmptStrs.length != 5) {
            // Format is label-data-sdi-ssm-parity in hex, such as "12-00001-2-3-1". Note the label
            // comes first, unlike the constructor's argument order. Non-hex text throws
            // NumberFormatException.
            throw new IllegalArgumentException("Bad AR429_Message string representation");
        }

        // Create and return the message object
        return new AR429_Message(Integer.parseInt(cmptStrs[1], 16), Integer.parseInt(cmptStrs[0], 16),
                Integer.parseInt(cmptStrs[2], 16), Integer.parseInt(cmptStrs[3], 16),
                Integer.parseInt(cmptStrs[4], 16));
    }

    // Returns the message data members as a String in a "parseable" format,
    // i.e., the string can be used in a call to "newFromString" to re-create
    // the message.
    public String asString() {
        // Five hex digits always fit data, since its maximum is 0x7FFFF.
        return String.format("%02X-%05X-%X-%X-%X", getLabel(), getData(), getSdi(), getSsm(), getParity());
    }

    // Intended to return the string in a text-friendly way (if needed) that might
    // be different to what is returned in "asString" above.
    @Override
    public String toString() {
        // mMessageWord is final, so the cached string never differs from a fresh asString.
        if (mDisplayStr == null)
            mDisplayStr = asString();
        return mDisplayStr;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AR429_Message))
            return false;

        AR429_Message otherMsg = (AR429_Message) other;

        // Just compare the ARINC formatted messages.
        return mMessageWord == otherMsg.mMessageWord;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 67 * hash + mMessageWord;
        return hash;
    }
}
