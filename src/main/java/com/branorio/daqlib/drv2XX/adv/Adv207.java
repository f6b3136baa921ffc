/*
 * Reads 207 samples and corrects them with a calibration set. readCalibrationData fetches a
 * CalSet208 through a get-parameter request. readData calls readRawData, passes each non-timestamp
 * word through that set's adjustRawValue for its gain, and scales the result by one of twelve
 * ranges. Reply words are used by position, one per requested channel.
 */
package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetCl;
import com.branorio.daqlib.DqSetPrm;
import com.branorio.daqlib.drv2XX.CalSet208;

import java.net.InetAddress;

public class Adv207
{
    private Adv207() {}

    public static CalSet208 readCalibrationData(DqCommandSender cmdSender, InetAddress address, int port,
            int iocode) throws DqCmdException
    {
        // Parameter 66 is requested with an empty payload, and CalSet208 parses whatever bytes
        // come back.
        DqSetPrm setprm = new DqSetPrm(iocode, 0, 66, new byte[0]);
        byte[] data = cmdSender.sendGetPrmCommand(setprm, address, port);
        return new CalSet208(data);
    }

    public static int[] readRawData(DqCommandSender cmdSender, InetAddress address, int port,
            int iocode, int [] channels) throws DqCmdException
    {
        for (int i : channels) {
            // Low bytes 0..35 and 255 are accepted; anything else throws before a request is sent.
            if ((0xFF & i) >= 36 && 0xFF != (0xFF & i)) {
                throw new IllegalArgumentException("Bad 207 channel number: " + i);
            }
        }
        DqIoctl ioctl = new DqIoctl(iocode, 0, 1, DqIoctl.makeChanListBuffer(0, 0, channels, true));
        ioctl = cmdSender.sendIoctlCommand(ioctl, address, port);
        byte[] data = ioctl.getData();
        return DqDataConverter.bytesToIntArray(data, 0, data.length, 32);
    }

    /**
     * cals must be non-null whenever a channel other than 255 is requested, because each such
     * sample is adjusted through it.
     */
    public static double[] readData(DqCommandSender cmdSender, InetAddress address, int port,
            int iocode, int [] channels, CalSet208 cals) throws DqCmdException
    {
        int res[] = readRawData(cmdSender, address, port, iocode, channels);
        double [] ret = new double[channels.length];

        for (int i = 0; i < channels.length; i++) {
            if (0xFF == (0xFF & channels[i])) {
                // The timestamp is read as an unsigned 32-bit value, then scaled by 0.00001.
                ret[i] = (res[i] & 0xFFFFFFFFL) * 0.00001;
            } else {
                int gain = DqSetCl.LNCL_GETGAIN(channels[i]);
                // The adjusted value replaces the raw one in res before scaling.
                res[i] = cals.adjustRawValue(res[i], gain);
                switch(gain) {
                    // Each slope is twice the range over 0x3FFFF, so at gain 0 a raw 0 gives -10
                    // and 0x3FFFF gives 10; gains outside 0..11 leave 0.0.
                    case 0  : ret[i] = 7.629423635191479e-05 * res[i] - 5.0 * 2.00; break; //10V*2/0x3FFFF
                    case 1  : ret[i] = 3.8147118175957395e-05 * res[i] - 5.0; break; //5V*2/0x3FFFF
                    case 2  : ret[i] = 1.9073559087978698e-05 * res[i] - 2.5; break; //2.5V*2/0x3FFFF
                    case 3  : ret[i] = 9.536779543989349e-06 * res[i] - 1.25; break; //1.25V*2/0x3FFFF
                    case 4  : ret[i] = 7.629423635191479e-06 * res[i] - 1.0; break; //1.0V*2/0x3FFFF
                    case 5  : ret[i] = 3.8147118175957395e-06 * res[i] - 0.5; break; //0.5V*2/0x3FFFF
                    case 6  : ret[i] = 1.9073559087978698e-06 * res[i] - 0.25; break; //0.25V*2/0x3FFFF
                    case 7  : ret[i] = 9.536779543989349e-07 * res[i] - 0.125; break; //0.125V*2/0x3FFFF
                    case 8  : ret[i] = 7.629423635191479e-07 * res[i] - 0.1; break; //0.1V*2/0x3FFFF
                    case 9  : ret[i] = 3.8147118175957397e-07 * res[i] - 0.05; break; //0.05V*2/0x3FFFF
                    case 10 : ret[i] = 1.9073559087978699e-07 * res[i] - 0.025; break; //0.025V*2/0x3FFFF
                    case 11 : ret[i] = 9.536779543989349e-08 * res[i] - 0.0125; break; //0.0125V*2/0x3FFFF
                }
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
