package com.branorio.pdnaex.hwmodel.arinc708;

import com.branorio.daqlib.drv7XX.adv.Adv708;

/**
 *
 * After calls to "FIFO receive", UIOs of an ARINC-708 channel will return a series
 * of DTD shorts.  This object makes use of their binary data to lend the most
 * recently received message an implicit data structure.
 * 
 */
public class AR708_ReceivedMessage {
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Member Data
    
    /** All data that follows the first 2 words (timestamp) */
    private final short[] mDataWords;
    
    /** Timestamp information */
    private final int mTimestamp;
    
    /** Maintained as a cache of the toString() result since it's used so much */
    private String mDisplayStr;
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Constructor

    /**
     * Sets up instance data from given buffer
     * @param frameData 
     */
    public AR708_ReceivedMessage(Adv708.FifoRxResult frameData) {
        
        // At least the two timestamp words must be present.
        if ( frameData.getDataLength() < 2 )
            throw new IllegalArgumentException("Received data is too short; it must contain at least 2 words");
        
        short[] dataArray = frameData.getData();
        // For example, a 10-word frame yields 8 data words.
        int dataLength = dataArray.length - 2; // minus 2 for the timestamp
        
        // Word 1 is the high half and word 0 the low half: [0x5678, 0x1234] gives 0x12345678. The
        // masks stop sign extension of each short. The result is negative when bit 31 is set.
        mTimestamp = (((((int)dataArray[1]) & 0xFFFF) << 16) |
                      (((int)dataArray[0]) & 0xFFFF));
        mDataWords = new short[dataLength];
        // A frame holding only a timestamp leaves an empty data array.
        if ( dataLength > 0 )
            System.arraycopy(dataArray, 2, mDataWords, 0, dataLength);
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Public methods
    
    public short[] getDataWords() { return mDataWords.clone(); }
    
    public int getDataLength() { return mDataWords.length; }
    
    public int getTimestamp() { return mTimestamp; }
    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  private methods
    
    /**
     * 
     * @param timestamp current time in 100ths of milliseconds
     * @return formatted string in the form "0:08:09.342.000"
     */
    private String timestampToString(long timestamp) {
        
        // extract components
        long lastThreePlaces = (timestamp % 100) * 10;
        // Worked example: 48934200 hundredths of a millisecond gives 0 extra, 342 ms, 9 s, 8 min
        // and 0 h, formatted "0:08:09.342.000". The last field is shown in microseconds, so it
        // always ends in 0.
        timestamp /= 100;
        long milliseconds = timestamp % 1000;
        timestamp /= 1000;
        long seconds = timestamp % 60;
        timestamp /= 60;
        long minutes = timestamp % 60;
        timestamp /= 60;
        long hours = timestamp;
        
        // format and return
        return String.format("%d:%02d:%02d.%03d.%03d", hours, minutes, seconds, milliseconds, lastThreePlaces);
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////
    //  Overriden methods
    
    @Override
    public String toString() {
        
        // Caching works because the fields never change after construction. The timestamp is
        // shown as an unsigned 32-bit value.
        if ( mDisplayStr == null ) {
            
            StringBuilder sb = new StringBuilder();
            
            // first line is the parsed timestamp
            sb.append(timestampToString(((long)mTimestamp) & 0xFFFFFFFFL));
            sb.append("\n");
            
            // next line is the data words in hex, space-delimited
            for ( int i = 0; i < mDataWords.length; ++i ) {
                if ( i > 0 )
                    sb.append(" ");
                // %X prints a negative short as its unsigned 16-bit value, so (short)0xFFFF prints
                // as FFFF.
                sb.append(String.format("%04X", mDataWords[i]));
            }
            
            mDisplayStr = sb.toString();
        }
        
        return mDisplayStr;
    }
}
