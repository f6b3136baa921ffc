package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdInvalidResponseException;
import com.branorio.daqlib.DqCommand;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.drv2XX.CalSet222;
import com.branorio.daqlib.drv2XX.Drv212;
import com.branorio.util.ByteConverter;

import java.net.InetAddress;

/**
 * Advanced IOCTL commands for 222 devices.
 */
public class Adv222
{
    /**
     * Reads the calibration data for 222 devices.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @return The calibration data as a new object.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static CalSet222 readCalibrationData(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle) throws DqCmdException
    {
        // Read calibration info
        byte[] data = sender.sendGetPrmCommand(new DqSetPrm(deviceHandle, 0, 66, new byte[0]), deviceAddress,
                deviceTcpPort);
        // Only 72- and 96-byte replies are accepted. Any other size is rejected here, before
        // CalSet222 sees the bytes.
        if ((data.length == 72)
                || (data.length == 96))
        {
            return new CalSet222(data);
        }
        else
        {
            // The error is reported against the GETPRM command, the one that fetched the
            // calibration block.
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_GETPRM, deviceAddress,
                    "Unrecognized calibration data of " + data.length + " bytes.");
        }
    }

    /**
     * Read raw data from the scan list.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param chanList The list of channels to read.
     * @return corresponding array of UINT32 values read from the list.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static int[] readRawData(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int[] chanList) throws DqCmdException
    {
        // IOCTL 1 carries the channel list built by makeChanListBuffer with its last flag false.
        // Adv248 passes true.
        DqIoctl ioctl = new DqIoctl(deviceHandle, 0, 1,
                DqIoctl.makeChanListBuffer(0, 0, chanList, false));
        byte[] data = sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort).getData();
        // The reply is split into 32-bit words, so the number of values follows the reply length,
        // not chanList.length.
        return DqDataConverter.bytesToIntArray(data, 0, data.length, Integer.SIZE);
    }

    /**
     * Converts raw data for 222 devices.
     *
     * <p>The raw data array is indexed by list position; the calibration arrays are indexed by the channel number
     * encoded in each list entry.</p>
     *
     * @param rawData The raw data read from the device.
     * @param chanList An array that represents the channel list.
     * @param calSet An instance of CalSet222.
     * @param offset An array that contains the offsets.
     * @param gain An array that contains the gains.
     * @param range An array that contains the ranges.
     * @return The array of converted values.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     * @see #readRawData(DqCommandSender, InetAddress, int, int, int[])
     */
    public static double[] convertRawData(int[] rawData, int[] chanList, CalSet222 calSet, int[] offset, int[] gain,
            double[] range) throws DqCmdException
    {
        // There is one result per list entry. An empty list returns an empty array and touches
        // none of the other arrays.
        double[] result = new double[chanList.length];
        double value;
        int mux;
        for (int i = 0; i < chanList.length; i++)
        {
            // Negative infinity marks an entry that could not be converted. Every branch below
            // either keeps it or overwrites it.
            result[i] = Double.NEGATIVE_INFINITY;
            // Lookups use the channel from Drv212.AI212_GETCHAN, while the skip test below uses
            // the entry's low byte.
            mux = Drv212.AI212_GETCHAN(chanList[i]);
            // A low byte of 255 is never converted and stays at negative infinity.
            if (255 == (chanList[i] & 0xFF))
            {
                result[i] = Double.NEGATIVE_INFINITY;
            }
            else
            {
                // Only channels below 12 are converted. offset, gain and range need an
                // entry at every such channel index used in the list.
                if (mux < 12)
                {
                    // rawData is indexed by list position i; the calibration arrays are indexed
                    // by channel number.
                    value = calSet.convertValue(rawData[i], mux, offset[mux], gain[mux], range[mux]);
                    result[i] = value;
                }
                else
                {
                    result[i] = Double.NEGATIVE_INFINITY;
                }
            }
        }
        return result;
    }

    /**
     * Reads converted data from the scan list. This is a convenience method that is equivalent to calling readRawData
     * followed by convertRawData.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param chanList The list of channels to read.
     * @param calSet An instance of CalSet222.
     * @param offset An array that contains the offsets.
     * @param gain An array that contains the gains.
     * @param range An array that contains the ranges.
     * @return An array containing the converted data.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     * @see #readRawData(DqCommandSender, InetAddress, int, int, int[])
     * @see #convertRawData(int[], int[], CalSet222, int[], int[], double[])
     */
    public static double[] readData(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int[] chanList, CalSet222 calSet, int[] offset, int[] gain, double[] range)
            throws DqCmdException
    {
        int[] rawData;
        double[] dblData;
        rawData = readRawData(sender, deviceAddress, deviceTcpPort, deviceHandle, chanList);
        dblData = convertRawData(rawData, chanList, calSet, offset, gain, range);
        return dblData;
    }

    /**
     * This is a convenience method that calls setParams with an appropriate parameter configuration.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param handle The handle which was obtained from connectToDevice.
     * @param channel The logical channel number.
     * @param mode The channel mode supplying the excitation, magnitude and voltage reference settings.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static void configureChannel(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int handle, int channel, AI222_Mode mode) throws DqCmdException
    {
        // This builds a one-bit mask, e.g. channel 3 gives 0x8. Java uses only the low 5 bits of a
        // shift count, so channel 32 would give 0x1 again.
        int inpMask = 1 << channel;
        setParams(sender, deviceAddress, deviceTcpPort, handle, inpMask,
                mode.getExc(), mode.getImag(), mode.getVref());
    }

    /**
     * Configures the 222 input parameters.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param inpMask The channel mask value.
     * @param exc The excitation current value.
     * @param imag The magnitude value.
     * @param vref The excitation voltage reference.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static void setParams(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int inpMask, int exc, int imag, int vref)
            throws DqCmdException
    {
        // The buffer holds five 4-byte ints at offsets 0, 4, 8, 12 and 16: 3, inpMask, exc, imag
        // and vref.
        byte[] value = new byte[20];
        int pos = 0;
        // The leading word 3 is fixed and must stay first, ahead of the mask.
        pos = ByteConverter.intToBytes(3, value, pos);
        pos = ByteConverter.intToBytes(inpMask, value, pos);
        pos = ByteConverter.intToBytes(exc, value, pos);
        pos = ByteConverter.intToBytes(imag, value, pos);
        // This is the last field, so the returned offset is not needed.
        ByteConverter.intToBytes(vref, value, pos);
        DqIoctl ioctl = new DqIoctl(deviceHandle, 0, 2, value);
        // The reply is discarded. Failures surface only as DqCmdException.
        sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort);
    }

    /**
     * Clears the ADC channel list.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param handle The handle which was obtained from connectToDevice.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static void clearChannelList(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int handle) throws DqCmdException
    {
        // Clearing sends a single entry of 65535 directly, without makeChanListBuffer.
        int[] chanList = new int[1];
        chanList[0] = 65535;
        DqIoctl ioctl = new DqIoctl(handle, 0, 1, chanList);
        sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort);
    }

    /**
     * Creates an instance of Adv222.
     */
    private Adv222()
    {
    }
}
