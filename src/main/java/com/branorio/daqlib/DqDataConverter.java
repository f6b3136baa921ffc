package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

/**
 * This class provides data translation services between hexadecimal and 
 * engineering units used by various operation mode initialization parameters 
 * and in acquired data message. 
 *
 */
public class DqDataConverter
{
	/** Array of integer values relating to the first 33 power of 2 hexadecimal
	 * integers, i.e. 
	 * sMaxHexvals[n] = 2^n - 1, 0 &lt;= n &lt;= 32.
	 */
    private static final long[] sMaxHexVals;
    
    private AnalogValueRange mValueRange;
    private int mDatumBits;
    private boolean mCoding2sComplement;
    /**
     * Cached all-ones mask for the datum width; both conversions mask with it and scale against
     * it.
     */
    private long mMaxHexVal;
    
    static
    {
        // Entries are long because the last one, 2^32 - 1 (0xFFFFFFFF), does not fit in a signed
        // int.
        sMaxHexVals = new long[33];
        sMaxHexVals[0] = 0;
        for (int i = 1; i <= 32; i++) 
        {
            // Each entry shifts the previous mask left and sets bit 0, so 0x7 becomes 0xF.
            sMaxHexVals[i] = (sMaxHexVals[i - 1] << 1) | 1;
        }
    }
    
    /**
     * Constructor. 
     * 
     * @param bits Bit count of datum to be translated. Must be an integer 
     * in the range of 1 to 32, inclusive.
     * 
     * @param valueRange <code>AnalogValueRange</code> object (min and max 
     * values) for conversions performed by this object.
     * 
     * @param twosComplement If <code>true</code>, hexadecimal formats treated
     * as 2's complement format.
     * 
     * @throws IllegalArgumentException - Value of bits outside the range
     * of 1 to 32, inclusive.
     */
    public DqDataConverter(int bits, AnalogValueRange valueRange, boolean twosComplement)
    {
        mDatumBits = bits;
        mValueRange = valueRange;
        mCoding2sComplement = twosComplement;
        
        // The range check runs before sMaxHexVals is indexed, so an out-of-range bits value fails
        // with this message rather than an array index error.
        if (mDatumBits < 1 || mDatumBits > 32)
        {
            throw new IllegalArgumentException(
            		"Data size must be greater than 0 but not greater than 32");
        }
        mMaxHexVal = sMaxHexVals[mDatumBits];
    }
    
    /**
     * Converts the low-order <code>bits</code> bits of a 32-bit hexadecimal 
     * datum to its floating-point equivalent. Bits above the lowest 
     * <code>bits</code> bits of <code>hexValue</code> are ignored.
     * 
     * @param hexValue The hexadecimal value to translate.
     * 
     * @return Floating-point equivalent of <code>hexValue</code>, scaled
     * into the range of <code>mValueRange</code>.
     * 
     * @see AnalogValueRange
     */
    public float hexToFloat(int hexValue)
    {
        // The int is sign-extended to long, so this mask is what drops the upper bits; for 32 bits
        // a negative input becomes 0x80000000 to 0xFFFFFFFF.
        long value = ((long)hexValue) & mMaxHexVal;
        
        if (mCoding2sComplement)
        {
            // Flipping the top datum bit turns a two's complement code into offset binary, so the
            // most negative code maps to the minimum. With 16 bits, 0x8000 becomes 0x0000 and
            // 0x0000 becomes 0x8000.
            long mask = 1;
            mask = mask << (mDatumBits - 1);
            value ^= mask;
        }
        // Fraction of full scale in [0, 1]. With 16 bits, 0x8000 gives 32768 / 65535, about
        // 0.50001, so a zero two's complement code lands just above the midpoint.
        double oddsOfOne = (double)value / mMaxHexVal;
        
        return (float)((mValueRange.getMaximum() - mValueRange.getMinimum()) * 
               oddsOfOne + mValueRange.getMinimum());
    }

