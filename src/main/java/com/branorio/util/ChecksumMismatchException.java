package com.branorio.util;

/**
 * An exception class that provides the calculated and expected values when a
 * checksum mismatch occurs.
 * 
 */
public class ChecksumMismatchException extends Exception {

	/**
	 * Both values are kept as numbers so callers can compare or report them without parsing the
	 * message.
	 */
	private long mCalculated;
	private long mExpected;

	public ChecksumMismatchException(long calculated, long expected) {
		super("Calculated checksum value " + calculated +
				" does not match " + "expected value " + expected);
		mCalculated = calculated;
		mExpected = expected;
	}

	/**
	 * Returns the calculated checksum value.
	 * 
	 * @return A checksum
	 */
	public long getCalculatedValue() {
		return mCalculated;
	}

	/**
	 * Returns the expected checksum value.
	 * 
	 * @return A checksum
	 */
	public long getExpectedValue() {
		return mExpected;
	}

}
