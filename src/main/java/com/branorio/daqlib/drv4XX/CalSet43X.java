/*
 * Decodes a 256-byte block of four 32-entry 16-bit tables, two offset/gain pairs, and converts raw
 * channel readings with the offset and gain at each reading's index, one formula per pair.
 */
package com.branorio.daqlib.drv4XX;

import com.branorio.util.ByteConverter;

/**
 * Class represents recalculation parameters for the AI-43x devices. 
 *
 */
public class CalSet43X {

    public static final int RAW_SIZE = 256;
    
    private short[] mI_Offset = new short[32];
    private short[] mI_Gain = new short[32];
    private short[] mV_Offset = new short[32];
    private short[] mV_Gain = new short[32];
    
    public CalSet43X(byte[] data) {
        int offset = 0;
        
        for (int i = 0; i < mI_Offset.length; i++) {
            mI_Offset[i] = ByteConverter.bytesToShort(data, offset);
            offset += 2;
        }
        
        for (int i = 0; i < mI_Gain.length; i++) {
            mI_Gain[i] = ByteConverter.bytesToShort(data, offset);
            offset += 2;
        }
        
        for (int i = 0; i < mV_Offset.length; i++) {
            mV_Offset[i] = ByteConverter.bytesToShort(data, offset);
            offset += 2;
        }
        
        for (int i = 0; i < mV_Gain.length; i++) {
            mV_Gain[i] = ByteConverter.bytesToShort(data, offset);
            offset += 2;
        }
    }

    /**
     * Index i of the input uses calibration entry i, so more than 32 values throw
     * ArrayIndexOutOfBoundsException.
     */
    public float[] convertVoltageData(int[] vin) {
        float[] vout = new float[vin.length];
        
        for (int i = 0; i < vin.length; i++) {
            vout[i] = (float) rawToVolts(vin[i], mV_Offset[i], mV_Gain[i]);
        }
        
        return vout;
    }
    
    public float[] convertCurrentData(int[] iin) {
        float[] iout = new float[iin.length];
        
        for (int i = 0; i < iin.length; i++) {
            iout[i] = (float) rawToAmps(iin[i], mI_Offset[i], mI_Gain[i]);
        }
        
        return iout;
    }
    
    
    private double rawToVolts(int rawData, int offset, int gain) {
        // Stored shorts are read as unsigned 0..65535, and an all-ones offset or gain yields 0.0.
        int val_offset = offset & 0xFFFF;
        int val_gain = gain & 0xFFFF;

        if (val_offset == 0xFFFF) {
            return 0.0;
        }

        if (val_gain == 0xFFFF) {
            return 0.0;
        }

        // The divisor is 514 minus gain/100, so gain 51400 makes it zero and also yields 0.0. Raw
        // 1514, offset 1000 and gain 1400 give 514/500 = 1.028.
        if ((double) (514 - ((double) val_gain / 100)) == 0) {
            return 0.0;
        }

        return ((double) (rawData - val_offset) / ((double) 514 - (double) val_gain / 100));
    }
    
    private double rawToAmps(int rawData, int offset, int gain) {
        int val_offset = offset & 0xFFFF;
        int val_gain = gain & 0xFFFF;

        if (val_offset == 0xFFFF) {
            return 0.0;
        }

        if (val_gain == 0xFFFF) {
            return 0.0;
        }

        if ((double) (16383.75 - val_gain) == 0) {
            return 0.0;
        }

        // In the divisor the gain is narrowed back to a signed short, so stored gains from 0x8000
        // up are subtracted as negative numbers. Raw 2000, offset 0 and gain 383 give
        // 2000/16000.75, about 0.125.
        return ((double) (rawData - val_offset) / (16383.75 - (short) (val_gain)));        
    }
    
}
