package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetCl;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.drv2XX.CalSet248;

import java.net.InetAddress;

/**
 * Advanced IOCTL commands for 248 devices.
 */
public class Adv248
{
    /**
     * Reads the calibration data for the specified device.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @return The calibration object.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static CalSet248 readCalibrationData(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle) throws DqCmdException
    {
        // This uses the same GETPRM parameter 66 as Adv222, but any reply length is handed to
        // CalSet248.
        byte[] data = sender.sendGetPrmCommand(
                new DqSetPrm(deviceHandle, 0, 66, new byte[0]), deviceAddress,
                deviceTcpPort);
        return new CalSet248(data);
    }

    /**
     * Reads raw data from the defined channel list.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param chanList The channels to read.
     * @return An array containing the data returned from the device.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static int[] readRawData(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int[] chanList) throws DqCmdException
    {
        for (int channel : chanList)
        {
            // A low byte of 0 to 27, or 255, is accepted. Anything else throws before sending.
            if (((channel & 0xFF) >= 28) && ((channel & 0xFF) != 255))
            {
                throw new IllegalArgumentException("Bad 248 channel number: " + channel);
            }
        }
        // This is the only list here built with the makeChanListBuffer flag set to true.
        DqIoctl ioctl = new DqIoctl(deviceHandle, 0, 1,
                DqIoctl.makeChanListBuffer(0, 0, chanList, true));
        byte[] data = sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort).getData();
        return DqDataConverter.bytesToIntArray(data, 0, data.length, Integer.SIZE);
    }

    /**
     * Read data from the defined channel list and convert to voltage,
     * one voltage reading for each channel in the list.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param deviceCode The device model code; 560 selects the &plusmn;32 V based scaling.
     * @param chanList The channels to read.
     * @param calData The calibration object.
     * @return The received data.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static double[] readData(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort, int deviceHandle,
            int deviceCode, int[] chanList, CalSet248 calData) throws DqCmdException
    {
        // Read raw data
        int[] rawData;
        rawData = readRawData(sender, deviceAddress, deviceTcpPort, deviceHandle, chanList);

        // Convert raw data, gain info from channel list
        double[] result = new double[chanList.length];
        int gain;
        int valueAtGain;

        for (int i = 0; i < chanList.length; i++)
        {
            if (255 == (chanList[i] & 0xFF))
            {
                // The mask reads the word as unsigned, so raw -1 becomes 4294967295 and gives
                // 42949.67295 V, never a negative value.
                result[i] = (rawData[i] & 0xFFFFFFFFL) * 1e-05;
            }
            else
            {
                gain = DqSetCl.LNCL_GETGAIN(chanList[i]);
                // Calibration is applied to the raw count before the span scaling below.
                valueAtGain = calData.adjustRawValue(rawData[i], gain);
                // Device code 560 uses a ±32 V full scale. All other codes use ±18 V.
                if (560 == deviceCode)
                {
                    switch (gain)
                    {
                    case 2:
                        // A count of 0 to 262143 spans the full range. Each gain step shrinks it
                        // tenfold: gain 0 is ±32, 1 is ±3.2, 2 is ±0.32 and 3 is ±0.032 V.
                        result[i] = valueAtGain * 2.441415563261273e-06 - 0.32;
                        break;
                    case 1:
                        result[i] = (valueAtGain) * 2.4414155632612734e-05 - 3.2;
                        break;
                    case 0:
                        result[i] = (valueAtGain) * 0.00024414155632612733 - 32.0;
                        break;
                    case 3:
                        result[i] = (valueAtGain) * 2.441415563261273e-07 - 0.032;
                        break;
                    // Gains outside 0 to 3 yield negative infinity.
                    default:
                        result[i] = Double.NEGATIVE_INFINITY;
                    }
                }
                else
                {
                    // The same 262143-count span applies at ±18, ±1.8, ±0.18 and ±0.018 V for
                    // gains 0 to 3.
                    switch (gain)
                    {
                    case 2:
                        result[i] = valueAtGain * 1.3732962543344662e-06 - 0.18;
                        break;
                    case 1:
                        result[i] = (valueAtGain) * 1.3732962543344663e-05 - 1.8;
                        break;
                    case 0:
                        result[i] = (valueAtGain) * 0.00013732962543344662 - 18.0;
                        break;
                    case 3:
                        result[i] = (valueAtGain) * 1.3732962543344663e-07 - 0.018;
                        break;
                    default:
                        result[i] = Double.NEGATIVE_INFINITY;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Clears the ADC channel list.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static void clearChannelList(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle) throws DqCmdException
    {
        DqIoctl ioctl = new DqIoctl(deviceHandle, 0, 1, new int[]
                {
                    65535
                });
        sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort);
    }

    /**
     * Creates a new instance of Adv248.
     */
    private Adv248()
    {
    }
}
