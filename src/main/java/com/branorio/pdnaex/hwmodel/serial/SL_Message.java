package com.branorio.pdnaex.hwmodel.serial;

import com.branorio.util.StringUtils;

/**
 * Holds a private copy of the message bytes, so callers cannot change it through the array they
 * passed in or got back.
 */
public class SL_Message {
    private byte[] mMessageBytes;
       
    
    public SL_Message(byte[] messageBytes) {
        // A null array throws NullPointerException here.
        mMessageBytes = messageBytes.clone();
    }
    
    public byte[] getMessageBytes() {
        return mMessageBytes.clone();
    }
    
    
    @Override
    public String toString() {
        int byteIdx;
        StringBuilder sb = new StringBuilder();
        for (byteIdx = 0; byteIdx < mMessageBytes.length; byteIdx++) {
            if (byteIdx > 0) {
                sb.append(" ");
            }
            // A negative byte prints as its unsigned value. For example, {0x0A, (byte)0xFF} gives
            // "0A FF".
            sb.append(String.format("%02X", mMessageBytes[byteIdx]));
        }
        return sb.toString();
    } // end toString()
    
    
    public String toAsciiString() {
        return StringUtils.asciiBytesToString(mMessageBytes);
    }
    
    /**
     * crcByteCount must be between 0 and the message length, or this method throws. The CRC is
     * printed last byte first, so trailing bytes 0x12 0x34 print as "CRC: 3412".
     */
    public String toAsciiStringWithCrc(int crcByteCount) {
        int byteIdx;
        
        // Separate message from CRC
        StringBuilder sb = new StringBuilder();
        byte[] msgBytesWithoutCrc = new byte[mMessageBytes.length - crcByteCount];
        byte[] crcBytes = new byte[crcByteCount];
        System.arraycopy(mMessageBytes, 0, msgBytesWithoutCrc, 0, mMessageBytes.length - crcByteCount);
        System.arraycopy(mMessageBytes, mMessageBytes.length - crcByteCount, crcBytes, 0, crcByteCount);
        
        // Get message string
        sb.append(StringUtils.asciiBytesToString(msgBytesWithoutCrc));
        
        //  Append CRC string
        sb.append(" CRC: ");
        for (byteIdx = crcByteCount - 1; byteIdx >= 0; byteIdx--) {
            sb.append(String.format("%02X", crcBytes[byteIdx]));
        }
        return sb.toString();        
    }
}
