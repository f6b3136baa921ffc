package com.branorio.pdnaex.hwmodel.arinc429;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Channel configuration for one ARINC 429 channel. There are no setters, so a value is fixed once
 * constructed.
 */
public final class AR429_ChannelSettings {
    // The state of the speed bit
    private boolean mIsSpeed100K;
    // Set if an explicit SDI value to be enforced
    private boolean mHasSdiValue;
    // The SDI value to be set (if mHasSdiValue is true)
    private int mSdiValue;
    // The required parity state
    private AR429_Parity mParity;
    // The list of labels being filtered
    private FilterList mFilterList;

    // Constructor
    public AR429_ChannelSettings(boolean isSpeed100K, boolean hasSdiValue, int sdiValue, AR429_Parity parity,
                                           FilterList filterList) {
        // SDI is a two-bit field, so it is range-checked even when hasSdiValue is false. Callers
        // without an SDI must still pass a value in 0...3.
        if ((sdiValue < 0) || (sdiValue > 3))
            throw new IllegalArgumentException("The SDI value must be in the range 0...3");

        mIsSpeed100K = isSpeed100K;
        mHasSdiValue = hasSdiValue;
        mSdiValue = sdiValue;
        // Parity is not null-checked here, but toFlags dereferences it.
        mParity = parity;
        mFilterList = filterList;
    }

    // Get functions
    public boolean isSpeed100K() {return mIsSpeed100K;}
    public AR429_Parity getParity() {return mParity;}
    public boolean hasSdiValue() {return mHasSdiValue;}
    public int getSdiValue() {return mSdiValue;}
    public FilterList getFilterList() {return mFilterList;}

    // Return an Integer with the respective flags set/cleared for this object state.
    public int toFlags() {
        // Layout: bit 0 speed, bits 1-2 parity, bit 3 SDI present, bits 9-10 SDI value. For
        // example, 100K with SDI 2 and EVEN parity gives 1|4|8|0x400 = 0x40D.
        int flags = 0;

        // Set the speed "bit" flag if high speed
        if (mIsSpeed100K)
            flags |= 1;

        // Set the SDI "bit" if present
        if (mHasSdiValue)
            flags |= 8;

        // If SDI being set then encode the SDI value in the target flags
        if (mHasSdiValue)
            flags |= ((mSdiValue & 0x00000003) << 9);

        // The parity flags (ODD 0x2, EVEN 0x4) sit in bits 1-2 and so never overlap the speed or
        // SDI bits.
        flags |= mParity.getFlags();

        return flags;
    }

    // Class to hold the list of label values being filtered.
    public static class FilterList {
        // Class members
        public static final int MIN_LABEL = 0x01;
        public static final int MAX_LABEL = 0xFF;

        // Internal data
        private Set<Integer> mLabels;

        // Constructor
        public FilterList(Set<Integer> labels) {
            // Check that the labels are valid
            for (int label : labels) {
                // Label 0 is rejected. An empty set passes and means no filtering.
                if ((label < MIN_LABEL) || (label > MAX_LABEL))
                    throw new IllegalArgumentException("All labels in the filter set must be in the range 0x"
                            + Integer.toHexString(MIN_LABEL) + "..." + "0x" + Integer.toHexString(MAX_LABEL));
            }

            // Use a copy of the set (TreeSet will get a sorted list)
            mLabels = new TreeSet<>(labels);
        }

        // Get the set of label values.
        public Set<Integer> getLabels() {return Collections.unmodifiableSet(mLabels);}

        // Returns true if there are no labels in this list
        // (meaning that it is the same as not having a filter at all)
        public boolean isEmpty() {return mLabels.isEmpty();}

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof FilterList))
                return false;

            FilterList otherFL = (FilterList) other;

            // Are the elements the same
            if (mLabels != otherFL.mLabels &&  (mLabels == null || !mLabels.equals(otherFL.mLabels)))
                return false;

            // It is considered the same
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // Uses the set's content hash so it stays consistent with equals.
            hash = 53 * hash + (this.mLabels != null ? this.mLabels.hashCode() : 0);
            return hash;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AR429_ChannelSettings))
            return false;

        AR429_ChannelSettings otherObj = (AR429_ChannelSettings) other;

        // Are the member values the same
        if (mIsSpeed100K != otherObj.mIsSpeed100K)
            return false;
        if (mHasSdiValue != otherObj.mHasSdiValue)
            return false;
        if (mSdiValue != otherObj.mSdiValue)
            return false;
        if (mParity != otherObj.mParity && (mParity == null || !mParity.equals(otherObj.mParity)))
            return false;
        // Filter lists compare by their label sets, so independently built but equal filters
        // match.
        if (mFilterList != otherObj.mFilterList && (mFilterList == null || !mFilterList.equals(otherObj.mFilterList)))
            return false;

        // It is considered the same
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 53 * hash + (this.mIsSpeed100K ? 1 : 0);
        hash = 53 * hash + (this.mHasSdiValue ? 1 : 0);
        hash = 53 * hash + this.mSdiValue;
        hash = 53 * hash + (this.mParity != null ? this.mParity.hashCode() : 0);
        hash = 53 * hash + (this.mFilterList != null ? this.mFilterList.hashCode() : 0);
        return hash;
    }
}
