package com.branorio.daqlib.drv4XX;

import com.branorio.daqlib.DqSetCl;
import com.branorio.daqlib.drv4XX.adv.Adv449;
import com.branorio.util.ByteConverter;

import java.util.Arrays;

/**
 * Class representing the config set up from immediate DaqBios commands.
 */
public final class InitImmCfg449 implements Cloneable {
    /**
     * Every array is indexed by line, 0-47. validate requires the per-line arrays to share mCl's
     * length.
     */
    private int[] mCl;
    private boolean mIsDc[];
    private int mLowThreshold[];
    private int mHighThreshold[];
    private int mDebounce[];
    private int mGainIndex[];
    private boolean[] mAveragingMode;

    /**
     * Use this constructor if you are making an init type command for the 449.
     * @param cl List of channels.
     * @param isDc List of DC or AC flags.
     * @param gainFactor List of gain factors.
     * @param debounce List of debounce values.
     * @param averagingMode List of averaging modes.
     * @param lowVolts List of low thresholds.
     * @param highVolts List of high thresholds.
     * @throws IllegalArgumentException  Invalid argument in the lists.
     * @throws NullPointerException Invalid null pointer.
     */
    public InitImmCfg449(int[] cl, boolean[] isDc, int[] gainFactor,
                         int[] debounce, boolean[] averagingMode,
                         float[] lowVolts, float[] highVolts)
            throws IllegalArgumentException, NullPointerException {
        // The list arguments are cloned so later changes by the caller do not reach this object. A
        // null list throws NullPointerException here.
        mCl = cl.clone();
        mIsDc = isDc.clone();
        mDebounce = debounce.clone();
        mGainIndex = new int[Drv449.DIO449_LINES];
        mLowThreshold = new int[Drv449.DIO449_LINES];
        mHighThreshold = new int[Drv449.DIO449_LINES];
        mAveragingMode = averagingMode.clone();
        // gainFactor, lowVolts, highVolts and isDc are read for all 48 lines, so each needs at
        // least 48 entries or an ArrayIndexOutOfBoundsException follows.
        for (int i = 0; i < Drv449.DIO449_LINES; i++) {
            // The gain index must be set first because both threshold conversions scale by it.
            mGainIndex[i] = Adv449.convertGainFactorToIndex(gainFactor[i]);
            mLowThreshold[i] = convertFloatToRaw(lowVolts[i], mGainIndex[i], mIsDc[i]) & 0xFFFF;
            mHighThreshold[i] = convertFloatToRaw(highVolts[i], mGainIndex[i], mIsDc[i]) & 0xFFFF;
        }

    }

    /**
     * Use this constructor if you are storing an init type command from the 449.
     * @param data Array of bytes containing the init command data.
     * @throws IllegalArgumentException Invalid size for populating data members of the class.
     */
    public InitImmCfg449(byte[] data) {
        mCl = new int[Drv449.DIO449_LINES];
        mIsDc = new boolean[Drv449.DIO449_LINES];
        mLowThreshold = new int[Drv449.DIO449_LINES];
        mHighThreshold = new int[Drv449.DIO449_LINES];
        mGainIndex = new int[Drv449.DIO449_LINES];
        mDebounce = new int[Drv449.DIO449_LINES];
        mAveragingMode = new boolean[Drv449.DIO449_LINES];
        // Parsed forms always describe all 48 lines in order, so the channel list is the identity
        // 0-47.
        for (int j = 0; j < mCl.length; j++)
        {
            mCl[j]=j;
        }
        // 244 bytes is the immediate form, whose fields fill the first 240 bytes. 0x128 (296) is
        // the init form: two port words plus three 48-entry short tables. 0x138 (312) adds two
        // averaging words and two reserved words.
        if (data.length == 244) {
            setImmediateParameters(data);
        } else if ((data.length == 0x128) || data.length == 0x138) {
            setInitParameters(data);
        } else {
            throw new IllegalArgumentException("Unrecognized 449 DaqBios response.");
        }
    }