    /**
     * Converts a floating-point  engineering value to it's hexadecimal 
     * equivalent.
     * 
     * @param dataValue floating-point value to be converted.
     * 
     * @return <p>If <code>dataValue</code> is less than the value of 
     * <code>mValueRange</code>.getMinimum(), the code of the minimum is returned
     * (zero, or 2^(<code>bits</code> - 1) in 2s complement); if greater than 
     * <code>mValueRange</code>.getMaximum(), the code of the maximum
     * (2^<code>bits</code> - 1, or 2^(<code>bits</code> - 1) - 1 in 2s complement) is 
     * returned. Otherwise, if <code>mCoding2sComplement</code> is <code>true</code>, 
     * the following expression is returned:</p> 
     * <div><pre><code>
     * long comp =  (long)((((dataValue - mValueRange.getMinimum()) / 
     *      (mValueRange.getMaximum() - mValueRange.getMinimum())) * sMaxHexVals[mDatumBits]);

     * return (int)(comp ^ (1 &lt;&lt; (mDatumBits - 1)));
     * </code></pre></div>
     * 
     * <p>This represents the hex offset of the value to translate plus 2s
     * complement. If <code>mCoding2sComplement</code> is <code>false</code>, then
     * <div><pre><code>
     * return (int)(long)((((dataValue - mValueRange.getMinimum()) /
     *       (mValueRange.getMaximum() - mValueRange.getMinimum())) * sMaxHexVals[mDatumBits]);
     *     
     * </code></pre></div>
     * </p>
     * 
     * @see AnalogValueRange
     */
    public int floatToHex(float dataValue)
    {
    	int retVal;
        // Out-of-range values take the offset-binary code of the nearer end; the two's complement
        // flip below applies to them too.
        if (dataValue < mValueRange.getMinimum())
        {
            retVal = 0;
        }
        else if (dataValue > mValueRange.getMaximum())
        {
            // For 32 bits the long 0xFFFFFFFF narrows to int -1.
            retVal = (int)mMaxHexVal;
        }
        else
        {
            // Going through long first keeps codes above Integer.MAX_VALUE for 32-bit data: the
            // low 32 bits survive instead of saturating. Example: 16 bits, range -10 to 10, input
            // 0.0 gives 0.5 * 65535 = 32767.5, truncated to 32767 (0x7FFF).
            retVal = (int)(long)((((double)dataValue - mValueRange.getMinimum()) / 
                            (mValueRange.getMaximum() - mValueRange.getMinimum())) * sMaxHexVals[mDatumBits]);
            
            retVal = (int)(retVal & mMaxHexVal);
        }
        if (mCoding2sComplement)
        {
            // Flipping the top bit converts offset binary to two's complement; the 0.0 example
            // above becomes 0x7FFF ^ 0x8000 = 0xFFFF.
            retVal = retVal ^ (1 << (mDatumBits - 1));
        }
        
    	return retVal;
    }

    /**
     * Returns number of bytes required to contain a given number of bits.
     * 
     * @param bitCount Number of bits to byte-enumerate.
     * 
     * @return number of bytes to contain <code>bitCount</code> bits.
     */
    public static int datumSizeToByteCount(int bitCount)
    {
        if (bitCount < 1 || bitCount > 32)
        {
        	throw new IllegalArgumentException("Data size must be greater than 0 but not greater than 32");
        }
        
    	// There is no three-byte width: 1-8 bits take 1 byte, 9-16 take 2, and 17-32 take 4, so
    	// 24-bit data uses 4 bytes.
    	int retVal = 1;
        if (bitCount > 16)
        {
            retVal = 4;
        }
        else if (bitCount > 8)
        {
            retVal = 2;
        }
        return retVal;
    }

    /**
     * Parses byte array <code>bytes</code> for int values of specified 
     * bit size.
     * 
     * @param bytes Byte array to parse.
     * 
     * @param offset Offset of first byte to parse.
     * 
     * @param bytesLength Number of bytes to parse.
     * 
     * @param bitCount The number of bits the returned values will contain.
     *  
     * @return int array of <code>byteCount</code> interpreted as values a 
     * <code>bitCount</code> in length.
     * 
     * @see #bytesToIntArray(byte[], int, int, int, int)
     */
    public static int[] bytesToIntArray(byte[] bytes, int offset, int bytesLength, int bitCount)
    {
        return bytesToIntArray(bytes, offset, bytesLength, bitCount, 0);
    }

    /**
     * Parses byte array <code>bytes</code> for int values of specified 
     * bit size.
     * 
     * @param bytes Byte array to parse.
     * 
     * @param offset Offset of first byte to parse.
     * 
     * @param bytesLength Number of bytes to parse.
     * 
     * @param bitCount The number of bits the returned values will contain.
     * 
     * @param bitOffset The offset, in bits, of the first value to return.
     *  
     * @return int array of <code>byteCount</code> interpreted as values 
     * <code>bitCount</code> in length.
     */
    public static int[] bytesToIntArray(byte[] bytes, int offset, int bytesLength, int bitCount, int bitOffset)
    {
    	int[] retVals = null;
    	
        if (bitCount < 1 || bitCount > 32)
        {
        	throw new IllegalArgumentException("Value of datumBits must be greater than 0 but not greater than 32");
        }
        
        // Each value fills a whole datum slot, so bytesLength must be a multiple of it: 10 bytes
        // of 12-bit data give 5 values, 9 bytes throw.
        int datumBytes = datumSizeToByteCount(bitCount);
        if (bytesLength % datumBytes != 0)
        {
        	throw new IllegalArgumentException("length value " +
        			bytesLength + " is not a multiple of datumBytes value " + datumBytes);
        }

       	long maxVal = DqDataConverter.sMaxHexVals[bitCount];
       	
       	retVals = new int[bytesLength / datumBytes];
       	int valPos = 0;
       	// Reads bytes[offset] through bytes[offset + bytesLength - 1]; the array must hold that
       	// span.
       	for (int i = offset; i < offset + bytesLength; i += datumBytes)
       	{
       		if (datumBytes == 4)
       		{
       			retVals[valPos] = ByteConverter.bytesToInt(bytes, i);
       		}
       		else if (datumBytes == 2)
       		{
       			// The short and single-byte reads sign-extend into the int.
       			retVals[valPos] = ByteConverter.bytesToShort(bytes, i);
       		}
       		else
       		{
       			retVals[valPos] = bytes[i];
       		}
       		
       		// Unsigned shift then masking to bitCount bits removes that sign extension: byte 0xF0
       		// with bitCount 8 reads as -16 and becomes 240. For bitCount 32 the mask is -1 and
       		// keeps every bit.
       		retVals[valPos] = (retVals[valPos] >>> bitOffset) & (int)maxVal;

       		valPos++;
       	}

        return retVals;
    }

