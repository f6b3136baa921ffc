package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetCl;
import com.branorio.daqlib.drv2XX.WaveFormMeasure254;
import com.branorio.daqlib.drv2XX.WaveFormParameters254;
import com.branorio.util.ByteConverter;
import com.branorio.util.ClassUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Advanced IOCTL commands for A254 devices.
 */
public class Adv254
{
    /**
     * Enables or disables power for the listed channel blocks.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param powerPoll The power polling value.
     * @param enable Enable or disable power (true to enable, false to disable).
     * @param chanList The list of channels to enable or disable. This list contains block numbers (0-3)
     * instead of channel numbers.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static void enableChannels(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int powerPoll, boolean enable, int[] chanList) throws DqCmdException
    {
        // An empty list is rejected before sending.
        if (chanList.length < 1)
        {
            throw new IllegalArgumentException("channel list must contain at least one value");
        }
        // The layout is enable flag, powerPoll, count, then one word per block.
        int[] data = new int[chanList.length + 3];
        data[0] = enable ? 1 : 0;
        data[1] = powerPoll;
        data[2] = chanList.length;
        int i = 3;
        for (int val : chanList)
        {
            // Only the low two bits are kept, so block 5 is sent as block 1.
            data[i] = val & 3;
            i++;
        }
        DqIoctl ioctl = new DqIoctl(deviceHandle, 0, 11, data);
        sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort);
    }

    /**
     * Sets the mode parameter for the specified channel.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param channel The channel to set parameters for.
     * @param measure The nature of the measurement.
     * @param currentIndex The excitation setting parameter.
     * @param offset Offset trim value for this configuration, in the range -1.0 to 1.0.
     * @param gain Gain value for this configuration, in the range 0.0 to 1.0.
     * @param excitation Excitation (output voltage) parameter.
     * @param seLevel The level value in the range 0.0 to 80.0.
     * @return The value returned by the device.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static int writeChannelMode(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int channel, AI254_Mode measure, int currentIndex, double offset, double gain,
            double excitation, double seLevel) throws DqCmdException
    {
        // The excitation and currentIndex values are not range-checked.
        ClassUtils.validateDoubleParam(offset, -1d, 1d, "offset", false);
        ClassUtils.validateDoubleParam(gain, 0d, 1d, "gain", false);
        ClassUtils.validateDoubleParam(seLevel, 0d, 80d, "seLevel", false);

        int[] params = new int[8];
        params[0] = channel;
        params[1] = measure.getValue();
        params[2] = currentIndex;
        // Offset -1 to 1 maps to 1 to 16777215, with 0 giving 8388608.
        params[3] = (int) ((offset + 1.0) * 8.388607E06 + 1.0);
        // Gain 0 gives 1 and gain 1 gives 8388608. For example, 0.5 gives 4194304.
        params[4] = (int) (gain * 8.388607E06 + 1.0);
        // seLevel is sent in thousandths, so 80.0 becomes 80000.
        params[5] = (int)(seLevel * 1000d);
        params[6] = (int)(excitation * 100d);
        // seLevel 80 gives 65535/(2.828427124 × 1.114303027), which truncates to 20793.
        params[7] = (int)(seLevel / 2.828427124 / 1.114303027 / 80.0 * 65535.0);

        // Issue the command to the driver
        DqIoctl ioctl = new DqIoctl(deviceHandle, 0, 8, params);
        // The first INT32 of the reply holds the return value
        int[] reVal = ByteConverter.byteArrayToIntArray(
                sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort).getData());
        // This needs at least one word in the reply.
        return reVal[0];
    }

    /**
     * Programs the high-resolution excitation circuity in the device.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param channel The channel to configure.
     * @param config The configuration value.
     * @param excitation The excitation value.
     * @param excLevelHigh The excitation level in the range 0.0 to 20.0.
     * @return Returns the excitation level set by the module.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static double writeChannelExcitation(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int channel, int config, double excitation, double excLevelHigh) throws DqCmdException
    {
        // The error message names this parameter excLevel.
        ClassUtils.validateDoubleParam(excLevelHigh, 0d, 20d, "excLevel", false);
        //out structure:
        //       channel 	- 		INT32
        //       config   -      	INT32
        //       excitation value   -  INT32
        //       level  -      	INT32

        int[] args = new int[4];
        args[0] = channel;
        args[1] = config;
        args[2] = (int)(excitation * 100d);
        // The level is in thousandths, so 20.0 becomes 20000.
        args[3] = (int)(excLevelHigh * 1000d);
        DqIoctl ioctl = new DqIoctl(deviceHandle, 0, 9, args);
        // The first INT32 of the reply holds the excitation level in hundredths
        int[] reVal = ByteConverter.byteArrayToIntArray(
                sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort).getData());
        // For example, 550 becomes 5.5.
        return reVal[0] / 100d;

    }

    /**
     * Obtains useful information about a very dynamic signal with only one scan
     * of the device.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param numSamps The number of samples to read per channel.
     * @param measure Object that describes the method of acquisition and the parameters used to acquire.
     * @return A list of objects that each contain the statistical data from one channel of data.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static List<WaveFormParameters254> readWaveFormMeasurements(DqCommandSender sender, InetAddress deviceAddress,
            int deviceTcpPort, int deviceHandle, int numSamps,
            WaveFormMeasure254 measure) throws DqCmdException
    {
        byte[] measBuff = measure.toByteArray();
        byte[] buff = new byte[measBuff.length + 4];
        // The request is the measure bytes followed by numSamps as the final 4 bytes.
        System.arraycopy(measBuff, 0, buff, 0, measBuff.length);
        ByteConverter.intToBytes(numSamps, buff, measBuff.length);
        DqIoctl ioctl = new DqIoctl(deviceHandle, 0, 14, buff);
        byte[] data = sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort).getData();
        // Convert the channel data in the response
        List<WaveFormParameters254> waveFormParamList = new ArrayList<WaveFormParameters254>();
        // Exactly two 56-byte records are parsed. System.arraycopy throws if the reply is shorter
        // than 112 bytes, and any extra bytes are ignored.
        int sz = 56;
        byte[] b;
        for (int x = 0; x < 2; x++)
        {
            b = new byte[sz];
            System.arraycopy(data, x * sz, b, 0, sz);
            // Both records are decoded with the same measure.getChangain().
            WaveFormParameters254 fs = new WaveFormParameters254(b, measure.getChangain());
            waveFormParamList.add(fs);
        }
        return waveFormParamList;
    }

    /**
     * Reads raw data from the defined channel list.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param chanList The list of channels to read.
     * @return An array containing the raw data read from the list.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static int[] readRawData(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int[] chanList) throws DqCmdException
    {
        DqIoctl ioctl = new DqIoctl(deviceHandle, 0, 1,
                DqIoctl.makeChanListBuffer(0, 0, chanList, false));
        byte[] data = sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort).getData();
        // Words here are 24 bits wide, unlike the 32-bit words in the other classes.
        return DqDataConverter.bytesToIntArray(data, 0, data.length, 24);
    }

    /**
     * Reads converted data from the scan list. This is a convenience method that is equivalent to calling
     * readRawData followed by a conversion of the raw values.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param chanList The channels to read.
     * @return An array containing the data returned from the device.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static double[] readData(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int[] chanList) throws DqCmdException
    {
        // Read raw data
        int[] rawData;
        rawData = readRawData(sender, deviceAddress, deviceTcpPort, deviceHandle, chanList);

        // Convert raw data, gain info from channel list
        double[] result = new double[chanList.length]; //data is 24-bit!!
        int gain;
        for (int i = 0; i < chanList.length; i++)
        {
            gain = DqSetCl.LNCL_GETGAIN(chanList[i]);
            // The low 3 bits are masked off, so each case covers eight entry codes.
            switch (chanList[i] & 0xF8)
            {
                case 0:
                case 16:
                    // Flipping bit 23 gives offset binary, so raw 0 maps to 0.0 and raw 0x800000
                    // maps to -1.0.
                    result[i] = rawData[i] ^ 0x800000/*converted to binary offset*/;
                    result[i] /= 8.388608E06;
                    //result range is -1 to 1
                    result[i] -= 1.0;
                    break;

