/*
 * Reads raw 32-bit samples for up to four 205 channels plus timestamps and scales them to doubles.
 * readData calls readRawData, which sends the channel list and matches each reply word to its
 * requested channel by the channel number carried inside the word. readData then applies a slope
 * and offset, picked by model and gain, to the low 18 bits.
 */
package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetCl;
import com.branorio.daqlib.drv2XX.Drv205;

import java.net.InetAddress;

public class Adv205
{
    private Adv205() {};

    /* Reads the raw samples and matches each one to its requested channel. */
    public static int[] readRawData(DqCommandSender cmdSender, InetAddress address, int port,
            int iocode, int [] channels) throws DqCmdException
    {
        // Low bytes 0..3 and 255 are accepted; anything else throws before a request is sent.
        for (int i : channels) {
            if (((i & 0xff) >= 4) && (0xff != (i & 0xff)))
                throw new IllegalArgumentException("Bad 205 channel number: " + i);
        }

        DqIoctl ioctl = new DqIoctl(iocode, 0, 1, DqIoctl.makeChanListBuffer(0, 0, channels, false));
        ioctl = cmdSender.sendIoctlCommand(ioctl, address, port);
        byte[] data = ioctl.getData();
        int [] chnlData = DqDataConverter.bytesToIntArray(data, 0, data.length, 32);
        int [] ret = new int[channels.length];

        for (int i = 0; i < channels.length; i++) {
            if (0xFF != (0xFF & channels[i])) {
                // Takes the first reply word whose embedded channel equals the request's low
                // nibble; with no match the entry stays 0.
                for (int j : chnlData) {
                    if (Drv205.AD7776_GETCH(j)==(0xF & channels[i])) {
                        ret[i] = j; break;
                    }
                }
            } else {
                // Timestamp entries are taken by position rather than by channel number.
                ret[i] = chnlData[i];
            }
        }
        return ret;
    }

    public static double[] readData(DqCommandSender cmdSender, InetAddress address, int port,
            int iocode, int model, int [] channels) throws DqCmdException
    {
        int [] res = readRawData(cmdSender, address, port, iocode, channels);
        double [] ret = new double[channels.length];

        for (int i = 0; i < channels.length; i++) {
            if (0xFF == (0xFF & channels[i])) {
                // The timestamp word is read as unsigned before scaling by 0.00001.
                ret[i] = (res[i] & 0xFFFFFFFFL) * 0.00001;
                continue;
            } else {
                int gain = DqSetCl.LNCL_GETGAIN(channels[i]);
                double G1 = .0, G2 = .0;
                // Model 801 and every other model use separate slope and offset tables, and gains
                // outside 0..3 throw.
                if (801 == model) {
                    switch(gain) {
                        case 0 : G1 = 3.1250119209744304e-05; G2 = 4.096; break;
                        case 1 : G1 = 3.1250119209744303e-06; G2 = 0.4096; break;
                        case 2 : G1 = 3.1250119209744305e-07; G2 = .04096; break;
                        case 3 : G1 = 3.1250119209744304e-08; G2 = .004096; break;
                        default :
                            throw new IllegalArgumentException("Bad gain value " + gain);
                    }
                } else {
                    switch(gain) {
                        case 0 : G1 = 0.0007629423635191479; G2 = 100.0; break;
                        case 1 : G1 = 7.629423635191479e-05; G2 = 10.0; break;
                        case 2 : G1 = 7.629423635191479e-06; G2 = 1.0; break;
                        case 3 : G1 = 7.629423635191479e-07; G2 = 0.1; break;
                        default:
                            throw new IllegalArgumentException("Bad gain value " + gain);
                    }
                }
                // Example, a model other than 801 at gain 0: raw 131072 gives 131072 *
                // 0.00076294... - 100, about 0.0004.
                ret[i] = ((res[i] & 0x3FFFF) * G1) - G2;
            }
        }

        return ret;
    }

    public static void clearChannelList(DqCommandSender cmdSender, InetAddress address,
            int port, int iocode) throws DqCmdException
    {
        // The list sent holds only the entry 0xFFFF.
        DqIoctl ioctl = new DqIoctl(iocode, 0, 1, new int[] {0xFFFF});
        cmdSender.sendIoctlCommand(ioctl, address, port);
    }
}
