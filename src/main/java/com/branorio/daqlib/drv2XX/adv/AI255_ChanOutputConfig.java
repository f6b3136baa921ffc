/*
 * Immutable holder for one AI255 channel's output settings, matching the AI254 holder field for
 * field but typed on AI255_Mode; everything is set once in the constructor.
 */
package com.branorio.daqlib.drv2XX.adv;

public class AI255_ChanOutputConfig
{
	private final int mChannel;
	private final AI255_Mode mMode;
	private final int mStepCount;
	private final double mOutputValue;
	private final double mOutputSpan;
	
	public AI255_ChanOutputConfig(int channel, AI255_Mode mode, int stepCount, double outputValue, double outputSpan)
	{
		// Arguments are stored without checks, so a null mode or a negative step count passes
		// through.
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
	public AI255_Mode getMode()  { return mMode; }
	public double getOutputSpan()  { return mOutputSpan; }
	public double getOutputValue()  { return mOutputValue; }
	public int getStepCount()  { return mStepCount; }
}
