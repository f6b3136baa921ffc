/*
 * Holds per-channel gain and offset calibration for 91X-family boards and converts raw ADC status
 * words into scaled physical values. A set is either filled with defaults or parsed from a
 * fixed-size byte array, where out-of-range gains and offsets are reset and a stored -1 selects a
 * default scaler. convertData takes five channel words plus a status word and runs each channel
 * through rawToDouble. That method rejects samples by their status bits, applies offset and gain
 * correction, then picks a model- and channel-specific formula built from Drv91X constants. No
 * member changes the calibration after construction.
 */
package com.branorio.daqlib.drv9XX;

import com.branorio.util.ByteConverter;

public class CalSet91X
{
    /**
     * Evaluates to 7 * 8 = 56 bytes; the parser requires exactly this length but reads fields only
     * from the first 26.
     */
    public static final int RAW_SIZE = (int)(Math.ceil(6.25) * 8);

    /**
     * Unsigned gains where 32768 means a factor of one; for example a centered value of 1000 with
     * gain 36045 gives (1000 * 36045) >> 15 = 1100.
     */
    private final int[] mGain = new int[5];
    /**
     * Signed offsets subtracted from the raw ADC value before gain is applied; zero skips the
     * correction for that channel.
     */
    private final short[] mOffs = new short[5];
    /**
     * The short fields keep the stored values in hundredths, while the double fields below hold
     * the scalers and slope actually used in conversion.
     */
    private final short mIScalerInt;
    private final short mIScalerExt;
    private final short mITempSlope;
    private final double mFScalerInt;
    private final double mFScalerExt;
    private final double mFTempSlope;

    public CalSet91X()
    {
        //set up default calibration values
        for (int i = 0; i < 5; ++i) {
            // A gain of 32768 with offset 0 makes the correction steps leave the value unchanged.
            mGain[i] = 32768;
            mOffs[i] = 0;
        }

        mFScalerInt = 200.0;
        mFScalerExt = 200.0;
        mFTempSlope = 2.45;

        // Multiplying by 100 stores hundredths; 200.0 becomes 20000, which fits in a short.
        mIScalerInt = (short)(mFScalerInt * 100.0);
        mIScalerExt = (short)(mFScalerExt * 100.0);
        mITempSlope = (short)(mFTempSlope * 100.0);
    }

    /**
     * Parses five gains, five offsets, then the internal scaler, external scaler and temperature
     * slope, each as a 2-byte value. A null array throws NullPointerException at the length check.
     */
    public CalSet91X(byte[] rawData)
    {
        int i = 0;
        
        // Any length other than RAW_SIZE is rejected before reading, so a short array cannot cause
        // out-of-range reads.
        if (rawData.length != RAW_SIZE)
        {
            throw new IllegalArgumentException("Bad calibration data size.");
        }
        
        for (int ch = 0; ch < 5; ++ch)
        {
            // Masking with 0xFFFF reads the gain as unsigned, so 32768 and values above it stay
            // positive.
            mGain[ch] = ByteConverter.bytesToShort(rawData, i) & 0xFFFF;
            i += 2;                     
        }

        for (int ch = 0; ch < 5; ++ch)
        {
            // Offsets stay signed, so anything from -32768 to 32767 can arrive before the range
            // check below.
            mOffs[ch] = ByteConverter.bytesToShort(rawData, i);
            i += 2;            
        }
        
        mIScalerInt = ByteConverter.bytesToShort(rawData, i);
        i += 2;
        mIScalerExt = ByteConverter.bytesToShort(rawData, i);
        i += 2;
        mITempSlope = ByteConverter.bytesToShort(rawData, i);
        i += 2;        
        
        // Sanity check. If the gain/offset values differ too much from the
        // defaults, set them to defaults.
        for (int ch = 0; ch < mOffs.length; ++ch)
        {
            // Bounds are inclusive; for example 8192 is kept while 8193 becomes 0.
            if (mOffs[ch] < -8192 || mOffs[ch] > 8192)
            {
                mOffs[ch] = 0;
            }
        }
        for (int ch = 0; ch < mGain.length; ++ch)
        {
            // The window is 32768 ± 3277, matching Drv91X.PC91X_DEF_GAIN_CAL and
            // PC91X_MAX_GAIN_CAL_DEV; a stored gain of 40000 falls outside and becomes 32768.
            if (mGain[ch] < 29491 || mGain[ch] > 36045)
            {
                mGain[ch] = 32768;
            }
        }

        // A stored -1 marks an unset value; any other value is read as hundredths, so 12345 gives
        // 123.45.
        if (mIScalerInt != -1)
        {
            mFScalerInt = mIScalerInt / 100.0;
        }
        else
        {
            mFScalerInt = 200.0;
        }

        if (mIScalerExt != -1)
        {
            mFScalerExt = mIScalerExt / 100.0;
        }
        else
        {
            mFScalerExt = 200.0;
        }

        if (mITempSlope != -1)
        {
            mFTempSlope = mITempSlope / 100.0;
        }
        else
        {
            // The fallback is taken from Drv91X, so it follows PC91X_T_SLOPE, currently 2.45.
            mFTempSlope = Drv91X.PC91X_T_SLOPE;
        }
    }

