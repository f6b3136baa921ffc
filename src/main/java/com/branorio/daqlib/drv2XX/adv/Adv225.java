package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqFifoReply;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqWrRdFifo;
import com.branorio.daqlib.drv2XX.CalData225;

import java.net.InetAddress;

/**
 * This class contains methods for performing advanced IOCTL operations with 225 devices.
 */
public class Adv225
{
    /**
     * Read 225 calibration data.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle.
     * @return The calibration object.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static CalData225 readCalibrationData(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle) throws DqCmdException
    {
        // The FIFO read uses the fixed arguments 32 and 420. CalData225 receives the reply bytes
        // with no size test here.
        DqFifoReply reply = sender.sendRdFifoCommand(new DqWrRdFifo(deviceHandle, 32,
                420), deviceAddress, deviceTcpPort);
        return new CalData225(reply.getData());
    }

    /**
     * Reads raw data from the defined channel list.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle.
     * @param chanList The channels to read.
     * @return corresponding array of the raw values read from the list.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static int[] readRawData(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int[] chanList) throws DqCmdException
    {
        int chan;
        for (int channel : chanList)
        {
            // Only the low byte is tested. Upper bits pass through into the channel-list buffer.
            chan = (channel & 0xFF);
            // A low byte of 0 to 25, or 255, is accepted. Anything else throws before the device
            // is contacted.
            if ((chan >= 26) && (chan != 255))
            {
                throw new IllegalArgumentException("Bad 225 channel number: " + channel);
            }
        }
        DqIoctl ioctl = new DqIoctl(deviceHandle, 0, 1,
                DqIoctl.makeChanListBuffer(0, 0, chanList, false));
        byte[] data = sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort).getData();
        return DqDataConverter.bytesToIntArray(data, 0, data.length, Integer.SIZE);
    }

    /**
     * Read data from the defined channel list
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle.
     * @param chanList The channels to read.
     * @param calData The calibration object.
     * @return The channel data retrieved from the device.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static double[] readData(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int[] chanList, CalData225 calData) throws DqCmdException
    {
        // Read raw data
        int[] rawData;
        rawData = readRawData(sender, deviceAddress, deviceTcpPort, deviceHandle, chanList);

        // Convert raw data with the calibration object; channel 0xFF is the excitation readback
        double[] result = new double[chanList.length];
        int channel;
        for (int i = 0; i < chanList.length; i++)
        {
            // Readback words are taken as signed here, at 1e-5 V per count.
            if ((chanList[i] & 0xFF) == 255)
            {
                result[i] = rawData[i] * 1e-05;
            }
            else
            {
                // After the check in readRawData, this is 0 to 25.
                channel = chanList[i] & 0xFF;
                result[i] = calData.rawToVolts(rawData[i], channel);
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
     * @param deviceHandle The device handle.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static void clearChannelList(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle) throws DqCmdException
    {
        // A single 65535 entry sent with IOCTL 1 clears the list.
        DqIoctl ioctl = new DqIoctl(deviceHandle, 0, 1, new int[]
                {
                    65535
                });
        sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort);
    }

    /**
     * Creates a new instance of Adv225.
     */
    private Adv225()
    {
    }
}
