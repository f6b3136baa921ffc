/*
 * Three-part hex version, built from a dotted hex string or a packed integer, ordered by major,
 * then minor, then micro, and printed as uppercase hex pairs.
 */
package com.branorio.pdnaex;

public class LogicVersion implements Comparable<LogicVersion> {

	private final int mMajor, mMinor, mMicro;

	public LogicVersion(String version) {
		final String sBadVersion = "Bad version string " + version;
		if (!version.matches("\\A\\p{XDigit}+\\.\\p{XDigit}+\\.\\p{XDigit}+\\z")) {
			throw new IllegalArgumentException(sBadVersion);
		}
		String[] tokens = version.split("\\.");
		mMajor = Integer.parseInt(tokens[0], 16);
		mMinor = Integer.parseInt(tokens[1], 16);
		mMicro = Integer.parseInt(tokens[2], 16);
	}

	public LogicVersion(int word) {
		// Uses bits 16-23, 8-15 and 0-7; for example 0x010203 gives 01.02.03, and any bits above
		// 23 are dropped.
		mMajor = (word >> 16) & 0xFF;
		mMinor = (word >> 8) & 0xFF;
		mMicro = word & 0xFF;
	}

	@Override
	public int compareTo(LogicVersion other) {
		if (mMajor != other.mMajor) {
			return mMajor - other.mMajor;
		}
		if (mMinor != other.mMinor) {
			return mMinor - other.mMinor;
		}
		return mMicro - other.mMicro;
	}

	public boolean lessThan(LogicVersion other) {
		return compareTo(other) < 0;
	}

	public boolean greaterThan(LogicVersion other) {
		return compareTo(other) > 0;
	}

	public boolean equalTo(LogicVersion other) {
		return compareTo(other) == 0;
	}

	public boolean lessThanOrEqualTo(LogicVersion other) {
		return compareTo(other) <= 0;
	}

	public boolean greaterThanOrEqualTo(LogicVersion other) {
		return compareTo(other) >= 0;
	}

	@Override
	public String toString() {
		return String.format("%02X.%02X.%02X", mMajor, mMinor, mMicro);
	}

}
