package com.branorio.util;

import java.text.ParseException;

/**
 * This class represents a MAC-48 address.
 * 
 */
public class MacAddress {

	/** MAC-48 addresses occupy six bytes */
	private static final int NUMBER_OF_BYTES = 6;

	/**
	 * This is always exactly six bytes; each constructor fills every one of them.
	 */
	private byte[] mMacBytes = new byte[NUMBER_OF_BYTES];

	/**
	 * Creates a MAC address using a byte array.
	 * 
	 * @param macBytes A byte array containing a MAC-48 address
	 * @throws IllegalArgumentException if the specified byte array is not six
	 * bytes long
	 */
	public MacAddress(byte[] macBytes) {
		if (macBytes.length != NUMBER_OF_BYTES)
			throw new IllegalArgumentException();
		// The bytes are copied, so later changes to the caller's array do not affect this address.
		System.arraycopy(macBytes, 0, mMacBytes, 0, NUMBER_OF_BYTES);
	}

	/**
	 * Creates a MAC-48 address from a hex string.
	 * <p>
	 * The string must be of the form "<i>00</i>:<i>00</i>:<i>00</i>:<i>00</i>:
	 * <i>00</i>:<i>00</i>", where each value between the colons is a
	 * two-digit hexadecimal value comprising one octet. The case of the letter
	 * digits is ignored.
	 * 
	 * @throws ParseException if the string is malformed or outside the scope of
	 * a MAC-48 address
	 */
	public MacAddress(String macAddrStr) throws ParseException {
		String[] hexBytes = macAddrStr.split(":");
		if (hexBytes.length != 6)
			throw new ParseException(macAddrStr + " is not a valid MAC address", 0);

		for (int i = 0; i < NUMBER_OF_BYTES; i++) {
			try {
				// parseInt is not limited to two digits, so longer or negative groups are rejected
				// here.
				int value = Integer.parseInt(hexBytes[i], 16);
				if (hexBytes[i].length() > 2 || value < 0)
					throw new ParseException(macAddrStr + " is not a valid MAC address", i*3);
				mMacBytes[i] = (byte)(value & 0xFF);
			} catch (NumberFormatException nfe) {
				// The offset i*3 points at the start of the failing group when each group has two
				// digits.
				throw new ParseException(macAddrStr + " is not a valid MAC address", i*3);
			}
		}
	}

	@Override
	public String toString() {
		// Convert the bytes to a string
		String macAddrStr = "";
		for (int i = 0; i < NUMBER_OF_BYTES; i++) {
			if (i > 0)
				macAddrStr += ":";
			int x = mMacBytes[i] & 0xFF;
			// Single-digit values are padded, so 0x0A prints as "0A" after upper-casing.
			if (x < 0x10)
				macAddrStr += "0";
			macAddrStr += Integer.toHexString(x);
		}
		return macAddrStr.toUpperCase();
	}

	/**
	 * Returns the MAC address as a byte array.
	 * 
	 * @return A byte array
	 */
	public byte[] toByteArray() {
		// A copy is returned, so callers cannot change the stored bytes.
		byte[] macBytes = new byte[NUMBER_OF_BYTES];
		System.arraycopy(mMacBytes, 0, macBytes, 0, NUMBER_OF_BYTES);
		return macBytes;
	}
}
