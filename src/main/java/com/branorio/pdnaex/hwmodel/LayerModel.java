package com.branorio.pdnaex.hwmodel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LayerModel {

	private String mPrefixStr;
	private int mModelNum;
	private int mOptionNum;

	/**
	 * modelStr must contain a dash, or substring throws, and optionStr must be hex, or parseInt
	 * throws. For example, "AO-308" with "350" gives prefix AO, model 0x308 and option 0x350.
	 */
	public LayerModel(String modelStr, String optionStr) {
		// prefix string is everything up to the first dash
		mPrefixStr = modelStr.substring(0, modelStr.indexOf('-'));
		// get option info
		mOptionNum = Integer.parseInt(optionStr, 16);
		// model number is the trailing set of hex digits
		Pattern p = Pattern.compile("([\\da-fA-F]+)\\Z");
		Matcher m = p.matcher(modelStr);
		if (m.find()) {
			// If the model has no trailing hex digits, mModelNum stays 0.
			mModelNum = Integer.parseInt(m.group(0), 16);
		}
	}
	
	public int getModelNum() {
		return mModelNum;
	}

	public int getOptionNum() {
		return mOptionNum;
	}

	// appends the option number when requested and significant
	public String toString(boolean hasOption) {
		// The option is added only when it is above 9, i.e. 0xA or more, or for model 0x508 when
		// it is above 1. For example, option 0x350 gives "AO-308-350" and option 5 gives "AO-308".
		String str = mPrefixStr + "-" + Integer.toHexString(mModelNum);
		if (hasOption && mOptionNum > 9) {
			str += "-" + Integer.toHexString(mOptionNum);
		} else if (mModelNum == 0x508 && hasOption && mOptionNum > 1) {	// ...except for SL-508
			str += "-" + Integer.toHexString(mOptionNum);
		}
		return str;
	}

	public String toString() {
		return toString(true);
	}
}
