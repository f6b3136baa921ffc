/*
 * Reads 217 channels through one ioctl and converts each reply word by position. Channel 255 is a
 * timestamp, channel numbers 46 and up report 0.0, and 16..45 share one fixed 24-bit scale. Inputs
 * below 16 use a gain table chosen by model and option, and combinations without a table give
 * negative infinity.
 */
package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetCl;

import java.net.InetAddress;

public class Adv217
{
    private Adv217() {}

    public static int[] readRawData(DqCommandSender cmdSender, InetAddress address, int port,
            int iocode, int [] channels) throws DqCmdException
    {
        // Each reply word is expected to hold one requested channel, in list order.
        DqIoctl ioctl = new DqIoctl(iocode, 0, 1, DqIoctl.makeChanListBuffer(0, 0, channels, false));
        ioctl = cmdSender.sendIoctlCommand(ioctl, address, port);
        byte[] data = ioctl.getData();
        return DqDataConverter.bytesToIntArray(data, 0, data.length, 24);
    }

    public static double[] readData(DqCommandSender cmdSender, InetAddress address, int port,
            int iocode, int model, int option, int [] channels) throws DqCmdException
    {
        int supported = 1;
        int [] res = readRawData(cmdSender, address, port, iocode, channels);
        double [] ret = new double[channels.length];
        /* Convert inputs to voltages */
        for (int i = 0; i < channels.length; i++) {
            // The timestamp is read as an unsigned 32-bit value, then scaled by 0.00001.
            if (0xFF == (0xFF & channels[i])) {
                ret[i] = (res[i] & 0xFFFFFFFFL) * 0.00001;
            } else if (DqSetCl.LNCL_GETCHAN(channels[i]) >= 46) {
                ret[i] = 0.0;      // vref
            } else if (DqSetCl.LNCL_GETCHAN(channels[i]) >= 16)
                ret[i] = (res[i] & 0xFFFFFF) * 2.980232416405226e-07 - 0.0;
            else {
                int gain = DqSetCl.LNCL_GETGAIN(channels[i]);
                // Models 535, 536 and 537 share a table whose offset starts at 10 and halves with
                // each gain step.
                if (535 == model || 536 == model || 537 == model) {
                    switch(gain) {
                        // Example: raw 0x800000 gives 8388608 * 1.19209e-06 - 10, about 0.0000006;
                        // gains outside 0..6 leave 0.0.
                        case 0 : ret[i] = (1.1920929665620903e-06 * (res[i] & 0x00FFFFFF)) - 10.0; break;
                        case 1 : ret[i] = (5.960464832810452e-07 * (res[i] & 0x00FFFFFF)) - 5.0; break;
                        case 2 : ret[i] = (2.980232416405226e-07 * (res[i] & 0x00FFFFFF)) - 2.5; break;
                        case 3 : ret[i] = (1.490116208202613e-07 * (res[i] & 0x00FFFFFF)) - 1.25; break;
                        case 4 : ret[i] = (7.450581041013064e-08 * (res[i] & 0x00FFFFFF)) - 0.625; break;
                        case 5 : ret[i] = (3.725290520506532e-08 * (res[i] & 0x00FFFFFF)) - 0.3125; break;
                        case 6 : ret[i] = (1.862645260253266e-08 * (res[i] & 0x00FFFFFF)) - 0.15625; break;
                    }
                }
                else if (552 == model && 300 == option) {
                    switch(gain) {
                        case 0 : ret[i] = (3.576278899686271e-05 * (res[i] & 0x00FFFFFF)) - 300.0; break;
                        case 1 : ret[i] = (1.7881394498431356e-05 * (res[i] & 0x00FFFFFF)) - 150.0; break;
                        case 2 : ret[i] = (8.940697249215678e-06 * (res[i] & 0x00FFFFFF)) - 75.0; break;
                        case 3 : ret[i] = (4.470348624607839e-06 * (res[i] & 0x00FFFFFF)) - 37.5; break;
                        case 4 : ret[i] = (2.2351743123039194e-06 * (res[i] & 0x00FFFFFF)) - 18.75; break;
                        case 5 : ret[i] = (1.1175871561519597e-06 * (res[i] & 0x00FFFFFF)) - 9.375; break;
                        case 6 : ret[i] = (5.587935780759799e-07 * (res[i] & 0x00FFFFFF)) - 4.6875; break;
                    }
                }
                else
                    ret[i] = Double.NEGATIVE_INFINITY;
            }
        }
        if (supported == 0) {
            throw new IllegalStateException(String.format("Model %x Option %x not supported by this class",
                    Integer.valueOf(model), Integer.valueOf(option)));
        }

        return ret;
    }

    private static double readData217_xxx()
    {
        return 0.0;
    }
    
    public static void clearChannelList(DqCommandSender cmdSender, InetAddress address,
            int port, int iocode) throws DqCmdException
    {
        // The list sent holds only the entry 0xFFFF.
        DqIoctl ioctl = new DqIoctl(iocode, 0, 1, new int[] {0xFFFF});
        cmdSender.sendIoctlCommand(ioctl, address, port);
    }
}
