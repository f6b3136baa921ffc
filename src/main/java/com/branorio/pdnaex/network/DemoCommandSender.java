/*
 * Answers every command locally with canned, zero or random data; none of the overrides here use
 * the ip or port arguments. The one piece of state kept between calls is the CRC in mFullCrc: an
 * empty sendWrFlashCommand resets it, non-empty segments extend it, and sendUpdFlashCommand
 * reports it after a four-second pause, so flash writes must come before the update call. The echo
 * reply and date parameters share a calibration date taken from the current month, so they agree
 * with each other.
 */
package com.branorio.pdnaex.network;

import com.branorio.daqlib.DqChnl;
import com.branorio.daqlib.DqCmdErrorResponseException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqFifoReply;
import com.branorio.daqlib.DqInitIom;
import com.branorio.daqlib.DqInitIomSingle;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqRdCfg;
import com.branorio.daqlib.DqSetCfg;
import com.branorio.daqlib.DqSetComm;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.DqWrRdFifo;
import com.branorio.daqlib.LayerCapabilities;
import com.branorio.daqlib.LockCommand;
import com.branorio.daqlib.PasswordAction;
import com.branorio.util.ByteConverter;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * A simulated DqCommandSender implementation.
 * 
 */
public class DemoCommandSender extends DqCommandSender
{
        /**
         * Returned for init parameter 521 and printed in hex as the FwRev entry of layer 14's
         * capabilities.
         */
        private static final int FW_REV = 0x40800;
        /**
         * Static, so shared by all instances; it fills the random FIFO read data and the random
         * ioctl payloads.
         */
        private static Random sRand = new Random();
        /**
         * Running CRC over the flash segments written since the last empty write;
         * sendUpdFlashCommand returns its value.
         */
        private CRC32 mFullCrc = new CRC32();
        
        public DemoCommandSender() throws SocketException {}
    
        //Return a date corresponding to the first of the current month/year 
        private int getMfgCalDate()
        {
        	// The result depends on the clock at call time, so replies made in different months
        	// carry different dates.
        	Calendar cal = new GregorianCalendar();
        	// Keeps the year and month but forces day 1 at local midnight, so any day of a month
        	// gives that month's first.
        	Calendar mfgCalDate = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
        	return DqDataConverter.dateToInt(mfgCalDate.getTime());
        }
        
        
	@Override
	public Integer sendSetNameCommand(String name, InetAddress ip, int port)
	{
		return 0;
	}

	@Override
	public String sendRdNameCommand(InetAddress ip, int port)
	{
		return "IOM_10238 (Demo)";
	}
	
	@Override
	public int[] sendRdStsCommand(int[] wLstDes, InetAddress ip, int port)
	{
		int statuses[];
                
		// A first descriptor of 126 yields 32 zero statuses, and any other value a single status
		// of 2; wLstDes must hold at least one element or indexing throws.
		if (wLstDes[0] == 126) {
                    statuses = new int[32];
                    Arrays.fill(statuses, 0);
                } else {
                    statuses = new int[1];
                    statuses[0] = 2;
                }
                
		return statuses;
	}

	@Override
	public DqFifoReply sendRdFifoCommand(DqWrRdFifo fifoRequest, InetAddress ip, int port)
			throws DqCmdNoResponseException, DqCmdErrorResponseException
	{
		byte[] dataBytes = null;
		// For a read size of zero or less, dataBytes stays null and the reply carries no data;
		// otherwise it holds exactly that many random bytes.
		if (fifoRequest.getReadSize() > 0) {
			dataBytes = new byte[fifoRequest.getReadSize()];
			sRand.nextBytes(dataBytes);
		}
		
		// The reply echoes the length of the data sent in the request as the amount written.
		return new DqFifoReply(fifoRequest.getData().length, fifoRequest.getReadSize(), dataBytes, false);
	}

	@Override
	public DqSetComm sendSetCommCommand(DqSetComm setComm, InetAddress ip, int port)
	{
		// Returns the request unchanged, as though the device accepted every setting.
		return setComm;
	}

	@Override
	public Integer sendSavePrmCommand(byte logicOffset, InetAddress ip, int port)
	{
		return 0;
	}

	@Override
	public DqRdCfg sendEchoCommand(InetAddress ip, int port)
	{
		DqRdCfg rdCfg = null;
		
		// Four 4-byte ints fill offsets 0 to 15 and six 2-byte shorts fill 16 to 27, exactly 28
		// bytes.
		byte[] buf = new byte[28];
		
		// Serial number
		ByteConverter.intToBytes(0x1008, buf, 0);
		
		// Checksum
		ByteConverter.intToBytes(0xc0a8000a, buf, 4);
		
		// Module Model number
		ByteConverter.intToBytes(10238, buf, 8);
		
		// Module Mfg. Calibration date
		ByteConverter.intToBytes(this.getMfgCalDate(), buf, 12);
		
		// FIFO error offset
		ByteConverter.shortToBytes((short)0x0201, buf, 16);
		
		// Floating point bit position
		ByteConverter.shortToBytes((short)0x0225, buf, 18);
		
		// Alternate error offset
		ByteConverter.shortToBytes((short)0x0205, buf, 20);
		
		// Scan rate high
		ByteConverter.shortToBytes((short)0x0302, buf, 22);
		
		// Scan rate low
		ByteConverter.shortToBytes((short)0x0403, buf, 24);
		
		// StayReset flag
		ByteConverter.shortToBytes((short)0, buf, 26);

		rdCfg = new DqRdCfg(buf);
		
		return rdCfg;
	}

