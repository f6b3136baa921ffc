package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

/**
 * Defines parameters for an ioctl command packet. 
 *
 */
public class DqIoctl
{
    // IOCTL command types
	/** IOCTL Command: Convert Channel to Value */
    public static final int IOCTL_CVTCHNL = 1;
    /** IOCTL Command: Set Layer Parameter Command */
    public static final int IOCTL_SETPARAM = 2;
    /** IOCTL Command: Get Layer Parameter Command */
    public static final int IOCTL_GETPARAM = 3;

    /** IOCTL Command: Set I/O Module Protocol Noise Filter */
    public static final int IOCTL_SETFILTER = 4;

    /** IOCTL RLW Commands GET DIO (DI, DO, or DIO) */
    public static final int IOCTL_DIO_READ_LAST_WRITE = 0x1300;

    /** Used in RLW io control commands to read bits 0 to 7. The 
     * RDBREG bit must be set. */
    public static final int IOCTL_RLW_DIO_GET1 = 0x0001;
    /** Used in RLW io control commands to read bit 8 to 15 the 
     * RDBREG bit must be set.  */
    public static final int IOCTL_RLW_DIO_GET2 = 0x0002;

    /** Number of bytes in the device and function specific header of raw data. */
    public static final int RAW_HDR_SIZE = 6;

    /**
     * Device and subsystem are kept to 8 bits because each is serialized as one byte.
     */
    private int mDevice;
    private int mSubsystem;
    private int mCommand;
    private byte[] mData;

    /**
     * Constructor. Sets field values to those of the parameters.
     * 
     * @param device Layer of target module in module stack. 0 = top level module.
     * 
     * @param subsystem Subsystem on the specified module.
     * 
     * @param command The ioctl command number.
     * 
     * @param data The byte data to send to the ioctl command.
     * 
     * @see DqIoctl
     */
    public DqIoctl(int device, int subsystem, int command, byte[] data)
    {
        this.mDevice = device & 0x000000FF;
        this.mSubsystem = subsystem & 0x000000FF;
        this.mCommand = command;
        
        this.mData = new byte[data.length];
        System.arraycopy(data, 0, this.mData, 0, data.length);
    }

    /**
     * Constructor. Set field values to those of the parameters.
     * 
     * @param device Layer of target module in module stack. 0 = top-level module.
     * 
     * @param subsystem Subsystem on the specified module.
     * 
     * @param command The ioctl command number.
     * 
     * @param values The int32 values to send to the ioctl command.
     * 
     * @see DqIoctl
     */
    public DqIoctl(int device, int subsystem, int command, int... values)
    {
        this.mDevice = device & 0x000000FF;
        this.mSubsystem = subsystem & 0x000000FF;
        this.mCommand = command;
        
        // Four bytes per int; 8 * 4 = 32 bits, so intArrayToBytes writes each value whole. No
        // values gives empty data.
        this.mData = new byte[values.length * 4];
        DqDataConverter.intArrayToBytes(values, 8 * 4, this.mData, 0);
    }

    /**
     * Constructor. Constructs a <code>DqIoctl</code> object from raw ioctl data.
     * 
     * @param data Raw ioctl data stream immediately following received UEI-DAQ 
     * Framework header.
     */
    public DqIoctl(byte[] data)
    {

        // Layout matches toByteArray: device (1), subsystem (1), command (4), then data. Input
        // needs at least RAW_HDR_SIZE (6) bytes; shorter input ends in an exception.
        this.mDevice = data[0] & 0xFF;
        this.mSubsystem = data[1] & 0xFF; 
        this.mCommand = ByteConverter.bytesToInt(data, 2);
        
        // Everything after the 6-byte header is data, so a 6-byte input gives an empty payload.
        this.mData = new byte[data.length - 6];
        System.arraycopy(data, 6, mData, 0, mData.length);
    }

