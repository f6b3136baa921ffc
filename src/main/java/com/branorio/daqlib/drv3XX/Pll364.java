package com.branorio.daqlib.drv3XX;

import com.branorio.util.ByteConverter;

/**
 * Class representing a AO364 pll configuration
 */
public class Pll364
{
    /**
     * RAW_SIZE = size of the serialized pll configuration in bytes
     */
    public static final int RAW_SIZE = (16

    * 4);


	
    /**
     * All fields are final; changeFactorValues returns a new object rather than modifying this
     * one.
     */
    private final float mSampleRate;
    private final float mActual;
    private final long mBase;

    private final long mM;
    private final long mN;
    private final long mC0;
    private final long mC2;

    private final long mI;
    private final long mR;
    private final long mC;
    private final long mVcoPost;

    private final long mBaseclock;
    private final long mMulFactor;
    private final long mMulPwr;
    private final long mDivFactor;
    private final long mDivPwr;

   

    /**
     * Create a new Pll364 object
     *
     * @param sampleRate    The sample rate for the clock
     * @param actual        The actual sample rate for the clock
     * @param base          The base clock value
     * @param m             The multiplication factor for the m component
     * @param n             The divisor facator for the n component
     * @param c0            The c0 multiplication factor
     * @param c2            The c2 multiplication factor
     * @param i             The configuration register bits for the i component
     * @param r             The configuration register bits for the r component
     * @param c             The configuration "low" register bits
     * @param vcoPost       The pll output vco post divider value
     * @param baseclock     The base clock
     * @param mulFactor     Multiplication factor for clock scaling
     * @param mulPwr        Multiplication power for clock scaling
     * @param divFactor     Divider factor for clock scaling
     * @param divPwr        Divider power for clock scaling
     */
    public Pll364(float sampleRate, float actual, long base, long m, long n, long c0, long c2, long i, long r, long c,
            long vcoPost,
            long baseclock, long mulFactor, long mulPwr, long divFactor, long divPwr)
    {
        // Values are stored as given; nothing here checks them against the C3PLL limits.
        mSampleRate = sampleRate;
        mActual = actual;

        mBase = base;
        mM = m;
        mN = n;
        mC0 = c0;
        mC2 = c2;

        mI = i;
        mR = r;
        mC = c;
        mVcoPost = vcoPost;

        mBaseclock = baseclock;
        mMulFactor = mulFactor;
        mMulPwr = mulPwr;
        mDivFactor = divFactor;
        mDivPwr = divPwr;
    }

    /**
     * Create a new adjusted Pll364 having changes the values of the factors and keeping all other details the same.
     *
     * @param mulFactor     Multiplication factor for clock scaling
     * @param mulPwr        Multiplication power for clock scaling
     * @param divFactor     Divider factor for clock scaling
     * @param divPwr        Divider power for clock scaling
     * @return a new pll364 object
     */
    public Pll364 changeFactorValues(long mulFactor, long mulPwr, long divFactor, long divPwr)
    {
        // Sample rate and actual rate are carried over unchanged, not recomputed from the new
        // factors.
        return new Pll364(mSampleRate, mActual, mBase, mM, mN, mC0, mC2, mI, mR, mC, mVcoPost, mBaseclock, mulFactor,
                mulPwr, divFactor, divPwr);
    }

    public float getSamplerate()
    {
        return mSampleRate;
    }

    public float getActual()
    {
        return mActual;
    }

    public long getBase()
    {
        return mBase;
    }

    public long getM()
    {
        return mM;
    }

    public long getN()
    {
        return mN;
    }

    public long getC0()
    {
        return mC0;
    }

    public long getC2()
    {
        return mC2;
    }

    public long getI()
    {
        return mI;
    }

    public long getR()
    {
        return mR;
    }

    public long getC()
    {
        return mC;
    }

    public long getVcoPost()
    {
        return mVcoPost;
    }    

    public long getBaseclock()
    {
        return mBaseclock;
    }

    public long getMulFactor()
    {
        return mMulFactor;
    }

    public long getMulPwr()
    {
        return mMulPwr;
    }

    public long getDivFactor()
    {
        return mDivFactor;
    }

    public long getDivPwr()
    {
        return mDivPwr;
    }
    
    /**
     * Convert the Pll364 object to a byte array
     * @return the serialized pll configuration
     */
    public byte[] toByteArray()
    {
        // 16 four-byte fields, 2 floats and 14 ints: 16 × 4 = 64 bytes.
        byte[] bytes = new byte[RAW_SIZE];
        
        int pos = 0;
        // Field order here is the serialized layout: sample rate, actual rate, base, M, N, C0, C2,
        // I, R, C, VCO post, base clock, then the four scaling factors. Reordering changes the
        // format.
        pos = ByteConverter.floatToBytes(mSampleRate, bytes, pos);
        pos = ByteConverter.floatToBytes(mActual, bytes, pos);
        
        // The int cast keeps only the low 32 bits; a long above 2^31 - 1, e.g. 3000000000, is
        // written as the negative int with the same bit pattern.
        pos = ByteConverter.intToBytes((int)(mBase & 0xFFFFFFFF), bytes, pos);
        
        pos = ByteConverter.intToBytes((int)(mM & 0xFFFFFFFF), bytes, pos);
        pos = ByteConverter.intToBytes((int)(mN & 0xFFFFFFFF), bytes, pos);
        pos = ByteConverter.intToBytes((int)(mC0 & 0xFFFFFFFF), bytes, pos);
        pos = ByteConverter.intToBytes((int)(mC2 & 0xFFFFFFFF), bytes, pos);
        
        pos = ByteConverter.intToBytes((int)(mI & 0xFFFFFFFF), bytes, pos);
        pos = ByteConverter.intToBytes((int)(mR & 0xFFFFFFFF), bytes, pos);
        pos = ByteConverter.intToBytes((int)(mC & 0xFFFFFFFF), bytes, pos);
        pos = ByteConverter.intToBytes((int)(mVcoPost & 0xFFFFFFFF), bytes, pos);
        
        pos = ByteConverter.intToBytes((int)(mBaseclock & 0xFFFFFFFF), bytes, pos);
        pos = ByteConverter.intToBytes((int)(mMulFactor & 0xFFFFFFFF), bytes, pos);
        pos = ByteConverter.intToBytes((int)(mMulPwr & 0xFFFFFFFF), bytes, pos);
        pos = ByteConverter.intToBytes((int)(mDivFactor & 0xFFFFFFFF), bytes, pos);
        pos = ByteConverter.intToBytes((int)(mDivPwr & 0xFFFFFFFF), bytes, pos);
        
        // The 16 writes advance pos to 64, filling RAW_SIZE exactly; adding a field requires
        // growing RAW_SIZE.
        return bytes;
    }
}
