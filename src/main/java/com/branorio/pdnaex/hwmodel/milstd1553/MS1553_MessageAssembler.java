package com.branorio.pdnaex.hwmodel.milstd1553;

import com.branorio.daqlib.drv5XX.MessagePart553;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds whole bus messages from hardware parts: a command part, then zero to two status parts,
 * chosen by a state per message type. A message cut short is still reported, with null status
 * words.
 */
public class MS1553_MessageAssembler
{
	private MS1553_StatusWord mFirstRtRtStatusWord;
	private boolean mIsBusB;
	private long mCurrMsgTimestamp;
	private double mCurrMsgImGap;
	private MS1553_BaseCommand mMessageCommand;
	private short[] mDataWords;

	private long mLastPartEndTimestamp;
	private State mCurrState;

	public MS1553_MessageAssembler()
	{
		goToStartState();
	}

	public synchronized void reset()
	{
		mLastPartEndTimestamp = 0;
		goToStartState();
	}

	/**
	 * mLastPartEndTimestamp is kept on purpose, so the next message can derive its gap from the
	 * last part. Only reset() clears it.
	 */
	private void goToStartState()
	{
		mCurrState = State.NEW_MESSAGE;
		mDataWords = null;
		mMessageCommand = null;
		mFirstRtRtStatusWord = null;
	}

	/**
	 * Never returns null. The list may hold two messages: an unfinished one flushed by a rejected
	 * status part, then one that part completes on its own. An IllegalArgumentException drops the
	 * message in progress but keeps what was already added.
	 */
	public synchronized List<MS1553_ReceivedMessage> receivePart(MessagePart553 part)
	{
		List<MS1553_ReceivedMessage> list = new ArrayList<>();
		try
		{
			switch(mCurrState)
			{
				case NEW_MESSAGE:			stateNewMessage(part, list); break;
				case BC_RT_STATUS:			stateBcRtStatus(part, list); break;
				case RT_BC_STATUS:			stateRtBcStatus(part, list); break;
				case RT_RT_SOURCE_STATUS:	stateRtRtSourceStatus(part, list); break;
				case RT_RT_DEST_STATUS:		stateRtRtDestStatus(part, list); break;
				case RT_RT_BROAD_STATUS:	stateRtRtBroadStatus(part, list); break;
				case MODE_STATUS:			stateModeStatus(part, list); break;
				case MODE_TRANS_STATUS:		stateModeTransStatus(part, list); break;
				case MODE_RECV_STATUS:		stateModeRecvStatus(part, list); break;
			}
		}
		catch(IllegalArgumentException e)
		{
			goToStartState();
		}
		return list;
	}