    //convert raw input data into scaled data
    //input data holds five channel values followed by a status word
    public float[] convertData(int[] rawData, int drvid)
    {
        // Exactly six values are required: five channel words and a trailing status word.
        if (rawData.length != 6)
        {
            throw new IllegalArgumentException("Wrong number of input values");
        }
        // The status word goes to every channel as key, but only the 91X input current channel
        // reads it.
        int key = rawData[5];
        float[] result = new float[5];
        for (int i = 0; i < result.length; i++)
        {
            // Each double is narrowed to float, and a rejected sample appears as 0.0f.
            result[i] = (float)rawToDouble(rawData[i], i, key, drvid);
        }
        return result;
    }

    //calculate voltage from 16-bit value using scaling factor (scaler)
    private double rawToDouble(int s, int chan, int key, int drvid)
    {
        int d;
        double x;
        // Checked before the status bits, so a bad index throws even for a sample that would be
        // rejected.
        if ((chan < 0) || (chan >= 5))
        {
            throw new IllegalArgumentException("Invalid channel number");
        }

        //no reading unless EOC is clear and the SIG/MSB status bits differ
        if ((s & Drv91X.PC91X_ADC_EOC) != 0
                || ((s & Drv91X.PC91X_ADC_SIG) != 0) == ((s & Drv91X.PC91X_ADC_MSB) != 0))
        {
            // SIG and MSB are compared as flags, so a sample is rejected when both are clear or
            // both are set. Rejected samples give 0.0, not an exception.
            return 0.0;
        }

        //if we're dealing with negative numbers, flip the MSB,
        //so we can still treat this like an unsigned output
        d = (s & 0xFFFF) ^ Drv91X.PC91X_ADC_MSB;

        //if offset isn't zero, correct the ADC value to compensate
        if (mOffs[chan] != 0)
        {
            // The offset is applied in unsigned space, and the result is clamped to 0..65535 so a
            // large offset cannot wrap the value.
            d -= mOffs[chan];
            if (d < 0)
            {
                d = 0;
            }
            if (d > 65535)
            {
                d = 65535;
            }
        }

        //center the (possibly offset-corrected) ADC value around zero
        d -= 32768;

        //apply gain correction and shift back to the unsigned range
        d = ((d * mGain[chan]) >> 15) + 32768;

        // The status check runs before this switch, so a rejected sample returns 0.0 even for an
        // unsupported drvid, while an accepted one throws.
        switch (drvid)
        {
            case 0x911:
            case 0x912:
            case 0x913:
                switch (chan)
                {
                    case Drv91X.PC91X_CH_INPUT_I:
                        // Bit 1 of the status word picks the external scaler when set and the
                        // internal one when clear.
                        if ((key & 2) != 0)
                        {
                            x = ((d * Drv91X.PC91X_STEP) - Drv91X.PC91X_OFFSET) * mFScalerExt;
                            break;
                        }
                        else
                        {
                            x = ((d * Drv91X.PC91X_STEP) - Drv91X.PC91X_OFFSET) * mFScalerInt;
                            break;
                        }
                    case Drv91X.PC91X_CH_THERM:
                        // For d from 32768 to 65535 the XOR subtracts 32768; for example d = 33503
                        // gives 735, and 735 / 2.45 - 273.0 = 27.0.
                        x = (d ^ 0x8000);
                        x = (x / mFTempSlope) - Drv91X.PC91X_T_OFFSET;
                        break;
                    case Drv91X.PC91X_CH_EXT_V:
                    case Drv91X.PC91X_CH_INT_V:
                    case Drv91X.PC91X_CH_DCDC_INPUT_V:
                        // For example, a corrected value of 32768 gives 32768 * PC91X_STEP - 1.25,
                        // about 0.00002, before the 42.667 scaler.
                        x = (d * Drv91X.PC91X_STEP) - Drv91X.PC91X_OFFSET;
                        x *= Drv91X.PC91X_V_SCALER;
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid channel number");
                }
                break;
            // Model 921 has its own channel map; its current channel uses the fixed
            // PC921_I_SCALER_1 instead of the calibrated scalers, and the key bit is ignored.
            case 0x921:
                switch (chan)
                {
                    case Drv91X.PC921_CH_HOLD_V:
                    case Drv91X.PC921_CH_INT_V:
                        x = (d * Drv91X.PC91X_STEP) - Drv91X.PC91X_OFFSET;
                        x *= Drv91X.PC921_V_SCALER_02;
                        break;
                    case Drv91X.PC921_CH_INPUT_I:
                        x = (d * Drv91X.PC91X_STEP) - Drv91X.PC91X_OFFSET;
                        x *= Drv91X.PC921_I_SCALER_1;
                        break;
                    case Drv91X.PC921_CH_3_3_V:
                        x = (d * Drv91X.PC91X_STEP) - Drv91X.PC91X_OFFSET;
                        x *= Drv91X.PC921_V_SCALER_3;
                        break;
                    case Drv91X.PC921_CH_THERM:
                        x = (d ^ 0x8000);
                        x = (x / mFTempSlope) - Drv91X.PC91X_T_OFFSET;
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid channel number");
                }
                break;
            // Model 926 defines only channels 0 to 3; the fifth sample reads as 0.0.
            case 0x926:
                switch (chan)
                {
                    case Drv91X.PC926_CH_V24:
                        x = (d * Drv91X.PC926_STEP) - Drv91X.PC926_OFFSET;
                        x *= Drv91X.PC926_V24_SCALER;
                        break;
                    case Drv91X.PC926_CH_24V:
                        x = (d * Drv91X.PC926_STEP) - Drv91X.PC926_OFFSET;
                        x *= Drv91X.PC926_24V_SCALER;
                        break;
                    case Drv91X.PC926_CH_100V:
                        x = (d * Drv91X.PC926_STEP) - Drv91X.PC926_OFFSET;
                        x *= Drv91X.PC926_100V_SCALER;
                        break;
                    case Drv91X.PC926_CH_THERM:
                        x = (d ^ 0x8000);
                        // Uses the fixed PC926_T_SLOPE, so the calibrated temperature slope has no
                        // effect for this model.
                        x = (x / Drv91X.PC926_T_SLOPE) - Drv91X.PC926_T_OFFSET;
                        break;
                    default:
                        x = 0.0;
                        break;
                }
                break;
            default:
                // Any drvid other than 0x911, 0x912, 0x913, 0x921 or 0x926 is rejected here.
                throw new IllegalArgumentException("Unsupported model for CalSet91x.");
        }

        return x;
    }
}
