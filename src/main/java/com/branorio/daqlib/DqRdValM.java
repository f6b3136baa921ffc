package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

/**
 * Describes UEI-DAQ Framework capability allowing the host to read multiple
 * device values with a fixed stride between each address reading. 
 * 
 * <p>This class is used internally by the BRANORIO Library, but can be provided
 * for version compatibility.</p>
 * 
 *
 */
public class DqRdValM
{
	// datum byte size enumerated values
	/** Specifies that each datum value is one byte. */
	public static final byte BYTE = 0x01;
	/** Specifies that each datum value is two bytes. */
	public static final byte SHORT = 0x03;
	/** Specifies that each datum value is four bytes. */
	public static final byte INT = 0x0F;
	
	protected int mMemAddress;			// 4 bytes
	protected int mIncrement;           	// 20 bits
	protected byte mDatumSize;          	// 1 byte
	protected byte mValueCount;         	// 1 byte

	/**
	 * Constructor. Initialize fields with parameter values.
	 * 
	 * @param memAddress Memory address for the initial query.
	 * 
	 * @param increment Difference in bytes between this and the next reading.
	 * 
	 * @param datumSize Size of each datum value. Must be one of the <code>
	 * DqRdValM</code> datum values: <code>BYTE</code>, <code>SHORT</code>, 
	 * <code>INT</code>.
	 * 
	 * @param count Number of reads to perform and their qty returned to the host.
	 * 
	 * @throws java.lang.IllegalArgumentException - <code>datumSize</code> is 
	 * not <code>BYTE</code>, <code>SHORT</code>, or <code>INT</code>.
	 * 
	 * @throws java.lang.IllegalArgumentException - <code>count</code> value is
	 * outside [1, 255], inclusive.
	 */
	public DqRdValM(int memAddress, int increment, byte datumSize, int count)
	{
        if (datumSize != BYTE && datumSize != SHORT && datumSize != INT)
        {
        	throw new IllegalArgumentException("datumSize argument must be " +
        			"DqRdValM.BYTE, DqRdValM.SHORT, or DqRdValM.INT");
        }
        
        if (count < 1 || count > 255)
        {
        	throw new IllegalArgumentException("count argument must be between 1 and 255");
        }

        this.mMemAddress = memAddress;
        // Only 20 bits of increment fit the wire format, so 0x123456 becomes 0x23456.
        this.mIncrement = increment & 0x000FFFFF;
        this.mDatumSize = datumSize;
        // Counts 128-255 are stored as negative bytes; getValueCount masks them back to 0-255.
        this.mValueCount = (byte)(count & 0x000000FF);
 	}

	/**
	 * Returns the byte representation of this object.
	 * 
	 * @return Byte representation of this object.
	 */
	public byte[] toByteArray()
	{
		// 8 bytes: address (4), low 16 increment bits (2), size byte, count byte.
		byte[] retBytes = new byte[8];
		
		ByteConverter.intToBytes(this.mMemAddress, retBytes, 0);
		ByteConverter.shortToBytes((short)(this.mIncrement & 0x0000FFFF), retBytes, 4);
		// Increment bits 19-16 move to bits 7-4 and the datum size fills bits 3-0; INT (0x0F) is
		// the largest size that fits. Increment 0x12345 with SHORT gives byte 6 = 0x13.
		retBytes[6] = (byte)((this.mIncrement & 0x000F0000) >> 12 | this.mDatumSize);
		retBytes[7] = this.mValueCount;
		
		return retBytes;
	}

	/**
	 * @return Memory address for first data value
	 */
	public int getAddress()
	{
		return this.mMemAddress;
	}

	/**
	 * @return Difference between successive addresses.
	 */
	public int getIncrement()
	{
		return this.mIncrement;
	}
	
	/**
	 * @return Datum size constant. One of the <code>DqRdValM</code> 
	 * datum values: <code>BYTE</code>, <code>SHORT</code>, <code>INT</code>.
	 */
	public byte getDatumSize()
	{
		return this.mDatumSize;
	}
	
	/**
	 * @return Number of datums 
	 */
	public int getValueCount()
	{
		return this.mValueCount & 0x00FF;
	}
}
