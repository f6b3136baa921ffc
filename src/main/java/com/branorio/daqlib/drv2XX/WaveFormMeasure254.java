/*
 * Carries a fixed set of AC254 waveform-measurement settings: a channel/gain word, a zero value, a
 * clock, three flags and a period in milliseconds. toByteArray packs them into a 28-byte buffer.
 * All fields are final and set once in the constructor, and each getter returns its stored value
 * unchanged.
 */
package com.branorio.daqlib.drv2XX;

import com.branorio.util.ByteConverter;

public class WaveFormMeasure254 {
	private final int mChangain;
	private final int mZero;
	private final int mClock;
	private final boolean mUzb;
	private final boolean mUaz;
	private final boolean mUseSe;
	private final int mPeriodMs;

	public WaveFormMeasure254(int changain, int zero,
	                          int clock, boolean uzb,
	                          boolean uaz, boolean useSe,
	                          int periodMs) {
		super();
		mChangain = changain;
		mZero = zero;
		mClock = clock;
		mUzb = uzb;
		mUaz = uaz;
		mUseSe = useSe;
		mPeriodMs = periodMs;
	}

	/**
	 * Writes seven 4-byte ints in field order, with each boolean sent as 1 or 0, so 7 × 4 = 28
	 * fills the buffer exactly. The value each intToBytes call returns becomes the offset for the
	 * next write, so reordering the calls changes the byte layout.
	 */
	public byte[] toByteArray() {
		byte[] ret = new byte[28];
		int offset = 0;

		offset = ByteConverter.intToBytes(mChangain, ret, offset);

		offset = ByteConverter.intToBytes(mZero, ret, offset);
		offset = ByteConverter.intToBytes(mClock, ret, offset);
		offset = ByteConverter.intToBytes(mUzb ? 1 : 0, ret, offset);
		offset = ByteConverter.intToBytes(mUaz ? 1 : 0, ret, offset);
		offset = ByteConverter.intToBytes(mUseSe ? 1 : 0, ret, offset);
		offset = ByteConverter.intToBytes(mPeriodMs, ret, offset);

		return ret;
	}

	/**
	 * @return the channel/gain setting
	 */
	public int getChangain() {
		return mChangain;
	}

	/**
	 * @return the zero setting
	 */
	public int getZero() {
		return mZero;
	}

	/**
	 * @return the clock setting
	 */
	public int getClock() {
		return mClock;
	}

	/**
	 * @return the uzb flag
	 */
	public boolean getUzb() {
		return mUzb;
	}

	/**
	 * @return the uaz flag
	 */
	public boolean getUaz() {
		return mUaz;
	}

	/**
	 * @return whether SE is used
	 */
	public boolean getSeUsed() {
		return mUseSe;
	}

	/**
	 * @return the period in milliseconds
	 */
	public int getPeriodMs() {
		return mPeriodMs;
	}
}
