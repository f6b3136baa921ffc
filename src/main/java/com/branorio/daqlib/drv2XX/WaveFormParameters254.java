/*
 * Decodes a waveform-information buffer of eleven 4-byte ints into levels, a sum, crossing counts
 * and a clock value. The constructor then derives amplitude, frequency and offset from them,
 * dividing amplitude and offset by the gain code taken from the channel configuration. Only those
 * three derived values are exposed.
 */
package com.branorio.daqlib.drv2XX;

import com.branorio.daqlib.DqSetCl;
import com.branorio.util.ByteConverter;

public class WaveFormParameters254 {
	public static final int RAW_SIZE = 56;
	private int mMinLvl;
	private int mMaxLvl;
	private int mSum;
	private int mCal;
	private int mRaw;
	private int mZC0;
	private int mZC1;
	private int mZC0Var;
	private int mZC1Var;
	private int mRawVar;
	private int mClkFrq;
	private float mAmpl;
	private float mFreq;
	private float mOffs;

	/**
	 * raw must hold at least 44 bytes (eleven ints) from its start. The frequency uses integer
	 * division, so 33000000 / 33000 = 1000 but 33000000 / 7 truncates to 4714285. A zero crossing
	 * sum gives 0 instead of dividing by zero.
	 */
	public WaveFormParameters254(byte[] raw, int chnCfg) {
		int offset = 0;
		mMinLvl = ByteConverter.bytesToInt(raw, offset);
		offset += 4;
		mMaxLvl = ByteConverter.bytesToInt(raw, offset);
		offset += 4;
		mSum = ByteConverter.bytesToInt(raw, offset);
		offset += 4;
		mCal = ByteConverter.bytesToInt(raw, offset);
		offset += 4;
		mRaw = ByteConverter.bytesToInt(raw, offset);
		offset += 4;
		mZC0 = ByteConverter.bytesToInt(raw, offset);
		offset += 4;
		mZC1 = ByteConverter.bytesToInt(raw, offset);
		offset += 4;
		mZC0Var = ByteConverter.bytesToInt(raw, offset);
		offset += 4;
		mZC1Var = ByteConverter.bytesToInt(raw, offset);
		offset += 4;
		mRawVar = ByteConverter.bytesToInt(raw, offset);
		offset += 4;
		mClkFrq = ByteConverter.bytesToInt(raw, offset);

		/* generate the amplitude */
		mAmpl = (mMaxLvl - mMinLvl) * Drv254.AI254_STEP;
		/* generate the frequency */
		mFreq = mZC0 + mZC1 != 0 ? Drv254.AI254_CLOCK33 / (mZC0 + mZC1) : 0;
		/* generate the offset */
		mOffs = (((mMaxLvl - mMinLvl) / 2 + mMinLvl) - 32768) * Drv254.AI254_STEP;
		/* get the gain for Amplitude and Offset */
		float gain = 1.0f;
		// Code 2 selects 5 and code 3 selects 10 through AI254_GAIN_5 and AI254_GAIN_10. Code 0,
		// or any other code, falls through to gain 1.
		switch (DqSetCl.LNCL_GETGAIN(chnCfg)) {
			case Drv254.AI254_GAIN_1:
			default:
				gain = 1.0f;
				break;
			case Drv254.AI254_GAIN_2:
				gain = 2.0f;
				break;
			case Drv254.AI254_GAIN_5:
				gain = 5.0f;
				break;
			case Drv254.AI254_GAIN_10:
				gain = 10.0f;
				break;
		}
		// Worked: min 28768 and max 36768 give an amplitude of 8000 × 1.2207e-3 ≈ 9.77 and an
		// offset of (4000 + 28768 - 32768) × step = 0. At gain code 2 the amplitude becomes ≈
		// 1.95.
		mAmpl /= gain;
		mOffs /= gain;
	}

	public float getAmplitude() {
		return mAmpl;
	}

	/**
	 * @return the offset
	 */
	public float getOffset() {
		return mOffs;
	}

	public float getFrequency() {
		return mFreq;
	}
}
