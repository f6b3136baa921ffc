package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.drv2XX.Drv255;
import com.branorio.daqlib.drv2XX.WaveFormMeasure255;
import com.branorio.daqlib.drv2XX.WaveFormParameters255;
import com.branorio.util.ByteConverter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is an implementation of all the specific routines dealing with 
 * the Advanced Series DSPPlus board and layer model 255 data acquisition 
 * devices, the AI-255 and AI-256 devices.
 * 
<br><p> Following methods are defined in this class: </p>
<br> <strong> static float convVlgToVpp(float vlg) </strong> 
<br> <strong> static float convVllToVpp(float vll) </strong> 
<br> <strong> static void enableChannels(DqCommandSender cmdSender, InetAddress address, 
 *                           int port, int devNum, int iSID, boolean bEnable, int[] pChanArray)</strong> 
<br> <strong> static List<WaveFormParameters255> readWaveFormMeasurements(DqCommandSender cmdSender,
InetAddress address, int port, int devNum, int reserved, WaveFormMeasure255 waveFormMeas)</strong> 
<br> <strong> static int writeChannelMode(DqCommandSender cmdSender,
InetAddress address, int port, int devNum, int iSID, AI255_Mode channelMode, 
int channelNumber, double amplitude, double frequency)</strong> 
<br> <strong> static double writeChannelExcitation(DqCommandSender cmdSender, InetAddress address,
int port, int devNum, int iSID, int channelNumber, double amplitude, double frequency)</strong> 
<br> <strong> static void writeChannelOutput(DqCommandSender cmdSender, InetAddress address,
int port, int devNum, List<AI255_ChanOutputConfig> channelOutputs)</strong> 

<br>
 */
public class Adv255 {
	
	/**
	 * Peak-to-peak over 2√2 gives RMS for a sine; for example 10 Vpp is about 3.536 V RMS.
	 */
	private static final double TWICE_SQRT_2 = (2.0 * Math.sqrt(2.0));
	
	private static final double SQRT_3 = Math.sqrt(3.0);
	
	private Adv255() {}

	
	/**
	 * Calculates RMS (Root Mean Square) value line to ground. 
	 * 
	 * @param vpp	the value to be converted
	 * @return		the calculated voltage line to ground value
	 */
	static public float convVppToVlg(float vpp) {
		return (float) (vpp / TWICE_SQRT_2);
	}

	
	/**
	 * Calculates RMS (Root Mean Square) value line to line. 
	 * 
	 * @param vpp	the value to be converted
	 * @return		the calculated voltage line to line value
	 */
	static public float convVppToVll(float vpp) {
		// Line-to-line RMS is √3 times line-to-ground RMS; for example 10 Vpp gives 3.536 × 1.732,
		// about 6.124 V.
		return (float) (vpp / TWICE_SQRT_2 * SQRT_3);
	}
	
	
	/**
	 * Calculates V peak-to-peak from voltage line to ground
	 * 
	 * @param vlg	the value to be converted
	 * @return		the calculated voltage peak to peak value
	 */
	static public float convVlgToVpp(float vlg) {
		return (float) (vlg * TWICE_SQRT_2);
	}	
	
	/**
	 * Calculates peak-to-peak value from voltage line to line
	 * 
	 * @param vll	the value to be converted
	 * @return		the calculated voltage peak to peak value
	 */
	static public float convVllToVpp(float vll) {
		// Inverse of convVppToVll; for example 6.124 V line to line gives back about 10 Vpp.
		return (float) (vll / SQRT_3 * TWICE_SQRT_2);
	}	
	
	
	/**
	 * This enables and disables DSPPlus channels
	 *
	 * @param cmdSender 	the self controlled communication object.
	 * @param address 		the device IP address.
	 * @param port 			the communication port.
	 * @param devNum 		the device number.
	 * @param iSID 			the DSPPlus channel ID.
	 * @param bEnable 		true to enable and false to disable.
	 * @param pChanArray	a channel array
	 * 
	 * @exception DqCmdException 	if the ioctl call fails
	 */
	static public void enableChannels(DqCommandSender cmdSender, InetAddress address, int port, int devNum, int iSID,
			boolean bEnable, int[] pChanArray) throws DqCmdException {
		int[] bufferArray;

		// An empty channel array is rejected before anything is sent; a null array throws
		// NullPointerException here.
		if (pChanArray.length < 1) {
			throw new IllegalArgumentException("channel list must contain at least one value");
		}

		// Three header ints come before the channels; for example two channels make a 5-int
		// buffer.
		bufferArray = new int[3 + pChanArray.length];

		bufferArray[0] = (bEnable) ? 1 : 0;
		bufferArray[1] = iSID;
		bufferArray[2] = pChanArray.length;

		int pos = 3;
		for (int iChan: pChanArray) {
			bufferArray[pos++] = iChan;
		}
		/*************************************************************************
		 *
		 * IOCTL 11: enable/disable DSPPlus channels.
         *
         * 			Port: 0	Sub Device: 0
         * 			<b>Send</b>
         * 			sval[0] :
		<br> if (0 then disable else enable) 
		<br> sval[1] : Channel ID (iSID)
		<br> sval[2] : Number of elements in the channel array
		<br> sval[3 to n] : List of channels to enable
         *
		 ************************************************************************/
		DqIoctl ioctl = new DqIoctl(devNum, 0, 11, bufferArray);
		cmdSender.sendIoctlCommand(ioctl, address, port);
	}

