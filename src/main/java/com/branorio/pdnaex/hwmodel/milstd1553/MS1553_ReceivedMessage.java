/*
 * Holds one assembled bus message (its command, optional send and receive status words, data
 * words, bus, start timestamp and intermessage gap) and renders it as multi-line display text.
 * Data words are copied on the way in and out, so callers never share the stored array. toString
 * builds the text once, flags a missing expected status as NORESP and a data count that disagrees
 * with the command as DATASIZE, then caches the result.
 */
package com.branorio.pdnaex.hwmodel.milstd1553;

import com.branorio.ui.GuiUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class MS1553_ReceivedMessage
{
	private static NumberFormat sGapFormat = GuiUtils.makeDecimalNumberFormat(0,1);

	private final boolean mIsOnBusB;
	private final short[] mDataWords;
	private final long mTimestamp;
	private final double mImGap;
	private final MS1553_BaseCommand mCommand;
	private final MS1553_StatusWord mSendStatus;
	private final MS1553_StatusWord mRecvStatus;
	private String mDisplayStr;
		
	public MS1553_ReceivedMessage(MS1553_BaseCommand commandWord, short[] dataWords, MS1553_StatusWord sendStatusWord, MS1553_StatusWord recvStatusWord, boolean isOnBusB, long timestamp, double imGap)
	{
		mCommand = commandWord;
		mSendStatus = sendStatusWord;
		mRecvStatus = recvStatusWord;
		mIsOnBusB = isOnBusB;
		mTimestamp = timestamp;
		mImGap = imGap;
		// Null and empty input both become a zero-length array, so later code can read
		// mDataWords.length without a null check.
		if(dataWords != null && dataWords.length > 0)
		{
			mDataWords = new short[dataWords.length];
			System.arraycopy(dataWords, 0, mDataWords, 0, mDataWords.length);
		}
		else
		{
			mDataWords = new short[0];
		}
	}

	public boolean isOnBusB()
	{
		return mIsOnBusB;
	}

	public MS1553_BaseCommand getCommand()
	{
		return mCommand;
	}

	public short[] getDataWords()
	{
		short[] array = new short[mDataWords.length];
		if(array.length > 0)
			System.arraycopy(mDataWords, 0, array, 0, mDataWords.length);
		return array;
	}
	
	public MS1553_StatusWord getSendStatusWord()
	{
		return mSendStatus;
	}

	public MS1553_StatusWord getRecvStatusWord()
	{
		return mRecvStatus;
	}

	private String errorListToString(List<String> errorList)
	{
		StringBuilder buffer = new StringBuilder();
		for(String err : errorList)
		{
			if(buffer.length() > 0)
				buffer.append(", ");
			buffer.append(err);
		}
		return buffer.toString();
	}

	/**
	 * Ticks are 10 µs each, 100 per millisecond. Example: 366123457 gives 57 ticks (printed as 570
	 * µs), 234 ms, 1 s, 1 min and 1 h, so "1:01:01.234.570".
	 */
	private String timestampToString(long timestamp)
	{
		long dec_part, whole_part, millisec, second, minute, hour;
		dec_part 	= timestamp%100;
		whole_part 	= timestamp/100;
		millisec 	= whole_part%1000;
		whole_part	= whole_part/1000;
		second 		= whole_part%60;
		whole_part	= whole_part/60;
		minute 		= whole_part%60;
		hour 		= whole_part/60;
		return String.format("%d:%02d:%02d.%03d.%03d", hour, minute, second, millisec, dec_part*10);
	}

	@Override
	public String toString()
	{
		if(mDisplayStr == null)
		{
			List<String> errList = new ArrayList<>();
			if(mSendStatus != null && mSendStatus.hasErrors())
				errList.addAll(mSendStatus.getErrorStrings());
			
			List<String> errList2 = new ArrayList<>();
			// && binds tighter than ||, so NORESP is added when either status word the command
			// expects is absent.
			if(mCommand.hasSendStatus() && mSendStatus == null || mCommand.hasRecvStatus() && mRecvStatus == null)
				errList2.add("NORESP");
			if(mRecvStatus != null && mRecvStatus.hasErrors())
				errList2.addAll(mRecvStatus.getErrorStrings());

			//Check for a mismatch between data words in the msg and the command word
			if(!(mCommand.hasSendStatus() && mSendStatus == null))
			{
				//Data word count should match
				int expectCount = mCommand.getBcDataWordCount();
				// Example: a receive mode code 0x11 has a BC count of 1 and is checked against 1;
				// a transmit one has a BC count of 0 and falls back to its RT count of 1.
				if(expectCount == 0)//No BC data words, use the RT count
					expectCount = mCommand.getRtDataWordCount();
				if(mDataWords.length != expectCount)
					errList2.add("DATASIZE");
			}
			
			StringBuilder buffer = new StringBuilder();
			buffer.append(timestampToString(mTimestamp));
			buffer.append("   IM Gap: ").append(sGapFormat.format(mImGap)).append("\u03bcs");
			buffer.append("\nBUS ").append(mIsOnBusB ? "B" : "A").append(" - ").append(mCommand);
			if(mSendStatus != null)
				buffer.append("\n" + mSendStatus);
			if(errList.isEmpty() == false)
				buffer.append("\nErrors: " + errorListToString(errList));
			//Add data words
			for(int i = 0; i < mDataWords.length; ++i)
			{
				// Data words print in hex, eight per row, with each row starting on a new line
				// after the header or send status.
				buffer.append((i % 8 == 0) ? "\n" : " ");
				buffer.append(String.format("%04X", mDataWords[i]));
			}
			if(mRecvStatus != null)
				buffer.append("\n" + mRecvStatus);
			if(errList2.isEmpty() == false)
				buffer.append("\nErrors: " + errorListToString(errList2));
			mDisplayStr = buffer.toString();
		}
		return mDisplayStr;
	}
}
