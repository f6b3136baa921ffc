package com.branorio.daqlib.drv4XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqFifoReply;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.DqWrRdFifo;
import com.branorio.daqlib.drv4XX.CalSet449;
import com.branorio.daqlib.drv4XX.Drv449;
import com.branorio.daqlib.drv4XX.InitImmCfg449;

import java.net.InetAddress;

/**
 * Holds static helpers only; the private constructor blocks instantiation.
 */
public class Adv449 {
    private Adv449() {
    }

    //***************** Trigger levels and Channels Initialization *********************

    /**
     * Set levels for the device input channels.
     *
     * @param sender device to send command to
     * @param inetAddr DAQ device internet address
     * @param port DAQ device port
     * @param subsystem index of the desired DAQ device subsystem
     * @param cfg initialization parameters
     * @throws DqCmdException
     * @throws IllegalArgumentException in case of bad channel configuration
     */
    public static void setLevels(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem, final InitImmCfg449 cfg) throws DqCmdException, IllegalArgumentException {
        // validate runs before serializing, so a bad configuration throws IllegalArgumentException
        // and nothing is sent.
        cfg.validate();
        byte[] data = cfg.toLevelsByteArray();
        sender.sendIoctlCommand(new DqIoctl(subsystem, 0, 0x6, data), inetAddr, port);
    }

    /**
     * Set debounce timings for the device input channels.
     *
     * @param sender device to send command to
     * @param inetAddr DAQ device internet address
     * @param port DAQ device port
     * @param subsystem index of the desired DAQ device subsystem
     * @param cfg initialization parameters
     * @throws DqCmdException
     * @throws IllegalArgumentException in case of bad channel configuration
     */
    public static void setDebounce(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem, final InitImmCfg449 cfg) throws DqCmdException, IllegalArgumentException {
        // Same validate-first rule as setLevels, but the payload holds the debounce registers and
        // goes with ioctl 0x7.
        cfg.validate();
        byte[] data = cfg.toDbregsByteArray();
        sender.sendIoctlCommand(new DqIoctl(subsystem, 0, 0x7, data), inetAddr, port);
    }

    public static void writeInitializationParameters(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem, final InitImmCfg449 cfg) throws DqCmdException, IllegalArgumentException {
        cfg.validate();
        // The two set-parameter commands go in this order. The second is sent only if the first
        // returned without throwing, and both intValue results are discarded.
        sender.sendSetPrmCommand(new DqSetPrm(subsystem, 0, 1, cfg.toByteArray()), inetAddr, port).intValue();
        sender.sendSetPrmCommand(new DqSetPrm(subsystem, 0, 129, new byte[0]), inetAddr, port).intValue();
    }

    public static InitImmCfg449 readInitializationParameters(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem)
            throws DqCmdException {
        // The reply is parsed as a full InitImmCfg449, the same type written by
        // writeInitializationParameters.
        byte[] data = sender.sendGetPrmCommand(new DqSetPrm(subsystem, 0, 65, new byte[0]), inetAddr, port);
        return new InitImmCfg449(data);
    }

    /**
     * <p>Reads Mode, Gain and Level parameters (but not debounce) for all the channels.</p>
     * @param sender device to send command to
     * @param inetAddr DAQ device internet address
     * @param port DAQ device port
     * @param subsystem index of the desired DAQ device subsystem
     * @return Mode, Gain and Level parameters
     * @throws DqCmdException
     */
    public static InitImmCfg449 readModeGainLevelParameters(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem) throws DqCmdException {
        // Fixed 4-byte request payload. The reply is parsed as InitImmCfg449 but, per the doc
        // above, carries no debounce values.
        byte[] param = new byte[] {0x0, 0x0, 0x0, 0x2};
        DqIoctl ioctl = sender.sendIoctlCommand(new DqIoctl(subsystem, 0, 0x3, param), inetAddr, port);
        return new InitImmCfg449(ioctl.getData());
    }