	private void stateNewMessage(MessagePart553 part, List<MS1553_ReceivedMessage> list)
	{
		//Initialize variables
		mIsBusB = part.getFlags().isBusB();
		mCurrMsgTimestamp = part.getTimestamp();
		mCurrMsgImGap = part.getGapInterval();
		// A negative gap means the part reports none, so it is derived from timestamps in 10 µs
		// ticks. Example: last end 1000, start 1005, gives 50 µs.
		if(mCurrMsgImGap < 0)
		{
			mCurrMsgImGap = 10 * (mCurrMsgTimestamp-mLastPartEndTimestamp);//Convert timestamp ticks into microseconds
			// The tick counter is 32 bits wide. Example: last end 2^32-2, start 3, gives
			// -(2^32-5)*10, and adding 10*2^32 leaves 50 µs.
			if(mCurrMsgImGap < 0)
				mCurrMsgImGap += 10*(1L << 32);//Timestamp counter wrapped
		}
		// Must come after the gap is computed, or the gap would be measured from this part's own
		// end.
		mLastPartEndTimestamp = part.getEndTimestamp();

		MS1553_CommandWord commandWord = new MS1553_CommandWord(part.getCommandOrStatusWord(0).getRawWordBits());
		//Is it a mode command?
		if(commandWord.isModeCodeCommand())
		{
			mMessageCommand = new MS1553_ModeCodeCommand(commandWord);

			// The mode code constructor throws for broadcast transmit, so only broadcast receive
			// gets here. No status follows, so it completes in one part.
			if(commandWord.isBroadcastCommand())
			{
				//Done with 1 part, is it data or no data
				if(commandWord.getActualDataWordCount() > 0)
				{
					MS1553_ReceivedMessage msg = new MS1553_ReceivedMessage(mMessageCommand, part.getDataWords(), null, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap);
					goToStartState();
					list.add(msg);
				}
				else
				{
					MS1553_ReceivedMessage msg = new MS1553_ReceivedMessage(mMessageCommand, null, null, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap);
					goToStartState();
					list.add(msg);
				}
			}
			else if(commandWord.getActualDataWordCount() > 0)//Not broadcast. What is the data word count?
			{
				if(commandWord.isTransmit())
				{
					mCurrState = State.MODE_TRANS_STATUS;
				}
				else
				{
					// Receive data travels with the command part and must be held until the status
					// part arrives.
					mDataWords = part.getDataWords();
					mCurrState = State.MODE_RECV_STATUS;
				}
			}
			else
			{
				mCurrState = State.MODE_STATUS;
			}
		}
		else if(commandWord.isBroadcastCommand())
		{
			// Broadcast RT-RT still waits for the source status. Broadcast BC-RT gets no status
			// and finishes now.
			if(part.getCommandOrStatusWordCount() > 1)//A second command word means RT-RT
			{
				MS1553_CommandWord recvCommandWord = new MS1553_CommandWord(part.getCommandOrStatusWord(1).getRawWordBits());
				mMessageCommand = new MS1553_RtRtCommand(commandWord, recvCommandWord);
				mCurrState = State.RT_RT_BROAD_STATUS;
			}
			else
			{
				mMessageCommand = new MS1553_BcRtCommand(commandWord);
				MS1553_ReceivedMessage msg = new MS1553_ReceivedMessage(mMessageCommand, part.getDataWords(), null, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap);
				goToStartState();
				list.add(msg);
			}
		}
		else if(commandWord.isTransmit())//Transmit or receive
		{
			mMessageCommand = new MS1553_RtBcCommand(commandWord);
			mCurrState = State.RT_BC_STATUS;
		}
		else if(part.getCommandOrStatusWordCount() > 1)//An RtRt Receive
		{
			MS1553_CommandWord recvCommandWord = new MS1553_CommandWord(part.getCommandOrStatusWord(1).getRawWordBits());
			mMessageCommand = new MS1553_RtRtCommand(commandWord, recvCommandWord);
			mCurrState = State.RT_RT_SOURCE_STATUS;
		}
		else
		{
			mMessageCommand = new MS1553_BcRtCommand(commandWord);
			mDataWords = part.getDataWords();
			mCurrState = State.BC_RT_STATUS;
		}
	}
	
	private void stateBcRtStatus(MessagePart553 part, List<MS1553_ReceivedMessage> list)
	{
		//If improper part, finish the incomplete message and try the part again as a new message
		double gap = part.getGapInterval();
		// Rejected if the bus changed or the gap is missing or over 12 µs. The partial message is
		// reported with what was collected, and the part is parsed again as a new message.
		if(part.getFlags().isBusB() != mIsBusB || gap < 0 || gap > 12)//Status must follow on the same bus within 12us
		{
			list.add(new MS1553_ReceivedMessage(mMessageCommand, mDataWords, null, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap));
			goToStartState();
			// Called directly, so a throw here is still caught in receivePart. The flushed message
			// above stays in the list.
			stateNewMessage(part, list);
			return;
		}

		//Must be good to be here
		mLastPartEndTimestamp = part.getEndTimestamp();

		//Receive status word
		MS1553_StatusWord status = new MS1553_StatusWord(part.getCommandOrStatusWord(0).getRawWordBits());

		MS1553_ReceivedMessage msg = new MS1553_ReceivedMessage(mMessageCommand, mDataWords, null, status, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap);
		goToStartState();
		list.add(msg);
	}