    private void setInitParameters(byte[] data) {
        int[] dwDCmode = new int[Drv449.DIO449_PORTS];
        int[] dwCloutputsDC = new int[Drv449.DIO449_LINES];
        int[] dwCloutputsAC = new int[Drv449.DIO449_LINES];
        int[] dwDebounceAvg = new int[Drv449.DIO449_LINES];
        int[] dwAvgMode = new int[Drv449.DIO449_PORTS];
        int[] dwReserved = new int[Drv449.DIO449_PORTS];

        int i;

        int dataIndex = 0;
        for (i = 0; i < Drv449.DIO449_PORTS; i++) {
            // Port words are stored reversed here and reversed again in the bit loop, so the first
            // word in the data ends up covering lines 0-23.
            dwDCmode[(Drv449.DIO449_PORTS - 1) - i] = ByteConverter.bytesToInt(data, dataIndex);
            dataIndex += 4;
        }

        for (i = 0; i < Drv449.DIO449_LINES; i++) {
            // The 0xFFFF mask keeps each 16-bit field within 0..65535.
            dwCloutputsDC[i] = ByteConverter.bytesToShort(data, dataIndex) & 0xFFFF;
            dataIndex += 2;
        }

        for (i = 0; i < Drv449.DIO449_LINES; i++) {
            dwCloutputsAC[i] = ByteConverter.bytesToShort(data, dataIndex) & 0xFFFF;
            dataIndex += 2;
        }

        for (i = 0; i < Drv449.DIO449_LINES; i++) {
            dwDebounceAvg[i] = ByteConverter.bytesToShort(data, dataIndex) & 0xFFFF;
            dataIndex += 2;
        }

        // Only the 312-byte form carries averaging words. Otherwise dwAvgMode stays zero and every
        // line reads as non-averaging.
        if (data.length == 0x138) {
            for (i = 0; i < Drv449.DIO449_PORTS; i++) {
                dwAvgMode[(Drv449.DIO449_PORTS - 1) - i] = ByteConverter.bytesToInt(data, dataIndex);
                dataIndex += 4;
            }

            for (i = 0; i < Drv449.DIO449_PORTS; i++) {
                dwReserved[(Drv449.DIO449_PORTS - 1) - i] = ByteConverter.bytesToInt(data, dataIndex);
                dataIndex += 4;
            }
        }

        // Now access has been set up as if dwDCmode by "word" and "bit"

        for (byte reg = 0; reg < Drv449.DIO449_PORTS; reg++) // word
        {
            // Only bits 0-23 of each port word are used. For example, bit 3 of dwDCmode[1] sets
            // mIsDc[3].
            for (byte bit = 0; bit < 24; bit++) {
                mIsDc[((Drv449.DIO449_PORTS - 1) - reg) * 24 + bit] = (((dwDCmode[reg] >> (bit)) & 1) > 0);
                mAveragingMode[((Drv449.DIO449_PORTS - 1) - reg) * 24 + bit] = (((dwAvgMode[reg] >> (bit)) & 1) > 0);
            }
        }

        for (i = 0; i < Drv449.DIO449_LINES; i++) {
            // Bits 0-1 hold the gain index and bits 2-14 (mask 0x7FFC) hold the debounce, so
            // 0x0403 gives gain 3 and debounce 256. toByteArray packs them back the same way.
            mGainIndex[i] = dwDebounceAvg[i] & 3;
            mDebounce[i] = (dwDebounceAvg[i] & 32764) >> 2;
        }

        for (i = 0; i < Drv449.DIO449_LINES; i++) {
            // The first short table holds low thresholds and the second holds high ones, which is
            // the order toByteArray writes.
            mLowThreshold[i] = dwCloutputsDC[i];
            mHighThreshold[i] = dwCloutputsAC[i];
        }
    }

    private void setImmediateParameters(byte[] data) {
        byte[] bGain = new byte[Drv449.DIO449_LINES];
        int[] shLow = new int[Drv449.DIO449_LINES];
        int[] shHigh = new int[Drv449.DIO449_LINES];

        // Setup the data buffer
        int dataIndex = 0;
        // Layout is 48 gain bytes, then 48 low shorts from byte 48, then 48 high shorts 96 bytes
        // further on, from byte 144.
        for (int i = 0; i < Drv449.DIO449_LINES; i++) {
            bGain[i] = data[dataIndex];
            dataIndex++;
        }

        for (int i = 0; i < Drv449.DIO449_LINES; i++) {
            shLow[i] = ByteConverter.bytesToShort(data, dataIndex) & 0xFFFF;
            shHigh[i] = ByteConverter.bytesToShort(data, dataIndex + 96) & 0xFFFF;
            dataIndex += 2;
        }

        for (int i = 0; i < Drv449.DIO449_LINES; i++) {
            // Bits 0-1 are the gain index and bit 2 (DIO449_MODE_DC) is the DC flag. Debounce and
            // averaging mode are absent from this form and stay 0 and false.
            mGainIndex[i] = bGain[i] & 3;
            mIsDc[i] = (bGain[i] & 4) > 0;

            mLowThreshold[i] = shLow[i];
            mHighThreshold[i] = shHigh[i];
        }
    }

