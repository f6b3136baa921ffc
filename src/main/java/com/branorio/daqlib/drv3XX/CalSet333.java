/*
 * Parses a calibration block of per-channel offsets and gains plus one scale factor, derives high
 * and low pinning limits, and converts raw readings to volts channel by channel.
 */
package com.branorio.daqlib.drv3XX;

import com.branorio.util.ByteConverter;

public class CalSet333 {

	private short[] mOffs;
	private int[] mGain; 
	private int mTwiceGainScaleFactor;
	private long mHighLimit;
	private long mLowLimit;
	/**
	 * 64 offset bytes, 64 gain bytes and 2 scale bytes: 130, the bytes the constructor reads.
	 */
	public static final int RAW_SIZE = 32 * 2 + 2 * 32 + 2;
	
	public CalSet333(byte[] rawCalVals) {
		mOffs = new short[32];
		mGain = new int[32];
		
		int offs = 0;
		
		for (int i = 0; i < 32; i++ ) {
			mOffs[i] = ByteConverter.bytesToShort(rawCalVals, offs);
			
			offs += 2;
		}
		
		for (int i = 0; i < 32; i++ ) {
			mGain[i] = ByteConverter.bytesToShort(rawCalVals, offs) & 0xFFFF;
			
			offs += 2;
		}

		mTwiceGainScaleFactor = ByteConverter.bytesToShort(rawCalVals, offs) & 0xFFFF;
		
		offs += 2;
		
		// For example, a scale factor of 100 gives 83886 counts, so the limits are 0x800000 plus
		// and minus 83886.
		double counts_per_1pc = (1.0 / (double)mTwiceGainScaleFactor) * (0x00800000);
		
		mHighLimit = 0x00800000 + (int)counts_per_1pc;
		
		mLowLimit = 0x00800000 - (int)counts_per_1pc;
	}
	
	public float[] convertVoltageData(int[] rawData)
	{
		float[] f = new float[rawData.length];
		
		// The array index is the channel number, so at most 32 values can be converted.
		for (int i = 0; i < rawData.length; i++) {
			f[i] = (float) rawToVolts(rawData[i], i);
		}
		
		return f;
	}
	
	private double rawToVolts(int value, int channelNum)
	{
		int pin;

		boolean bPinned = false;

		// Drops the low 5 bits, keeps 24 and flips bit 23.
		pin = ((int)((value >> 5) & 0x00FFFFFF)  ^ 0x00800000);
		
		pin -= (mOffs[channelNum] << 7);
		
		if(pin > mHighLimit || pin < mLowLimit)
			bPinned = true;
		
		pin = pin ^ 0x00800000;
		
		long pinAndMax = (pin & 0x00800000) != 0? 0x01: 0x00;
		
		// Sign-extends the 24-bit value to 32 bits.
		if ((pin & 0x00800000) != 0)
		{
			pin = pin | 0xff000000;
		}
		    
		pin = (int)((pin*(int)mTwiceGainScaleFactor)>>9);
			

		if ((pin & 0x00800000) != 0) {
			pin = pin | 0xff000000;
		}
		
		pin = (int)(pin * (int)mGain[channelNum]);
		pin = pin >> 7;
		
		pin ^= 0x00800000;
		
		long uPin = pin & 0x00FFFFFF ;
		
		// uPin 0 gives -10 and 0x800000 gives about 0.
		double volts = (uPin * 1.1920929665620903e-06 - 10);

		// A pinned reading whose bit 23 was set is forced to -10 when positive; one without it is
		// forced to 10 when not positive.
		if (bPinned) {
			if (volts > 0)
			{
				volts = pinAndMax != 0? -10: volts;
			}
			else
			{
				volts = pinAndMax != 0? volts: 10;
			}
		}

		return volts;
	}

}
