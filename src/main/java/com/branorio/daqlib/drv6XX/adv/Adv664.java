/*
 * Packs arguments into DqIoctl requests, sends them through a DqCommandSender to one device at a
 * given address and port, and decodes the replies into arrays, maps or small result objects. Every
 * method is static and shares no state, so each call is a self-contained exchange of one or more
 * requests and responses. Configuration calls reuse opcode 11 and tell requests apart by the int
 * that follows comEngineId. Statistics and device info share opcode 13. Messages go out as
 * numbered fragments on opcode 8 and are read back piece by piece on opcode 7, and nothing in this
 * class enforces an order between these calls.
 */
package com.branorio.daqlib.drv6XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdInvalidResponseException;
import com.branorio.daqlib.DqCommand;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqPacket;
import com.branorio.daqlib.drv6XX.Config664;
import com.branorio.daqlib.drv6XX.Drv664;
import com.branorio.daqlib.drv6XX.PortCfg664;
import com.branorio.daqlib.drv6XX.VirtualLinkCfg664;
import com.branorio.util.ByteConverter;
import com.branorio.util.ClassUtils;
import com.branorio.util.ErrorCodeException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each method takes the sender, address, port and deviceId explicitly, so one caller can drive
 * several devices through the same helpers.
 */
public class Adv664 {
    /**
     * Outcome of receiveMessage: the joined fragment bytes plus the available count and status
     * taken from the last response read.
     */
    public static class ReceiveMsgResult {
        /**
         * Stored as the constructor receives it, without a copy; only the getter copies.
         */
        private final byte[] mMessageBytes;
        private final int mAvailableMsgCount;
        private final int mStatus;

        public ReceiveMsgResult(byte[] mMessageBytes, int mAvailableMsgCount, int mStatus) {
            this.mMessageBytes = mMessageBytes;
            this.mAvailableMsgCount = mAvailableMsgCount;
            this.mStatus = mStatus;
        }

        /**
         * Returns a copy, so a caller who edits the result cannot change what later calls return.
         */
        public byte[] getMessageBytes() {
            return mMessageBytes.clone();
        }

        public int getAvailableMessageCount() {
            return mAvailableMsgCount;
        }

        public int getStatus() {
            return mStatus;
        }
    }

    /**
     * Outcome of sendMessage; the count is summed over all fragments, while free space and status
     * come from the last fragment's reply.
     */
    public static class SendMsgResult {
        /**
         * Zero when the last fragment's reply reported nothing sent, even if earlier fragments
         * were counted.
         */
        private final int mBytesWritten;
        private final int mFreeSpace;
        private final int mStatus;

        public SendMsgResult(int mBytesWritten, int mFreeSpace, int mStatus) {
            this.mBytesWritten = mBytesWritten;
            this.mFreeSpace = mFreeSpace;
            this.mStatus = mStatus;
        }

        public int getWrittenDataCount() {
            return mBytesWritten;
        }

        public int getFreeSpace() {
            return mFreeSpace;
        }

        public int getStatus() {
            return mStatus;
        }
    }

    /**
     * Holds only static helpers, so it cannot be instantiated.
     */
    private Adv664() {

    }

    /**
     * Sends opcode 10 and ignores the reply; a failure surfaces only as the DqCmdException thrown
     * by the sender.
     */
    public static void enable(DqCommandSender sender, InetAddress address, int port, int deviceId, int popMode)
            throws DqCmdException {
        // Only the low two bits of popMode are kept, so popMode 5 (binary 101) is sent as 1 and 4
        // as 0.
        DqIoctl ioctl = new DqIoctl(deviceId, 0, 10, popMode & 0x00000003, 1);
        sender.sendIoctlCommand(ioctl, address, port);
    }

