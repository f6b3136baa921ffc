/*
 * Holds one immutable set of AO364 waveform settings: a flag word plus frequency, span, offset,
 * phase and applied time. The constructor checks only the frequency, against the Drv364
 * clock-frequency limits, and stores the rest as given. toByteArray packs the fields into a fixed
 * 44-byte block in declaration order. equals and hashCode compare the doubles by their bit
 * patterns, so the two always agree.
 */
package com.branorio.daqlib.drv3XX;

import com.branorio.util.ByteConverter;
import com.branorio.util.ClassUtils;

/**
 * Class representing a AO364 waveform parameter configuration
 */
public class WaveformParam364
{
    /**
     * Size of the serialized waveform parameters in bytes
     */
    public static final int RAW_SIZE = 44;

    private final int mFlags;
    private final double mFreq;
    private final double mSpan;
    private final double mOffset;
    private final double mPhase;
    private final double mTimeApplied;

    /**
     * Create a new WaveformParam364 object
     *
     * @param flags         Configuration flags
     * @param freq          Waveform frequency
     * @param span          Waveform amplitude span
     * @param offset        Waveform DC offset
     * @param phase         Waveform phase shift
     * @param timeApplied   Waveform time applied
     */
    public WaveformParam364(int flags, double freq, double span, double offset, double phase, double timeApplied)
    {
        // Only the frequency is range-checked, from 1/65536 Hz up to 200000 Hz; span, offset,
        // phase and time are accepted without any bounds check.
        ClassUtils.validateDoubleParam(freq, Drv364.AO364_MINCLFRQ, Drv364.AO364_MAXCLFRQ, "freqency", false);
        
        mFlags = flags;
        mFreq = freq;

        mSpan = span;
        mOffset = offset;
        mPhase = phase;
        mTimeApplied = timeApplied;
    }

    public int getFlags()
    {
        return mFlags;
    }

    public double getFrequency()
    {
        return mFreq;
    }

    public double getSpan()
    {
        return mSpan;
    }

    public double getOffset()
    {
        return mOffset;
    }

    public double getPhase()
    {
        return mPhase;
    }

    public double getTimeApplied()
    {
        return mTimeApplied;
    }

    /**
     * Convert the WaveformParam364 object to a byte array
     *
     * @return the serialized waveform parameters
     */
    public byte[] toByteArray()
    {
        // 44 bytes is exactly the 4-byte flag int plus five 8-byte doubles, so every write below
        // lands inside the array.
        byte[] bytes = new byte[RAW_SIZE];

        int pos = 0;
        // Field order is the wire layout: flags at offset 0, then freq at 4, span at 12, offset at
        // 20, phase at 28 and time at 36.
        pos = ByteConverter.intToBytes(mFlags, bytes, pos);

        pos = ByteConverter.doubleToBytes(mFreq, bytes, pos);
        pos = ByteConverter.doubleToBytes(mSpan, bytes, pos);
        pos = ByteConverter.doubleToBytes(mOffset, bytes, pos);
        pos = ByteConverter.doubleToBytes(mPhase, bytes, pos);
        pos = ByteConverter.doubleToBytes(mTimeApplied, bytes, pos);

        return bytes;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(!(obj instanceof WaveformParam364))
            return false;

        WaveformParam364 other = (WaveformParam364)obj;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit-based hash below.
        return (mFlags == other.mFlags
                && Double.compare(other.mFreq, mFreq) == 0
                && Double.compare(other.mSpan, mSpan) == 0
                && Double.compare(other.mOffset, mOffset) == 0
                && Double.compare(other.mPhase, mPhase) == 0
                && Double.compare(other.mTimeApplied, mTimeApplied) == 0);
    }

    @Override
    public int hashCode()
    {
        int hash = 5;
        hash = 97 * hash + mFlags;
        // Each double's 64-bit pattern is folded to 32 bits by XOR-ing its high and low halves
        // before being mixed into the running hash.
        hash = 97 * hash + (int)(Double.doubleToLongBits(mFreq) ^ (Double.doubleToLongBits(mFreq) >>> 32));
        hash = 97 * hash + (int)(Double.doubleToLongBits(mSpan) ^ (Double.doubleToLongBits(mSpan) >>> 32));
        hash = 97 * hash + (int)(Double.doubleToLongBits(mOffset) ^ (Double.doubleToLongBits(mOffset) >>> 32));
        hash = 97 * hash + (int)(Double.doubleToLongBits(mPhase) ^ (Double.doubleToLongBits(mPhase) >>> 32));
        hash = 97 * hash + (int)(Double.doubleToLongBits(mTimeApplied) ^ (Double.doubleToLongBits(mTimeApplied) >>> 32));

        return hash;
    }

}
