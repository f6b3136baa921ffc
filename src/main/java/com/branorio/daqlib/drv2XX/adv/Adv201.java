/*
 * Static helpers that read AI-201 inputs through ioctl commands. readRawData checks the channel
 * list, sends it and decodes the reply into integers; readData turns those into floating-point
 * values, using a converter picked by board option and by the gain code in each channel word. The
 * six converters are shared statics built lazily on first use, and clearChannelList sends a fixed
 * one-word list.
 */
package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetCl;

import java.net.InetAddress;

public class Adv201
{	
    private static DqDataConverter GAIN_1_CONV;
    private static DqDataConverter GAIN_2_CONV;
    private static DqDataConverter GAIN_5_CONV;
    private static DqDataConverter GAIN_10_CONV;
    private static DqDataConverter GAIN_100_CONV;
    private static DqDataConverter GAIN_1000_CONV;
	
	// ===========================================================//
	// c'tor (no instance, just a helper class)
	// ===========================================================//
	private Adv201()
	{
	}

    // ===========================================================//
    // lazy evaluation of the data converters
    // ===========================================================//
	private static synchronized void createConverters()
	{
		// GAIN_1_CONV alone is tested because all six converters are assigned together in this
		// block; the synchronized method keeps concurrent first calls from building them twice.
		if (GAIN_1_CONV == null)
		{
	        GAIN_1_CONV = new DqDataConverter(16, new AnalogValueRange(-15.0f, 15.0f), true);
	        GAIN_10_CONV = new DqDataConverter(16, new AnalogValueRange(-1.5f, 1.5f), true);
	        GAIN_100_CONV = new DqDataConverter(16, new AnalogValueRange(-0.15f, 0.15f), true);
	        GAIN_1000_CONV = new DqDataConverter(16, new AnalogValueRange(-0.015f, 0.015f), true);
	
	        GAIN_2_CONV = new DqDataConverter(16, new AnalogValueRange(-7.5f, 7.5f), true);
	        GAIN_5_CONV = new DqDataConverter(16, new AnalogValueRange(-3.0f, 3.0f), true);
		}
	}

    private static DqDataConverter getDataConverter(int type, int gainCode)
    {
        createConverters();
        // Option 16 maps gain codes 0 to 3 to ranges ±15, ±1.5, ±0.15 and ±0.015; options 100 and
        // 801 map them to ±15, ±7.5, ±3 and ±1.5. Any other gain code or option falls through to
        // the ±15 converter.
        switch (type)
        {
            case 16:
                switch (gainCode)
            	{
                	case 0: return GAIN_1_CONV;
                	case 1: return GAIN_10_CONV;
					case 2: return GAIN_100_CONV;
					case 3: return GAIN_1000_CONV;
                }
                break;

  			case 100:
  			case 801:
                switch (gainCode)
            	{
                	case 0: return GAIN_1_CONV;
                	case 1: return GAIN_2_CONV;
					case 2: return GAIN_5_CONV;
					case 3: return GAIN_10_CONV;
                }
                break;
        }
        return GAIN_1_CONV;
    }
    
    // ===========================================================//
    // command implementations
    // ===========================================================//
    public static int[] readRawData(DqCommandSender sender, InetAddress addr, int port, int drvhandle, int[] chans) throws DqCmdException
    {
    	for (int chan : chans)
    	{
    		// Only the low byte is checked, so 0x0105 passes as channel 5 while 0x20 throws; the
    		// whole list is checked before any command is sent.
    		if ((chan & 0x000000ff) >= 0x00000020)
       		{
       			throw new IllegalArgumentException("Bad 201 channel number: " + chan);
       		}
    	}
    	
        byte[] data = sender.sendIoctlCommand(new DqIoctl(drvhandle, 0, 1, DqIoctl.makeChanListBuffer(0, 0, chans, false)), addr, port).getData();
        // readData pairs result i with chans[i], so values are used in the order of the request
        // list.
        return DqDataConverter.bytesToIntArray(data, 0, data.length, 16);
    }

    public static double[] readData(DqCommandSender sender, InetAddress addr, int port, int drvhandle, int type, int[] chans) throws DqCmdException
    {
        // The option is checked before any command is sent, so a bad option causes no device
        // traffic.
        if (!(type == 16 || type == 100 || type == 801))
        {
            throw new IllegalArgumentException("Bad AI-201 option value");
        }

        int[] hex_data = readRawData(sender, addr, port, drvhandle, chans);

        double[] res = new double[chans.length];
        for (int i = 0; i < chans.length; ++i)
        {
            // For example, option 100 with gain code 2 converts through the ±3 range.
            res[i] = getDataConverter(type, DqSetCl.LNCL_GETGAIN(chans[i])).hexToFloat(hex_data[i]);
        }
        
        return res;
    }

    public static void clearChannelList(DqCommandSender sender, InetAddress addr, int port, int drvhandle) throws DqCmdException
    {
        // Same ioctl form as readRawData, but the single word 0xffff takes the place of a channel
        // list buffer.
        sender.sendIoctlCommand(new DqIoctl(drvhandle, 0, 1, new int[] { 0xffff }), addr, port);
    }
}
