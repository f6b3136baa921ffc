/*
 * Decodes a calibration record, derives a per-slot step from its low/high pairs, and converts
 * level values to 16-bit codes and raw readings back to values. The constructor decides once
 * whether the stored values pass plausibility limits, and both conversions then use either the
 * calibrated formulas or a fixed 45-unit span depending on that flag. Even and odd channels share
 * the two calibration slots.
 */
package com.branorio.daqlib.drv4XX;

import com.branorio.util.ByteConverter;

/**
 * Class represents recalculation parameters for the AI-448 device. 
 *
 */
public class CalSet448 {
    
    public static final int RAW_SIZE = 46;
    
    private byte mCal[] = new byte[4];
    private short mROffset[] = new short[2];
    private int mRUsrGnd;
    private int mUv_2_5_Ref;
    private int mUvLow;
    private int mUvHigh;    
    private int[] mRLow = new int[2];
    private int[] mRHigh = new int[2];    
    
    private double[] mStep = new double[2];    
    private boolean mUseSoftware;

    public CalSet448(byte[] data) {
        int offset = 0;
        
        // Fields are read back to back from offset 0, using 30 bytes in all.
        for (int i = 0; i < mCal.length; i++) {
            mCal[i] = data[offset];
            offset++;
        }
        
        for (int i = 0; i < mROffset.length; i++) {
            mROffset[i] = ByteConverter.bytesToShort(data, offset);
            // Flipping bit 15 turns an offset-binary word into a signed one: 0x8064 becomes 100
            // and 0x7F9C becomes -100.
            mROffset[i] ^= (1<<15);
            offset += 2;
        }
        
        mRUsrGnd = ByteConverter.bytesToShort(data, offset) & 0xFFFF;
        offset += 2;
        
        mUv_2_5_Ref = ByteConverter.bytesToInt(data, offset);
        offset += 4;
        
        mUvLow = ByteConverter.bytesToInt(data, offset);
        offset += 4;
                
        mUvHigh = ByteConverter.bytesToInt(data, offset);
        offset += 4;
        
        for (int i = 0; i < mRLow.length; i++) {
            mRLow[i] = ByteConverter.bytesToShort(data, offset) & 0xFFFF;
            offset += 2;
        }
        
        for (int i = 0; i < mRHigh.length; i++) {
            mRHigh[i] = ByteConverter.bytesToShort(data, offset) & 0xFFFF;
            offset += 2;
        }       
        
        for (int i = 0; i < mStep.length; i++) {
            // Step is mUvHigh minus mUvLow over mRHigh minus mRLow, scaled by 1e-6; a difference
            // of 7,000,000 over 10,000 counts gives 7.0e-4.
            mStep[i] = ((double) mUvHigh - (double) mUvLow) / ((double) mRHigh[i] - (double) mRLow[i]) / 1E6;
        }
        
        // Figure out if there are any problems with the data and use software conversion
        mUseSoftware = true;
        
        // The flag stays set only if both steps times 1e6 lie in 600..800 and both offsets are
        // within 250 of zero; the first failing check ends the loop.
        for (int i = 0; i < mStep.length && mUseSoftware; i++) {
            if (mStep [i] * 1E6 < 600 || mStep [i] * 1E6 > 800 || Math.abs (mROffset [i]) > 250) {
                mUseSoftware = false;  // Clear flag for any failure
            }
        }
    }
    
    /**
     * Values outside 0..30 are rejected. Without the flag, 22.5 gives 32767, and results above
     * 32767, such as 43690 for 30, keep their 16 bits and read as negative shorts.
     */
    public short convertLevelValue(double volts, int channel) {
        if (volts < 0 || volts > 30) {
            throw new IllegalArgumentException ("Bad level value: " + volts);
        } else {
            short val;
            
            if (mUseSoftware) {
                // Channel parity selects the slot, so channels 0 and 2 share slot 0.
                int j = channel % 2;
                double val2 = volts / mStep[j] + mROffset[j];
                val = (short) val2;
            } else {
                val = (short)(volts / 45 * 65535);
            }
            
            return val;
        }
    }
    
    public double convertAnalogValue(int uintChannelData, int uintChannel, int uintTriggerData) {
        double rslt = 0;
        
        if (mUseSoftware) {
            // The trigger reading is converted with slot 0 and subtracted, so on an even channel a
            // reading equal to the trigger gives 0.
            double v0 = (double) (uintTriggerData - mROffset[0]) * mStep[0] - mStep[0] * 32768;
            int j = uintChannel % 2;
            
            rslt = (uintChannelData - mROffset[j]) * mStep[j] - mStep[j] * 32768 - v0;
        } else {
            // Fixed scale of 45 over 65536 counts, centred on the trigger: equal channel and
            // trigger readings give 32768*45/65536 - 22.5 = 0.
            double ch = 32768 - uintTriggerData + uintChannelData;
            rslt = (ch * 45) / 65536 - 22.5;
        }
        
        return rslt;
    }
    

}
