/*
 * Decodes an 864-byte calibration block for 48 channels: four signed 16-bit offsets per channel,
 * then four gains per channel and one further value per channel, each read as unsigned 16-bit.
 */
package com.branorio.daqlib.drv4XX;

import com.branorio.util.ByteConverter;

/**
 * Class represents recalculation parameters for the AI-449 device. 
 *
 */
public class CalSet449 {    

    public static final int RAW_CAL_SIZE = 864;
    
    private short[][] mOffset = new short[48][4];
    private int mGain[][] = new int[48][4];
    private int mRes[] = new int[48];
    
    public CalSet449 (byte[] byteArray) {
        int offset = 0;
        
        for (int i = 0; i < mOffset.length; i++) {
            for (int j = 0; j < mOffset[i].length; j++) {
                mOffset[i][j] = ByteConverter.bytesToShort(byteArray, offset);
                offset += 2;
            }
        }
        
        for (int i = 0; i < mGain.length; i++) {
            for (int j = 0; j < mGain[i].length; j++) {
                // Gains and the final table are masked to 0..65535, while offsets keep their sign;
                // 384 + 384 + 96 bytes make up RAW_CAL_SIZE.
                mGain[i][j] = ByteConverter.bytesToShort(byteArray, offset) & 0xFFFF;                
                offset += 2;
            }
        }
        
        for (int i = 0; i < mRes.length; i++) {
            mRes[i] = ByteConverter.bytesToShort(byteArray, offset) & 0xFFFF;
            offset += 2;
        }
    }

}
