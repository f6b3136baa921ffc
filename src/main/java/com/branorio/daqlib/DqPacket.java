package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

/**
 * This class holds data for a packet sent across a UEI-DAQ Framework 
 * network or received over a UEI-DAQ Framework network.
 * 
 * <p>The class is used internally by the BRANORIO Library, but can be provided
 * for version compatibility.</p>
 * 
 *
 */
public class DqPacket
{
    //IOCTL DQ errors Mask
	/** Mask for packet command error bits. */
    public static final int DQERR_MASK = 0xFFFF0000;
    /** Mask for non-error UEI-DAQ Framework packets. */
    public static final int DQNOERR_MASK = 0xFFFF;
    /** Nybble mask */
    public static final int DQERR_NYBMASK = 0xF0000000;

    /** Multiple device failure flag. */
    public static final int DQERR_MULTFAIL = 0x80000000;
    /** Single device failure flag. */
    public static final int DQERR_SINGFAIL = 0x90000000;
    /** Error code bits. */
    public static final int DQERR_BITS = 0x0FFF0000;
    
    /** General failure bit, also used when a hardware error occurs */
    public static final int DQERR_GENFAIL = 0xF0000000;   
    /** Overflow occurred */
    public static final int DQERR_OVRFLW = 0x80010000;
    /** The subsystem was already started */
    public static final int DQERR_STARTED = 0x80020000; 
    /** The subsystem was already stopped */
    public static final int DQERR_STOPPED = 0x80020000; 
    /** This flag is set if execution of the command failed due to a data-dependent error. */
    public static final int DQERR_EXEC    = 0x90010000;
    /** No more requested data available */
    public static final int DQERR_NOMORE  = 0x90020000;
    /** As much requested data as the request buffer could hold was returned in the return buffer. */
    public static final int DQERR_MOREDATA = 0x90030000; 
    /** Old requested data is missing */
    public static final int DQERR_TOOOLD = 0x90040000; 
    /** Invalid request type */
    public static final int DQERR_INVREQ = 0x90050000;        
    public static final int DQERR_NIMP = 0x90060000;
    /** If this bit is set, the BRANORIO Framework Function does not have permission to perform the requested operation. */
    public static final int DQERR_ACCESS = 0x90070000;  
    public static final int DQERR_LOCKED = 0x90080000;       
    /** This bit is by diagnostic commands to signify a self-test failure. */
    public static final int DQERR_DIAG = 0x90090000;          
    public static final int DQERR_OPS = 0x90070000;
    public static final int DQERR_PARAM = 0x90080000;
    public static final int DQERR_RCV = 0x90090000;
    /** During execution, the BRANORIO Function could not send request to the module. */
    public static final int DQERR_SND = 0x900A0000;           

    //DQ Broadcast Constants
    /** Flag used in <code>DqEvtDevice</code> object to specify all 
    * devices in a device list. */
    public static final byte DEVIOM = (byte)0xFE;
    /** Flag used in <code>DqEvtDevice</code> object to specify 
     * that the request applies to all devices on all device layers. */
    public static final byte DEVALL = (byte)0xFF;

    //Misc Constants
    private static final int sProlog = 0xBABAFACA;
    /**
     * Header is 16 bytes: prolog (4), time stamp (2), counter (2), command (4), request ID (4).
     */
    private static final int sHeaderSize = 0x0010;
    /**
     * Bytes held back from each payload, so getMaxDqPacketSize is 530 - 16 - 2 = 512.
     */
    private static final int sDqPayloadHdr = 2;

    /**
     * Time stamp and counter are held as 16-bit shorts; the getters widen them unsigned so 0xFFFF
     * reads as 65535, not -1.
     */
    private short mTimeStamp;
    private short mCounter;
    private int mCommand;
    private int mRequestId;
    private byte[] mData;
    
    public DqPacket(DqCommand command, int timeStamp, int counter,
    			int requestId, byte[] data)
    {
    	mCommand = command.toInt();
    	// Values above 16 bits keep only their low 16.
    	mTimeStamp = (short)timeStamp;
    	mCounter = (short)counter;
    	mRequestId = requestId;
    	
    	mData = new byte[data.length];
    	System.arraycopy(data, 0, mData, 0, data.length);
    }

    public DqPacket(DqCommand command, byte[] data)
    {
        // Time stamp, counter and request ID stay 0 with this constructor.
        this.mCommand = command.toInt();
        
        this.mData = new byte[data.length];
        System.arraycopy(data, 0, this.mData, 0, data.length);
    }

