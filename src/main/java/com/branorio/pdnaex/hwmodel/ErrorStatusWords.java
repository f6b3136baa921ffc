/*
 * Holds four raw 32-bit status words from a unit and turns three of them into readable messages.
 * Static tables map single bit values to text for the POST, firmware and logic words.
 * wordToStrings tests each bit of a word and collects the text of every set bit that has a table
 * entry. toString gives a compact hex dump of all four words.
 */
package com.branorio.pdnaex.hwmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorStatusWords {

	// mapping of bit flag value to status string for various types of status
	private static final Map<Integer,String> sPostFlagStrings;
	private static final Map<Integer,String> sFirmwareFlagStrings;
	private static final Map<Integer,String> sLogicFlagStrings;

	// static initialization of the message string maps
	static {
		// Each key is a single bit, so keys are powers of two; a multi-bit key would never be
		// matched by wordToStrings.
		sPostFlagStrings = new HashMap<Integer,String>();
		sPostFlagStrings.put(0x01, "Memory test failed");
		sPostFlagStrings.put(0x02, "EEPROM read failed");
		sPostFlagStrings.put(0x04, "Layer failure");
		sPostFlagStrings.put(0x08, "Flash checksum error");
		sPostFlagStrings.put(0x10, "SD Card not present");
		sPostFlagStrings.put(0x20, "DC->24 layer failed");
		sPostFlagStrings.put(0x40, "Core voltages problem");
		sPostFlagStrings.put(0x80, "Bus test failed");
		sPostFlagStrings.put(0x100, "Bus data test failed");
		sPostFlagStrings.put(0x200, "Bus address test failed");
		sPostFlagStrings.put(0x400, "Overheat detected");
		sPostFlagStrings.put(0x800, "Layer DC/DC overcurrent");
		sPostFlagStrings.put(0x1000, "Unit improperly reset");
		sPostFlagStrings.put(0x2000, "Layer or backplane unrecognized");
		
		sFirmwareFlagStrings = new HashMap<Integer,String>();
		sFirmwareFlagStrings.put(0x01, "Clock out of range");
		sFirmwareFlagStrings.put(0x02, "Sync interface error");
		sFirmwareFlagStrings.put(0x04, "Channel list is incorrect");
		sFirmwareFlagStrings.put(0x08, "Bad scans/interrupt value");
		sFirmwareFlagStrings.put(0x10, "Bad samples/packet value");
		sFirmwareFlagStrings.put(0x20, "Bad FW buffer ring size");
		sFirmwareFlagStrings.put(0x40, "Bad Pre-buffering size");
		sFirmwareFlagStrings.put(0x80, "Bad config");
		sFirmwareFlagStrings.put(0x100, "Firmware buffer overrun");
		sFirmwareFlagStrings.put(0x200, "Firmware buffer underrun");
		sFirmwareFlagStrings.put(0x400, "Layer FIFO overrun");
		sFirmwareFlagStrings.put(0x800, "Layer FIFO underrun");
		sFirmwareFlagStrings.put(0x1000, "Layer EEPROM failed");
		sFirmwareFlagStrings.put(0x2000, "Layer general failure");
		sFirmwareFlagStrings.put(0x4000, "Isolated part reply timeout");
		sFirmwareFlagStrings.put(0x8000, "CLI/CLO counter failure");
		sFirmwareFlagStrings.put(0x10000, "Output CB tripped or over-current");
		sFirmwareFlagStrings.put(0x20000, "Messaging I/O failed");
		sFirmwareFlagStrings.put(0x40000, "Memory allocation error");
		sFirmwareFlagStrings.put(0x80000, "Operation not performed properly");
		sFirmwareFlagStrings.put(0x100000, "Layer returned unexpected value");
		sFirmwareFlagStrings.put(0x200000, "CPU or Ethernet is time-starved");
		
		// The logic word uses only bits 0x01 to 0x200; higher set bits never produce text.
		sLogicFlagStrings = new HashMap<Integer,String>();
		sLogicFlagStrings.put(0x01, "DC/DC out of range");
		sLogicFlagStrings.put(0x02, "DC/DC failed");
		sLogicFlagStrings.put(0x04, "Trigger event started");
		sLogicFlagStrings.put(0x08, "Trigger event stopped");
		sLogicFlagStrings.put(0x10, "Output chan list not running");
		sLogicFlagStrings.put(0x20, "Input chan list not running");
		sLogicFlagStrings.put(0x40, "CV clock error for CLO");
		sLogicFlagStrings.put(0x80, "CV clock error for CLI");
		sLogicFlagStrings.put(0x100, "CL clock error for CLO");
		sLogicFlagStrings.put(0x200, "CL clock error for CLI");
	}
	
	
	/**
	 * Words are stored as given without validation; bits with no table entry are kept here but
	 * dropped from the message lists.
	 */
	private final int mStateStatus;
	private final int mPostStatus;
	private final int mFirmwareStatus;
	private final int mLogicStatus;
	
	/**
	 * Argument order is state, POST, firmware, logic, the same order toString prints them in.
	 */
	public ErrorStatusWords(int stateStatus, int postStatus, int firmwareStatus, int logicStatus) {
		mStateStatus = stateStatus;
		mPostStatus = postStatus;
		mFirmwareStatus = firmwareStatus;
		mLogicStatus = logicStatus;
	}
	

	public int getFirmwareStatusWord() {
		return mFirmwareStatus;
	}

	public int getLogicStatusWord() {
		return mLogicStatus;
	}

	public int getPostStatusWord() {
		return mPostStatus;
	}
	
	public int getStateStatusWord() {
		return mStateStatus;
	}
	
	
	/**
	 * For i from 0 to 31, flags & (1 << i) is either 0 or that single bit, and 0 has no entry, so
	 * only set, known bits add text, in ascending bit order. Example: a POST word of 0x4105 yields
	 * "Memory test failed", "Layer failure" and "Bus data test failed", and 0x4000 is skipped as
	 * unknown. A zero word returns an empty array.
	 */
	private String[] wordToStrings(int flags, Map<Integer,String> msgMap) {
		List<String> msgList = new ArrayList<String>();
		for (int i = 0; i < 32; ++i) {
			String statusStr = msgMap.get(flags & (0x01 << i));
			if (statusStr != null) {
				msgList.add(statusStr);
			}
		}
		return msgList.toArray(new String[msgList.size()]);
	}
	
	
	public String[] getStateStatusStrings() {
		return new String[0];
	}
	
	
	public String[] getPostStatusStrings() {
		return wordToStrings(mPostStatus, sPostFlagStrings);
	}
	
	
	public String[] getFirmwareStatusStrings() {
		return wordToStrings(mFirmwareStatus, sFirmwareFlagStrings);
	}

	
	public String[] getLogicStatusStrings() {
		return wordToStrings(mLogicStatus, sLogicFlagStrings);
	}
	
	
	/**
	 * Each word prints as eight zero-padded uppercase hex digits, with negative values shown in
	 * two's complement; for example, POST 0x105 gives "POST:00000105".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ST:");
		sb.append(String.format("%08X", mStateStatus));
		sb.append(" POST:");
		sb.append(String.format("%08X", mPostStatus));
		sb.append(" FW:");
		sb.append(String.format("%08X", mFirmwareStatus));
		sb.append(" LG:");
		sb.append(String.format("%08X", mLogicStatus));
		return sb.toString();
	}
}
