/*
 * Carries the same seven settings as WaveFormMeasure254, all fixed at construction. It serializes
 * them with the identical 28-byte layout: a channel/gain word, zero, clock, the uzb, uaz and SE
 * flags, and then the period in milliseconds. The getters only return the stored values, so an
 * instance can be shared without its settings changing.
 */
package com.branorio.daqlib.drv2XX;

import com.branorio.util.ByteConverter;

public class WaveFormMeasure255 {
	private final int mChangain;
	private final int mZero;
	private final int mClock;
	private final boolean mUzb;
	private final boolean mUaz;
	private final boolean mUseSe;
	private final int mPeriodMs;

	public WaveFormMeasure255(int changain,
	                          int zero,
	                          int clock,
	                          boolean uzb,
	                          boolean uaz,
	                          boolean useSe,
	                          int periodMs) {
		super();
		this.mChangain = changain;
		this.mZero = zero;
		this.mClock = clock;
		this.mUzb = uzb;
		this.mUaz = uaz;
		this.mUseSe = useSe;
		this.mPeriodMs = periodMs;
	}

	/**
	 * The order here is the wire layout: channel/gain at byte 0, zero at 4, clock at 8, the three
	 * flags at 12, 16 and 20 as 1 or 0, and the period at 24. Each write's returned offset feeds
	 * the next one.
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