    /**
     * Returns the channel levels from the init command in byte form.
     * @return The channel levels.
     */
    public byte[] toLevelsByteArray() {
        // A count short plus three shorts per line, so 48 lines give (48*3+1)*2 = 290 bytes. Each
        // entry is channel/gain, then high, then low, whereas toByteArray puts low first.
        byte[] result = new byte[(mCl.length * 3 + 1) * 2];
        int index = ByteConverter.shortToBytes((short) mCl.length, result, 0);
        for (int i = 0; i < mCl.length; i++) {
            // Rebuilds the gain byte with the DC flag in bit 2, the form setImmediateParameters
            // reads.
            int dc = mGainIndex[i] | (mIsDc[i] ? 4 : 0);
            index = ByteConverter.shortToBytes((short) DqSetCl.LNCL_CHANGAIN(mCl[i] + Drv449.CHAN449_ADCCHAN_START, (byte) (dc)), result, index);
            index = ByteConverter.shortToBytes((short) mHighThreshold[i], result, index);
            index = ByteConverter.shortToBytes((short) mLowThreshold[i], result, index);
        }

        return result;
    }

    /**
     * Returns the DB Register settings from the init command in byte form.
     * @return The DB Register settings.
     */
    public byte[] toDbregsByteArray() {
        // Sized like toLevelsByteArray, but only the count and one debounce short per line are
        // written; the rest stays zero.
        byte[] result = new byte[(mCl.length * 3 + 1) * 2];
        int index = ByteConverter.shortToBytes((short) mCl.length, result, 0);
        for (int i = 0; i < mCl.length; i++) {
            index = ByteConverter.shortToBytes((short) mDebounce[i], result, index);
        }

        return result;
    }

    /**
     * Returns init command settings in byte for use against a 449 DaqBios.
     * @return The init command as an array of bytes.
     */
    public byte[] toByteArray() {

        // Two port words (8 bytes) plus three 48-short tables (288 bytes) give the 0x128 length
        // the byte constructor accepts. Averaging mode is not included.
        final int size = 296;
        byte[] result = new byte[size];
        int index = 0;

        for (int i = 0; i < Drv449.DIO449_PORTS; i++) {
            boolean[] bits = new boolean[24];
            for (int bit = 0; bit < 24; bit++) {
                // Port 0 is written first and holds lines 0-23, matching the order
                // setInitParameters reads.
                bits[bit] = mIsDc[bit + i * 24];
            }

            index = ByteConverter.intToBytes(ByteConverter.booleanArrayToInt(bits), result, index);
        }

        for (int i = 0; i < Drv449.DIO449_LINES; i++) {
            index = ByteConverter.shortToBytes((short) mLowThreshold[i], result, index);
        }

        for (int i = 0; i < Drv449.DIO449_LINES; i++) {
            index = ByteConverter.shortToBytes((short) mHighThreshold[i], result, index);
        }

        for (int i = 0; i < Drv449.DIO449_LINES; i++) {
            // Debounce goes above the gain in bits 0-1, as setInitParameters expects. validate's
            // limit of 4096 keeps the shifted value (16384) within 16 bits.
            index = ByteConverter.shortToBytes((short) ((mDebounce[i] << 2) | mGainIndex[i]), result, index);
        }

        return result;
    }

    /**
     * Convert raw data to float.
     * @param raw The raw data to convert.
     * @param gainIndex The gain index for the converstion.
     * @param isDc Flag indicating AC or DC.
     * @return The equivalent floating point voltage range value.
     */
    public static float convertRawToFloat(int raw, int gainIndex, boolean isDc) {
        // Volts per code is DIO449_STEP over the gain factor, so at factor 1 a raw 1000 is about
        // 6.567 V.
        double factor = Drv449.DIO449_STEP / Adv449.convertGainIndexToFactor(gainIndex);

        if (isDc)
        {
            // Bit 15 marks DC and is masked off, so DC thresholds top out at 32767 codes, about
            // 215.2 V at factor 1. The mask also makes a sign-extended value read the same as its
            // 16-bit form.
            return (((float)(raw & 0x7FFF)) * ((float)factor));
        }

        return ((float)raw) * ((float)factor);
    }