    /**
     * Returns the IOCTL target device.
     * 
     * @return Returns the IOCTL target device.
     */
    public int getDevice()
    {
    	return this.mDevice;
    }

    /**
     * Returns the IOCTL target subsystem.
     * 
     * @return The IOCTL target subsystem.
     */
    public int getSubsystem()
    {
    	return this.mSubsystem;
    }

    /**
     * Returns the IOCTL command number.
     * 
     * @return The IOCTL command number.
     */
    public int getCommand()
    {
    	return this.mCommand;
    }

    /**
     * Returns a clone of the data value.
     * 
     * @return Returns a clone of the data value.
     */
    public byte[] getData()
    {
    	byte[] retData = new byte[this.mData.length];
    	System.arraycopy(this.mData, 0, retData, 0, this.mData.length);
    	return retData;
    }

    /**
     * Serializes the IOCTL data structure for transmission over UDP and
     * such.
     * 
     * @return Serialized bytes of this object.
     */
    public byte[] toByteArray()
    {
        // 6-byte header, the same RAW_HDR_SIZE layout the byte-array constructor parses.
        byte[] retBytes = new byte[6 + this.mData.length];

        retBytes[0] = (byte)this.mDevice; 
        retBytes[1] = (byte)this.mSubsystem;
        ByteConverter.intToBytes(this.mCommand, retBytes, 2);
        System.arraycopy(this.mData, 0, retBytes, 6, this.mData.length);

        return retBytes;
    }
    
    /**
     * Returns an <code>IOCTL_CVTCHNL</code> buffer.
     * 
     * @param groupChannelCount Number of individual channels in the group.
     * 
     * @param channelGroup Channel group being translated.
     * 
     * @param channelArray Additional channels defined in the array, if any, not
     * within <code>channelGroup</code>.
     * 
     * @param sharedClock If <code>true</code>,  channel groups share the same clock
     * settings.
     * 
     * @return Channel list buffer of 32-bit entries.
     */
    public static byte[] makeChanListBuffer(int groupChannelCount, int channelGroup,
    		int[] channelArray, boolean sharedClock)
    {
        final int SCAN_ENDLIST = 0x80000000;
        final int SCAN_SHARE_CLOCK = 0x8000;
        final int PACKET_SIZE = 4;  // all elements in this array are made of 32-bit values

        // A null or empty channelArray adds no entries; zero groupChannelCount with no array gives
        // an empty buffer.
        int[] tempData = new int[groupChannelCount + (channelArray != null ? channelArray.length : 0)];
        
	    // Channels of the group: channel number with group in bits 8 and up.
	    int i;
        for( i = 0; i < groupChannelCount; i++ )
        {
            // Group channels are numbered 0 to groupChannelCount - 1; group 2 with 3 channels
            // gives 0x200, 0x201, 0x202.
            tempData[i] = ((channelGroup << 8) | i);
        }
	    

        // Add channel array if we have one
        if (channelArray != null && channelArray.length > 0)
        {
            // Extra channels are copied as given, after the group entries, with no group bits
            // added.
            System.arraycopy(channelArray, 0, tempData, groupChannelCount, channelArray.length);
        }

        // all elements in this array are made of 32-bit values
        byte[] bytes = new byte[tempData.length * PACKET_SIZE];
        
        // Every entry except the last gets SCAN_ENDLIST set
        for (i = 0; i < tempData.length; i++)
        {
            // Continuing the example without shared clock: 0x80000200, 0x80000201, 0x00000202.
            // Appending channelArray must happen before this loop, or the unflagged entry would
            // not be the last.
            tempData[i] = i < tempData.length - 1 ? (tempData[i] | SCAN_ENDLIST) : tempData[i];
            // Shared clock sets bit 15 in every entry, the last one included.
            tempData[i] = sharedClock ? (tempData[i] | SCAN_SHARE_CLOCK) : tempData[i];
            ByteConverter.intToBytes(tempData[i], bytes, i * PACKET_SIZE);
        }

        return bytes;
    }
}