	/**
	 * Reads waveform measurement results for the channels.
	 *
	 * @param cmdSender 		the self controlled communication object.
	 * @param address 			the device IP address.
	 * @param port 				the communication port.
	 * @param devNum 			the device number.
	 * @param reserved 			value appended to the measurement request
	 * @param waveFormMeas		the measurement settings
	 * 
	 * @return 					the list of WaveFormParameters255 objects. The list contains 
	 * 							4 elements.
	 * 
	 * @exception DqCmdException if the ioctl call fails
	 */
	static public List<WaveFormParameters255> readWaveFormMeasurements(DqCommandSender cmdSender, InetAddress address,
			int port, int devNum, int reserved, WaveFormMeasure255 waveFormMeas) throws DqCmdException {
		
		int localReserved = reserved;
		
		byte[] bufWaveFormMeas = waveFormMeas.toByteArray();
		// Four extra bytes hold the reserved int, written right after the measurement settings.
		byte[] b = new byte[bufWaveFormMeas.length + 4];
				
		System.arraycopy(bufWaveFormMeas, 0, b, 0, bufWaveFormMeas.length);
		
		ByteConverter.intToBytes((int)localReserved, b, bufWaveFormMeas.length);
		
		/*************************************************************************
		 *
		 * IOCTL 14: read DSPPlus measurement values.
		 * 
         * 			Port: 0	Sub Device: 0
         * 			<b>Receive</b>		60 bytes of data for every channel.
         *
		 ************************************************************************/
		
		DqIoctl ioctl = new DqIoctl(devNum, 0, 14, b);

		byte[] replBytes = cmdSender.sendIoctlCommand(ioctl, address, port).getData();
		
		List<WaveFormParameters255> result = new ArrayList<WaveFormParameters255>();

		/*
		 * Parse data for each channel (4 channels)
		 */
		
		for (int i = 0; i < 4; i++) {
			byte[] data = new byte[60];

			System.arraycopy(replBytes, i*data.length, data, 0, data.length);
			
			result.add(new WaveFormParameters255(data));
		}

		return result;
	}