    /**
     * Convert the SINGLE precision floatValue to RAW INT.
     * @param value The floating point value to convert.
     * @param gainIndex The gain index to use for the conversion.
     * @param isDc Flag indicating AC or DC.
     * @return The equivalent raw value.
     */
    public static short convertFloatToRaw(double value, int gainIndex, boolean isDc)
    {
        double factor = Drv449.DIO449_STEP / Adv449.convertGainIndexToFactor(gainIndex);
        // Rounds to the nearest code, and the short cast keeps only the low 16 bits. For example,
        // 150 V at factor 1 is about 22840 codes, or 0xD938 once the DC bit is set.
        short dtos = (short)Math.round(value / factor);

        if (isDc)
        {
            dtos |= 0x8000;
        }

        return dtos;
    }

    /**
     * Get the DC or AC mode.
     * @param index The index in the plist of the command.
     * @return Returns the mode of the field.
     * @throws NullPointerException Input is null.
     */
    public boolean getIsDC(int index)
        throws NullPointerException
    {
        // Index is a line, 0-47 for parsed objects. An index past the arrays throws
        // ArrayIndexOutOfBoundsException.
        return mIsDc[index];
    }

    /**
     * Gets the debounce value for a specific index.  The value is the raw equivalent.
     * @param index The index in the plist of the command.
     * @return Returns the equivalent raw value for the debounce value.
     * @throws NullPointerException Input is null.
     */
    public int getDebounce(int index)
        throws NullPointerException
    {
        return mDebounce[index];
    }

    /**
     * Gets the programmed gain factor at a specific index.
     * @param index The index in the plist of the command.
     * @return The programmed gain factor at a specific index.
     * @throws IllegalArgumentException Invalid gain in index field.
     * @throws NullPointerException Input is null.
     */
    public int getGainFactor(int index)
        throws IllegalArgumentException, NullPointerException
    {
        return Adv449.convertGainIndexToFactor(mGainIndex[index]);
    }

    /**
     * Gets the raw value of the low level threshold.
     * @param index The index in the plist of the command.
     * @return The raw value of the low level threshold.
     * @throws NullPointerException Input is null.
     */
    public int getLowThresholdRaw(int index)
        throws NullPointerException
    {
        return mLowThreshold[index];
    }

    /**
     * Gets the low level threshold in float point form.
     * @param index The index into the current command.
     * @return The low level threshold in float point form.
     * @throws NullPointerException Input is null.
     */
    public float getLowThreshold(int index)
        throws NullPointerException
    {
        return convertRawToFloat(mLowThreshold[index], mGainIndex[index], mIsDc[index]);
    }

    /**
     * Gets the raw value of the high level threshold.
     * @param index The index in the plist of the command.
     * @return The raw value of the high level threshold.
     * @throws NullPointerException Input is null.
     */
    public int getHighThresholdRaw(int index)
        throws NullPointerException
    {
        return mHighThreshold[index];
    }

    /**
     * Gets the high level threshold in float point form.
     * @param index The index in the plist of the command.
     * @return The high level threshold in float point form.
     * @throws NullPointerException Input is null.
     */
    public float getHighThreshold(int index)
        throws NullPointerException
    {
        return convertRawToFloat(mHighThreshold[index], mGainIndex[index], mIsDc[index]);
    }

