package com.branorio.daqlib.drv6XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdInvalidResponseException;
import com.branorio.daqlib.DqCommand;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.drv6XX.ChanCfg608;
import com.branorio.daqlib.drv6XX.InputData608;
import com.branorio.util.ByteConverter;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * Functions that send and process IOCTL commands that are specific to the
 * VR-601 chassis, i.e. that will not work unless the stack is set up to talk to
 * a VR-601 and other commanding functions.
 */
public class Adv601 {

    /**
     * Hide constructor.
     */
    private Adv601() {
    }

    /**
     * Enable the VR-608.
     *
     * @param sender Sender used to talk to the VR-601.
     * @param addr IP address of the VR-601.
     * @param portno Port number of the VR-601 to talk to.
     * @param chassis Chassis to talk to.
     * @param enable 1 to enable, 0 to disable.
     * @throws DqCmdException if there's a problem talking to the VR-601.
     */
    public static void enable608(DqCommandSender sender, InetAddress addr, int portno, int chassis, int enable)
            throws DqCmdException {
        DqIoctl ioctl = null;

        // IOCTL code 10 enables the module, 11 disables it
        ioctl = new DqIoctl(chassis, 0, (enable != 0) ? 10 : 11, 0, enable);
        sender.sendIoctlCommand(ioctl, addr, portno);

        return;
    }

    /**
     * Set the running parameter for a particular channel.
     *
     * @param sender Sender used to talk to the VR601.
     * @param addr IP address of the VR-601.
     * @param portno Port number of the VR-601 to talk to.
     * @param chassis Chassis to talk to.
     * @param chan Channel within the VR-601 to talk to (0 - 7).
     * @param enable true if the channel is running, false otherwise.
     * @throws DqCmdException if there's a problem talking to the VR-601.
     */
    private static void setChannelRunning608(DqCommandSender sender, InetAddress addr, int portno, int chassis, int chan,
            boolean enable) throws DqCmdException {
        int[] cfg_params = {
            enable ? 4 : 5, chan, 0};
        DqIoctl ioctl = null;

        ioctl = new DqIoctl(chassis, 0, 2, cfg_params);
        sender.sendIoctlCommand(ioctl, addr, portno);

        return;
    }

