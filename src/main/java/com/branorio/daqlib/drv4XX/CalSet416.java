/*
 * Decodes a 256-byte calibration block of four 16-entry int tables and uses them to correct raw
 * readings by two-point linear interpolation. The constructor fills the tables once; adjustData
 * then maps each raw value through the four entries at its own index.
 */
package com.branorio.daqlib.drv4XX;

import com.branorio.util.ByteConverter;

/**
 * Class represents recalculation parameters for the AI-416 device. 
 *
 */
public class CalSet416 {

    public static final int RAW_SIZE = 256;
    
    private int[] mInt00 = new int[16];
    private int[] mInt11 = new int[16];
    private int[] mExt00 = new int[16];
    private int[] mExt11 = new int[16];
    
    public CalSet416(byte[] calBytes) {
        int offset = 0;
        
        for (int i = 0; i < mInt00.length; i++) {
            // Each value is read from four bytes and then byte-swapped, and the tables follow one
            // another without gaps, 64 bytes each.
            mInt00[i] = ByteConverter.swapIntEndian(ByteConverter.bytesToInt(calBytes, offset));
            offset += 4;
        }
        
        for (int i = 0; i < mInt11.length; i++) {
            mInt11[i] = ByteConverter.swapIntEndian(ByteConverter.bytesToInt(calBytes, offset));
            offset += 4;
        }
        
        for (int i = 0; i < mExt00.length; i++) {
            mExt00[i] = ByteConverter.swapIntEndian(ByteConverter.bytesToInt(calBytes, offset));
            offset += 4;
        }
        
        for (int i = 0; i < mExt11.length; i++) {
            mExt11[i] = ByteConverter.swapIntEndian(ByteConverter.bytesToInt(calBytes, offset));
            offset += 4;
        }
    }
    
    /**
     * Element i uses calibration entry i, so more than 16 values throw
     * ArrayIndexOutOfBoundsException.
     */
    public int[] adjustData(int[] rawData) {
        int[] rslt = new int[rawData.length];
        
        for (int i = 0; i < rawData.length; i++) {
            rslt[i] = calibrateValue(mInt00[i], mInt11[i], mExt00[i], mExt11[i], rawData[i]);
        }
        
        return rslt;
    }
    
    private int calibrateValue(int int00, int int11, int ext00, int ext11, int intValue) {
        
        final int MAXIMUM_ANALOG_VALUE = 0x7FFFFF;
        
        int millivoltsSpan = 10000;
        
        int rslt = 0;
        
        // Zero, all-ones or equal internal points give 0 instead of a result; equal points would
        // otherwise make the slope divide by zero.
        if (int00 == 0 | int11 == 0 | ext00 == 0 | ext11 == 0 | int00 == int11) {
            return rslt;
        }

        if (int00 == 0xFFFFFFFF| int11 == 0xFFFFFFFF| ext00 == 0xFFFFFFFF| ext11 == 0xFFFFFFFF) {
            return rslt;
        }
        
        // The division runs in int before widening, so countsPerUnit is 838, not 838.8607.
        double countsPerUnit = MAXIMUM_ANALOG_VALUE / millivoltsSpan;
        double unitsPerCount = 2.0 / millivoltsSpan;
        // Since references are ext/200 and the final scale is 200, a raw value equal to int00
        // returns about ext00 and one equal to int11 about ext11, before truncation to int.
        double reading = (intValue - MAXIMUM_ANALOG_VALUE) / countsPerUnit;
        double reading00 = (int00 - MAXIMUM_ANALOG_VALUE) / countsPerUnit;
        double reading11 = (int11 - MAXIMUM_ANALOG_VALUE) / countsPerUnit;
        double reference00 = ext00 / 1E6 / unitsPerCount;
        double reference11 = ext11 / 1E6 / unitsPerCount;
        
        // Linear interpolation between the two calibration points
        rslt = (int) (((reading - reading00) * ((reference11 - reference00) / (reading11 - reading00)) + reference00) * unitsPerCount * 1E6);
        
        return rslt;
    }
}