	/**
	 * Sets the mode for an analog output channel.
	 *
	 * @param cmdSender 	the self controlled communication object.
	 * @param address 		the device IP address.
	 * @param port 			the communication port.
	 * @param devNum 		the device number.
	 * @param iSID			the DSPPlus channel ID
	 * @param channelMode 	the channel mode
	 * @param channelNum	the channel number
	 * @param amplitude	 	the amplitude
	 * @param frequency 	the frequency in kHz
	 * @return 	the status value returned by the device
	 * 
	 * @exception DqCmdException if the ioctl call fails
	 */
	static public int writeChannelMode(DqCommandSender cmdSender, InetAddress address, int port, int devNum, int iSID,
			AI255_Mode channelMode, int channelNum, double amplitude, double frequency) throws DqCmdException {
		/*************************************************************************
		 *
		 * IOCTL 8: write new channel mode
         * 
         * 			Port: 0	Sub Device: 0
         * 			<b>Send</b>
		<br> sval[0] : Channel ID (iSID)
		<br> sval[1] : Modulation Scheme
		<br> sval[2] : Channel Number
		<br> sval[3] : Frequency * 1000
		<br> sval[4] : Amplitude * 100
		<br> <b>Receive</b>
		<br> rval[0] : status
         *
		 ************************************************************************/
		DqIoctl ioctl = new DqIoctl(devNum, 0, 8, iSID, channelMode.getValue(),
				channelNum, (int) (1000 * frequency), (int) (100 * amplitude));

		byte[] replData = cmdSender.sendIoctlCommand(ioctl, address, port).getData();

		int[] replInts = ByteConverter.byteArrayToIntArray(replData);

		try {
			// Fixed 25 ms pause before returning; an interrupt ends the pause early and the
			// interrupt status is kept.
			Thread.sleep(25L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		// Status is the first int of the reply. Frequency and amplitude were sent truncated toward
		// zero, e.g. 2.5 kHz as 2500 and amplitude 3.456 as 345.
		return replInts[0];
	}

	/**
	 * Sets the channel excitation.
	 *
	 * @param cmdSender 	the self controlled communication object.
	 * @param address 		the device IP address.
	 * @param port 			the communication port.
	 * @param devNum 		the device number.
	 * @param iSID			the DSPPlus channel ID
	 * @param channelNum	the channel number.
	 * @param amplitude	 	the amplitude
	 * @param frequency 	the frequency in kHz.
	 * @return the channel actual excitation
	 * 
	 * @exception DqCmdException if the ioctl call fails
	 */
	static public double writeChannelExcitation(DqCommandSender cmdSender, InetAddress address, int port, int devNum,
			int iSID, int channelNum, double amplitude, double frequency) throws DqCmdException {
		/*************************************************************************
		 *
		 * IOCTL 9: write new channel excitation
         * 
         * 			Port: 0	Sub Device: 0
         * 			<b>Send</b>
         * 			sval[0] : Channel ID (iSID)
		<br> sval[1] : Channel Number
		<br> sval[2] : Amplitude * 100
		<br> sval[3] : Frequency * 1000
		<br> <b>Receive</b>
		<br> rval[0] : actual amplitude * 100
         *
		 ************************************************************************/
		
		DqIoctl ioctl = new DqIoctl(devNum, 0, 9, iSID, channelNum,
				(int) (100 * amplitude), (int) (1000 * frequency));

		byte[] replData = cmdSender.sendIoctlCommand(ioctl, address, port).getData();

		int[] replInts = ByteConverter.byteArrayToIntArray(replData);

		try {
			Thread.sleep(25L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		// The device answers in hundredths, so a reply of 345 returns 3.45.
		return replInts[0] / 100.0;
	}

	/**
	 * Writes output values to channels.
	 * 
	 * @param cmdSender 	the self controlled communication object.
	 * @param address 		the device IP address.
	 * @param port 			the communication port.
	 * @param devNum 		the device number.
	 * @param channelOutputs 	The List of channelOutput parameters.
	 * 
	 * @exception DqCmdException if the ioctl call fails
	 */
	static public void writeChannelOutput(DqCommandSender cmdSender, InetAddress address, int port, int devNum,
			List<AI255_ChanOutputConfig> channelOutputs)
			throws DqCmdException {
		// The public entry point always uses layer model 0x255.
		writeChannelOutput(cmdSender, address, port, devNum, 0x255, channelOutputs);
	}
	
	
	static void writeChannelOutput(
			DqCommandSender sender, 
			InetAddress address, int port, int devNum,
			int layerModel,
			List<AI255_ChanOutputConfig> chanOuts) throws DqCmdException {

			/*
			 * 		Only the AI-255 and AI-256 output layer models are supported.
			 */

		if (layerModel != 0x255 && layerModel != 0x256) {
			throw new IllegalArgumentException("Bad layer model 0x" + Integer.toString(layerModel, 16));
		}

		List<Integer> intList = new ArrayList<Integer>();

		for (AI255_ChanOutputConfig chanOut : chanOuts) {

			// Base value for the negative polarity index; for example a step count of 8 gives 3,
			// so a negative sign sends iSIMode + 3.
			int num8002 = chanOut.getStepCount()/2 - 1;
			
			// Fraction of full scale: span / 80 on the 255 and span / 57.831 on the 256. For
			// example span 40 on the 255 gives 0.5, so a full-scale sine writes 0.5 × 32767 + 1 =
			// 16384.
			double dResMaxVoltLTG = chanOut.getOutputSpan() /
				 ((layerModel == 0x255) 
				 ? 80.0d 
				 : 57.831d);

			AI255_Mode eChanMode = chanOut.getMode();

			int iChan = chanOut.getChannel();

			double dOut = chanOut.getOutputValue();

			int iSIMode;

			if (layerModel == 0x255 && eChanMode == AI255_Mode.MODE_SS_EXT) {
				// Index 17 is used only for MODE_SS_EXT on the 255; every other case uses 4.
				iSIMode = 17;
			} else {
				iSIMode = 4;
			}
			
			int iCOSNeg, iSINNeg;
			iCOSNeg = iSINNeg = num8002;

			boolean bSISK = eChanMode.isZGrounded();
			
			if (eChanMode.isDeviceResolver()) {
				// Reversing the angle flips the sine's sign and leaves the cosine unchanged.
				double dVa = 2 * Math.PI - dOut;

					/*
					 * 		Calculate AM(sine) and index for the sine
					 */
				int sinval = ((int) (Math.abs(Math.sin(dVa)) * dResMaxVoltLTG * 32767 + 1)) & 0xFFFF;
				
				// Only a strictly positive value selects iSIMode alone; zero is treated as
				// negative and gets the num8002 offset added.
				if (Math.sin(dVa) > 0)
					iSINNeg = iSIMode;
				else
					iSINNeg += iSIMode;
					
				iSINNeg &= 0x0FFFF;
					
					/*
					 * 		Calculate AM(cosine) and index for the cosine
					 */
				int cosval = ((int) (Math.abs(Math.cos(dVa)) * dResMaxVoltLTG * 32767 + 1)) & 0xFFFF;

				if (Math.cos(dVa) > 0)
					iCOSNeg = iSIMode;
				else
					iCOSNeg += iSIMode;
					
				iCOSNeg &= 0x0FFFF;

					// 	Amplitudes first, then the indexes.
				intList.add(((iChan | 0) << 16) | sinval);
				// Each word carries (channel | register offset) in the upper 16 bits and the value
				// in the lower 16. Offsets 0 and 4 take the amplitudes, and 0x10 and 0x14 take the
				// matching indexes.
				intList.add(((iChan | 4) << 16) | cosval);
				intList.add(((iChan | 0x10) << 16) | iSINNeg);
				intList.add(((iChan | 0x14) << 16) | iCOSNeg);

			} else {

				// Each coil's angle comes from Drv255, and only its sine is used as that coil's
				// drive level.
				double dTRad = Drv255.coilXr(dOut);
				
				double dSIAx1 = Math.sin(dTRad);
				
				dTRad = Drv255.coilYr(dOut);
				
				double dSIAx2 = Math.sin(dTRad);
				
				dTRad = Drv255.coilZr(dOut);
				
				double dSIAx3 = Math.sin(dTRad);

					/*
					 * 		With Z grounded, X and Y are driven relative to Z.
					 */
				double num240atX = bSISK ? (dSIAx1 - dSIAx3) : dSIAx1;
				double num240atY = bSISK ? (dSIAx2 - dSIAx3) : dSIAx2;
					
				int xval = ((int) (Math.abs(num240atX) * dResMaxVoltLTG * 32767 + 1)) & 0xFFFF;

				if (num240atX > 0)
					iSINNeg = iSIMode;
				else
					iSINNeg += iSIMode;
					
				iSINNeg &= 0x0FFFF;

				int yval = ((int) (Math.abs(num240atY) * dResMaxVoltLTG * 32767 + 1)) & 0xFFFF;
					
				if (num240atY > 0)
					iCOSNeg = iSIMode;
				else
					iCOSNeg += iSIMode;
					
				iCOSNeg &= 0x0FFFF;

				int zval = ((int) (Math.abs(dSIAx3) * dResMaxVoltLTG * 32767 + 1)) & 0xFFFF;

				// With Z grounded the test value is 0.0, so the Z index is always iSIMode +
				// num8002.
				int iZNeg = ((bSISK ? 0.0 : dSIAx3) > 0 ? iSIMode : iSIMode + num8002) & 0xFFFF;

					/*
					 * 		With Z grounded the X and Y coils are swapped and Z
					 * 		carries no amplitude.
					 */
				intList.add(((iChan | 0) << 16) | (bSISK ? yval : xval));
				// In grounded mode X and Y swap both their amplitude slots and their index slots,
				// and Z gets amplitude 0.
				intList.add(((iChan | 4) << 16) | (bSISK ? xval : yval));
				intList.add(((iChan | 8) << 16) | (bSISK ? 0 : zval));
				intList.add(((iChan | 0x10) << 16) | (bSISK ? iCOSNeg : iSINNeg));
				intList.add(((iChan | 0x14) << 16) | (bSISK ? iSINNeg : iCOSNeg));
				intList.add(((iChan | 0x18) << 16) | iZNeg);
			}
		}

			/*
			 * 		No output is necessary?
			 */
		if (intList.isEmpty())
			return;

			/*
			 * 		Copy all values to the linear buffer for the 
			 * 		IOCTL command.
			 */

		int[] intArray = new int[intList.size()];

		// Every word except the last gets bit 31 set, so the device can tell where the list ends;
		// for example with three words the first two are flagged.
		for (int i = 0; i < intList.size(); i++) {
			intArray[i] = intList.get(i);
				/*
				 * 		Set the bit for more data to send.
				 */
			if (i < intList.size() - 1) {
				intArray[i] |= 0x80000000;
			}
		}

		/*************************************************************************
		 *
		 * IOCTL 1: write new output to channels
         * Port: 1	Sub Device: 0
         *
		 ************************************************************************/

		DqIoctl ioctl = new DqIoctl(devNum, 1, 1, intArray);

		// Output goes to port 1, unlike the other commands here, which use port 0.
		sender.sendIoctlCommand(ioctl, address, port);
	}
	
	
	/**
	 * Reads a DSP and returns its raw data.
	 * 
	 * @param cmdSender 	the self controlled communication object.
	 * @param address 	 	the device IP address.
	 * @param port 			the communication port.
	 * @param devNum 	 	the device number.
	 * @param pChanArray 	the channel array
	 * @return int array of raw values
	 * 
	 * @exception DqCmdException if the ioctl call fails
	 */
	static public int[] readRawData(DqCommandSender cmdSender,InetAddress address,
			int port, int devNum, int[] pChanArray)	
					throws DqCmdException {
		
		byte[] data;
		
		DqIoctl ioctl;

		/*************************************************************************
		 *
		 * IOCTL 1: read the current translation results
         * 
         * 			Port: 0	Sub Device: 0
         * 			<b>Send</b>
         * 			list of channel numbers in absolute form
         *
		 ************************************************************************/

	    // Prepare the channel list with absolute numbering (no config entries).
		byte[] bufDataIn = DqIoctl.makeChanListBuffer(0, 0, pChanArray, false);
		
		ioctl = new DqIoctl(devNum, 0, 1, bufDataIn);

		data = cmdSender.sendIoctlCommand(ioctl, address, port).getData();
		
		return DqDataConverter.bytesToIntArray(data, 0, data.length, 24);
	}	
	
	/**
	 * Reads a DSP and converts its data.
	 * 
	 * @param cmdSender 	the self controlled communication object.
	 * @param address 	 	the device IP address.
	 * @param port 			the communication port.
	 * @param devNum 	 	the device number.
	 * @param pChanArray 	the channel array
	 * @param modeArray 	the mode list
	 * @return double array of angles in radians
	 * 
	 * @exception DqCmdException if the ioctl call fails
	 */
	static public double[] readData(DqCommandSender cmdSender,InetAddress address,
			int port, int devNum, int[] pChanArray,	List<AI255_Mode> modeArray)	
					throws DqCmdException {
		
		int[] rawData;
		
		rawData = readRawData(cmdSender, address, port, devNum, pChanArray);
		
		// One angle per requested channel. rawData and modeArray must each have at least
		// pChanArray.length entries, and mode i applies to channel i.
		double[] result = new double[pChanArray.length];
		
		for (int i=0; i < pChanArray.length; i++) {
			
			// 102952 counts make one full turn; for example a raw value of 25738 gives π/2.
			result[i] = (2 * Math.PI * rawData[i]) / 102952.0;
			
			switch (modeArray.get(i)) {
			// 2.6179938779914944 is 5π/6. For example an angle of π becomes -π/6, which wraps to
			// 11π/6.
			case MODE_SI_INT:
			case MODE_SI_EXT:
				
				 /*
				  * 		Rotate the angle reference by 150 degrees.
				  */
				result[i] = 2.6179938779914944 - result[i];
				 /*
				  * 		If the number is negative move it to the angle correspondent 
				  * 		to a positive value.
				  */
				if (result[i] < 0) {
					result[i] = result[i] + 2 * Math.PI;
				}
				break;
				
			// 1.0471975511965976 is π/3; for example 0.5 rad becomes 0.5 - 1.047 + 2π, about
			// 5.736.
			case MODE_SI_INTZ:
			case MODE_SI_EXTZ:
				
				 /*
				  * 		Shift the angle by 60 degrees.
				  */
				result[i] = result[i] - 1.0471975511965976;
				 /*
				  * 		If the number is negative move it to the angle correspondent 
				  * 		to a positive value.
				  */
				if (result[i] < 0.0f) {
					result[i] = result[i] + 2 * Math.PI;
				}
				break;

			// 9.42477796076938 is 3π, so angles above π map into (π, 2π); for example 4π/3 becomes
			// 5π/3.
			case MODE_RI_INT:
			case MODE_RI_EXT:

				 /*
				  * 		Reflect the angle, keeping it within 0 to 2 pi.
				  */
				if (result[i] <= Math.PI)
					result[i] = Math.PI - result[i];
				else
					result[i] = 9.42477796076938 - result[i];
				
				break;

			// Modes not listed keep the plain count-to-radian angle.
			default:
				break;
			}

		}
			
		return result;
		
	}
	
}