    /**
     * Converts int array <code>inVals</code> into a byte array.
     *  
     * @param inVals Int values to convert to bytes.
     * 
     * @param bitCount The number of bits of each value to convert.
     * 
     * @param outBytes Array to populate with converted values.
     * 
     * @param outOffset The offset into <code>outBytes</code> to begin inserting
     * bytes.
     */
    public static void intArrayToBytes(int[] inVals, int bitCount, byte[] outBytes, int outOffset)
    {
        int i;
        
        if (bitCount < 1 || bitCount > 32)
        {
        	throw new IllegalArgumentException("Value of datumBits must be greater than 0 but not greater than 32");
        }
        
        // outBytes needs inVals.length * datumBytes bytes from outOffset; an empty inVals writes
        // nothing.
        int datumBytes = datumSizeToByteCount(bitCount);
        long maxVal = sMaxHexVals[bitCount];
        
        int insertOffset = outOffset;
        for (i = 0; i < inVals.length; i++)
        {
        	// Masking drops bits above bitCount before narrowing, so 0x1FF with bitCount 8 is
        	// written as 0xFF.
        	if (datumBytes == 4)
        	{
        		ByteConverter.intToBytes((int)(inVals[i] & maxVal), outBytes, insertOffset);
        	}
        	else if (datumBytes == 2)
        	{
        		ByteConverter.shortToBytes((short)(int)(inVals[i] & maxVal), outBytes, insertOffset);
        	}
        	else
        	{
        		outBytes[insertOffset] = (byte)(int)(inVals[i] & maxVal);
        	}
        	insertOffset += datumBytes;
        }
        return;
    }

    /**
     * Returns a date value that is equivalent to the integer <code>intValue</code>.
     * 
     * @param intValue Int value to represent as a date object
     * 
     * @return <code>Date</code> object encoded by <code>intValue</code>.
     */
    public static java.util.Date intToDate(int intValue)
    {
        java.util.GregorianCalendar calendar = null;

        // Layout: month in bits 31-24, day in 23-16, year in 15-0. Each field's hex digits are
        // read as decimal digits, so a nibble of A-F throws NumberFormatException. Month is made
        // zero-based for GregorianCalendar.
        int month = Integer.parseInt(Integer.toString(((intValue & 0xFF000000) >>> 24), 16)) - 1;
        int day = Integer.parseInt(Integer.toString(((intValue & 0x00FF0000) >>> 16), 16));
        int year = Integer.parseInt(Integer.toString((intValue & 0x0000FFFF), 16));

        // GregorianCalendar is lenient by default, so an out-of-range day or month rolls over
        // instead of failing; the time is midnight in the default time zone.
        calendar = new java.util.GregorianCalendar(year, month, day); 

        return calendar.getTime();
    }

    /**
     * Returns a int value encoding the contents of <code>date</code>.
     * 
     * @param date Date object to encode.
     * 
     * @return Encoded date
     */
    public static int dateToInt(java.util.Date date)
    {
        int retVal = 0;
        
        java.util.GregorianCalendar calendar = new java.util.GregorianCalendar();
        calendar.setTime(date);

        // Fields go to the bit positions intToDate reads: day 23-16, month 31-24, year 15-0.
        retVal = Integer.parseInt(Integer.toString(calendar.get(java.util.GregorianCalendar.DAY_OF_MONTH)), 16);
        retVal = retVal << 16;
        // Calendar months are zero-based, hence the + 1.
        int temp = Integer.parseInt(Integer.toString(calendar.get(java.util.GregorianCalendar.MONTH) + 1), 16);
        retVal = retVal | (temp << 24);
        temp = Integer.parseInt(Integer.toString(calendar.get(java.util.GregorianCalendar.YEAR)), 16);
        retVal = retVal | temp;

        return retVal;
    }

}
