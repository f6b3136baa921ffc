/*
 * Holds a firmware version as major.minor.patch packed into one int, 8 bits each, plus an optional
 * build number. Versions are ordered by the packed value and then by the build.
 */
package com.branorio.pdnaex.firmware;

public class FirmwareVersion implements Comparable<FirmwareVersion> {
	private final int mVersionNum;
	private final Integer mBuildNum;
	
	public FirmwareVersion(int versionNum, Integer buildNum) {
		mVersionNum = versionNum;
		mBuildNum = buildNum;
	}
	
	public FirmwareVersion(int versionNum) {
		this(versionNum, null);
	}
	
	public FirmwareVersion(String versionString) {
		String msg = "Bad version string " + versionString;
		if (!versionString.matches("\\A[0-9]+\\.[0-9]+\\.[0-9]+(\\.[0-9]+)?\\z")) {
			throw new IllegalArgumentException(msg);
		}
		String[] versionStrs = versionString.split("\\.");
		int versionNum = 0;
		for (int index = 0; index < 3; index++) {
			int value = Integer.parseInt(versionStrs[index]);
			if ((index == 0 && value < 1) || value > 255) {
				throw new IllegalArgumentException(msg);
			}
			versionNum = (versionNum << 8) + value;
		}
		mVersionNum = versionNum;
		if (versionStrs.length == 4) {
			mBuildNum = Integer.valueOf(versionStrs[3]);
		}
		else {
			mBuildNum = null;
		}
	}
	
	@Override
	public int compareTo(FirmwareVersion other) {
		if (mVersionNum != other.mVersionNum) {
			// Values packed by the string constructor fit in 24 bits, so their difference cannot
			// overflow an int.
			return mVersionNum - other.mVersionNum;
		}
		else {
			// A missing build number counts as zero.
			int thisBuild = (mBuildNum == null ? 0 : mBuildNum.intValue());
			int otherBuild = (other.mBuildNum == null ? 0 : other.mBuildNum.intValue());
			return thisBuild - otherBuild;
		}
	}
	
	public boolean lessThan(FirmwareVersion other) {
		return compareTo(other) < 0;
	}
	
	public boolean greaterThan(FirmwareVersion other) {
		return compareTo(other) > 0;
	}
	
	public boolean equalTo(FirmwareVersion other) {
		return compareTo(other) == 0;
	}
	
	public boolean lessThanOrEqualTo(FirmwareVersion other) {
		return compareTo(other) <= 0;
	}
	
	public boolean greaterThanOrEqualTo(FirmwareVersion other) {
		return compareTo(other) >= 0;
	}
	
	@Override
	public String toString() {
		String str;
		str = Integer.toString(mVersionNum >> 16);
		str += "." + Integer.toString((mVersionNum >> 8) & 0b11111111);
		str += "." + Integer.toString(mVersionNum & 0b11111111);
		if (mBuildNum != null) {
			str += "." + mBuildNum;
		}
		return str;
	}
}
