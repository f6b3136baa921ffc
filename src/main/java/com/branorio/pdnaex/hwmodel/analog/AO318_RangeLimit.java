package com.branorio.pdnaex.hwmodel.analog;

import java.util.Arrays;
import java.util.Objects;

/**
 * Holds information about over range/under range condition setting and status as well as other properties. 
* for AO318. 
 */
public class AO318_RangeLimit {

    public AO318_RangeLimit(double[] min, double[] max, int[] subchannels, boolean isCbAutoReset, 
            int cbRetries, float cbReenableRate, float adcSampleRate, String enabledDac) {

        // Every number is mapped before any field is set, so an unknown subchannel throws and no
        // instance is built.
        AO318_AdcSubchannel[] newSubChannels = new AO318_AdcSubchannel[subchannels.length];
        for (int i = 0; i < subchannels.length; i++) {
            newSubChannels[i] = AO318_AdcSubchannel.instanceFromAdcNum(subchannels[i]);
        }
        //Check bounds
        for (int i = 0; i < min.length; i++) {
            //apply lower bounds
            if (min[i] < newSubChannels[i].getMinimumValue(0)) {
               // Limits are clamped to the input1Range 0 span, for example ±16 for voltage and -40
               // to 85 for temperature, so a min of -20 on AB_VOLTAGE becomes -16. max and
               // subchannels need at least min.length entries.
               min[i] = newSubChannels[i].getMinimumValue(0);
            }
            //apply upper bounds
            if (min[i] > newSubChannels[i].getMaximumValue(0)) {
               min[i] = newSubChannels[i].getMaximumValue(0);
            }
            //apply lower bounds
            if (max[i] < newSubChannels[i].getMinimumValue(0)) {
               max[i] = newSubChannels[i].getMinimumValue(0);
            }
            //apply upper bounds
            if (max[i] > newSubChannels[i].getMaximumValue(0)) {
               max[i] = newSubChannels[i].getMaximumValue(0);
            }
        } 
        // The arrays are kept as passed, clamped values included, and the getters return them
        // without copying.
        mMin = min;
        mMax = max;
        mSubChannels = newSubChannels;
        mIsCbAutoReset = isCbAutoReset;
        mCbRetries = cbRetries;
        mCbReenableRate = cbReenableRate;
        mAdcSampleRate = adcSampleRate;
        mEnabledDac = enabledDac;
    }

    /**
     * Return the subchannel enum instances representing these virtual subchannels.
     */
    public AO318_AdcSubchannel[] getVirtualSubchannels() {
        return mSubChannels;
    }

    public int[] getSubchannels() {
        // Rebuilt on each call from the enum constants, so it holds the same numbers the
        // constructor was given.
        int[] subchannels = new int[mSubChannels.length];
        for (int i = 0; i < mSubChannels.length; i++) {
            subchannels[i] = mSubChannels[i].getAdcIndex();
        }
        return subchannels;
    }

    public double[] getOverLimits() {
        return mMax;
    }

    public double[] getUnderLimits() {
        return mMin;
    }

    public boolean getIsCbAutoReset() {
        return mIsCbAutoReset;
    }

    public int getCbRetryCount() {
        return mCbRetries;
    }

    public float getCbReenableRate() {
        return mCbReenableRate;
    }

    public float getAdcRate() {
        return mAdcSampleRate;
    }

    public String getEnabledDac() {
        return mEnabledDac;
    }

    private boolean getIsCbTripped() {

        return mIsCbTripped;
    }

    private void setIsCbTripped(boolean tripped) {

        mIsCbTripped = tripped;
    }

    /**
     * Creates a copy of the AO318_RangeLimit instance.
     */
    @Override
    public AO318_RangeLimit clone() {

        // Goes through the constructor, so the limits are clamped and the subchannel numbers
        // mapped again.
        return new AO318_RangeLimit(mMin.clone(), mMax.clone(), getSubchannels(), mIsCbAutoReset, mCbRetries, mCbReenableRate, mAdcSampleRate, mEnabledDac);
    }

    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof AO318_RangeLimit)) {
            return false;
        }

        AO318_RangeLimit that = (AO318_RangeLimit) obj;

        return Arrays.equals(that.mMin, this.mMin) && Arrays.equals(that.mMax, this.mMax) && Arrays.equals(that.mSubChannels, this.mSubChannels)
                && that.mIsCbAutoReset == this.mIsCbAutoReset && that.mCbRetries == this.mCbRetries
                && that.mCbReenableRate == this.mCbReenableRate && that.mAdcSampleRate == this.mAdcSampleRate
                && Objects.equals(that.mEnabledDac, this.mEnabledDac);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 71 * hash + Arrays.hashCode(mMin);
        hash = 71 * hash + Arrays.hashCode(mMax);
        hash = 71 * hash + Arrays.deepHashCode(mSubChannels);
        return hash;
    }

    /**
     * Indicates whether a device was shut off due to the over/under trip.
     */
    private boolean mIsCbTripped;

    /**
     * Over range limits for a channel, voltage in [V] or current in [mA].
     */
    private final double[] mMax;

    /**
     * Number of retries when the board will be enabled after shutdown.
     */
    private final int mCbRetries;

    /**
     * Allows to configure the board to try to enable after over range/under range condition.
     */
    private final boolean mIsCbAutoReset;

    /**
     * Defines a rate of enables per second.
     */
    private final float mCbReenableRate; 

    /**
     * Stores ADC rate.
     */
    private final float mAdcSampleRate; 

    /**
     * Stores information indicates what DACs are used.
     */
    private final String mEnabledDac; 

    /**
     * Under range limits for a channel, voltage in [V] or current in [mA].
     */
    private final double[] mMin;

    /**
     * Subchannels associated with this RangeLimit instance.
     */
    private final AO318_AdcSubchannel[] mSubChannels;

}