    public static CalSet449 readCalibrationParameters(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem, final boolean readHighspeedCalOffsets) throws DqCmdException {
        DqFifoReply reply = sender.sendRdFifoCommand(new DqWrRdFifo(subsystem,
                        32,
                        864),
                inetAddr, port);
        return new CalSet449(reply.getData());
    }

    //******************* Trigger Data acquisition *******************

    public static int[] readRawAdcData(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem, final int[] channels)
            throws DqCmdException {
        if (channels.length < 1) {
            throw new IllegalArgumentException("channel list must contain at least one value");
        }
        // Callers pass plain channel numbers, and 64 is added to each before sending; for example
        // channel 3 is requested as 67.
        int[] fullChannelNos = new int[channels.length];
        for (int chIdx = 0; chIdx < channels.length; chIdx++) {
            fullChannelNos[chIdx] = channels[chIdx] + 64;
        }

        byte[] baData = sender.sendIoctlCommand(new DqIoctl(subsystem, 0, 0x1,
                        DqIoctl.makeChanListBuffer(0, 0, fullChannelNos, false)),
                inetAddr, port)
                .getData();
        // The reply is unpacked as 32-bit words, one per channel in request order.
        return DqDataConverter.bytesToIntArray(baData, 0, baData.length, 32);
    }

    public static int[] readData(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem, final boolean isChannelLevelsUpper)
            throws DqCmdException {
        // Uses the same channel read as Adv448, so the two devices share this layout.
        return Adv448.readData(sender, inetAddr, port, subsystem, isChannelLevelsUpper);
    }

    public static double[] readAdcData(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem, final int[] channels)
            throws DqCmdException {
        int[] rawData = readRawAdcData(sender, inetAddr, port, subsystem, channels);
        double[] result = new double[channels.length];
        for (int i = 0; i < result.length; i++) {
            // rawData is in the same order as channels, so index i matches channels[i].
            result[i] = convertAnalogRawToFloat(rawData[i]);
        }

        return result;
    }

    /**
     * The low 16 bits hold the magnitude, scaled by 0.00656748302433814 / gain. When 0x100000 is
     * set, 215.2 / gain is subtracted. For example, at gain factor 1, a low-16 value of 32768 with
     * that bit set gives 215.2033 - 215.2 ≈ 0.0033.
     */
    public static double convertAnalogRawToFloat(int value) {
        final byte gainFactor = convertGainIndexToFactor(Drv449.DQDIO449_BDATA_GAIN(value));
        // gainFactor is always 1, 2, 5 or 10, because convertGainIndexToFactor throws for any
        // other index, so this division never sees zero.
        final double factor = 0.00656748302433814 / gainFactor; // per bit conversion factor
        final double adjustment = 215.2 / gainFactor;

        double result = (value & 0xffff) * factor;
        if ((value & 0x100000) != 0)
            result -= adjustment;
        return result;
    }

    /**
     * Inverse of convertGainIndexToFactor: factors 1, 2, 5 and 10 map to indices 0-3. Any other
     * input throws IllegalArgumentException.
     */
    public static byte convertGainFactorToIndex(final int iGain) {
        if (iGain == 0x1)
            return 0;
        else if (iGain == 0x2)
            return 1;
        else if (iGain == 0x5)
            return 2;
        else if (iGain == 0xa)
            return 3;
        else {
            throw new IllegalArgumentException("No such gain factor:" + iGain);
        }
    }

    /**
     * Indices 0-3 map to factors 1, 2, 5 and 10. Any other index throws rather than returning a
     * default.
     */
    public static byte convertGainIndexToFactor(final int iGain) {
        if (iGain == 0)
            return 0x1;
        else if (iGain == 1)
            return 0x2;
        else if (iGain == 2)
            return 0x5;
        else if (iGain == 3)
            return 0xa;
        else {
            throw new IllegalArgumentException("No such gain index: " + iGain);
        }
    }

}