    /**
     * Parses a received packet. The prolog at offset 0 is not read.
     * 
     * @param packet Raw packet bytes, header included.
     * 
     * @param packetSize Number of valid bytes in <code>packet</code>.
     */
    public DqPacket(byte[] packet, int packetSize)
    {
        // packetSize must lie between 16 and packet.length, or the reads or the payload copy fail.
        this.mTimeStamp = ByteConverter.bytesToShort(packet, 4);
        this.mCounter = ByteConverter.bytesToShort(packet, 6);
        this.mCommand = ByteConverter.bytesToInt(packet, 8);
        this.mRequestId = ByteConverter.bytesToInt(packet, 12);

        // Payload is everything past the header up to packetSize; bytes beyond packetSize are
        // ignored.
        this.mData = new byte[packetSize - sHeaderSize];
        System.arraycopy(packet, 16, this.mData, 0, this.mData.length);
    }

    public static int getHeaderSize()
    {
    	return sHeaderSize;
    }
    
    /**
     * Returns the maximum UDP payload for a packet.
     * 
     * @return The maximum UDP payload for a packet from this class.
     */
    public static int getMaxUdpPayload()
    {
        // Every size limit in this class derives from this 530-byte cap: 514 bytes of payload, 512
        // of packet data.
        return 530;
    }

    /**
     * Returns the maximum UEI-DAQ Framework payload for a packet, which is
     * the largest size data follows the packet header. This is otherwise the 
     * size of a UEI-DAQ Framework header subtracted from the largest size
     * permissible by the UDP.
     * 
     * @return The maximum UEI-DAQ Framework payload for a packet.
     */
    public static int getMaxDqPayload()
    {
        return getMaxUdpPayload() - sHeaderSize;
    }

    /**
     * Returns the maximum amount of data which may be read from an I/O Module
     * using UEI-DAQ Framework commands accepting packet size arguments.
     * 
     * @return The maximum amount of data which may be read from an I/O Module
     * using UEI-DAQ Framework commands accepting packet size arguments
     */
    public static int getMaxDqPacketSize(){
        return getMaxDqPayload() - sDqPayloadHdr;
    }

    public byte[] toByteArray()
    {
        byte[] retBytes = new byte[this.mData.length + sHeaderSize];
        
        // The prolog is written on every send but not read when parsing.
        ByteConverter.intToBytes(sProlog, retBytes, 0);
        ByteConverter.shortToBytes(this.mTimeStamp, retBytes, 4);
        ByteConverter.shortToBytes(this.mCounter, retBytes, 6);
        ByteConverter.intToBytes(this.mCommand, retBytes, 8);
        ByteConverter.intToBytes(this.mRequestId, retBytes, 12);
        System.arraycopy(this.mData, 0, retBytes, sHeaderSize, this.mData.length);

        return retBytes;
    }

    /**
     * Returns a clone of <code>data</code>.  
     * 
     * @return A clone of <code>data</code>.
     *
     */
    public byte[] getData()
    {
    	byte[] retData = new byte[mData.length];
    	System.arraycopy(mData, 0, retData, 0, mData.length);
        return retData;
    }

    public int getCommand()
    {
    	return mCommand;
    }

    /**
     * Returns the time stamp value for this packet.
     * 
     * @return Returns the time stamp value for this packet.
     */
    public int getTimeStamp()
    {
        return mTimeStamp & 0x0000FFFF;
    }

    /**
     * Returns this packet's counter value.
     * 
     * @return Returns this packet's counter value.
     */
    public int getCounter()
    {
        return mCounter & 0x0000FFFF;
    }

    /**
     * Returns this packet's request ID
     * 
     * @return This packet's request ID.
     */
    public int getRequestID()
    {
        return mRequestId;
    }

    /**
     * Returns <code>true</code> if this object's command code is a response 
     * for the QRY_ command code specified by <code>queryCode</code>
     * 
     * @param queryCode A query command code.
     * 
     * @return <code>true</code> if this object's command code is a response 
     * for the QRY_ command code <code>queryCode</code>
     */
    public boolean isResponseFor(int queryCode)
    {
        // A reply carries the query code with bit 0x1000 set in the low 16 bits; the high 16 error
        // bits are ignored, so a failed reply still matches. Query 0x0002 matches command
        // 0x90031002.
        return ((this.mCommand & 0x0000FFFF) == (queryCode | 0x00001000));
    }

    /**
     * Returns <code>true</code> if the packet returned by an I/O module is 
     * valid.
     * 
     * @return If the packet is valid, returns <code>true</code>.
     */
    public boolean isValidResponse()
    {
        // valid when there are no error bits, or they are NOMORE or MOREDATA
    	int errBits = this.mCommand & 0xFFFF0000;
    	
        // NOMORE and MOREDATA report data status rather than failure, so they pass; any other
        // error value fails.
        return errBits == 0 || errBits == DQERR_NOMORE || errBits == DQERR_MOREDATA;
    }

    public int getErrorBits()
    {
    	// Error bits are the high 16 bits of the command word; 0 means no error.
    	int retVal = this.mCommand & 0xFFFF0000;
    	
        return retVal;				
    }

    public boolean hasMoreData()
    {
        // Exact match: MOREDATA combined with any other error bits reads as false.
        return (this.mCommand & 0xFFFF0000) == DQERR_MOREDATA;
    }
}
