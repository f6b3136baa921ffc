/*
 * Static helpers that send one-way IOCTL commands: one passes three mode values for a channel, the
 * other switches a function on or off; neither reads a reply.
 */
package com.branorio.daqlib.drv5XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;

import java.net.InetAddress;

public class Adv553 {
    private Adv553() {
    }

    public static void writeChannelMode(DqCommandSender cmdSender, InetAddress addr, int port,
                                        int ioctlSetMode, int modeCt, int changeFlags, int triggerEdges) throws DqCmdException {

        DqIoctl ioctl = new DqIoctl(ioctlSetMode, 0, 1, modeCt, changeFlags, triggerEdges);
        cmdSender.sendIoctlCommand(ioctl, addr, port);
    }

    public static void enable(DqCommandSender cmdSender, InetAddress addr, int port,
                              int ioctlAdc, boolean enable) throws DqCmdException {
        // The flag travels as a single int, 1 for true and 0 for false.
        DqIoctl ioctl = new DqIoctl(ioctlAdc, 0, 10, new int[]{enable ? 1 : 0});
        cmdSender.sendIoctlCommand(ioctl, addr, port);
    }

}