    /**
     * Get the configuration for a particular channel of a VR-608.
     *
     * @param sender Sender used to talk to the VR601.
     * @param addr IP address of the VR-601.
     * @param portno Port number of the VR-601 to talk to.
     * @param chassis Chassis to talk to.
     * @param chan Channel within the VR-601 to talk to (0 - 7).
     * @throws DqCmdException if there's a problem talking to the VR-601.
     */
    private static ChanCfg608 getChanConfig608(DqCommandSender sender, InetAddress addr, int portno, int chassis,
            int chan) throws DqCmdException {
        DqIoctl ioctl = null;
        byte[] data = new byte[8], resp = null;
        ChanCfg608 ret = null;

        // intToBytes returns the offset just past what it wrote, so the inner call puts 8 at bytes
        // 0-3 and the channel lands at bytes 4-7, filling the 8-byte buffer exactly.
        ByteConverter.intToBytes(chan, data, ByteConverter.intToBytes(8, data, 0));
        ioctl = new DqIoctl(chassis, 0, 3, data);
        ioctl = sender.sendIoctlCommand(ioctl, addr, portno);
        resp = ioctl.getData();

        // The length is checked before ChanCfg608 is built, so the parser only ever sees exactly
        // RAW_SIZE bytes. isValid then checks the content.
        if (resp.length != ChanCfg608.RAW_SIZE) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_GETPRM, addr,
                    "Missized GETPRM response from VR-608 (" + resp.length + ").");
        }

        ret = new ChanCfg608(resp);
        if (!ret.isValid()) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_GETPRM, addr,
                    "Unrecognized GETPRM response for VR-608. Contact support@daq-vendor.example.");
        }

        return ret;
    }

    /**
     * Retrieve the configurations for all channels of a VR-608.
     *
     * @param sender Sender used to talk to the VR601.
     * @param addr IP address of the VR-601.
     * @param portno Port number of the VR-601 to talk to.
     * @param chassis Chassis to talk to.
     * @return An array of ChanCfg608 objects containing the channel
     * configurations.
     * @throws DqCmdException if there's a problem talking to the VR-601.
     */
    public static ChanCfg608[] getConfigs(DqCommandSender sender, InetAddress addr, int portno, int chassis)
            throws DqCmdException {
        ChanCfg608[] ret = new ChanCfg608[8];
        int i;

        // This makes eight separate round trips, one per channel. A failure on any channel throws,
        // and no partially filled array is returned.
        for (i = 0; i < 8; i++) {
            ret[i] = getChanConfig608(sender, addr, portno, chassis, i);
        }

        return ret;
    }

    /**
     * Set a particular channel's properties.
     *
     * @param sender Sender used to talk to the VR601.
     * @param addr IP address of the VR-601.
     * @param portno Port number of the VR-601 to talk to.
     * @param chassis Chassis to talk to.
     * @param chan Channel within the VR-601 to talk to (0 - 7).
     * @param cfg Desired channel configuration.
     * @throws DqCmdException if there's a problem talking to the VR-601.
     */
    public static void setChanConfig608(DqCommandSender sender, InetAddress addr, int portno, int chassis, int chan,
            ChanCfg608 cfg) throws DqCmdException {
        DqIoctl ioctl = null;
        // The buffer holds two 4-byte header words followed by RAW_SIZE bytes of configuration. If
        // cfg.toIntArray() yields more than RAW_SIZE bytes, the arraycopy below throws. If it
        // yields fewer, the tail stays zero.
        byte[] data = new byte[(2 * Integer.SIZE / 8) + ChanCfg608.RAW_SIZE];
        byte[] send = null;
        int end;

        send = ByteConverter.intArrayToByteArray(cfg.toIntArray());
        // This uses the same IOCTL code 2 as setChannelRunning608. The two differ only in the
        // leading word, 1 here and 4 or 5 there, followed by the channel.
        end = ByteConverter.intToBytes(1, data, 0);
        end = ByteConverter.intToBytes(chan, data, end);
        System.arraycopy(send, 0, data, end, send.length);

        ioctl = new DqIoctl(chassis, 0, 2, data);
        sender.sendIoctlCommand(ioctl, addr, portno);

        return;
    }

    /**
     * Construct an ioctl data buffer to read from all of the VR-608's channels.
     *
     * @param numchans Number of channels requested.
     * @param list_input true to list input voltage data, false otherwise.
     * @param list_thermistor true to list temperature from the thermistors.
     * @param list_temperature true to list ambient temperature.
     * @return Properly constructed configuration buffer.
     */
    private static byte[] makeChanListBuffer608(int numchans, boolean list_input, boolean list_thermistor,
            boolean list_temperature) {
        // A channel count of zero gives an empty buffer. A negative count throws
        // NegativeArraySizeException.
        byte[] data = new byte[numchans * (Integer.SIZE / 8)];
        int i, dex;

        for (i = 0; i < numchans; i++) {
            dex = i;

            // Every entry except the last gets bit 31, so the last entry is the only one with it
            // clear. With eight channels and all three flags set, entry 0 is 0x80000070 and entry
            // 7 is 0x77.
            if (i < (numchans - 1)) {
                dex |= 0x80000000;
            }
            
            if (list_temperature) {
                dex |= 0x10;
            }
            
            if (list_thermistor) {
                dex |= 0x40;
            }
            
            if (list_input) {
                dex |= 0x20;
            }
            
            ByteConverter.intToBytes(dex, data, i * (Integer.SIZE / 8));
        }

        return data;
    }

    /**
     * Read all of the VR-608's channels.
     *
     * @param sender Sender used to talk to the VR601.
     * @param addr IP address of the VR-601.
     * @param portno Port number of the VR-601 to talk to.
     * @param chassis Chassis to talk to.
     * @param cfg Array of channels' configuration information.
     * @return An array of InputData608 objects, each containing the data from
     * one channel of the VR-608.
     * @throws DqCmdException if there's a problem talking to the VR-601.
     */
    public static InputData608[] readInput608(DqCommandSender sender, InetAddress addr, int portno, int chassis,
            ChanCfg608[] cfg) throws DqCmdException {
        byte[] list_data = makeChanListBuffer608(8, true, true, true);
        // The list is decoded from the very buffer that is sent, so convert sees exactly the
        // entries the device was asked for.
        int[] list = ByteConverter.byteArrayToIntArray(list_data);
        DqIoctl ioctl = null;
        boolean bin_data;

        ioctl = new DqIoctl(chassis, 0, 1, list_data);
        ioctl = sender.sendIoctlCommand(ioctl, addr, portno);

        // Responses from 164 to 292 bytes inclusive are accepted. Anything outside that range is
        // rejected before conversion.
        if ((ioctl.getData().length < 164)
                || (ioctl.getData().length > 292)) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, addr,
                    "Unrecognized VR-608 READ response, size " + ioctl.getData().length);
        }

        // Bit 31 of the returned command word being clear marks the payload as binary. Set means
        // the other format.
        bin_data = (ioctl.getCommand() & 0x80000000) == 0;
        return InputData608.convert(list, ioctl.getData(), bin_data, cfg);
    }

    /**
     * Return a simulated valid ADC response.
     *
     * @param sender Sender used to talk to the VR601.
     * @param addr IP address of the VR-601.
     * @param portno Port number of the VR-601 to talk to.
     * @param chassis Chassis to talk to.
     * @param cfg Array of channels' configuration information.
     * @return An array of InputData608 objects, each containing the data from
     * one channel of the VR-608.
     * @throws DqCmdException declared for consistency with readInput608.
     */
    public static InputData608[] simInput608(DqCommandSender sender, InetAddress addr, int portno, int chassis,
            ChanCfg608[] cfg) throws DqCmdException {
        byte[] list_data = makeChanListBuffer608(8, true, true, true);
        int[] list = ByteConverter.byteArrayToIntArray(list_data);

        // The simulated path never touches sender, addr, portno or chassis, does no I/O and always
        // treats the canned response as binary.
        return InputData608.convert(list, ByteConverter.intArrayToByteArray(InputData608.DEMO_RESPONSE), true, cfg);
    }

    /**
     * Retrieve VR-608 data from a particular FIFO buffer.
     *
     * @param sender Sender used to talk to the VR601.
     * @param addr IP address of the VR-601.
     * @param portno Port number of the VR-601 to talk to.
     * @param chassis Chassis to talk to.
     * @param fifo_num FIFO number to access.
     * @return Array of integer data retrieved from the FIFO.
     * @throws DqCmdException if there's a problem talking to the VR-601.
     */
    public static int[] readFifo(DqCommandSender sender, InetAddress addr, int portno, int chassis, int fifo_num)
            throws DqCmdException {
        byte[] buffer = new byte[4 * (Integer.SIZE / 8)];
        int dex, count;
        int[] ret = null;
        DqIoctl ioctl = null;

        dex = ByteConverter.intToBytes(fifo_num, buffer, 0);
        dex = ByteConverter.intToBytes(512, buffer, dex); // FIFO size
        dex = ByteConverter.intToBytes(0, buffer, dex); // Timeout in msec
        dex = ByteConverter.intToBytes(0, buffer, dex); // Clear

        ioctl = new DqIoctl(chassis, 0, 12, buffer);
        ioctl = sender.sendIoctlCommand(ioctl, addr, portno);

        // The header of two ints, 8 bytes, must be present before ret[0] is read as the count.
        if (ioctl.getData().length < (2 * (Integer.SIZE / 8))) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, addr,
                    "Unrecognized READFIFO response from VR-608.");
        }

        ret = ByteConverter.byteArrayToIntArray(ioctl.getData());
        count = ret[0];
        // The count is compared against the byte length minus the 8-byte header, so it counts
        // bytes. A count of 16 needs a 24-byte response. The returned array still starts with the
        // two header words.
        if ((ioctl.getData().length - (2 * (Integer.SIZE / 8))) != count) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, addr,
                    "Unrecognized READFIFO response from VR-608.");
        }

        return ret;
    }

    /**
     * Read VR-608 ADC status counters.
     *
     * @param sender Sender used to talk to the VR-601.
     * @param addr IP address of the VR-601.
     * @param portno Port number of the VR-601 to talk to.
     * @param chassis Chassis to talk to.
     * @param adc_index ADC index to read.
     * @return Map containing values of various counters.
     * @throws DqCmdException if there's a problem talking to the VR-601.
     */
    public static HashMap<String, Integer> readAdcStatus(DqCommandSender sender, InetAddress addr, int portno,
            int chassis, int adc_index) throws DqCmdException {
        int[] outints;
        int at;
        byte[] buffer = new byte[4 * (Integer.SIZE / 8)];
        DqIoctl ioctl = null;
        HashMap<String, Integer> ret = null;

        // The first word is 0 and the ADC index comes second. The clear and unused words that
        // follow stay 0.
        at = ByteConverter.intToBytes(0, buffer, 0);
        at = ByteConverter.intToBytes(adc_index, buffer, at);
        at = ByteConverter.intToBytes(0, buffer, at); // clear
        at = ByteConverter.intToBytes(0, buffer, at); // unused

        ioctl = new DqIoctl(chassis, 0, 14, buffer);
        ioctl = sender.sendIoctlCommand(ioctl, addr, portno);

        // The response must be exactly seven ints (28 bytes). They map in order onto the seven
        // keys below.
        if (ioctl.getData().length != (7 * (Integer.SIZE / 8))) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, addr,
                    "Unrecognized READ_ADC_STS response from VR-608.");
        }

        at = 0;
        outints = ByteConverter.byteArrayToIntArray(ioctl.getData());
        ret = new HashMap<>();

        ret.put("status", outints[at++]);
        ret.put("last_0", outints[at++]);
        ret.put("last_1", outints[at++]);
        ret.put("max_0", outints[at++]);
        ret.put("max_1", outints[at++]);
        ret.put("min_0", outints[at++]);
        // This is the last slot, so the index is not advanced.
        ret.put("min_1", outints[at]);

        return ret;
    }
}