    /** Validates the data set after one or more changes have been made. */
    public void validate()
            throws IllegalArgumentException, NullPointerException {
        float[] lowVolts = new float[Drv449.DIO449_LINES];
        float[] highVolts = new float[Drv449.DIO449_LINES];

        if ((mCl.length != mDebounce.length) ||
                (mCl.length != mIsDc.length) ||
                (mCl.length != mGainIndex.length) ||
                (mCl.length != mHighThreshold.length) ||
                (mCl.length != mLowThreshold.length)) {
            throw new IllegalArgumentException("Unmatched channel count.");
        }

        for (int i = 0; i < mCl.length; i++) {
            // Gains are checked before any threshold conversion, so the conversions below only
            // ever see indices 0-3.
            if (!(mGainIndex[i] == Drv449.DIO449_GAIN1 ||
                    mGainIndex[i] == Drv449.DIO449_GAIN2 ||
                    mGainIndex[i] == Drv449.DIO449_GAIN5 ||
                    mGainIndex[i] == Drv449.DIO449_GAIN10)) {
                throw new IllegalArgumentException("Gain for channel " + i + " is not a valid value.");
            }

            if (mDebounce[i] > 4096) {
                throw new IllegalArgumentException("Debounce for channel " + i + " is higher than allowed.");
            }
        }

        // Range check thresholds.
        for (int i = 0; i < mCl.length; i++) {
            lowVolts[i] = convertRawToFloat(mLowThreshold[i], mGainIndex[i], mIsDc[i]);
            highVolts[i] = convertRawToFloat(mHighThreshold[i], mGainIndex[i], mIsDc[i]);

            // Low must lie in 0..DIO449_MAX_LOW and not exceed high. High is checked separately
            // against 0..DIO449_MAX_HIGH.
            if (lowVolts[i] < 0 || lowVolts[i] > Drv449.DIO449_MAX_LOW || lowVolts[i] > highVolts[i])
            {
                throw new IllegalArgumentException("\nLow threshold for channel " + i + " is " +
                        String.format("%3.3f", lowVolts[i]) +
                        (mIsDc[i] ? "VDC" : "VAC") +
                        " and is not between " + "0 and " + String.format("%3.3f", highVolts[i]) + ".");
            }
            if (highVolts[i] < 0 || highVolts[i] > Drv449.DIO449_MAX_HIGH)
            {
                throw new IllegalArgumentException("\nHigh threshold for channel " + i + " is " +
                        String.format("%3.3f", highVolts[i]) +
                        (mIsDc[i] ? "VDC" : "VAC") +
                        " and is not between " + String.format("%3.3f", lowVolts[i]) + " and " + Drv449.DIO449_MAX_HIGH);
            }
        }


        // Range check gain values
        for (int i = 0; i < mCl.length; i++) {
            int g;

            // AC bands are DIO449_MAX_HIGH over the gain factors 10, 5 and 2 (15, 30, 75 V). g is
            // the largest index whose band still exceeds the high threshold.
            if(highVolts[i] < 15.0)
            {
                g = 3;
            }
            else if(highVolts[i] < 30.0)
            {
                g = 2;
            }
            else if(highVolts[i] < 75.0)
            {
                g = 1;
            }
            else
            {
                g = 0;
            }

            int ng;

            // DC bands are DIO449_OFFSET over the same factors, the DIO449_OFFSET_10/_5/_2 values.
            // For example, a 50 V DC high threshold gives ng = 1, so only indices 0 and 1 pass.
            if(highVolts[i] < 21.52)
            {
                ng = 3;
            }
            else if(highVolts[i] < 43.04)
            {
                ng = 2;
            }
            else if(highVolts[i] < 107.6)
            {
                ng = 1;
            }
            else
            {
                ng = 0;
            }

            // A higher index means more gain and a smaller range, so the configured index may not
            // exceed the band's index.
            if((mGainIndex[i] > ng) && mIsDc[i])
            {
                throw new IllegalArgumentException("DC gain level for channel " + i + " is too high (" +
                        Adv449.convertGainIndexToFactor(mGainIndex[i]) + ") and should be " +
                        Adv449.convertGainIndexToFactor(ng));

            }
            else if((mGainIndex[i] > g) && !mIsDc[i])
            {
                throw new IllegalArgumentException("AC gain level for channel " + i + " is too high (" +
                           Adv449.convertGainIndexToFactor(mGainIndex[i]) + ") and should be " +
                           Adv449.convertGainIndexToFactor(g));
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;

        if (o == this) {
            return true;
        }

        if (!(o instanceof InitImmCfg449)) return false;

        InitImmCfg449 i = (InitImmCfg449)o;

        return (Arrays.equals(mCl, i.mCl) &&
                Arrays.equals(mGainIndex, i.mGainIndex) &&
                Arrays.equals(mIsDc, i.mIsDc) &&
                Arrays.equals(mLowThreshold, i.mLowThreshold) &&
                Arrays.equals(mHighThreshold, i.mHighThreshold) &&
                Arrays.equals(mDebounce, i.mDebounce)
                );
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Mixes the same six arrays that equals compares, so equal objects hash alike.
        hash = 97 * hash + Arrays.hashCode(this.mCl);
        hash = 97 * hash + Arrays.hashCode(this.mIsDc);
        hash = 97 * hash + Arrays.hashCode(this.mLowThreshold);
        hash = 97 * hash + Arrays.hashCode(this.mHighThreshold);
        hash = 97 * hash + Arrays.hashCode(this.mDebounce);
        hash = 97 * hash + Arrays.hashCode(this.mGainIndex);
        return hash;
    }
}
