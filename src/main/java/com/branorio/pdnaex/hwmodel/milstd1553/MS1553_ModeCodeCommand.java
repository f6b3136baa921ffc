/*
 * Wraps one mode-code command word and derives from it what the rest of the model asks about a
 * message: which side sends a data word, which side replies with a status, and how many bus clocks
 * the exchange takes. The constructor rejects any word that is not a mode code, or that is both
 * broadcast and transmit, so every instance holds a valid combination. Code values of 0x10 and up
 * carry exactly one data word, and that rule drives the data counts and the timing methods.
 */
package com.branorio.pdnaex.hwmodel.milstd1553;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class MS1553_ModeCodeCommand extends MS1553_BaseCommand
{
	private final MS1553_CommandWord mCommandWord;
	private final Collection<MS1553_RtSaPair> mTargetRtSa;
	private String mSummaryStr;

	public MS1553_ModeCodeCommand(MS1553_CommandWord commandWord)
	{
		// A broadcast transmit mode code is rejected here; MS1553_MessageAssembler catches the
		// IllegalArgumentException and returns to its start state.
		if(!commandWord.isModeCodeCommand() || (commandWord.isBroadcastCommand() && commandWord.isTransmit()))
			throw new IllegalArgumentException(String.format("Invalid Mode Code command word %04X (%s); ", commandWord.getCommandBits(), commandWord.toString()));
		mCommandWord = commandWord;
		ArrayList<MS1553_RtSaPair> list = new ArrayList<>();
		list.add(mCommandWord.getRtSa());
		list.trimToSize();
		mTargetRtSa = Collections.unmodifiableCollection(list);
	}
	
	public MS1553_ModeCodeCommand(int rt, boolean isBrdcst, int code, boolean isTransmit)
	{
		// Broadcast is expressed by passing 0x1F as the terminal address, so rt is ignored when
		// isBrdcst is true; the subaddress is always 0.
		this(new MS1553_CommandWord((isBrdcst ? 0x1F : rt), 0, isTransmit, code));
	}
	
	@Override
	public MS1553_MessageType getMessageType()
	{
		return MS1553_MessageType.MODE_CODE;
	}

	public int getRemoteTerminal()
	{
		return mCommandWord.getRemoteTerminal();
	}
	
	public int getSubaddress()
	{
		return mCommandWord.getSubaddress();
	}
	
    public int getCode()
    {
    	return mCommandWord.getRawWordCountModeCodeValue();
    }
    
    public boolean isTransmit()
    {
    	return mCommandWord.isTransmit();
    }
    
    public boolean hasData()
    {
    	return (getCode() >= 0x10);
    }
    
    @Override
    public boolean isBroadcastCommand()
    {
    	return mCommandWord.isBroadcastCommand();
    }

	@Override
	public int getBcDataWordCount()
	{
		// Example: code 0x11 sent as receive gives a BC count of 1 and an RT count of 0; sent as
		// transmit the counts swap; codes below 0x10 give 0 on both.
		return hasData() && mCommandWord.isTransmit() == false ? 1 : 0;
	}

	@Override
	public int getRtDataWordCount()
	{
		return hasData() && mCommandWord.isTransmit() ? 1 : 0;
	}

	@Override
	public Collection<MS1553_CommandWord> getCommandWords()
	{
		//Return a new collection so callers can't change the internal state
		Collection<MS1553_CommandWord> list = new ArrayList<>();
		list.add(mCommandWord);
		return list;
	}

	@Override
	public Collection<MS1553_RtSaPair> getDestSourceRtSas()
	{
    	return mTargetRtSa;
	}

	@Override
	public int getTotalTransmitTime()
	{
		// Example: a non-broadcast transmit of code 0x12 takes 20 + 32 + 20 = 72 clocks; a
		// broadcast receive of the same code takes 20 + 20 = 40, since the reply time is 0.
		int bus_clocks = 20;//Command word
		if(hasData() && !isTransmit())
			bus_clocks += 20;//Data word
		bus_clocks += getReplyTransmitTime();
		return bus_clocks;
	}

	@Override
	public int getReplyTransmitTime()
	{
		if(isBroadcastCommand())
			return 0;
		int bus_clocks = 32;//Status word reply
		if(hasData() && isTransmit())
			bus_clocks += 20;//Data word reply
		return bus_clocks;
	}

    @Override
    public boolean hasSendStatus()
    {
    	return !isBroadcastCommand() && isTransmit();
    }

    @Override
    public boolean hasRecvStatus()
    {
    	return !isBroadcastCommand() && !isTransmit();
    }
	
	@Override
	public boolean equals(Object t)
	{
		if(t instanceof MS1553_ModeCodeCommand == false)
			return false;
		MS1553_ModeCodeCommand other = (MS1553_ModeCodeCommand)t;
		return other.mCommandWord.equals(mCommandWord);
	}
	
	@Override
	public int hashCode()
	{
		int hash = 17;
		hash = hash * 31 + mCommandWord.hashCode();
		return hash;
	}
	
	@Override
	public String toString()
	{
		if(mSummaryStr == null)
		{
			StringBuilder buffer = new StringBuilder();
			buffer.append("CMD:").append(String.format("%04X",mCommandWord.getCommandBits())).append(" (").append(mCommandWord).append(")");
			if(isBroadcastCommand())
				buffer.append(" BRDCST");
			buffer.append(" MODE CODE");
			mSummaryStr = buffer.toString();
		}
		return mSummaryStr;
	}
}
