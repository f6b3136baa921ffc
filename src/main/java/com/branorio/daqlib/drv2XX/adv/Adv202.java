/*
 * Static helpers for AI-202 reads. readRawData validates channel numbers, sends the list as an
 * ioctl and decodes the reply into integers; readData converts each one to a floating-point value
 * with a converter chosen by the channel word's gain code. Unlike the 201 helper there is no board
 * option, and the four converters cover ranges from ±1.5 down to ±0.0015.
 */
package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetCl;

import java.net.InetAddress;

public class Adv202
{
    private static DqDataConverter GAIN_1_CONV;
    private static DqDataConverter GAIN_10_CONV;
    private static DqDataConverter GAIN_100_CONV;
    private static DqDataConverter GAIN_1000_CONV;
    
	// ===========================================================//
	// c'tor (no instance, just a helper class)
	// ===========================================================//
	private Adv202()
	{
	}

    // ===========================================================//
    // lazy evaluation of the data converters
    // ===========================================================//
	private static synchronized void createConverters()
	{
		// All four converters are built together under the class lock on first use, so testing
		// GAIN_1_CONV alone is enough.
		if (GAIN_1_CONV == null)
		{
	        GAIN_1_CONV = new DqDataConverter(16, new AnalogValueRange(-1.5f, 1.5f), true);
	        GAIN_10_CONV = new DqDataConverter(16, new AnalogValueRange(-0.15f, 0.15f), true);
	        GAIN_100_CONV = new DqDataConverter(16, new AnalogValueRange(-0.015f, 0.015f), true);
	        GAIN_1000_CONV = new DqDataConverter(16, new AnalogValueRange(-0.0015f, 0.0015f), true);
		}
	}

    private static DqDataConverter getDataConverter(int gainCode)
    {
        createConverters();
        switch (gainCode)
    	{
        	case 0: return GAIN_1_CONV;
        	case 1: return GAIN_10_CONV;
			case 2: return GAIN_100_CONV;
			case 3: return GAIN_1000_CONV;
        }
        
        // Gain codes outside 0 to 3 fall back to the ±0.15 converter, not the ±1.5 one.
        return GAIN_10_CONV;
    }

    // ===========================================================//
    // command implementations
    // ===========================================================//
    public static int[] readRawData(DqCommandSender sender, InetAddress addr, int port, int drvhandle, int[] chans) throws DqCmdException
    {
    	for (int chan : chans)
    	{
    		// The low byte must be below 0x20, so channels run 0 to 31; higher bits are not
    		// checked here.
    		if ((chan & 0x000000ff) >= 0x00000020)
       		{
       			throw new IllegalArgumentException("Bad 202 channel number: " + chan);
       		}
    	}
    	
        // The last makeChanListBuffer argument is true here, while the 201 helper passes false.
        byte[] data = sender.sendIoctlCommand(new DqIoctl(drvhandle, 0, 1, DqIoctl.makeChanListBuffer(0, 0, chans, true)), addr, port).getData();
        return DqDataConverter.bytesToIntArray(data, 0, data.length, 16);
    }

    public static double[] readData(DqCommandSender sender, InetAddress addr, int port, int drvhandle, int[] chans) throws DqCmdException
    {
        int[] hex_data = readRawData(sender, addr, port, drvhandle, chans);
        double[] res = new double[chans.length];
        for (int i = 0; i < chans.length; ++i)
        {
            // Gain code 3 selects the ±0.0015 range, so a raw value maps to a far smaller reading
            // than under code 0.
            res[i] = getDataConverter(DqSetCl.LNCL_GETGAIN(chans[i])).hexToFloat(hex_data[i]);
        }
        
        return res;
    }

    public static void clearChannelList(DqCommandSender sender, InetAddress addr, int port, int drvhandle) throws DqCmdException
    {
        sender.sendIoctlCommand(new DqIoctl(drvhandle, 0, 1, new int[] { 0xffff }), addr, port);
    }

}
