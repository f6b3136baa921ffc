package com.branorio.daqlib.drv3XX;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.util.ByteConverter;

/**
 * Class to analyse and process the init_sdcfg IOCTL command processed by the AO364
 * and AO358 drivers.
 */
public class InitSdCfg30X
{
    /**
     * Wire layout: a 4-byte config int followed by one raw value per channel, each
     * datumSizeToByteCount(dataSize) bytes wide.
     */
    private int mConfig;
    private float[] mValues;
    private AnalogValueRange mRange;
    private int mDataSize;
    private boolean mTwosComplement;
    
    /**
     * Create a new InitSdCfg object for AO364 or AO358
     * @param config    Device specific config bitmask
     * @param values    Array of float values
     * @param range     Range of the float values
     * @param dataSize  Data size type
     * @param twosComplement    Indicates if the raw channel values are stored in 2's complement format.
     */
    public InitSdCfg30X(int config, float[] values, AnalogValueRange range, 
                        int dataSize, boolean twosComplement)
    {
        mConfig = config;
        mRange = range;
        mDataSize = dataSize;
        mTwosComplement = twosComplement;
        
        // Raise an exception if a value is outside the range
        for(int i=0; i<values.length; i++)
        {
            // A null values array throws NullPointerException; an empty one passes without the
            // range being used. Any out-of-range value aborts construction before anything is
            // copied.
            if(!mRange.containsValue(values[i]))
                throw new IllegalArgumentException("Data value " + values[i] + " not within range of " + mRange.toString());
        }
        
        // Copied so later changes to the caller's array cannot alter this object.
        mValues = new float[values.length];
        System.arraycopy(values, 0, mValues, 0, values.length);
    }
    
    /**
     * Create a new InitSdCfg object for AO364 or AO358 which processes the given byte data.
     * The range is determined from the config bitmask.
     * @param bytes     Bytes containing initsd data
     * @param dataSize  Data size type
     * @param twosComplement    Indicates if the raw channel values are stored in 2's complement format.
     */
    public InitSdCfg30X(byte[] bytes, int dataSize, boolean twosComplement)
    {
        mConfig = ByteConverter.bytesToInt(bytes, 0);
        mDataSize = dataSize;
        mTwosComplement = twosComplement;
        
        // Determine the range
        switch(mConfig & 0x30000)
        {
            case 0x10000:
                mRange = new AnalogValueRange(0.0f,10.0f,"Volts");
                break;
                
            case 0x20000:
                mRange = new AnalogValueRange(-10.0f,0.0f,"Volts");
                break;
                
            default:
                mRange = new AnalogValueRange(-10.0f,10.0f,"Volts");
                break;
        }
        
        // Everything after the 4-byte config is channel data; decoded values are not checked
        // against the range.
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
        // For 8 channels of 2-byte values: 4 + 8 × 2 = 20 bytes.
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