    /**
     * Generic pass-through on opcode 15: it prefixes the caller's ints with a four-int header and
     * returns at most maxRetDataCount ints from the reply.
     */
    public static int[] ioctl(DqCommandSender sender, InetAddress address, int port, int deviceId, int cmd,
            int subcmd, int[] data, int maxRetDataCount) throws DqCmdException, ErrorCodeException {
        // Caps the caller payload at 360 ints, so the request holds at most 364 ints once the
        // header is added.
        if (data.length > 360) {
            throw new IllegalArgumentException("inputData length must not exceed 360");
        }
        // maxRetDataCount must lie in 0..360, matching the input cap; the error reports it under
        // the name outSize.
        ClassUtils.validateIntParam(maxRetDataCount, 0, 360, "outSize", false);

        int[] retIoctlData = null;
        // Request layout: cmd, subcmd, input count, requested output count, then the input ints in
        // order.
        int[] intData = new int[4 + data.length];
        intData[0] = cmd;
        intData[1] = subcmd;
        intData[2] = data.length; // InCount
        intData[3] = maxRetDataCount; // OutCount
        System.arraycopy(data, 0, intData, 4, data.length);

        // build io
        DqIoctl ioctl = new DqIoctl(deviceId, 0, 15, intData);

        DqIoctl ioctlResponse = sender.sendIoctlCommand(ioctl, address, port);
        byte[] byteData = ioctlResponse.getData();

        retIoctlData = ByteConverter.byteArrayToIntArray(byteData);

        // Reply layout: word 0 is the count the device reports, word 1 is an error code, and the
        // data starts at word 2.
        int recvRawCount = retIoctlData[0];
        // The count is clamped to what the caller asked for; with maxRetDataCount 4 and a reported
        // 10, only words 2..5 are returned.
        int recvDataCount = Math.min(maxRetDataCount, recvRawCount);

        int errorcode = retIoctlData[1];
        // A negative error code takes precedence and is thrown before the count is checked.
        if (errorcode < 0) {
            throw new ErrorCodeException(errorcode);
        }

        // Rejects a negative count or one that would read past the reply, so the arraycopy below
        // stays within bounds.
        if (recvDataCount < 0 || recvDataCount > retIoctlData.length - 2) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, address,
                    "Invalid ioctl response data count.");
        }

        int[] outData = new int[recvDataCount];
        System.arraycopy(retIoctlData, 2, outData, 0, recvDataCount);
        return outData;
    }

    /**
     * Same framing, limits and reply parsing as ioctl, but it uses opcode 14 and goes through
     * sendIoctlDCommand.
     */
    public static int[] ioctlD(DqCommandSender sender, InetAddress address, int port, int deviceId, int cmd,
            int subcmd, int[] data, int maxRetDataCount) throws DqCmdException, ErrorCodeException {
        if (data.length > 360) {
            throw new IllegalArgumentException("inputData length must not exceed 360");
        }

        ClassUtils.validateIntParam(maxRetDataCount, 0, 360, "outSize", false);

        int[] retIoctlData = null;
        int[] intData = new int[4 + data.length];
        intData[0] = cmd;
        intData[1] = subcmd;
        intData[2] = data.length; // InCount
        intData[3] = maxRetDataCount; // OutCount
        System.arraycopy(data, 0, intData, 4, data.length);

        // build io
        DqIoctl ioctl = new DqIoctl(deviceId, 0, 14, intData);

        DqIoctl ioctlResponse = sender.sendIoctlDCommand(ioctl, address, port);
        byte[] byteData = ioctlResponse.getData();

        retIoctlData = ByteConverter.byteArrayToIntArray(byteData);

        int recvRawCount = retIoctlData[0];
        int recvDataCount = Math.min(maxRetDataCount, recvRawCount);

        int errorcode = retIoctlData[1];
        if (errorcode < 0) {
            throw new ErrorCodeException(errorcode);
        }

        if (recvDataCount < 0 || recvDataCount > retIoctlData.length - 2) {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, address,
                    "Invalid ioctl response data count.");
        }

        int[] outData = new int[recvDataCount];
        System.arraycopy(retIoctlData, 2, outData, 0, recvDataCount);
        return outData;
    }

    /**
     * Uses the same opcode 11 as setConfig, addVirtualLink and addPort; here comEngineId and 2 are
     * passed as ioctl parameters, not as a byte payload.
     */
    public static void clearConfig(DqCommandSender sender, InetAddress address, int port, int deviceId, int comEngineId)
            throws DqCmdException {
        DqIoctl ioctl = new DqIoctl(deviceId, 0, 11, comEngineId, 2);
        sender.sendIoctlCommand(ioctl, address, port);
    }

    /**
     * Sends opcode 11 with a two-int header, comEngineId and selector 1, followed by the
     * serialized Config664 bytes; the reply is not read.
     */
    public static void setConfig(DqCommandSender sender, InetAddress address, int port, int deviceId, int comEngineId,
            Config664 cfg) throws DqCmdException {
        byte[] configData = cfg.toByteArray();
        final int OFS_NUM = 2;
        // Buffer size is 8 header bytes plus the config bytes; for example, a 100-byte config
        // gives 108.
        byte[] instCfgData = new byte[(4 * OFS_NUM) + configData.length];
        int offset = 0;

        offset = ByteConverter.intToBytes(comEngineId, instCfgData, offset);
        offset = ByteConverter.intToBytes(1, instCfgData, offset);
        System.arraycopy(configData, 0, instCfgData, offset, configData.length);

        DqIoctl ioctl = new DqIoctl(deviceId, 0, 11, instCfgData);
        sender.sendIoctlCommand(ioctl, address, port);
    }

    /**
     * Sends opcode 11 with selector 3 through sendIoctlDCommand and returns the first int of the
     * reply unchecked.
     */
    public static int addVirtualLink(DqCommandSender sender, InetAddress address, int port, int deviceId,
            int comEngineId, VirtualLinkCfg664 cfg) throws DqCmdException {
        DqIoctl ioctlResponse;

        byte[] vLinkCfgData = cfg.toByteArray();
        final int OFS_NUM = 3;
        byte[] instCfgData = new byte[(4 * OFS_NUM) + vLinkCfgData.length];
        int offset = 0;

        offset = ByteConverter.intToBytes(comEngineId, instCfgData, offset);
        offset = ByteConverter.intToBytes(3, instCfgData, offset);
        // Third header word is the direction flag, 1 when the link is a transmit link and 0
        // otherwise; the link bytes follow at offset 12.
        offset = ByteConverter.intToBytes(cfg.isTransmit() ? 1 : 0, instCfgData, offset);
        System.arraycopy(vLinkCfgData, 0, instCfgData, offset, vLinkCfgData.length);

        DqIoctl ioctl = new DqIoctl(deviceId, 0, 11, instCfgData);
        ioctlResponse = sender.sendIoctlDCommand(ioctl, address, port);
        // Assumes the reply holds at least one int; an empty reply would fail with an index error
        // here.
        return ByteConverter.byteArrayToIntArray(ioctlResponse.getData())[0];
    }

    /**
     * Same framing as addVirtualLink with selector 4, but the third header word is always 0.
     */
    public static int addPort(DqCommandSender sender, InetAddress address, int port, int deviceId, int comEngineId,
            PortCfg664 portCfg) throws DqCmdException {
        DqIoctl ioctlResponse;
        byte[] portCfgData = portCfg.toByteArray();
        final int OFS_NUM = 3;
        byte[] instCfgData = new byte[(4 * OFS_NUM) + portCfgData.length];
        int offset = 0;

        offset = ByteConverter.intToBytes(comEngineId, instCfgData, offset);
        offset = ByteConverter.intToBytes(4, instCfgData, offset);
        offset = ByteConverter.intToBytes(0, instCfgData, offset);
        System.arraycopy(portCfgData, 0, instCfgData, offset, portCfgData.length);

        DqIoctl ioctl = new DqIoctl(deviceId, 0, 11, instCfgData);
        ioctlResponse = sender.sendIoctlDCommand(ioctl, address, port);
        return ByteConverter.byteArrayToIntArray(ioctlResponse.getData())[0];
    }

    /**
     * Requests per-bus counters on opcode 13 and returns one map per bus, or null when the mode
     * maps to no bus.
     */
    public static HashMap<String, Integer>[] getStatistics(DqCommandSender sender, InetAddress address, int port,
            int deviceId, int operationMode, boolean resetCounter) throws DqCmdException {
        DqIoctl ioctl;
        DqIoctl ioctlResponse;
        final int STAT_ORG_CNT = 34;
        final int STAT_CPU_CNT = 1;
        final int STAT_MAX_CNT = 62;

        int numBus = 0;
        // Modes 1 and 2 give one bus, mode 3 gives two, and any other mode gives zero.
        switch (operationMode) {
            case 1:
            case 2:
                numBus = 1;
                break;
            case 3:
                numBus = 2;
                break;
            default:
                numBus = 0;
                break;
        }

        // Two shorter layouts are accepted: 34 ints per bus, or 35 ints when a CPU word is added.
        // Each layout sits behind a 12-byte header. One bus expects 148 or 152 bytes; two buses
        // expect 284 or 292.
        int orgDataSize = numBus * (STAT_ORG_CNT * 4);
        int cpuDataSize = numBus * (STAT_ORG_CNT + STAT_CPU_CNT) * 4;
        int expectSize1 = (4 * 3) + orgDataSize;
        int expectSize2 = (4 * 3) + cpuDataSize;
        byte[] ioctlInData = new byte[4 * 4];
        // Sized for the full 62-int-per-bus layout, so the shorter layouts copy into its front
        // part and leave the rest zero.
        byte[] retStatData = new byte[4 * (STAT_MAX_CNT * numBus)];

        HashMap<String, Integer>[] retValue = new HashMap[numBus];
        int offset = 0;
        // Request words, in order: operation mode, 1, reset flag, marker value.
        offset = ByteConverter.intToBytes(operationMode, ioctlInData, offset);

        offset = ByteConverter.intToBytes(1, ioctlInData, offset);

        // ResetCounters
        offset = ByteConverter.intToBytes((resetCounter ? 1 : 0), ioctlInData, offset);

        // The same marker value is expected back as the first stats word of the full layout and
        // checked below.
        offset = ByteConverter.intToBytes(0x57471571, ioctlInData, offset);

        ioctl = new DqIoctl(deviceId, 0, 13, ioctlInData);
        ioctlResponse = sender.sendIoctlCommand(ioctl, address, port);
        // The request is sent before this check, so a mode without buses still performs the
        // exchange and then returns null.
        if (numBus == 0) {
            return null;
        }

        // Full layout, 12 + 248 × buses bytes, for example 260 for one bus or 508 for two.
        if (ioctlResponse.getData().length == ((4 * 3) + retStatData.length)) {

            // The first 12 bytes of the reply are skipped in every layout.
            System.arraycopy(ioctlResponse.getData(), 3 * 4, retStatData, 0,
                    ioctlResponse.getData().length - (4 * 3));

            int[] intArray = ByteConverter.byteArrayToIntArray(retStatData);

            // Only word 0, the first bus's preamble, is compared; a second bus's preamble is
            // stored without a check.
            if (intArray[0] != 0x57471571) {
                throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, address,
                        "Unrecognized AR664_BUS_STATS payload.");
            }

            int index = 0;
            // Each bus consumes exactly 62 consecutive ints, so bus 1 starts at index 62.
            for (int i = 0; i < numBus; i++) {
                retValue[i] = new HashMap<>();
                retValue[i].put("preamble", intArray[index++]);
                retValue[i].put("timestamp", intArray[index++]);

                // The two CPU words are read in stream order but stored at the end, both raw and
                // split into bytes.
                int afdx_cpu_use = intArray[index++];
                int iomc_cpu_use = intArray[index++];

                retValue[i].put("bytes_rcv", intArray[index++]);
                retValue[i].put("bytes_snd", intArray[index++]);

                retValue[i].put("pkts_rcv", intArray[index++]);
                retValue[i].put("pkts_rcv_s", intArray[index++]);
                retValue[i].put("msgs_rcv_q", intArray[index++]);
                retValue[i].put("msgs_rcv_sap", intArray[index++]);
                retValue[i].put("msgs_icmp", intArray[index++]);

                retValue[i].put("pkts_snd", intArray[index++]);
                retValue[i].put("pkts_snd_p", intArray[index++]);
                retValue[i].put("pkts_snd_s", intArray[index++]);
                retValue[i].put("pkts_snd_q", intArray[index++]);
                retValue[i].put("pkts_snd_sap", intArray[index++]);
                retValue[i].put("msgs_snd_q", intArray[index++]);
                retValue[i].put("msgs_snd_sap", intArray[index++]);

                retValue[i].put("eth_hdr_err", intArray[index++]);
                retValue[i].put("eth_addr_err", intArray[index++]);
                retValue[i].put("bus_not_match", intArray[index++]);
                retValue[i].put("bus_dis", intArray[index++]);
                retValue[i].put("vl_dis", intArray[index++]);
                retValue[i].put("vl_lmax_exceed", intArray[index++]);

                retValue[i].put("ip_hdr_err", intArray[index++]);
                retValue[i].put("ip_addr_err", intArray[index++]);
                retValue[i].put("ip_chksum", intArray[index++]);
                retValue[i].put("ip_too_big", intArray[index++]);

                retValue[i].put("ip_frag_timeout", intArray[index++]);
                retValue[i].put("ip_frag_nomatch", intArray[index++]);
                retValue[i].put("ip_frag_nomem", intArray[index++]);
                retValue[i].put("ip_frag_err", intArray[index++]);

                retValue[i].put("udp_chksum", intArray[index++]);
                retValue[i].put("addr_not_ours", intArray[index++]);
                retValue[i].put("port_dis", intArray[index++]);
                retValue[i].put("ede_crc_err", intArray[index++]);
                retValue[i].put("ede_ord_err", intArray[index++]);
                retValue[i].put("ede_age_err", intArray[index++]);

                retValue[i].put("ic_reset", intArray[index++]);
                retValue[i].put("ic_drop", intArray[index++]);
                retValue[i].put("rm_skewmax", intArray[index++]);
                retValue[i].put("rm_drop", intArray[index++]);

                retValue[i].put("buf_rcv_ovwr", intArray[index++]);
                retValue[i].put("buf_rcv_ovf", intArray[index++]);
                retValue[i].put("buf_snd_ovwr", intArray[index++]);
                retValue[i].put("buf_snd_ovf", intArray[index++]);

                retValue[i].put("tx_sch_err", intArray[index++]);
                retValue[i].put("tx_sch_p_bsy", intArray[index++]);
                retValue[i].put("tx_sch_jitter", intArray[index++]);

                retValue[i].put("reserved1", intArray[index++]);
                retValue[i].put("reserved2", intArray[index++]);

                retValue[i].put("ae_proc_req", intArray[index++]);
                retValue[i].put("ae_proc_ok", intArray[index++]);
                retValue[i].put("ae_proc_ovf", intArray[index++]);
                retValue[i].put("ae_proc_err", intArray[index++]);

                retValue[i].put("ae_emit_req", intArray[index++]);
                retValue[i].put("ae_emit_ok", intArray[index++]);
                retValue[i].put("ae_emit_retried", intArray[index++]);
                retValue[i].put("ae_emit_timeout", intArray[index++]);
                retValue[i].put("ae_emit_err", intArray[index++]);

                retValue[i].put("mem_err", intArray[index++]);
                retValue[i].put("pkt_err", intArray[index++]);

                retValue[i].put("afdx_cpu_use", afdx_cpu_use);
                retValue[i].put("iom_cpu_use", iomc_cpu_use);
                // Bits 8..15 give the max and bits 0..7 the current value; 0x2A10 yields max 42
                // and now 16.
                retValue[i].put("afdx_cpu_use_max", (afdx_cpu_use >> 8) & 0x000000FF);
                retValue[i].put("afdx_cpu_use_now", (afdx_cpu_use >> 0) & 0x000000FF);
                retValue[i].put("iom_cpu_use_max", (iomc_cpu_use >> 8) & 0x000000FF);
                retValue[i].put("iom_cpu_use_now", (iomc_cpu_use >> 0) & 0x000000FF);
            }
        } else if ((ioctlResponse.getData().length == expectSize1)
                || (ioctlResponse.getData().length == expectSize2)) {

            // Shorter layouts: the reply length alone decides which one, and field order differs
            // from the full layout.
            System.arraycopy(ioctlResponse.getData(), 3 * 4, retStatData, 0,
                    ioctlResponse.getData().length - (4 * 3));

            int[] intArray = ByteConverter.byteArrayToIntArray(retStatData);

            int index = 0;
            // Each bus consumes 34 ints, or 35 with the trailing CPU word, which keeps later buses
            // aligned.
            for (int i = 0; i < numBus; i++) {
                retValue[i] = new HashMap<>();
                retValue[i].put("timestamp", intArray[index++]);

                retValue[i].put("pkts_rcv", intArray[index++]);
                // This layout gets no marker check.
                retValue[i].put("pkts_rcv_s", intArray[index++]);
                retValue[i].put("msgs_rcv_q", intArray[index++]);
                retValue[i].put("msgs_rcv_sap", intArray[index++]);

                retValue[i].put("pkts_snd", intArray[index++]);
                retValue[i].put("pkts_snd_p", intArray[index++]);
                retValue[i].put("pkts_snd_s", intArray[index++]);
                retValue[i].put("pkts_snd_q", intArray[index++]);
                retValue[i].put("pkts_snd_sap", intArray[index++]);

                retValue[i].put("msgs_icmp", intArray[index++]);
                retValue[i].put("rm_skewmax", intArray[index++]);

                retValue[i].put("ic_reset", intArray[index++]);
                retValue[i].put("ic_drop", intArray[index++]);
                retValue[i].put("rm_drop", intArray[index++]);

                retValue[i].put("bus_not_match", intArray[index++]);
                retValue[i].put("bus_dis", intArray[index++]);
                retValue[i].put("vl_dis", intArray[index++]);
                retValue[i].put("port_dis", intArray[index++]);
                retValue[i].put("eth_addr_err", intArray[index++]);
                retValue[i].put("ip_addr_err", intArray[index++]);

                retValue[i].put("buf_rcv_ovf", intArray[index++]);
                retValue[i].put("buf_snd_ovf", intArray[index++]);

                retValue[i].put("ip_chksum", intArray[index++]);
                retValue[i].put("ip_hdr_err", intArray[index++]);
                retValue[i].put("ip_frag_err", intArray[index++]);
                retValue[i].put("ip_too_big", intArray[index++]);

                retValue[i].put("udp_chksum", intArray[index++]);
                retValue[i].put("addr_not_ours", intArray[index++]);

                retValue[i].put("ede_crc_err", intArray[index++]);
                retValue[i].put("ede_ord_err", intArray[index++]);
                retValue[i].put("ede_age_err", intArray[index++]);

                retValue[i].put("mem_err", intArray[index++]);
                retValue[i].put("pkt_err", intArray[index++]);

                // Only the 35-int variant carries the CPU word, and it is stored raw without the
                // byte split.
                if (ioctlResponse.getData().length == expectSize2) {
                    int afdx_cpu_use = intArray[index++];

                    retValue[i].put("afdx_cpu_use", afdx_cpu_use);
                }
            }
        } else {
            // Any other length is rejected, including a reply sized for a different bus count.
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, address,
                    "Unrecognized AR664_BUS_STATS payload.");
        }

        return retValue;
    }

    /**
     * Reads the device-info block on opcode 13 and returns firmware versions, date and a
     * compatibility note as strings, or null when no usable block comes back.
     */
    public static HashMap<String, String> getDeviceInfoAsString(DqCommandSender sender, InetAddress address, int port,
            int deviceId) throws DqCmdException {
        DqIoctl ioctl;
        DqIoctl ioctlResponse;
        HashMap<String, String> retValue = null;
        int status;
        short prmb;
        int ver;
        int sver;

        byte[] ioctlInData = new byte[4 * 3];
        int offset = 0;
        offset = ByteConverter.intToBytes(0, ioctlInData, offset);
        // Second word 0x10 distinguishes this request from the statistics one, which sends 1
        // there; the third word passes Drv664.AR664_MIN_DAQLIBVER.
        offset = ByteConverter.intToBytes(0x10, ioctlInData, offset);
        offset = ByteConverter.intToBytes(Drv664.AR664_MIN_DAQLIBVER, ioctlInData, offset);

        ioctl = new DqIoctl(deviceId, 0, 13, ioctlInData);
        ioctlResponse = sender.sendIoctlCommand(ioctl, address, port);

        byte[] responseBytes = ioctlResponse.getData();
        offset = 0;
        // Only a 40-byte reply is parsed: status 4, prmb 2, sver 1, ver 1, two version ints 8,
        // date text 24; any other length returns null.
        if (ioctlResponse.getData().length == 40) {

            status = ByteConverter.bytesToInt(responseBytes, offset);
            offset += 4;

            prmb = ByteConverter.bytesToShort(responseBytes, offset);
            offset += 2;

            // sver and ver are single signed bytes widened to int, so byte values above 127 become
            // negative.
            sver = responseBytes[offset++];

            ver = responseBytes[offset++];

            // A zero status returns null after the header is read but before the preamble is
            // validated.
            if (status == 0) {
                return null;
            }

            if (prmb != Drv664.AR664_DEV_INFO_PRMB || sver != Drv664.AR664_DEV_INFO_SVER) {
                throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, address,
                        "Unrecognized AR664_DEVICE_INFO payload.");
            }

            int iomc_fw_ver = ByteConverter.bytesToInt(responseBytes, offset);
            offset += 4;
            int afdx_fw_ver = ByteConverter.bytesToInt(responseBytes, offset);
            offset += 4;
            // Copies up to 24 bytes as chars and stops at the first zero; the remaining slots are
            // already zero.
            char fw_date[] = new char[24];
            for (int i = 0; i < 24; i++) {
                fw_date[i] = (char) responseBytes[offset + i];
                if (fw_date[i] == 0) {
                    break;
                }
            }

            String date = new String(fw_date);
            // Keeps the text up to two characters before the first colon, so "abcd12:5" gives
            // "abcd".
            String fwdate = date.substring(0, date.indexOf(":") - 2);

            retValue = new HashMap();
            // ver 0 adds an empty note, 2 and 4 add the messages below, and any other value adds
            // no "incompatible" key.
            if (ver == 0) {
                retValue.put("incompatible", "");
            }

            if (ver == 2) {
                retValue.put("incompatible", "incompatible IOMCPU/DAQBIOS");
            }

            if (ver == 4) {
                retValue.put("incompatible", "incompatible IOMCPU/AR664");
            }

            retValue.put("iomc_fw_ver",
                    (iomc_fw_ver >> 24) + "." + ((iomc_fw_ver >> 16) & 0x000000FF) + "."
                            + ((iomc_fw_ver >> 8) & 0x000000FF) + "." + ((iomc_fw_ver >> 0) & 0x000000FF));
            // Same dotted format, but with a trailing space added.
            retValue.put("afdx_fw_ver",
                    (afdx_fw_ver >> 24) + "." + ((afdx_fw_ver >> 16) & 0x000000FF) + "."
                            + ((afdx_fw_ver >> 8) & 0x000000FF) + "." + ((afdx_fw_ver >> 0) & 0x000000FF) + " ");
            retValue.put("afdx_fw_date", fwdate);
        }

        return retValue;
    }

    /**
     * Splits the payload into fragments, sends each on opcode 8 through sendIoctlDCommand, and
     * builds the result from the running count and the last reply.
     */
    public static SendMsgResult sendMessage(DqCommandSender sender, InetAddress address, int port, int deviceId,
            int desAddr, int vmac, byte[] data) throws DqCmdException {
        DqIoctl ioctl;
        DqIoctl ioctlResponse;
        // 8192 bytes is the limit, so the total length always fits in the low 16 bits of the
        // length word below.
        if (data.length > 8192) {
            throw new IllegalArgumentException("Message length exceeds 8192 bytes");
        }

        SendMsgResult result = null;
        // Fragment size is the packet payload limit minus 26 bytes, leaving room for the 16-byte
        // request header.
        final int DQ_MSG_MAX_SIZE = DqPacket.getMaxDqPayload() - 6 - 20;
        List<byte[]> fragmentMessages = ByteConverter.splitByteArray(DQ_MSG_MAX_SIZE, data);
        int totalSentMsgCount = 0;

        for (int i = 0; i < fragmentMessages.size(); i++) {
            int frameType = 0;
            // Frame type depends on position: a single fragment is 2, the first of several is 4,
            // middle ones are 6 and the last is 8. Three fragments go out as 4, 6, 8.
            if (i == fragmentMessages.size() - 1) {
                if (i == 0) {
                    frameType = 2;
                } else {
                    frameType = 8;
                }
            } else if (i == 0) {
                frameType = 4;
            } else {
                frameType = 6;
            }

            byte[] currentFrameData = fragmentMessages.get(i);
            // Each request is 16 header bytes (destination, length word, vmac, frame type)
            // followed by the fragment bytes.
            int bufferSize = currentFrameData.length + 16;
            byte[] ioctlInData = new byte[bufferSize];
            // The length word packs fragment length above total length; a 1000-byte fragment of a
            // 3000-byte message gives 0x03E80BB8.
            int ipBufLenInfo = currentFrameData.length << 16;
            ipBufLenInfo |= data.length;
            int offset = 0;

            offset = ByteConverter.intToBytes(desAddr, ioctlInData, offset);
            offset = ByteConverter.intToBytes(ipBufLenInfo, ioctlInData, offset);
            offset = ByteConverter.intToBytes(vmac, ioctlInData, offset);
            offset = ByteConverter.intToBytes(frameType, ioctlInData, offset);
            System.arraycopy(currentFrameData, 0, ioctlInData, offset, currentFrameData.length);

            ioctl = new DqIoctl(deviceId, 0, 8, ioctlInData);
            ioctlResponse = sender.sendIoctlDCommand(ioctl, address, port);

            // Reply ints: 0 is the count sent, 1 is free space and 2 is status; only the last
            // fragment's free space and status are kept.
            int[] intArray = ByteConverter.byteArrayToIntArray(ioctlResponse.getData());

            int sentMsgCount = intArray[0];
            totalSentMsgCount += sentMsgCount;

            if (i == fragmentMessages.size() - 1) {
                // If the final reply reports 0 sent, the whole result reports 0 written, whatever
                // earlier fragments returned.
                result = new SendMsgResult(sentMsgCount == 0 ? 0 : totalSentMsgCount, intArray[1], intArray[2]);
            }

        }
        // Null only when the split produced no fragments, in which case nothing was sent.
        return result;
    }

    /**
     * Reads fragments on opcode 7 until the end flag appears or enough bytes arrive, then joins
     * them in arrival order.
     */
    public static ReceiveMsgResult receiveMessage(DqCommandSender sender, InetAddress address, int port, int deviceId,
            int desAddr, int vmac, int maxReceiveCount) throws DqCmdException {
        DqIoctl ioctl;
        DqIoctl ioctlResponse;

        // Allows one byte more than sendMessage's 8192-byte payload limit.
        if (maxReceiveCount > 8193) {
            throw new IllegalArgumentException("Message length exceeds 8193 bytes");
        }

        // The first request carries flag 4; later ones switch to 6, the same values sendMessage
        // uses for first and middle fragments.
        ioctl = new DqIoctl(deviceId, 0, 7, desAddr, maxReceiveCount, vmac, 4);

        int recvMsgCount = 0;
        int message_bitmap = 0;
        int status = 0;
        int availableMsgCount = 0;
        List<byte[]> receivedMessages = new ArrayList<>();
        // keep reading fragments until the end-of-message flag is seen
        while ((message_bitmap & 8) == 0) {
            ioctlResponse = sender.sendIoctlCommand(ioctl, address, port);

            byte[] responseBytes = ioctlResponse.getData();

            int offset = 0;
            int[] intArray = new int[4];
            intArray[0] = ByteConverter.bytesToInt(responseBytes, offset);
            offset += 4;
            intArray[1] = ByteConverter.bytesToInt(responseBytes, offset);
            offset += 4;
            intArray[2] = ByteConverter.bytesToInt(responseBytes, offset);
            offset += 4;
            intArray[3] = ByteConverter.bytesToInt(responseBytes, offset);
            offset += 4;

            // Reply header: data length, flag bitmap, available count and status, followed by the
            // data bytes.
            int dataOutLen = intArray[0];
            message_bitmap = intArray[1];
            availableMsgCount = intArray[2];
            status = intArray[3];

            // A length that is negative or longer than the bytes after the header is rejected
            // before copying.
            if (dataOutLen < 0 || dataOutLen > responseBytes.length - offset) {
                throw new DqCmdInvalidResponseException(DqCommand.DQCMD_IOCTL, address,
                        "Invalid message data length.");
            }

            byte[] tmpReceivedMessage = new byte[dataOutLen];
            System.arraycopy(responseBytes, offset, tmpReceivedMessage, 0, dataOutLen);
            receivedMessages.add(tmpReceivedMessage);

            recvMsgCount += tmpReceivedMessage.length;

            // Stops once the accumulated bytes reach the limit, even without the end flag, so the
            // result may hold a partial message.
            if (recvMsgCount >= maxReceiveCount) {
                // reach max receive count...
                break;
            }

            // Only the flag changes for follow-up reads; destination, limit and vmac stay the
            // same.
            ioctl = new DqIoctl(deviceId, 0, 7, desAddr, maxReceiveCount, vmac, 6);
        }

        // Available count and status reflect only the last response read.
        return new ReceiveMsgResult(ByteConverter.joinByteArrays(receivedMessages), availableMsgCount, status);
    }
}