                case 64:
                case 72:
                case 80:
                case 88:
                case 104:
                case 120:
                    result[i] = (rawData[i]) ^ (0x00);
                    // 80/65535 V per count maps 0 to -40 V and 65535 to +40 V.
                    result[i] *= 0.0012207217514514923;
                    result[i] -= 40.0;
                    // Gains 1, 2 and 3 give ±20, ±8 and ±4 V. Other gains keep ±40 V.
                    switch (gain)
                    {

                        case 1:
                            result[i] /= 2;
                            break;
                        case 2:
                            result[i] /= 5;
                            break;
                        case 3:
                            result[i] /= 10;
                            break;
                    }
                    break;

                // Unhandled codes yield 0.0, not negative infinity.
                default:
                    result[i] = 0.0;
                    break;
            }
        }
        return result;
    }

    /**
     * Obtains the Vrms value of the next scan pulled from the device.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param chanList The list of channels to read.
     * @param excitationConfiguration List of excitation configurations.
     * @return An object that contains the VRMS data for the single electrode and quadrature phased
     * channels, if a quadrature phased channel was specified for the input data.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static List<AI254_VrmsData> readDataVrms(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, int[] chanList, List<AI254_Mode> excitationConfiguration) throws DqCmdException
    {
        int gain;

        //Create request
        List<Integer> chanLst = new ArrayList<Integer>();
        // excitationConfiguration is read by position and needs at least chanList.length entries.
        for (int i = 0; i < chanList.length; i++)
        {
            if (excitationConfiguration.get(i).isConnection56Wire())
            {
                // 5/6-wire channels request 0x48, 0x68, 0x58 and 0x78, then the plain entry.
                // Others request 0x48, 0x68 and the plain entry. The parsing loop relies on this
                // order.
                chanLst.add(0x48 | (chanList[i] & 0xFFFF));
                chanLst.add(0x68 | (chanList[i] & 0xFFFF));
                chanLst.add(0x58 | (chanList[i] & 0xFFFF));
                chanLst.add(0x78 | (chanList[i] & 0xFFFF));
                chanLst.add((chanList[i] & 0xFFFF));
            }
            else
            {
                chanLst.add(0x48 | (chanList[i] & 0xFFFF));
                chanLst.add(0x68 | (chanList[i] & 0xFFFF));
                chanLst.add((chanList[i] & 0xFFFF));
            }
        }
        int[] nwLstA = new int[chanLst.size()];
        for (int q = 0; q < nwLstA.length; q++)
        {
            nwLstA[q] = chanLst.get(q);
        }

        //read data
        int[] res = readRawData(sender, deviceAddress, deviceTcpPort, deviceHandle, nwLstA);

        // Convert raw data, gain info from channel list

        List<AI254_VrmsData> result = new ArrayList<AI254_VrmsData>();
        // resIndx advances 5 words per 5/6-wire channel and 3 otherwise, in request order.
        int resIndx = 0;
        for (int i = 0; i < chanList.length; i++)
        {

            //vrms result = difference of the two readings divided by 2*sqrt(2)
            gain = DqSetCl.LNCL_GETGAIN(chanList[i]);
            // This must take the same branch as the request loop, or every later channel reads the
            // wrong words.
            if (excitationConfiguration.get(i).isConnection56Wire())
            {
                double[] paramResult = new double[5];
                //First comes input data
                for (int ix = 0; ix < 4; ix++)
                {
                    paramResult[ix] = res[resIndx];
                    resIndx++;
                    paramResult[ix] *= 0.0012207217514514923;
                    paramResult[ix] -= 40.0;
                    switch (gain)
                    {
                        case 1:
                            paramResult[ix] /= 2;
                            break;
                        case 2:
                            paramResult[ix] /= 5;
                            break;
                        case 3:
                            paramResult[ix] /= 10;
                            break;
                    }

                }

                double vRMS_X;
                // Readings of 10 and -10 give 20/2.828427124, about 7.07 Vrms.
                vRMS_X = (paramResult[0] - paramResult[1]) / 2.828427124;

                double vRMS_Y = (paramResult[2] - paramResult[3]) / 2.828427124;

                //Last Readback values
                paramResult[4] = res[resIndx] ^ 0x800000;
                resIndx++;
                // The readback is decoded like readData's offset binary, to the range -1 to 1.
                paramResult[4] /= 8.388608E06;
                //input range is -1 to 1
                paramResult[4] -= 1.0;

                result.add(new AI254_VrmsData(paramResult[4], vRMS_X, vRMS_Y));
            }
            else
            {
                //First comes input data
                double[] paramResult = new double[3];
                for (int ix = 0; ix < 2; ix++)
                {
                    paramResult[ix] = res[resIndx];
                    resIndx++;
                    paramResult[ix] *= 0.0012207217514514923;
                    paramResult[ix] -= 40.0;
                    switch (gain)
                    {
                        case 1:
                            paramResult[ix] /= 2;
                            break;
                        case 2:
                            paramResult[ix] /= 5;
                            break;
                        case 3:
                            paramResult[ix] /= 10;
                            break;
                    }

                }
                double vRMS_X = 0.0;
                // -1.0 marks Y as absent when there is no quadrature pair.
                double vRMS_Y = -1.0;
                vRMS_X = (paramResult[0] - paramResult[1]) / 2.828427124;

                //Last Readback values
                paramResult[2] = res[resIndx] ^ 0x800000;
                resIndx++;
                paramResult[2] /= 8.388608E06;
                //input range is -1 to 1
                paramResult[2] -= 1.0;

                result.add(new AI254_VrmsData(paramResult[2], vRMS_X, vRMS_Y));
            }
        }

        return result;
    }

    /**
     * This function writes channel output.
     *
     * @param sender The object that implements the lowest level of device communications.
     * @param deviceAddress The device IP address.
     * @param deviceTcpPort The device port.
     * @param deviceHandle The device handle obtained from the connectToDevice method.
     * @param outputConfig Object specifying the output connection mode, channel and value.
     * @throws DqCmdException Thrown to indicate an error occurred when trying to perform the operation.
     */
    public static void writeChannelOutput(DqCommandSender sender, InetAddress deviceAddress, int deviceTcpPort,
            int deviceHandle, List<AI254_ChanOutputConfig> outputConfig) throws DqCmdException
    {
        List<Integer> outAval = new ArrayList<Integer>();

        for (int z = 0; z < outputConfig.size(); z++)
        {
            AI254_ChanOutputConfig ob = outputConfig.get(z);
            // Only the low 4 bits of the channel go into the selector byte.
            int chan = ob.getChannel() & 0x0F;
            double val = ob.getOutputValue();
            // The span is relative to 20, so 20 gives 1.0 and 10 gives 0.5.
            double span = ob.getOutputSpan() / 20.0;
            // For example, a step count of 8 gives a top step of 3.
            int stepSz = ob.getStepCount() / 2 - 1;
            int vl = 0;
            int upperVal = 0;
            int lowerVal = 0;
            if (ob.getMode().isConnection56Wire())
            {
                // The two words carry (1+val) and (1-val) times 16383·span, plus 1, kept to 16
                // bits. With val 0.5 and span 1.0 they are 24575 and 8192.
                int valTemp = 0;

                // First output word
                valTemp = (int) ((1 + val) * 16383.0 * span + 1) & 0x0000FFFF;
                // Each word is (chan | selector) shifted left 16, ORed with the value. Selector
                // 0x00 marks the first word and 0x10 the second.
                upperVal = (chan | 0);
                upperVal <<= 16;
                upperVal |= valTemp;
                // Second output word
                valTemp = (int) ((1 - val) * 16383.0 * span + 1) & 0x0000FFFF;
                vl = (chan | 0x10);
                vl <<= 16;
                vl |= valTemp;

                outAval.add(upperVal);
                outAval.add(vl);
            }
            else
            {
                // The magnitude is |val|·32767·span + 1, e.g. 0.5 gives 16384. A negative val
                // selects step 0, anything else the top step.
                int valA;
                int outVal;
                //Set step outputs only
                valA = (int) (Math.abs(val) * 32767.0 * span + 1) & 0x0000FFFF;
                outVal = val < 0 ? 0 : stepSz;
                upperVal = (chan | 0);
                upperVal <<= 16;
                upperVal |= valA;

                // Selector 0x20 marks the step word.
                lowerVal = (chan | 0x20);
                lowerVal <<= 16;
                lowerVal |= outVal;

                outAval.add(upperVal);
                outAval.add(lowerVal);

            }

        }
        // An empty config list sends nothing.
        if (outAval.isEmpty())
        {
            return;
        }
        // Every entry but the last gets the continuation bit
        int[] nwLstA = new int[outAval.size()];
        // Bit 31 flags every word except the last, so with 3 words the first two carry it.
        for (int l = 0; l < nwLstA.length; l++)
        {
            nwLstA[l] = outAval.get(l);
            if (l < nwLstA.length - 1)
            {
                nwLstA[l] |= 0x80000000;
            }
        }

        // Send the output configuration
        DqIoctl ioctl = new DqIoctl(deviceHandle, 1, 1, nwLstA);
        // Unlike the reads, which pass 0, this request uses 1 as its second argument.
        sender.sendIoctlCommand(ioctl, deviceAddress, deviceTcpPort);
    }

    /**
     * Creates a new instance of Adv254.
     */
    private Adv254()
    {
    }
}
