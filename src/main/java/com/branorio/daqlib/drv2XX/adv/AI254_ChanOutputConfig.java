/*
 * Immutable holder for one AI254 channel's output settings: channel, mode, step count, output
 * value and span, all fixed by the constructor and read back through getters.
 */
package com.branorio.daqlib.drv2XX.adv;

public class AI254_ChanOutputConfig
{
	private final int mChannel;
	private final AI254_Mode mMode;
	private final int mStepCount;
	private final double mOutputValue;
	private final double mOutputSpan;
	
	// ===========================================================//
	// c'tor
	// ===========================================================//
	public AI254_ChanOutputConfig(int channel, AI254_Mode mode, int stepCount, double outputValue, double outputSpan)
	{
		// No argument is checked; a null mode is stored as given.
		mChannel = channel;
		mMode = mode;
		mStepCount = stepCount;
		mOutputValue = outputValue;
		mOutputSpan = outputSpan;
	}
	
	// ===========================================================//
	// getters
	// ===========================================================//
	public int getChannel()  { return mChannel; }
	public AI254_Mode getMode()  { return mMode; }
	public double getOutputSpan()  { return mOutputSpan; }
	public double getOutputValue()  { return mOutputValue; }
	public int getStepCount()  { return mStepCount; }
}
