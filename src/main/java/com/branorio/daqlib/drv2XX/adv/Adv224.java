package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetCl;
import com.branorio.util.ClassUtils;

import java.net.InetAddress;

/**
 * Advanced IOCTL commands for 224 devices.
 */
public class Adv224
{
    /**
     * Programs the high-resolution excitation circuity in the device.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param channel The device channel to configure, in the range 0 to 4.
     * @param config The channel configuration value (1 or 2).
     * @param excitation The excitation value.
     * @param excLevelHigh The upper voltage level for active output watchdogging in the range of -10.0 to 10.0 Volts.
     * @param excLevelLow The lower voltage level for active output watchdogging in the range of -10.0 to 10.0 Volts.
     * @return The excitation level set by the module, or zero if the configuration parameter is not 2.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static double writeChannelExcitation(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int channel, int config, double excitation, double excLevelHigh, double excLevelLow)
            throws DqCmdException
    {
        // Validate parameters
        ClassUtils.validateIntParam(channel, 0, 4, "channel", false);
        // The high and low limits are checked independently. Nothing requires excLevelHigh to
        // exceed excLevelLow.
        ClassUtils.validateDoubleParam(excLevelHigh, -10d, 10d, "excLevelHigh", false);
        ClassUtils.validateDoubleParam(excLevelLow, -10d, 10d, "excLevelLow", false);
        // Config is rejected before anything is sent if it is not 1 or 2.
        if ((config != 1) && (config != 2))
        {
            throw new IllegalArgumentException("Bad value for config parameter");
        }

        // Write excitation config to the device
        int[] toDevice = new int[5];
        // The excitation is sent in hundredths and truncated toward zero, e.g. 5.678 becomes 567.
        // It is not range-checked, and a Java double-to-int cast clamps values beyond the int
        // range.
        int excScaled = (int)(excitation * 100d);
        toDevice[0] = channel;
        toDevice[1] = config;
        // Levels are sent in thousandths, so -10.0 to 10.0 V becomes -10000 to 10000. For example,
        // 2.5 becomes 2500.
        toDevice[2] = (int)(excLevelHigh * 1000d);
        toDevice[3] = (int)(excLevelLow * 1000d);
        toDevice[4] = excScaled;
        // IOCTL 9 expects the order channel, config, high, low, excitation.
        DqIoctl ioctl = new DqIoctl(deviceHandle, 0, 9, toDevice);
        byte[] data = sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort).getData();

        // Convert the excitation level from the response
        int[] fromDevice;
        // With config 1 the reply is not parsed and 0 is returned.
        double result = 0d;
        if (config == 2)
        {
            fromDevice = DqDataConverter.bytesToIntArray(data, 0, data.length, Integer.SIZE);
            // The first reply word is in hundredths, e.g. 567 becomes 5.67. This needs at least
            // one word in the reply.
            result = fromDevice[0] / 100d;
        }
        return result;
    }

    /**
     * Reads raw data from the scan list.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param chanList The list of channels to read, at most 9 entries.
     * @return An array containing the raw data read from the list.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static int[] readRawData(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int[] chanList) throws DqCmdException
    {
        // More than 9 entries are rejected before sending. An empty list is allowed.
        if (chanList.length > 9)
        {
            throw new IllegalArgumentException(
                    "Channel list is too large; maximum size is 9 entries");
        }
        DqIoctl ioctl = new DqIoctl(deviceHandle, 0, 1,
                DqIoctl.makeChanListBuffer(0, 0, chanList, false));
        byte[] data = sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort).getData();
        return DqDataConverter.bytesToIntArray(data, 0, data.length, Integer.SIZE);
    }

    /**
     * Read data from the scan list and convert it to voltages per the gain configurations of the channels.
     *
     * <p>The raw value is masked to the range 0 to 0x3FFFF. If this value is multiplied by
     * 0.00015258847270382958 and then 20 is subtracted, the value is mapped to the range -20 to 20 V. The gain
     * has then to be divided out.</p>
     *
     * <p>For Gain 1, the range is &plusmn;10 V.</p>
     *
     * <p>For Gain 2, the range is &plusmn;5 V.</p>
     *
     * <p>For Gain 3, the range is &plusmn;2.5 V.</p>
     *
     * <p>For Gain 4, the range is &plusmn;1.25 V.</p>
     *
     * <p>For Gain 5, the range is &plusmn;0.625 V.</p>
     *
     * <p>For Gain 6, the range is &plusmn;0.3125 V.</p>
     *
     * <p>For Gain 7, the range is &plusmn;0.15625 V.</p>
     *
     * <p>For Gain 8, the range is &plusmn;0.078125 V.</p>
     *
     * <p>For Gain 9, the range is &plusmn;0.0390625 V.</p>
     *
     * <p>The excitation voltage (channel 0xFF) is converted directly by multiplying by 1e-5.</p>
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param chanList The list of channels to read.
     * @return An array containing the converted data.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static double[] readData(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int[] chanList) throws DqCmdException
    {
        // Read raw data
        int[] rawData;
        rawData = readRawData(sender, deviceAddress, deviceTcpPort, deviceHandle, chanList);

        // Convert raw data, gain info from channel list
        double[] result = new double[chanList.length];
        int gain;
        for (int i = 0; i < chanList.length; i++)
        {
            // A low byte of 255 is the excitation readback at 1e-5 V per count, e.g. 500000 gives
            // 5.0 V.
            if ((chanList[i] & 0xFF) == 255)
            {
                result[i] = rawData[i] * 1e-5d;
            }
            else
            {
                gain = DqSetCl.LNCL_GETGAIN(chanList[i]);
                // Only the low 18 bits hold the sample. Higher bits are dropped.
                result[i] = rawData[i] & 0x3FFFF;
                // 40/262143 V per count maps 0 to -20 V and 262143 to +20 V.
                result[i] = result[i] * 0.00015258847270382958 - 20.0;
                // Gain n divides by 2 to the power n, e.g. gain 1 gives ±10 V and gain 9 gives
                // about ±0.039 V.
                switch (gain)
                {
                case 9:
                    result[i] /= 512d;
                    break;
                case 8:
                    result[i] /= 256d;
                    break;
                case 7:
                    result[i] /= 128d;
                    break;
                case 6:
                    result[i] /= 64d;
                    break;
                case 5:
                    result[i] /= 32d;
                    break;
                case 4:
                    result[i] /= 16d;
                    break;
                case 3:
                    result[i] /= 8d;
                    break;
                case 2:
                    result[i] /= 4d;
                    break;
                case 1:
                    result[i] /= 2d;
                    break;
                // Gain 0 and any value outside 1 to 9 keep the ±20 V scale.
                default:
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Creates an instance of Adv224.
     */
    private Adv224()
    {
    }
}
