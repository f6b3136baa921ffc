/*
 * Sends channel commands to a 7XX data acquisition unit at a given address and port and turns the
 * replies into plain Java values. Mode and enable requests are handed unchanged to Adv553.
 * Configuration and FIFO transfers are built here as DqIoctl requests, sent through the caller's
 * DqCommandSender, and decoded from the reply's byte array. FIFO writes report back through
 * FifoTxResult and FIFO reads through FifoRxResult, both immutable holders nested in this class.
 * No static state is kept between calls, and any DqCmdException raised by the sender reaches the
 * caller unchanged.
 */
package com.branorio.daqlib.drv7XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.drv5XX.adv.Adv553;
import com.branorio.util.ByteConverter;

import java.net.InetAddress;

/**
 * The {@code Adv708} class contains simple container classes and static
 * methods for advanced usage of the BRANORIO7XX driver.
 *
 * <p>Commands are implemented as static methods that take references to
 * command senders. The static container classes are used to pipe command
 * output out to the caller.
 */
public class Adv708
{
    /**
     * Private so the class is used only through its static methods and is never instantiated.
     */
    private Adv708()
    {
    }

    /**
     * Has the same parameters as Adv553.writeChannelMode, so z0 to z2 are passed on unchecked and
     * any validation belongs to that method.
     */
    public static void writeChannelMode(final DqCommandSender cmdSender,
                                        final InetAddress daqAddress,
                                        final int daqPort,
                                        final int channelNo,
                                        final int z0,
                                        final int z1,
                                        final int z2)
            throws DqCmdException
    {
        // Forward the request to Adv553.
        Adv553.writeChannelMode(cmdSender,
                                daqAddress,
                                daqPort,
                                channelNo,
                                z0,
                                z1,
                                z2);
    }

    /**
     * Lets 7XX callers switch a channel on or off without going through the 5XX package
     * themselves; any checks happen in Adv553.enable.
     */
    public static void enable(final DqCommandSender cmdSender,
                              final InetAddress daqAddress,
                              final int daqPort,
                              final int channelNo,
                              final boolean enabled)
            throws DqCmdException
    {
        // Forward the request to Adv553.
        Adv553.enable(cmdSender,
                      daqAddress,
                      daqPort,
                      channelNo,
                      enabled);
    }

    public static void writeChannelConfig(final DqCommandSender cmdSender,
                                          final InetAddress daqAddress,
                                          final int daqPort,
                                          final int channelNo,
                                          final int baudrate,
                                          final int parity,
                                          final int frameSize,
                                          final int txRxMode)
            throws DqCmdException
    {
        // Only the frame size is checked locally, and a negative value throws before anything is
        // sent; baudrate, parity and txRxMode reach the device unchecked.
        if (frameSize < 0)
        {
            throw new IllegalArgumentException("Illegal frame size value "
                                               + frameSize
                                               + "; frame size can't be negative");
        }

        // The settings travel as four integer arguments in the order baudrate, parity, frame size,
        // transmit/receive mode, between fixed leading and trailing values. The reply is not read,
        // so success means only that sendIoctlCommand returned without throwing.
        cmdSender.sendIoctlCommand(new DqIoctl(channelNo,
                                               0,
                                               4098,
                                               baudrate,
                                               parity,
                                               frameSize,
                                               txRxMode,
                                               1800),
                                   daqAddress,
                                   daqPort);
    }

    /**
     * Writes samples into a channel's transmit FIFO and returns how many were taken and how much
     * room remains. bytesToBeWritten is sent as its own field and is not compared with
     * data.length, and a null data array throws NullPointerException before any request is built.
     */
    public static FifoTxResult writeChannelTxFifo(final DqCommandSender cmdSender,
                                                  final InetAddress daqAddress,
                                                  final int daqPort,
                                                  final int channelNo,
                                                  final int bytesToBeWritten,
                                                  final short[] data)
            throws DqCmdException
    {
        // The request is two 4-byte ints followed by 2 bytes per sample; for example 3 samples
        // give 8 + 2 * 3 = 14 bytes.
        final byte[] inBytes = new byte[8 + 2 * data.length];
        int inBytesOffset = 0;

        // Each ByteConverter write returns the offset just past what it wrote, so reassigning
        // inBytesOffset chains the fields without manual arithmetic.
        inBytesOffset = ByteConverter.intToBytes(bytesToBeWritten,
                                                 inBytes,
                                                 inBytesOffset);

        // The count field is always data.length, telling the device how many 2-byte values follow
        // the 8-byte header.
        inBytesOffset = ByteConverter.intToBytes(data.length,
                                                 inBytes,
                                                 inBytesOffset);

        // Samples follow in array order starting at offset 8.
        for (int i = 0; i < data.length; i++)
        {
            inBytesOffset = ByteConverter.shortToBytes(data[i],
                                                       inBytes,
                                                       inBytesOffset);
        }

        final DqIoctl reply = cmdSender.sendIoctlCommand(new DqIoctl(channelNo,
                                                                     0,
                                                                     6,
                                                                     inBytes),
                                                         daqAddress,
                                                         daqPort);

        // The reply is read as two consecutive 4-byte ints: the written count first, the free
        // space second.
        final byte[] outBytes = reply.getData();
        int outBytesOffset = 0;
        final int writtenBytes = ByteConverter.bytesToInt(outBytes,
                                                          outBytesOffset);
        // bytesToInt returns the decoded value rather than a new offset, so the offset is advanced
        // by hand here.
        outBytesOffset += 4;
        final int freeSpace = ByteConverter.bytesToInt(outBytes,
                                                       outBytesOffset);

        return new FifoTxResult(writtenBytes,
                                freeSpace);
    }

