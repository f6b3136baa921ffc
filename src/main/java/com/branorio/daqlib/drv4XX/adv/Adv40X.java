package com.branorio.daqlib.drv4XX.adv;

import com.branorio.daqlib.DqChnl;
import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.util.ByteConverter;

import java.net.InetAddress;

/**
 * Holds static helpers only; the private constructor blocks instantiation.
 */
public class Adv40X {
    private Adv40X() {
    }

    //****************** Digital I/O Control *********************//

    public static void writeData(final DqCommandSender sender, final InetAddress inetAddress, final int port, final int subsystem, final int data)
            throws DqCmdException {
        // data goes out as a single 32-bit value on channel 0 of the subsystem.
        sender.sendWrChnlCommand(new DqChnl[]{new DqChnl(subsystem, 0, 1, 32, data)}, inetAddress, port);
    }

    public static int[] readData(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem, final int len)
            throws DqCmdException {
        int[] result = new int[len];
        DqChnl[] chList = new DqChnl[]{new DqChnl(subsystem, 0, 0, len)};
        int[] chVals = sender.sendRdChnlCommand(chList, inetAddr, port);

        // Bit i of the first returned value becomes result[i], 0 or 1; for example 0b0101 with len
        // 4 gives {1,0,1,0}. Java masks int shift counts to 5 bits, so for len above 32 the bits
        // repeat.
        for (int i = 0; i < result.length; i++) {
            result[i] = (chVals[0] >> i) & 1;
        }
        return result;
    }

    /**
     * Returns boolean array representing status of each bit in the internal register of
     * the device
     *
     * @param sender        device to send command to
     * @param inetAddr      DAQ device internet address
     * @param port          DAQ device port
     * @param subsystem     index of the desired DAQ device subsystem
     * @param len           number of bits to return
     * @return bit states, or an empty array for an unknown topology
     * @throws DqCmdException
     */
    public static boolean[] readLastWrite(final DqCommandSender sender, final InetAddress inetAddr, final int port, final int subsystem, final int len)
            throws DqCmdException {
        DqIoctl ioctl = new DqIoctl(subsystem, 1, 0x1300, new byte[0]);
        DqIoctl reply = sender.sendIoctlCommand(ioctl, inetAddr, port);
        byte[] data = reply.getData();
        // The reply begins with a topology word. Topology 1 has one word of bits, topology 2 has
        // two words each filling half of len, and any other value gives an empty array.
        int topology = ByteConverter.bytesToInt(data, 0);
        if (topology == 1) {
            int port_dir = ByteConverter.bytesToInt(data, 4);
            return ByteConverter.intToBooleanArray(port_dir, len);
        } else if (topology == 2) {
            boolean[] result = new boolean[len];
            // Odd len leaves the last element false; with len 5, indices 0-1 come from the first
            // word, 2-3 from the second, and 4 stays false.
            int asymDataLen = len / 2;
            int asymData0 = ByteConverter.bytesToInt(data, 4);
            int asymData1 = ByteConverter.bytesToInt(data, 8);
            for (int i = 0; i < asymDataLen; i++) {
                result[i] = (asymData0 & (1 << i)) != 0;
            }
            for (int i = 0; i < asymDataLen; i++) {
                result[i + asymDataLen] = (asymData1 & (1 << i)) != 0;
            }
            return result;
        } else {
            return new boolean[0];
        }
    }
}
