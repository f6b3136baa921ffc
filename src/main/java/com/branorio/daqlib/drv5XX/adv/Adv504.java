/*
 * Wraps IOCTL exchanges with a device as static helpers. Each helper builds a DqIoctl request and
 * hands it to the DqCommandSender for the given address and port; where the reply matters, it
 * parses the reply's payload. Frame transfer takes several exchanges. SendFrame cuts an outgoing
 * message into payload-sized chunks and tags each chunk with its position. RecvFrame repeats a
 * read until the device sets an end flag or the requested length is reached. The two nested result
 * classes carry the parsed reply fields back to the caller.
 */
package com.branorio.daqlib.drv5XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.DqPacket;
import com.branorio.daqlib.drv5XX.SetCfg504;
import com.branorio.util.ByteConverter;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class Adv504 {
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private Adv504() {
    }

    /**
     * Sends one IOCTL carrying ioctlIdx as its only int and reads no reply; a failure surfaces
     * only as DqCmdException from the sender.
     */
    public static void enable(DqCommandSender cmdSender, InetAddress addr, int port,
                              int ioctlAdc, int ioctlIdx) throws DqCmdException {
        DqIoctl ioctl = new DqIoctl(ioctlAdc, 0, 10, new int[]{ioctlIdx});
        cmdSender.sendIoctlCommand(ioctl, addr, port);
    }

    public static void writeConfig(DqCommandSender cmdSender, InetAddress addr, int port,
                                   int ioctlWrite, int ioctlIdx, SetCfg504 config) throws DqCmdException {

        // The 88-byte payload is a zero word, the index word, then exactly 80 bytes of
        // configuration. config.toByteArray() must return at least 80 bytes or arraycopy throws
        // IndexOutOfBoundsException, and any bytes past 80 are dropped.
        byte[] raw = new byte[88];
        int offset = 0;
        offset = ByteConverter.intToBytes(0, raw, offset); //Reserved
        offset = ByteConverter.intToBytes(ioctlIdx, raw, offset);
        System.arraycopy(config.toByteArray(), 0, raw, offset, 80);

        DqIoctl ioctl = new DqIoctl(ioctlWrite, 0, 9, raw);
        cmdSender.sendIoctlCommand(ioctl, addr, port);
    }

    /**
     * Immutable result of a receive: the joined message bytes plus the FIFO count and status taken
     * from the last reply.
     */
    public static class ReceiveResult {
        private final byte[] mMessageBytes;
        private final int mAvailableMsgCount;
        private final int mStatus;

        /**
         * Stores the array reference as given; getMessageBytes hands out a clone, so callers of
         * the getter cannot change the stored bytes.
         */
        public ReceiveResult(byte[] messageBytes, int availableMsgCount, int status) {
            mMessageBytes = messageBytes;
            mAvailableMsgCount = availableMsgCount;
            mStatus = status;
        }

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
     * Reads one frame in as many exchanges as it takes. maxLength is checked before any traffic,
     * so 254 or more throws IllegalArgumentException without contacting the device. The FIFO count
     * and status in the result come from the last reply only.
     */
    public static ReceiveResult RecvFrame(DqCommandSender cmdSender, InetAddress addr, int port,
                                          int ioctlId, int fifoIdx, int extraParam,
                                          int maxLength) throws DqCmdException {

        byte[] msgBuffer = new byte[0];
        if (maxLength > 253)
            throw new IllegalArgumentException("Message length exceeds 253 bytes");

        int remainingMsgSize;
        int msgFlags = 0;

        // The first request differs from the follow-up requests only in its last argument: 4 here,
        // and 6 from the second round on.
        DqIoctl ioctl = new DqIoctl(ioctlId, 0, 7, fifoIdx, maxLength, extraParam, 4);

        int bytesInFifo = 0;
        int status = -1;
        final List<byte[]> chunks = new ArrayList<byte[]>();

        // Loops until bit 0x8 of the reply's flags word is set: flags 0x9 end the loop, while
        // flags 0x1 ask for another round.
        while ((msgFlags & 0x8) == 0) {
            DqIoctl packet = cmdSender.sendIoctlCommand(ioctl, addr, port);

            byte[] raw = packet.getData();
            int offset = 0;

            // Each reply starts with four ints (data length, flags, FIFO count, status), followed
            // by the data. The first int sets how many bytes are copied, so a value larger than
            // the data left in the reply makes arraycopy throw.
            remainingMsgSize = ByteConverter.bytesToInt(raw, offset);      // Remaining bytes
            offset += 4;

            msgFlags = ByteConverter.bytesToInt(raw, offset);      // Flags
            offset += 4;

            bytesInFifo = ByteConverter.bytesToInt(raw, offset);
            offset += 4;

            status = ByteConverter.bytesToInt(raw, offset);
            offset += 4;

            byte[] bb = new byte[remainingMsgSize];
            System.arraycopy(raw, offset, bb, 0, bb.length);
            chunks.add(bb);

            // The returned buffer is rebuilt from every chunk collected so far on each round, not
            // appended in place.
            msgBuffer = ByteConverter.joinByteArrays(chunks);

            // Stops once the collected bytes reach maxLength, even if the end flag is not yet set;
            // with maxLength 0, the first reply always ends the loop.
            if (msgBuffer.length >= maxLength)
                break;

            ioctl = new DqIoctl(ioctlId, 0, 7, fifoIdx, maxLength, extraParam, 6);
        }

        return new ReceiveResult(msgBuffer, bytesInFifo, status);
    }

    /**
     * Result of SendFrame: the byte count the device reported as written, and the free space from
     * the last reply.
     */
    public static class SendMsgResult {
        private final int mBytesWritten;
        private final int mFreeSpace;

        public SendMsgResult(int bytesWritten, int freeSpace) {
            mBytesWritten = bytesWritten;
            mFreeSpace = freeSpace;
        }

        public int getWrittenDataCount() {
            return mBytesWritten;
        }

        public int getFreeSpace() {
            return mFreeSpace;
        }
    }

    /**
     * Sends a message of at most 252 bytes as one or more chunks, each in its own IOCTL exchange,
     * and returns a result built from the final reply.
     */
    public static SendMsgResult SendFrame(DqCommandSender cmdSender, InetAddress addr, int port,
                                          int ioctlID, int fifoIdx, int extraParam, byte[] messageData) throws DqCmdException {
        if (messageData.length > 252)
            throw new IllegalArgumentException("Message length exceeds 252 bytes");

        int HEADER_OVERHEAD = 6 + 20;
        // Room left for data in one packet after the 26 header bytes reserved here, so the chunk
        // size follows DqPacket's maximum payload.
        int MAX_DATA_CHUNK = DqPacket.getMaxDqPayload() - HEADER_OVERHEAD;

        List<byte[]> chunks = ByteConverter.splitByteArray(MAX_DATA_CHUNK, messageData);

        SendMsgResult rv = null;
        DqIoctl ioctl;
        int totalBytesWritten = 0;

        for (int i = 0; i < chunks.size(); i++) {
            int func;

            // A single chunk gets code 2; with several chunks, the first gets 4, any middle ones 6
            // and the last 8, so three chunks give 4, 6, 8.
            if (i == 0) {
                // First
                if (i == chunks.size() - 1) {
                    // First and last
                    func = 2;
                } else {
                    func = 4;
                }
            } else if (i == chunks.size() - 1) {
                // Last
                func = 8;
            } else {
                // Middle
                func = 6;
            }


            byte[] chunkData = chunks.get(i);

            // Each request body is four ints (FIFO index, packed sizes, extraParam, position code)
            // followed by the chunk bytes.
            int totalSize = 4 + 12 + chunkData.length;
            byte[] temp = new byte[totalSize];

            int offset = 0;
            offset = ByteConverter.intToBytes(fifoIdx, temp, offset);

            // The chunk length goes in the high 16 bits and the whole message length in the low 16
            // bits: a 100-byte chunk of a 252-byte message packs to 0x006400FC. The 252-byte limit
            // keeps the message length inside its 16 bits.
            int pktSizeAndMsgSize = chunkData.length << 16;
            pktSizeAndMsgSize |= messageData.length;
            offset = ByteConverter.intToBytes(pktSizeAndMsgSize, temp, offset);
            offset = ByteConverter.intToBytes(extraParam, temp, offset);
            offset = ByteConverter.intToBytes(func, temp, offset);

            System.arraycopy(chunkData, 0, temp, offset, chunkData.length);

            ioctl = new DqIoctl(ioctlID, 0, 8, temp);

            DqIoctl recv = cmdSender.sendIoctlDCommand(ioctl, addr, port);

            byte[] receivedData = recv.getData();
            // The reply is read as ints: the first is the bytes written for this chunk, the second
            // is the free space.
            int[] resData = ByteConverter.byteArrayToIntArray(receivedData);

            totalBytesWritten += resData[0];

            // Only the last chunk builds the result. It reports the running total across all
            // chunks, or 0 when the last reply wrote nothing, even if earlier chunks did.
            if (i == chunks.size() - 1) {
                int r0 = 0;
                if (resData[0] != 0)
                    r0 = totalBytesWritten;

                rv = new SendMsgResult(r0, resData[1]);
            }
        }

        // rv stays null if the chunk list is empty, since the loop body then never runs.
        return rv;
    }
}
