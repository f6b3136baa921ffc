package com.branorio.pdnaex.firmware;

import java.util.Arrays;

/**
 * Class for handling records in a Motorola S Record file, which has this format:<br>
 * <pre>
 * Address  0               1               2
 *      ----------------------------------------------------
 *      S         Type       Count           Data              Checksum
 *      S         1          02              0000              FE
 *      ----------------------------------------------------
 * </pre>
 *
 */
public class MotorolaSRecord {
	/**
	 * Each constant equals the digit after "S" in the record text.
	 */
	public static final int S0 = 0;
	public static final int S1 = 1;
	public static final int S2 = 2;
	public static final int S3 = 3;
	public static final int S5 = 5;
	public static final int S7 = 7;
	public static final int S8 = 8;
	public static final int S9 = 9;
	
	/**
	 * Maps hex digit characters to their values. Every other character below 256 maps to 0 and is
	 * not rejected here.
	 */
	private static int[] sCharMap = new int[256];
	
	private int mType;
	private long mAddress;
	private byte[] mData;
	
	static {
		Arrays.fill(sCharMap, 0);
		sCharMap['0'] = 0;
		sCharMap['1'] = 1;
		sCharMap['2'] = 2;
		sCharMap['3'] = 3;
		sCharMap['4'] = 4;
		sCharMap['5'] = 5;
		sCharMap['6'] = 6;
		sCharMap['7'] = 7;
		sCharMap['8'] = 8;
		sCharMap['9'] = 9;
		sCharMap['a'] = 10;
		sCharMap['b'] = 11;
		sCharMap['c'] = 12;
		sCharMap['d'] = 13;
		sCharMap['e'] = 14;
		sCharMap['f'] = 15;
		sCharMap['A'] = 10;
		sCharMap['B'] = 11;
		sCharMap['C'] = 12;
		sCharMap['D'] = 13;
		sCharMap['E'] = 14;
		sCharMap['F'] = 15;
	}
	
	/**
	 * Parses one record line with no line terminator. The leading 'S' is not checked. Text under
	 * four characters fails with an index exception instead of IllegalArgumentException.
	 */
	public MotorolaSRecord(String recordStr) {
		// Each byte is two hex characters, so the length must be even
		if (recordStr.length() % 2 == 1) {
			throw new IllegalArgumentException("Record text length is not an even number.");
		}
		
		// The record type is the digit after 'S'; for example, "S1" gives 1.
		mType = sCharMap[recordStr.charAt(1)];
		// There are two characters per byte, and we omit the leading "S*".
		byte[] recordBytes = new byte[recordStr.length() / 2 - 1];
		
		for (int index = 0; index < recordBytes.length; index++) {
			recordBytes[index] = (byte) ((sCharMap[recordStr.charAt((index + 1) * 2)] << 4)
					| sCharMap[recordStr.charAt((index + 1) * 2 + 1)]);
		}
		
		// Check length specification
		int count = recordBytes[0] & 0xff;
		// The count covers the address, data and checksum bytes, not itself.
		if (count != recordBytes.length - 1) {
			throw new IllegalArgumentException("Count value of " + count
					+ " does not match record size of " + (recordBytes.length - 1));
		}
		
		int addrLen = 0;
		switch (mType) {
		case S0:
		case S1:
		case S5:
		case S9:
			addrLen = 2;
			break;
		case S2:
		case S8:
			addrLen = 3;
			break;
		case S3:
		case S7:
			addrLen = 4;
			break;
		default:
			throw new IllegalArgumentException("Invalid record type \"" + recordStr.substring(0, 2) + "\"");
		}
		
		// Collect address information
		for (int index = 0; index < addrLen; index++) {
			// Make room for the next byte
			mAddress <<= 8;
			// Add next byte in array (oldest to youngest)
			mAddress |= recordBytes[1 + index] & 0xff;
		}
		
		// Collect data bytes
		mData = new byte[recordBytes.length - addrLen - 2];
		// Data lies between the address and the checksum. A 20-byte S1 record has data at indices
		// 3..18, which is 16 bytes. A count too small for the address width makes the array size
		// negative.
		System.arraycopy(recordBytes, addrLen + 1, mData, 0, mData.length);
		
		// Check the checksum.
		// The description of the checksum is:
		// "The one's complement of the least significant byte of the sum of all the byte values,
		// including the count byte, address bytes, and data bytes."
		byte chksum = recordBytes[recordBytes.length - 1];
		// Do the calculation with a sum because byte addition has surprising behavior.
		int sum = 0;
		// The sum includes the count byte at index 0. For example, a sum of 0x1FE must match a
		// checksum of 0x01.
		for (int byteIndex = 0; byteIndex < recordBytes.length - 1; byteIndex++) {
			sum += recordBytes[byteIndex] & 0xff;
		}
		// Keep sum to a byte and compare to given (last) byte
		if ((~sum & 0xff) != (chksum & 0xff)) {
			throw new IllegalArgumentException("Invalid checksum in S-record");
		}
	}
	
	public int getType() {
		return mType;
	}
	
	public long getAddress() {
		return mAddress;
	}
	
	/**
	 * Returns a copy, so callers cannot change the record's data.
	 */
	public byte[] getData() {
		final byte[] copy = new byte[mData.length];
		System.arraycopy(mData, 0, copy, 0, mData.length);
		return copy;
	}
}
