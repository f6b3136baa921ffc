package com.branorio.daqlib.drv4XX.adv;

import com.branorio.daqlib.DqChnl;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqFifoReply;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqWrRdFifo;
import com.branorio.daqlib.drv4XX.CalSet448;
import com.branorio.util.ByteConverter;

import java.net.InetAddress;

public class Adv448 {

    private Adv448() {
    }

    /**
     * Set levels for the device input channels.
     * @param sender device to send command to
     * @param inetAddr DAQ device internet address
     * @param port DAQ device port
     * @param subsystem index of the desired DAQ device subsystem
     * @param channels channel array
     * @param low low level value (in volts, [0, 30]).
     * @param high high level value (in volts, [0, 30]).
     * @param calSet448 calibration set used to convert the level values
     * @throws DqCmdException
     */
    public static void writeLevels(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem,
                                   final int[] channels,
                                   final double low, final double high,
                                   final CalSet448 calSet448) throws DqCmdException {
        // Both bounds are inclusive. Both checks run before the buffer is built, so out-of-range
        // input sends nothing.
        if (low < 0 || low > 30)
            throw new IllegalArgumentException("Bad \"low\" value");
        if (high < 0 || high > 30)
            throw new IllegalArgumentException("Bad \"high\" value");

        // channel count followed by (channel, high, low) for each channel, all 16-bit
        byte[] data = new byte[(channels.length * 3 + 1) * 2];
        int ndx = 0;
        // Channel count and channel numbers keep only their low 16 bits.
        ndx = ByteConverter.shortToBytes((short) channels.length, data, ndx);
        for (int ch : channels) {
            ndx = ByteConverter.shortToBytes((short) ch, data, ndx);
            // high is written before low for each channel. Each level is converted with that
            // channel's calibration, not a shared one.
            ndx = ByteConverter.shortToBytes(calSet448.convertLevelValue((float) high, ch), data, ndx);
            ndx = ByteConverter.shortToBytes(calSet448.convertLevelValue((float) low, ch), data, ndx);
        }
        sender.sendIoctlCommand(new DqIoctl(subsystem, 0, 0x6, data), inetAddr, port);
    }

    public static int[] readData(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem, final boolean isChannelLevelsUpper)
            throws DqCmdException {
        int[] result;

        DqChnl[] dqChannels = new DqChnl[2];
        for (int i = 0; i < dqChannels.length; i++) {
            // Requests two channels: 0 and 1, or 2 and 3 when isChannelLevelsUpper is set. The raw
            // values are returned unchanged.
            dqChannels[i] = new DqChnl(subsystem, i + (isChannelLevelsUpper ? 2: 0), 0, 24);
        }
        result = sender.sendRdChnlCommand(dqChannels, inetAddr, port);

        return result;
    }

    public static CalSet448 readCalibrationData(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem)
            throws DqCmdException {
        DqFifoReply reply = sender.sendRdFifoCommand(new DqWrRdFifo(subsystem,
                        32,
                        46),
                inetAddr, port);
        return new CalSet448(reply.getData());
    }

    /**
     * Read data from ADC channels.
     *
     * @param sender     device to send command to
     * @param inetAddr   DAQ device internet address
     * @param port       DAQ device port
     * @param subsystem  index of the desired DAQ device subsystem
     * @param channels   an array of physical ADC channel number to read from
     * @param calSet448  calSet object (for decoding ADC data)
     * @return An array of converted ADC channel values.
     * @throws DqCmdException
     */
    public static double[] readAdcData(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem,
                                       final int[] channels,
                                       final CalSet448 calSet448) throws DqCmdException {
        // An empty list is rejected before any command is sent.
        if (channels.length < 1)
            throw new IllegalArgumentException("channel list must contain at least one value");

        // The Vcc channel goes last so that reply index channels.length holds its reading. Every
        // channel is then converted against that one vcc.
        int[] realChannels = new int[channels.length + 1];
        System.arraycopy(channels, 0, realChannels, 0, channels.length);
        realChannels[channels.length] = 0x32; // add Vcc reference channel

        byte[] baData = sender.sendIoctlCommand(new DqIoctl(subsystem, 0, 0x1,
                        DqIoctl.makeChanListBuffer(0, 0, realChannels, false)),
                inetAddr, port)
                .getData();
        // The reply is unpacked as 16-bit values, in the same order as realChannels.
        int[] adcValues = DqDataConverter.bytesToIntArray(baData, 0, baData.length, 16);

        final int vcc = adcValues[channels.length];
        double[] result = new double[channels.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = calSet448.convertAnalogValue(adcValues[i], channels[i], vcc);
        }
        return result;
    }

}
