/*
 * Immutable row of two integer DAC bounds and two floats. DacHysteresisMapping ranks records by
 * the absolute distance these delta methods return.
 */
package com.branorio.daqlib.drv4XX;

public class DacHysteresisRecord
{

    private int mLowerDac;
    private int mUpperDac;
    private float mZeroToOne;
    private float mOneToZero;

    public DacHysteresisRecord(int lowerDac, int upperDac, float zeroToOne, float oneToZero)
    {
        mLowerDac = lowerDac;
        mUpperDac = upperDac;
        mZeroToOne = zeroToOne;
        mOneToZero = oneToZero;
    }

    public int getLowerDac()
    {
        return mLowerDac;
    }

    public int getUpperDac()
    {
        return mUpperDac;
    }

    public float getZeroToOne()
    {
        return mZeroToOne;
    }

    public float getOneToZero()
    {
        return mOneToZero;
    }

    /**
     * Unsigned distance, for example 5.5 queried with 6.0 gives 0.5, so values above and below
     * rank equally.
     */
    public float getZeroToOneDelta(float value)
    {
        return Math.abs(mZeroToOne - value);
    }

    public float getOneToZeroDelta(float value)
    {
        return Math.abs(mOneToZero - value);
    }
}
