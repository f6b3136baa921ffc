package com.branorio.daqlib.drv3XX;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.util.ByteConverter;

/**
 * Class to analyse and process the init_sdcfg IOCTL command processed by the AO318
 * driver.
 */
public class InitSdCfg318
{
    /**
     * Same layout as InitSdCfg30X: a 4-byte config int, then one raw value per channel.
     */
    private int mConfig;
    private float[] mValues;
    private AnalogValueRange mRange;
    private int mDataSize;
    private boolean mTwosComplement;
    
    /**
     * Create a new InitSdCfg object for AO318
     *
     * @param config    Device specific config bitmask
     * @param values    Array of float values
     * @param range     Range of the float values
     * @param dataSize  Data size type
     * @param twosComplement    Indicates if the raw channel values are stored in 2's complement format.
     */
    public InitSdCfg318(int config, float[] values, AnalogValueRange range, int dataSize, boolean twosComplement)
    {
        mConfig = config;
        mRange = range;
        mDataSize = dataSize;
        mTwosComplement = twosComplement;        
        
        // Raise an exception if a value is outside the range
        for(int i=0; i<values.length; i++)
        {
            // A null values array throws NullPointerException; an empty one skips the range check.
            // One out-of-range value aborts construction before copying.
            if(!mRange.containsValue(values[i]))
                throw new IllegalArgumentException("Data value " + values[i] + " not within range of " + mRange.toString());
        }
        
        // Defensive copy of the caller's array.
        mValues = new float[values.length];
        System.arraycopy(values, 0, mValues, 0, values.length);
        
    }
    
    /**
     * Create a new InitSdCfg object for AO318 which processes the given byte data.
     * The range is determined by the device state and has to be set correctly
     *
     * @param bytes     Bytes containing initsd data
     * @param dataSize  Data size type
     * @param twosComplement    Indicates if the raw channel values are stored in 2's complement format.
     * @param range     Calibration value range
     */
    public InitSdCfg318(byte[] bytes, int dataSize, boolean twosComplement, AnalogValueRange range)
    {
        mConfig = ByteConverter.bytesToInt(bytes, 0);
        mDataSize = dataSize;
        mTwosComplement = twosComplement;
        
        // Unlike InitSdCfg30X the config bits are not consulted; the caller's range alone decides
        // how raw codes map to volts, so a wrong range rescales every channel.
        mRange = range;
        
        // Bytes after the config are channel data; decoded values are not range-checked.
        int[] rawValues = DqDataConverter.bytesToIntArray(bytes, 4, bytes.length - 4, dataSize);
        mValues = new float[rawValues.length];
        
        // Create a converter for the processing
        DqDataConverter converter = new DqDataConverter(mDataSize, mRange,mTwosComplement);
        
        // Convert each raw value to an actual value
        for(int i=0; i<mValues.length; i++)
            mValues[i] = converter.hexToFloat(rawValues[i]);
        
    }
    
    /**
     * Return a copy of the calibrated voltages of each channel
     * @return copy of the channel values
     */
    public float[] getChannelValues()
    {
        // A copy, so callers cannot modify the stored values.
        float[] copy = new float[mValues.length];
        System.arraycopy(mValues, 0, copy, 0, mValues.length);
        return copy;
    }
    
    /**
     * Get the range of the valid values
     * @return the value range
     */
    public AnalogValueRange getRange()
    {
        return mRange;
    }
    
    /**
     * Convert the object to a byte array
     * @return the config followed by the raw channel values
     */
    public byte[] toByteArray()
    {
        int valueSize = DqDataConverter.datumSizeToByteCount(mDataSize);
        // 4 config bytes plus valueSize per channel, e.g. 4 + 8 × 2 = 20.
        byte[] bytes = new byte[4 + (valueSize * mValues.length) ];
        ByteConverter.intToBytes(mConfig, bytes, 0);
        
        // Create a converter
        DqDataConverter converter = new DqDataConverter(mDataSize, mRange, mTwosComplement);
        
        // Convert the values to the correct format
        int[] rawValues = new int[mValues.length];
        
        for(int i=0; i<rawValues.length; i++)
            rawValues[i] = converter.floatToHex(mValues[i]);
        
        // Convert this array to the correct format & add the bytes
        DqDataConverter.intArrayToBytes(rawValues, mDataSize, bytes, 4);
        
        return bytes;
    }
}