	private void stateRtBcStatus(MessagePart553 part, List<MS1553_ReceivedMessage> list)
	{
		//If improper part, finish the incomplete message and try the part again as a new message
		double gap = part.getGapInterval();
		if(part.getFlags().isBusB() != mIsBusB || gap < 0 || gap > 12)//Status must follow on the same bus within 12us
		{
			list.add(new MS1553_ReceivedMessage(mMessageCommand, null, null, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap));
			goToStartState();
			stateNewMessage(part, list);
			return;
		}

		//Must be good to be here
		mLastPartEndTimestamp = part.getEndTimestamp();

		//What is the first status word
		MS1553_StatusWord status = new MS1553_StatusWord(part.getCommandOrStatusWord(0).getRawWordBits());

		MS1553_ReceivedMessage msg = new MS1553_ReceivedMessage(mMessageCommand, part.getDataWords(), status, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap);
		goToStartState();
		list.add(msg);
	}

	private void stateRtRtSourceStatus(MessagePart553 part, List<MS1553_ReceivedMessage> list)
	{
		//If improper part, finish the incomplete message and try the part again as a new message
		double gap = part.getGapInterval();
		if(part.getFlags().isBusB() != mIsBusB || gap < 0 || gap > 12)//Status must follow on the same bus within 12us
		{
			list.add(new MS1553_ReceivedMessage(mMessageCommand, null, null, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap));
			goToStartState();
			stateNewMessage(part, list);
			return;
		}

		//Must be good to be here
		mLastPartEndTimestamp = part.getEndTimestamp();

		//Save the first status
		mFirstRtRtStatusWord = new MS1553_StatusWord(part.getCommandOrStatusWord(0).getRawWordBits());
		// In RT-RT the data words come from the source RT, in the same part as its status.
		mDataWords = part.getDataWords();
		mCurrState = State.RT_RT_DEST_STATUS;
	}

	private void stateRtRtDestStatus(MessagePart553 part, List<MS1553_ReceivedMessage> list)
	{
		//If improper part, finish the incomplete message and try the part again as a new message
		double gap = part.getGapInterval();
		if(part.getFlags().isBusB() != mIsBusB || gap < 0 || gap > 12)//Status must follow on the same bus within 12us
		{
			// The flushed message keeps the source status and data but has no destination status.
			list.add(new MS1553_ReceivedMessage(mMessageCommand, mDataWords, mFirstRtRtStatusWord, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap));
			goToStartState();
			stateNewMessage(part, list);
			return;
		}

		//Must be good to be here
		mLastPartEndTimestamp = part.getEndTimestamp();

		//What is the second status word
		MS1553_StatusWord status = new MS1553_StatusWord(part.getCommandOrStatusWord(0).getRawWordBits());

		MS1553_ReceivedMessage msg = new MS1553_ReceivedMessage(mMessageCommand, mDataWords, mFirstRtRtStatusWord, status, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap);
		goToStartState();
		list.add(msg);
	}

	private void stateRtRtBroadStatus(MessagePart553 part, List<MS1553_ReceivedMessage> list)
	{
		//If improper part, finish the incomplete message and try the part again as a new message
		double gap = part.getGapInterval();
		if(part.getFlags().isBusB() != mIsBusB || gap < 0 || gap > 12)//Status must follow on the same bus within 12us
		{
			list.add(new MS1553_ReceivedMessage(mMessageCommand, null, null, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap));
			goToStartState();
			stateNewMessage(part, list);
			return;
		}

		//Must be good to be here
		mLastPartEndTimestamp = part.getEndTimestamp();

		//Source status word
		MS1553_StatusWord status = new MS1553_StatusWord(part.getCommandOrStatusWord(0).getRawWordBits());

		MS1553_ReceivedMessage msg = new MS1553_ReceivedMessage(mMessageCommand, part.getDataWords(), status, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap);
		goToStartState();
		list.add(msg);
	}

