/*
 * Decodes a raw parameter block of consecutive 4-byte integers into private fields, then derives
 * amplitude, frequency and offset from them once, in the constructor. The getters only return
 * those three derived floats, so an instance never changes after construction.
 */
package com.branorio.daqlib.drv2XX;

import com.branorio.util.ByteConverter;

public class WaveFormParameters255
{
	// ===========================================================//
	// public data fields
	// ===========================================================//
	public static final int RAW_SIZE = 60;

	// ===========================================================//
	// class data fields
	// ===========================================================//
	private int mMinLvl;
	private int mMaxLvl;
	private int mSum;
	private int mCal;
	private int mRaw;
	private int mZC0;
	private int mZC1;
	private int mZC0Var;
	private int mZC1Var;
	private int mCalVar;
	private int mClkFrq;
	private int mWfPhase;
	private float mAmpl;
	private float mFreq;
	private float mOffs;

	// ===========================================================//
	// c'tor
	// ===========================================================//
	public WaveFormParameters255(final byte[] data)
	{
		// Each field starts 4 bytes after the previous one, so the twelve reads begin at offsets
		// 0, 4, and so on up to 44.
		int next = 0;
		mMinLvl  = ByteConverter.bytesToInt(data, next);		next += 4;
		mMaxLvl  = ByteConverter.bytesToInt(data, next);		next += 4;
		mSum     = ByteConverter.bytesToInt(data, next);		next += 4;
		mCal     = ByteConverter.bytesToInt(data, next);		next += 4;
		mRaw     = ByteConverter.bytesToInt(data, next);		next += 4;
		mZC0     = ByteConverter.bytesToInt(data, next);		next += 4;
		mZC1     = ByteConverter.bytesToInt(data, next);		next += 4;
		mZC0Var  = ByteConverter.bytesToInt(data, next);		next += 4;
		mZC1Var  = ByteConverter.bytesToInt(data, next);		next += 4;
		mCalVar  = ByteConverter.bytesToInt(data, next);		next += 4;
		mClkFrq  = ByteConverter.bytesToInt(data, next);		next += 4;
		mWfPhase = ByteConverter.bytesToInt(data, next);	// we don't advance the next pointer, the data field is unused

		// Scales the span between the highest and lowest level, e.g. max 40000 and min 25000 give
		// 15000 × 0.0012207218 ≈ 18.31.
		mAmpl = 0.0012207218f*(mMaxLvl-mMinLvl);
		// The division is done on ints before the float conversion, so any fraction is dropped:
		// counts 16500 and 16500 give 33000000 / 33000 = 1000. A zero sum yields 0 instead of an
		// ArithmeticException.
		mFreq = (mZC0 + mZC1 != 0) ? 33000000/(mZC0+mZC1) : 0;
		// Midpoint of the two levels relative to 32768, with the halving truncated as an int: min
		// 25000 and max 40000 give 7500 + 25000 - 32768 = -268, about -0.327 after scaling.
		mOffs = 0.0012207218f*((mMaxLvl-mMinLvl)/2+mMinLvl-32768);
	}

	// ===========================================================//
	// getters
	// ===========================================================//
	public float getAmplitude()
	{
		return mAmpl;
	}

	public float getOffset()
	{
		return mOffs;
	}

	public float getFrequency()
	{
		return mFreq;
	}
}