    /**
     * Reads up to a requested number of samples from a channel's receive FIFO and returns them
     * with the device's reported count of data still available.
     */
    public static FifoRxResult readChannelRxFifo(final DqCommandSender cmdSender,
                                                 final InetAddress daqAddress,
                                                 final int daqPort,
                                                 final int channelNo,
                                                 final int requestedDataCount,
                                                 final int requestedFrameSize)
            throws DqCmdException
    {
        // Unlike the write path, this request carries no payload, only the requested count and
        // frame size as integer arguments.
        final DqIoctl reply = cmdSender.sendIoctlCommand(new DqIoctl(channelNo,
                                                                     0,
                                                                     5,
                                                                     requestedDataCount,
                                                                     requestedFrameSize),
                                                         daqAddress,
                                                         daqPort);

        final byte[] outBytes = reply.getData();
        int outBytesOffset = 0;
        // The reply mirrors the transmit request: a 4-byte sample count, a 4-byte available count,
        // then 2 bytes per sample from offset 8.
        int dataCount = ByteConverter.bytesToInt(outBytes,
                                                 outBytesOffset);
        outBytesOffset += 4;
        final int availableDataCount = ByteConverter.bytesToInt(outBytes,
                                                                outBytesOffset);
        outBytesOffset += 4;

        // For example, a 28-byte reply that reports 12 samples yields (28 - 8) / 2 = 10 samples.
        if (dataCount > (outBytes.length - 8) / 2)
        {
            // Can't return that much data. Correct the number back.
            dataCount = (outBytes.length - 8) / 2;
        }

        // A negative reported count is not clamped above, so creating the array would throw
        // NegativeArraySizeException.
        final short[] shortData = new short[dataCount];
        for (int i = 0; i < shortData.length; i++)
        {
            shortData[i] = ByteConverter.bytesToShort(outBytes,
                                                      outBytesOffset);
            outBytesOffset += 2;
        }

        // availableDataCount is passed on as reported, even when dataCount was reduced above.
        return new FifoRxResult(shortData,
                                availableDataCount);
    }

////////////////////////////////////////////////////////////////////////////////

    public static class FifoTxResult
    {
        /**
         * Both values are stored exactly as decoded from the write reply, with no unit conversion.
         */
        private final int mWrittenDataCount,
                          mFreeSpace;

        public FifoTxResult(final int writtenDataCount,
                            final int freeSpace)
        {
            mWrittenDataCount = writtenDataCount;
            mFreeSpace = freeSpace;
        }

        public int getWrittenDataCount()
        {
            return mWrittenDataCount;
        }

        public int getFreeSpace()
        {
            return mFreeSpace;
        }
    }

////////////////////////////////////////////////////////////////////////////////

    public static class FifoRxResult
    {
        /**
         * Copied on the way in and on the way out, so neither the caller's array nor a returned
         * array can change the stored samples.
         */
        private final short[] mData;
        private final int mAvailableDataCount;

        /**
         * data must not be null, since clone() on a null reference throws NullPointerException.
         */
        public FifoRxResult(final short[] data,
                            final int availableDataCount)
        {
            mData = data.clone();
            mAvailableDataCount = availableDataCount;
        }

        public short[] getData()
        {
            return mData.clone();
        }

        /**
         * Gives the sample count without copying the array, unlike getData.
         */
        public int getDataLength()
        {
            return mData.length;
        }

        /**
         * Comes straight from the device reply and is independent of getDataLength.
         */
        public int getAvailableDataCount()
        {
            return mAvailableDataCount;
        }
    }
}
