/*
 * Reads one set of analog samples from a 204 layer through an ioctl and turns them into doubles.
 * readData builds the channel list, appends the internal channels 27..30 and, if asked, channel
 * 255, sends it and checks that the reply holds one 32-bit word per entry. convertToDouble then
 * walks the requested channels, taking each sent channel's word in order and the internal and
 * timestamp words from the block after them. When calib is set, the internal words supply one
 * 18-bit offset per gain that is subtracted before scaling.
 */
package com.branorio.daqlib.drv2XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdInvalidResponseException;
import com.branorio.daqlib.DqCommand;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqDataConverter;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqSetCl;

import java.net.InetAddress;

public class Adv204
{
    private Adv204() {};

    public static double[] readData(DqCommandSender cmdSender, InetAddress address, int port,
            int iocode, int [] channels, boolean calib) throws DqCmdException
    {
        int numChannels, n, t;
        boolean timestamp = false;
        int[] args = new int[32]; // args for ioctl

        // Only low bytes 0..30 and 255 pass, and 255 marks a timestamp request.
        for (int i : channels) {
            int ch = 0xff & i;
            if (ch > 30 && 0xff != ch)
                throw new IllegalArgumentException("Bad 204 channel number: " + ch);
            if (255 == ch)
                timestamp = true;
        }
        // Every channel whose low byte is 0..26 is sent, in request order. Internal channels and
        // the timestamp come from the appended block.
        n = 0;
        for (int c : channels) {
            if ((0xff & c) < 27)
                args[n++] = (0xFFFF & c) | 0x80000000; // use combined sampling
        }
        numChannels = n;
        // append the four internal channels 27..30
        for (t = 0; t < 4; t++) {
            args[n + t] = 27 + t;
            args[n + t] |= 0x80000000;
        }
        // After the loop t is 4, so 255 lands right after channel 30; without a timestamp t drops
        // to 3 so that count below is still one past the last entry.
        if (timestamp) {
            args[n + t] = 255;
        } else {
            t--; // no timestamp here
        }
        // Example: channels {3, 5, 255} give n=2, t=4 and count 7 (3, 5, 27, 28, 29, 30, 255);
        // without 255, t=3 and count is 6.
        int count = n + t + 1;
        int i;
        // Only the final entry loses its high bit, and i ends equal to count, which sizes the
        // list.
        for (i = 0; i < count; i++)
            if (i >= count - 1)
                args[i] &= 0x7FFFFFFF; // last entry ends combined sampling

        int [] list = new int[i];
        System.arraycopy(args, 0, list, 0, list.length);
        DqIoctl ioctl = new DqIoctl(iocode, 0, 1, list);
        ioctl = cmdSender.sendIoctlCommand(ioctl, address, port);
        byte[] data = ioctl.getData();
        // The expected length is 4 bytes per list entry, so 28 bytes for the 7-entry example; any
        // other size throws.
        if (data.length == ((numChannels + 4 + (timestamp ? 1 : 0)) * 4)) {
            args = DqDataConverter.bytesToIntArray(data, 0, data.length, 32);
        } else {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, address,
                    "Unrecognized CVTCHNL response for AI-204. Contact support@vendor.example.");
        }
        // A reply whose command word has its high bit set yields null instead of values.
        if ((ioctl.getCommand() & 0x80000000) != 0) return null;
        return convertToDouble(channels, args, numChannels, calib);
    }

    /**
     * Returns one double per requested channel, in request order; numChannels is how many words
     * the sent channels fill before the four internal words and the optional timestamp word.
     */
    private static double[] convertToDouble(int [] channels, int [] data, int numChannels, boolean calib)
    {
        int [] calData = new int[4];
        int [] raw = new int[channels.length];
        int [] status = new int[channels.length];
        double [] ret = new double[channels.length];

        // If the first entry's low 16 bits are all ones, nothing is converted and the all-zero
        // array comes back.
        if ((channels[0] & 0xFFFF) != 0xFFFF)
        {
            // calc calib data
            for (int i = 0; i < 4; i++) {
                if (calib) {
                    // Turns the 18-bit offset-binary word into a signed value by flipping bit 17
                    // and sign-extending, so 0x20000 becomes 0 and 0 becomes -131072; without
                    // calib every offset is 0.
                    calData[i] = (0x3FFFF & data[numChannels + i]);
                    calData[i] ^= 0x20000;
                    if ((calData[i] & 0x20000) != 0)
                        calData[i] |= 0xfffc0000;
                } else
                    calData[i] = 0;
            }
            int k = 0;
            for (int i = 0; i < channels.length; i++) {
                // Sent channels take reply words in order through k, while channels 27..30 and 255
                // overwrite d and oldstyle from the appended block below.
                int idx = (0xff & channels[i]) < 27 ? k++ : 0;
                long d = data[idx];
                int oldstyle = data[idx], gain = DqSetCl.LNCL_GETGAIN(channels[i]);
                long chan = 0xff & channels[i];
                boolean useCal = calib;

                if (chan<0 || chan>25) {
                    // Channel 26 keeps its own word but is always scaled at gain 0; channels
                    // 27..30 read their internal word at gains 0..3 with no offset subtracted.
                    switch (0xff & channels[i]) {
                        case 26: gain = 0; break;
                        case 27: gain = 0; d = oldstyle = data[numChannels + 0]; useCal = false; break;
                        case 28: gain = 1; d = oldstyle = data[numChannels + 1]; useCal = false; break;
                        case 29: gain = 2; d = oldstyle = data[numChannels + 2]; useCal = false; break;
                        case 30: gain = 3; d = oldstyle = data[numChannels + 3]; useCal = false; break;
                        // The timestamp word is scaled by 0.00001 as a signed int and skips the
                        // 18-bit handling.
                        case 255: oldstyle = data[numChannels + 4];
                            raw[i] = oldstyle;
                            ret[i] = oldstyle * 0.00001;
                            status[i] = 0;
                            continue;
                    }
                }

                // Converts to signed, subtracts the gain's offset, limits the result, then returns
                // it to offset binary and splices it into the low 18 bits of d, keeping the bits
                // above.
                oldstyle = 0x3FFFF & oldstyle;
                oldstyle ^= 0x20000;
                if ((oldstyle & 0x20000) != 0)
                    oldstyle |= 0xfffc0000;
                if (useCal)
                    oldstyle -= calData[gain];
                if (oldstyle > 131071)
                    oldstyle = 131071;
                else if (oldstyle < -131072)
                    oldstyle = 131072;
                oldstyle = 0x3FFFF & oldstyle;
                oldstyle ^= 0x20000;
                d &= ~(long)0x3FFFF;
                d |= oldstyle;
                if (raw != null) {
                    // raw moves bit 20 into the sign bit and keeps bits 0..19; status takes bits
                    // 24 and up.
                    raw[i] = (int)(((d & 0x100000) != 0 ? 0x80000000 : 0)
                    | (d & 0xFFFFF));
                }
                if (status != null) {
                    status[i] = (int)(d >> 24);
                }
                if (ret != null) {
                    // oldstyle is again 0..262143 here, so gain 0 maps 0 to -2.5 and 262143 to
                    // 2.5, and gains 1, 2 and 3 narrow the span to 2.5, 1.0 and 0.5.
                    switch (gain) {
                        case 0: ret[i] = oldstyle * (5.0 / 262143) - 2.5; break;
                        case 1: ret[i] = oldstyle * (2.5 / 262143) - 1.25; break;
                        case 2: ret[i] = oldstyle * (1.0 / 262143) - 0.5; break;
                        case 3: ret[i] = oldstyle * (0.5 / 262143) - 0.25; break;
                    }
                    // Only channels 24..26 keep the bare span; every other result, the internal
                    // channels included, is multiplied by 10.
                    if (chan < 24 || chan > 26) ret [i] *= 10.0;
                }
            } // end for
        } // endif
        return ret;
    }
}