	@Override
	public int[] sendRdChnlCommand(DqChnl[] chnls, InetAddress ip, int port)
	{
		// A zero reading for each requested channel, with the same length as chnls.
		return new int[chnls.length];
	}

	@Override
	public Integer sendInitIomCommand(DqInitIom iom, InetAddress ip, int port)
	{
		Integer prmVal = 0;
		
		// Only single-parameter requests can get a value; other DqInitIom kinds and unlisted
		// parameter ids return 0.
		if (iom instanceof DqInitIomSingle) {
			switch(iom.getParamId()) {
			// date parameters
			case 517:
			case 518:
				prmVal = this.getMfgCalDate();
				break;
				
			// firmware revision
			case 521:
				prmVal = FW_REV;
				break;
			}
		}
		
		return prmVal;
	}

	@Override
	public void sendRstCommand(boolean keepFwVer, InetAddress ip, int port)
	{
		// Do nothing
	}

	@Override
	public int[] sendSetCfgCommand(DqSetCfg[] cfgs, InetAddress ip, int port)
	{
		// Java zero-fills new int arrays, so every status returned is 0, one per config.
		int[] statuses = new int[cfgs.length];
		
		for (int i=0; i < statuses.length; i++) {
			statuses[i] = 0;
		}
		
		return statuses;
	}

	@Override
	public Integer sendSetPrmCommand(DqSetPrm setPrm, InetAddress ip, int port)
	{
		return 0;
	}

	@Override
	public DqIoctl sendIoctlCommand(DqIoctl inIoctl, InetAddress ip, int port)
			throws DqCmdNoResponseException, DqCmdErrorResponseException
	{
		byte[] ioctlData = null;
		
		// Command 33 answers with a 4-byte zero value and any other command with 100 random bytes;
		// device and command are copied from the request.
		if (inIoctl.getCommand() == 33) {			
			ioctlData = new byte[4];
			ByteConverter.intToBytes(0, ioctlData, 0);
			
		} else {
			ioctlData = new byte[100];
			sRand.nextBytes(ioctlData);	
		}
		
		return new DqIoctl(inIoctl.getDevice(), 0, inIoctl.getCommand(), ioctlData);
	}

	@Override
	public Integer sendWrFlashCommand(byte[] data, InetAddress ip, int port)
			throws DqCmdNoResponseException, DqCmdErrorResponseException
	{
		// An empty segment discards the running CRC and starts a new image; a non-empty one
		// extends it.
		if (data.length == 0) {
			mFullCrc = new CRC32();
		} else {
			mFullCrc.update(data);
		}
		
		CRC32 segCrc = new CRC32();
		segCrc.update(data);
			
		// Returns only this segment's CRC, narrowed to int, so CRCs above 0x7FFFFFFF come back
		// negative; an empty segment gives 0.
		return (int) segCrc.getValue();	
	}

	@Override
	public Integer sendUpdFlashCommand(int device, long length, int flashCRC, InetAddress ip, int port) 
			throws DqCmdNoResponseException, DqCmdErrorResponseException
	{
		try {
			// Device, length and flashCRC are ignored; after the pause the accumulated whole-image
			// CRC is returned, cast to int like the segment CRCs.
			Thread.sleep(4000); // four seconds
		} catch (InterruptedException e) {
			// do nothing
		}
		
		return (int)mFullCrc.getValue();
	}

	@Override
	public byte[] sendGetPrmCommand(DqSetPrm getPrm, InetAddress ip, int port)
			throws DqCmdNoResponseException, DqCmdErrorResponseException
	{
            // Four hundred zero bytes, whatever parameter was asked for.
            return new byte[400];
        }

	@Override
	public LayerCapabilities sendGetCapsCommand(int layerNum, InetAddress ip, int port)
			throws DqCmdNoResponseException, DqCmdErrorResponseException 
	{
            // Only layer 14 has capabilities, given as key=value lines with FwRev built from
            // FW_REV; every other layer gets an empty string.
            if (layerNum == 14) {
                LayerCapabilities caps = new LayerCapabilities(
                                "FwRev=" + Integer.toHexString(FW_REV) + "\n" +
                                "FwBuild=09\n" +
                                "FWCT=1.2.0.0\n" +
                                "LogicRev=02.0F.7C\n" +
                                "MAC=23:F8:90:7B:19:40");

                return caps;
            }
		
        return new LayerCapabilities("");
	}

	@Override
	public void sendWrChnlCommand(DqChnl[] chnls, InetAddress ip, int port)
			throws DqCmdNoResponseException, DqCmdErrorResponseException
	{
		// Do nothing
	}

	@Override
	public void sendSetPassCommand(PasswordAction action, String password, InetAddress ip, int port)
	{
		// Do nothing
	}
        
        @Override
        public Integer sendRdValCommand(int valNum, InetAddress ip, int port)
                        throws DqCmdNoResponseException, DqCmdErrorResponseException
        {
            Integer returnVal = 0;
            
            // Whatever is in bits 16 to 19 is ignored, so 0xA005000C also becomes 0xA000000C and
            // returns 0x01020903; all other numbers return 0.
            valNum = (valNum & ~0x000f0000); // Clear bits 16-19

            if (valNum == 0xA000000C) {
                returnVal = 0x01020903;
            }
            
            return returnVal;
        }


        @Override
        public InetAddress sendSetLockCommand(LockCommand command, String password, InetAddress ip, int port)
                        throws DqCmdNoResponseException, DqCmdErrorResponseException
        {
            return null;
        }
}
