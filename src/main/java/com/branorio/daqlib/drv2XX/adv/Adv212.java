/*
 * Reads 212 channels through one ioctl and converts each reply word, taken by position, according
 * to its channel. Channel 255 is a timestamp, inputs below 24 are scaled by gain, and 24..29 carry
 * a 13-bit signed reading in sixteenths.
 */
package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetCl;

import java.net.InetAddress;

public class Adv212
{
    private Adv212() {}

    public static int[] readRawData(DqCommandSender cmdSender, InetAddress address, int port,
            int iocode, int [] channels) throws DqCmdException
    {
        DqIoctl ioctl = new DqIoctl(iocode, 0, 1, DqIoctl.makeChanListBuffer(0, 0, channels, false));
        ioctl = cmdSender.sendIoctlCommand(ioctl, address, port);
        byte[] data = ioctl.getData();
        return DqDataConverter.bytesToIntArray(data, 0, data.length, 24);
    }

    public static double[] readData(DqCommandSender cmdSender, InetAddress address, int port,
            int iocode, int [] channels) throws DqCmdException
    {
        int [] res = readRawData(cmdSender, address, port, iocode, channels);
        double [] ret = new double[channels.length];

        for (int i = 0; i < channels.length; i++) {
            // chan comes from LNCL_GETCHAN, while the timestamp test uses the low byte, so 255 is
            // checked first.
            int chan = DqSetCl.LNCL_GETCHAN(channels[i]);
            if (0xFF == (0xFF & channels[i])) {
                ret[i] = (res[i] & 0xFFFFFFFFL) * 0.00001;
            } else if (chan < 24) {
                switch(DqSetCl.LNCL_GETGAIN(channels[i])) {
                    // Gain 0 has a slope of 4.096 over 2^24 - 1, so a raw 0 gives -2.048, and each
                    // higher gain halves both terms; gains beyond 6 leave 0.0.
                    case 0: ret[i] = 2.441406395519161e-07 * res[i] - 2.048; break;
                    case 1: ret[i] = 1.2207031977595804e-07 * res[i] - 1.024; break;
                    case 2: ret[i] = 6.103515988797902e-08 * res[i] - 0.512; break;
                    case 3: ret[i] = 3.051757994398951e-08 * res[i] - 0.256; break;
                    case 4: ret[i] = 1.5258789971994755e-08 * res[i] - 0.128; break;
                    case 5: ret[i] = 7.629394985997378e-09 * res[i] - 0.064; break;
                    case 6: ret[i] = 3.814697492998689e-09 * res[i] - 0.032; break;
                }
            } else if (chan >= 24 && chan <= 29) {
                // Low three bits all set mark an invalid reading, reported as -999.0.
                if ((res[i] & 0x7) == 0x7) {
                    ret[i] = -999.0;
                } else {
                    int data = res[i] >> 3;
                    // Bit 12 is the sign: 0x1FF0 extends to -16 and gives -1.0, while a word of
                    // 400 shifts to 50 and gives 3.125.
                    data = (data & 0x1000)!=0 ? (0xFFFFF000 | data) : (0x0fff & data);
                    ret[i] = data / 16.0;
                }
            } else {
                // Channels from 30 up, other than 255, yield negative infinity.
                ret[i] = Double.NEGATIVE_INFINITY;
            }
        }

        return ret;
    }

    public static void clearChannelList(DqCommandSender cmdSender, InetAddress address,
            int port, int iocode) throws DqCmdException
    {
        DqIoctl ioctl = new DqIoctl(iocode, 0, 1, new int[] {0xFFFF});
        cmdSender.sendIoctlCommand(ioctl, address, port);
    }
}
