package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Wraps the reply data from IOCTL_DQ_RD_CFG():  
 * {type of device}, {IP address}, {serial number}, 
 * {last calibration date}, {manufacture date}, {framework layer devices}.
 *
 */
public class DqRdCfg
{
	/** Maximum number of devices in stack */
	public static final int MAX_DEV_COUNT = 16;
    
	private int mModel;
	private InetAddress mIpAddress;
	private int mSerialNum;
	private Date mCalibrationDate;
	private Date mManufactureDate;
	private List<Integer> mLayerInfo;

    /**
     * Constructor. Builds a new DqRdCfg object around the response to an
     * IOCTL_DQ_RD_CFG command.
     * 
     * @param data The response data buffer of the IOCTL_DQ_RD_CFG command.
     */
    public DqRdCfg(byte[] data)
	{
        this.mModel = 0;
        this.mIpAddress = null;
        this.mSerialNum = 0;
        this.mCalibrationDate = null;
        this.mManufactureDate = null;
        this.mLayerInfo = null;


        int loc = 0;
        // Reply layout: model (0-3), IP address (4-7), serial (8-11), calibration date (12-15),
        // manufacture date (16-19), then 2-byte layer IDs from 20.
        this.mModel = ByteConverter.bytesToInt(data, 0);
        loc += 4;

        byte[] tempBytes = new byte[4];
        // The four address bytes are taken in order as an IPv4 address.
        System.arraycopy(data, 4, tempBytes, 0, 4);
        try {
        	this.mIpAddress = InetAddress.getByAddress(tempBytes);
        }
		catch (UnknownHostException e)
		{
		}

        loc += 4;
        this.mSerialNum = ByteConverter.bytesToInt(data, loc);
        loc += 4;
        try
        {
            // intToDate throws NumberFormatException when a date field holds A-F hex digits; the
            // fallback keeps the date getters non-null with a fixed placeholder date.
            this.mCalibrationDate = DqDataConverter.intToDate(ByteConverter.bytesToInt(data, loc));
        }
        catch (NumberFormatException e)
        {
            this.mCalibrationDate = (new GregorianCalendar(1900, 0, 1)).getTime();
        }
        loc += 4;
        try
        {
            this.mManufactureDate = DqDataConverter.intToDate(ByteConverter.bytesToInt(data, loc));
        }
        catch (NumberFormatException e)
        {
            this.mManufactureDate = (new GregorianCalendar(1900, 0, 1)).getTime();
        }
        loc += 4;

        this.mLayerInfo = new ArrayList<Integer>();
        boolean hitZero = false;

        // Reads up to MAX_DEV_COUNT IDs and stops at the first zero, which is not stored; data
        // must reach the last ID read, at most 20 + 32 = 52 bytes.
        for (int i = 0; i < MAX_DEV_COUNT && !hitZero; i++)
        {
            // Masked so IDs above 0x7FFF stay positive.
            int locVal = ByteConverter.bytesToShort(data, loc + (2 * i)) & 0x0000FFFF;

            if (locVal == 0)
            {
                hitZero = true;
            }
            else
            {
                this.mLayerInfo.add(locVal);
            }
        }
	}

    /**
     * Returns the model number of the top-level device in the UEI-DAQ 
     * Framework stack.
     * 
     * @return Model number of the top-level device.
     */
    public int getModelNumber()
    {
    	return this.mModel;
    }
    
    /**
     * Returns the serial number of the top-level device in the UEI-DAQ 
     * Framework stack.
     * 
     * @return Serial number of the top-level device.
     */
    public int getSerialNumber()
    {
    	return this.mSerialNum;
    }

    /**
     * Returns the IP address of the top-level device.
     * 
     * @return IP address of top-level device.
     */
    public InetAddress getIpAddress()
    {
    	return this.mIpAddress;
    }
    
    /**
     * Returns an array of ints containing the first sixteen model IDs in the 
     * UEI-DAQ Framework. Only the top-level 16 layers are read.
     * 
     * @return Array of int model IDs.
     */
    public int[] getLayerModels()
    {
    	// Holds only the nonzero IDs read before the first zero, so the length is 0 to 16.
    	int[] retVal = new int[this.mLayerInfo.size()];
    	
		for (int i = 0; i < this.mLayerInfo.size(); i++)
		{
			retVal[i] = this.mLayerInfo.get(i);
		}
    	
    	return retVal;
    }

    /**
     * Returns date of the top-level device's last calibration.
     * 
     * @return Date of the top-level device's last calibration.
     */
    public Date getCalibrationDate()
    {
    	// return copy of this.mCalibrationDate opposed to passing by ref
    	return (Date)this.mCalibrationDate.clone();
    }

     /**
     * Returns date of the top-level device's manufacture.
     * 
     * @return Date of the top-level device's manufacture.
     */
   public Date getManufactureDate()
    {
    	// return copy of this.mManufactureDate opposed to passing by ref
    	return (Date)this.mManufactureDate.clone();
    }
}
