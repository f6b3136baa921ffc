package com.branorio.pdnaex.firmware;

import com.branorio.daqlib.FirmwareType;
import com.branorio.pdnaex.hwmodel.LogicSeries;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes care to check the file's version and assigns it properly to a hardware "Series" (logic revision).
 */
public class FirmwareSRecordFile extends SRecordFile {
	private LogicSeries mLogicSeries;
	private FirmwareType mFirmwareType;
	
	public FirmwareSRecordFile(File file) throws FileNotFoundException, IOException {
		super(file);
		String filename = file.getName();
		
		// First determine the type of firmware file
		if (filename.toLowerCase().endsWith(".mot")) {
			// PowerPC 5200 or 8347
			if (filename.indexOf("8347") != -1) {
				mFirmwareType = FirmwareType.PPC_8347;
			}
			else {
				mFirmwareType = FirmwareType.PPC_5200;
			}
		} else {
			// Coldfire 5272
			mFirmwareType = FirmwareType.CF_5272;
		}
		
		// Remove "8347" so it doesn't confuse the version check
		if (mFirmwareType == FirmwareType.PPC_8347){	
			filename = filename.replaceFirst("8347","");
		}
		
		Integer firmwareVersion = getFirmwareVersion(filename);
		
		if (firmwareVersion == null) {
			// This is possible if the filename contains no decimal number sequences
			mLogicSeries = LogicSeries.UNKNOWN;
		}
		else {
		    // Under the packing in getFirmwareVersion this is 2.9.0. Earlier versions belong to
		    // revision 1; 2.9.0 and later belong to revision 2.
		    if (firmwareVersion < 0x00020900) {
		        mLogicSeries = LogicSeries.REVISION_1;
		    }
		    else {
		    	mLogicSeries = LogicSeries.REVISION_2;
		     }
		}
	}
	
	/**
	 * Packs the first run of up to three numbers, each separated by one non-digit, as first<<16 |
	 * second<<8 | third. For example, "fw-2.10.3.bin" gives 0x00020A03. Returns null when the name
	 * holds no digits.
	 */
	private Integer getFirmwareVersion(String filename) {
		Integer version = null;
		int extIndex = filename.lastIndexOf('.');
		// A name without a dot is scanned whole.
		if (extIndex != -1) {
			// Remove the file extension
			filename = filename.substring(0, extIndex);
		}
		Pattern pattern = Pattern.compile("(\\d+)(?:\\D(\\d+))?(?:\\D(\\d+))?");
		Matcher matcher = pattern.matcher(filename);
		if (matcher.find()) {
			version = 0;
			int groupCount = matcher.groupCount();
			for (int index = 1; index <= groupCount; index++) {
				String tmp = matcher.group(index);
				if (tmp != null) {
					int val = Integer.parseInt(tmp);
					version |= val << (8 * (3 - index));
				}
			}
		}
		return version;
	}
	
	public LogicSeries getProperLogicSeries() {
		return mLogicSeries;
	}
	
	public FirmwareType getFirmwareType() {
		return mFirmwareType;
	}
}