	private void stateModeStatus(MessagePart553 part, List<MS1553_ReceivedMessage> list)
	{
		//If improper part, finish the incomplete message and try the part again as a new message
		double gap = part.getGapInterval();
		if(part.getFlags().isBusB() != mIsBusB || gap < 0 || gap > 12)//Status must follow on the same bus within 12us
		{
			list.add(new MS1553_ReceivedMessage(mMessageCommand, null, null, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap));
			goToStartState();
			stateNewMessage(part, list);
			return;
		}

		//Must be good to be here
		mLastPartEndTimestamp = part.getEndTimestamp();

		//Status word goes to the send or receive side depending on direction
		MS1553_StatusWord transStatus = null;
		MS1553_StatusWord recvStatus = null;
		// Only reached with a mode code command, since stateNewMessage sets MODE_STATUS only after
		// creating one.
		if(((MS1553_ModeCodeCommand)mMessageCommand).isTransmit())
			transStatus = new MS1553_StatusWord(part.getCommandOrStatusWord(0).getRawWordBits());
		else
			recvStatus = new MS1553_StatusWord(part.getCommandOrStatusWord(0).getRawWordBits());

		MS1553_ReceivedMessage msg = new MS1553_ReceivedMessage(mMessageCommand, null, transStatus, recvStatus, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap);
		goToStartState();
		list.add(msg);
	}

	private void stateModeTransStatus(MessagePart553 part, List<MS1553_ReceivedMessage> list)
	{
		//If improper part, finish the incomplete message and try the part again as a new message
		double gap = part.getGapInterval();
		if(part.getFlags().isBusB() != mIsBusB || gap < 0 || gap > 12)//Status must follow on the same bus within 12us
		{
			list.add(new MS1553_ReceivedMessage(mMessageCommand, null, null, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap));
			goToStartState();
			stateNewMessage(part, list);
			return;
		}

		//Must be good to be here
		mLastPartEndTimestamp = part.getEndTimestamp();

		//Transmit status word
		MS1553_StatusWord transStatus = new MS1553_StatusWord(part.getCommandOrStatusWord(0).getRawWordBits());

		MS1553_ReceivedMessage msg = new MS1553_ReceivedMessage(mMessageCommand, part.getDataWords(), transStatus, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap);
		goToStartState();
		list.add(msg);
	}

	private void stateModeRecvStatus(MessagePart553 part, List<MS1553_ReceivedMessage> list)
	{
		//If improper part, finish the incomplete message and try the part again as a new message
		double gap = part.getGapInterval();
		if(part.getFlags().isBusB() != mIsBusB || gap < 0 || gap > 12)//Status must follow on the same bus within 12us
		{
			list.add(new MS1553_ReceivedMessage(mMessageCommand, mDataWords, null, null, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap));
			goToStartState();
			stateNewMessage(part, list);
			return;
		}

		//Must be good to be here
		mLastPartEndTimestamp = part.getEndTimestamp();

		//Receive status word
		MS1553_StatusWord recvStatus = new MS1553_StatusWord(part.getCommandOrStatusWord(0).getRawWordBits());

		MS1553_ReceivedMessage msg = new MS1553_ReceivedMessage(mMessageCommand, mDataWords, null, recvStatus, mIsBusB, mCurrMsgTimestamp, mCurrMsgImGap);
		goToStartState();
		list.add(msg);
	}

	private enum State
	{
		NEW_MESSAGE,
		BC_RT_STATUS,
		RT_BC_STATUS,
		RT_RT_SOURCE_STATUS,
		RT_RT_DEST_STATUS,
		RT_RT_BROAD_STATUS,
		MODE_STATUS,
		MODE_TRANS_STATUS,
		MODE_RECV_STATUS,
		;
	}
}
