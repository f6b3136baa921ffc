/*
 * Supplies AI-256 routines: writeChannelOutput hands its list to the shared Adv255 output routine
 * with layer model 0x256, and readAdcValues sends one IOCTL and scales eight returned words.
 */
package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.util.ByteConverter;

import java.net.InetAddress;
import java.util.List;

/**
 * Routines specific to the AI-256 layer.
 */
public class Adv256 {

	private Adv256() {}
	
	static public void writeChannelOutput(DqCommandSender cmdSender, InetAddress address, int port, int devNum,
			List<AI255_ChanOutputConfig> channelOutputs) throws DqCmdException {
		// With 0x256 the shared routine divides each output span by 57.831 and uses index value 4
		// for every mode.
		Adv255.writeChannelOutput(cmdSender, address, port, devNum, 0x256, channelOutputs);
	}

	static public double[] readAdcValues(DqCommandSender cmdSender,InetAddress address,
			int port, int devNum) throws DqCmdException {
		double[] result = new double[8];
		
		DqIoctl ioctl;

		/*************************************************************************
		 *
		 * IOCTL 4097: read 8 ADC values.
		 *
		 ************************************************************************/
		
		ioctl = new DqIoctl(devNum, 0, 4097, new int[] {0});

		byte[] replData = cmdSender.sendIoctlCommand(ioctl, address, port).getData();
		
		// The reply must hold at least eight ints, or the loop below throws
		// ArrayIndexOutOfBoundsException.
		int[] dataArray = ByteConverter.byteArrayToIntArray(replData);
		
		 /*
		  * 		Conversion of the 16-bit raw values, depending on the
		  * 		position of the channel within each group of four.
		  */
		for (int i = 0; i < result.length; i++) {
			// Only the low 16 bits of each reply int are used.
			int wData = dataArray[i] & 0xFFFF;
			
			// Entries 0 to 3 and 4 to 7 go through the same four formulas, picked by position
			// within each group of four.
			switch (i % 4) {
			case 0: // dAX_SINBIG
				result[i] = wData * 3.8147554741741054e-05;
				result[i] = (result[i] - 1.2500190737773709) * 111.49;
				break;

			case 1: // dBX_COSBIG
				result[i] = wData * 3.8147554741741054e-05;
				result[i] = (result[i] - 1.2500190737773709) * 32.663;
				break;

			case 2: // dAX_REFSIG
				result[i] = wData * 4.768444342717632e-06;
				result[i] = (result[i] - 0.15625238422217136) * 100.0;
				break;

			case 3:	// dAX_TMPTBL
				// Bit 15 is cleared first, so a raw 0x8000 becomes 0 and yields -273.0.
				wData &= 0x7FFF;
				result[i] = (wData / 2.451009) - 273.0;
				break;

			default:
				break;
			}
		}
		
		return result;
	}	
}
