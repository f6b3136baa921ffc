/*
 * Sends request/reply commands to a data acquisition device over UDP and turns each reply into
 * Java values. Every public send method packs its arguments into a byte payload, hands it with a
 * command code to sendDqCommand, then decodes the reply's data bytes as ints, shorts, floats,
 * null-terminated ASCII text or helper objects. sendDqCommand runs the exchange: it sends one
 * datagram on the shared socket, waits within the socket timeout for the matching reply, and turns
 * timeouts and error replies into exceptions. The socket and its timeout are shared by all calls;
 * sendGetCapsCommand shortens the timeout for one probe and then restores it. Call dispose when
 * finished to close the socket.
 */
package com.branorio.daqlib;

import com.branorio.util.ByteConverter;
import com.branorio.util.Disposable;
import com.branorio.util.StringUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class DqCommandSender implements Disposable
{
    private final boolean mLoggingEnabled = false;

    /**
     * Single socket used for every request and reply; it is created in the constructor and closed
     * only by dispose, after which any send fails and surfaces as DqCmdNoResponseException.
     */
    private DatagramSocket mUdpSocket = null;
    /**
     * Mirrors the socket's SO_TIMEOUT. It is updated only after setSoTimeout succeeds, so
     * getTimeout never reports a value the socket rejected.
     */
    private int mUdpTimeout;

    /**
     * Sets up a DqCommandSender with a new UDP socket. Sets timeout to given value.
     *
     * @param timeoutMillis Time in milliseconds until connection attempt times out.
     * @throws SocketException if there was a problem opening up a udp connection.
     */
    public DqCommandSender(int timeoutMillis) throws SocketException
    {
        // The no-argument DatagramSocket binds to any free local port; sendDqCommand both sends
        // from it and receives replies on it.
        mUdpSocket = new DatagramSocket();
        setTimeout(timeoutMillis);
    }

    /**
     * Sets up a DqCommandSender with a new UDP socket. Timeout defaults to 100ms.
     *
     * @throws SocketException if there was a problem opening up a udp connection.
     */
    public DqCommandSender() throws SocketException
    {
        this(100);
    }

    /**
     * Sets the timeout to the given value.
     *
     * @param timeoutMillis Time in milliseconds until connection attempt times out.
     * @throws IllegalArgumentException if the timeout is not greater than 0.
     */
    public void setTimeout(int timeoutMillis)
    {
        // Zero is rejected because setSoTimeout treats 0 as an infinite wait, which would let a
        // missing reply block sendDqCommand forever.
        if(timeoutMillis <= 0)
        {
            throw new IllegalArgumentException("Timeout value must be greater than 0");
        }

        try
        {
            mUdpSocket.setSoTimeout(timeoutMillis);
            mUdpTimeout = timeoutMillis;
        }
        catch(SocketException e)
        {
            // The checked SocketException is rethrown as an unchecked InternalError so callers
            // need not handle it; the stored timeout keeps its old value.
            throw new InternalError(e.toString());
        }
    }

    /**
     * Gets the current timeout in milliseconds.
     *
     * @return timeout in milliseconds.
     */
    public int getTimeout()
    {
        return mUdpTimeout;
    }


    /**
     * The echo carries an empty payload, and the whole reply data is parsed into a DqRdCfg.
     */
    public DqRdCfg sendEchoCommand(InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {

        DqPacket response = null;

        // send empty command
        response = sendDqCommand(DqCommand.DQCMD_ECHO, new byte[0], destAddress, destPort);

        return new DqRdCfg(response.getData());
    }


    /**
     * The payload is the single given code byte; the first four reply bytes are returned as an
     * int.
     */
    public Integer sendSavePrmCommand(byte command,
                                      InetAddress destAddress,
                                      int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        Integer retVal = null;

        // populate data for command
        byte[] commandData = new byte[1];
        commandData[0] = command;

        response = sendDqCommand(DqCommand.DQCMD_SAVEPRM, commandData, destAddress, destPort);

        retVal = ByteConverter.bytesToInt(response.getData(), 0);

        return retVal;
    }

    /**
     * The channel travels as a 4-byte int, and the reply's first int is returned as that channel's
     * value.
     */
    public Integer sendRdValCommand(int channel,
                                    InetAddress destAddress,
                                    int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        Integer retVal = null;

        // populate data for command
        byte[] commandData = new byte[4];
        ByteConverter.intToBytes(channel, commandData, 0);

        response = sendDqCommand(DqCommand.DQCMD_RDVAL, commandData, destAddress, destPort);

        retVal = ByteConverter.bytesToInt(response.getData(), 0);

        return retVal;
    }

    /**
     * Channel at offset 0 and value at offset 4 of an 8-byte payload. Nothing in the reply is
     * decoded: success is simply the absence of an exception from sendDqCommand.
     */
    public void sendWrValCommand(int channel,
                                 int newValue,
                                 InetAddress destAddress,
                                 int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        // populate data for command
        byte[] commandData = new byte[8];
        ByteConverter.intToBytes(channel, commandData, 0);
        ByteConverter.intToBytes(newValue, commandData, 4);

        response = sendDqCommand(DqCommand.DQCMD_WRVAL, commandData, destAddress, destPort);
    }

    public Integer sendSetNameCommand(String newName,
                                      InetAddress destAddress,
                                      int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        Integer retVal = null;

        // populate data for command
        byte[] nameAsBytes = StringUtils.stringToAsciiBytes(newName);

        // Names are cut to 32 bytes and a null terminator appended, so the payload is at most 33
        // bytes: "abc" becomes 4 bytes, while a 40-character name becomes its first 32 characters
        // plus the null.
        int nBytesToWrite = (nameAsBytes.length > 32) ? 32 : nameAsBytes.length;
        byte[] nameParam = new byte[nBytesToWrite + 1];
        System.arraycopy(nameAsBytes, 0, nameParam, 0, nBytesToWrite);
        nameParam[nameParam.length - 1] = '\0';

        response = sendDqCommand(DqCommand.DQCMD_SETNAME, nameParam, destAddress, destPort);

        retVal = ByteConverter.bytesToInt(response.getData(), 0);

        return retVal;
    }


    public String sendRdNameCommand(InetAddress destAddress,
                                    int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        String retVal = null;

        response = sendDqCommand(DqCommand.DQCMD_RDNAME, new byte[0], destAddress, destPort);

        byte[] responseData = response.getData();

        // length starts at the 32-byte maximum and is cut to the index of the first null within
        // the first 33 bytes; reply bytes 'p','u','m','p',0 give length 4 and the string "pump".
        int length = 32;
        boolean foundNullTermination = false;

        // Search the data returned for a null character. Use the maximum name length if none is found.
        for(int i = 0; (i < 32 + 1) && (i < responseData.length) && !foundNullTermination; i++)
        {
            if(responseData[i] == 0)
            {
                length = i;
                foundNullTermination = true;
            }
        }

        retVal = StringUtils.asciiBytesToString(responseData, 0, length);

        return retVal;
    }

    public DqSetComm sendSetCommCommand(DqSetComm command,
                                        InetAddress destAddress,
                                        int destPort) throws DqCmdException
    {
        DqPacket response = null;

        // populate data for command
        response = sendDqCommand(DqCommand.DQCMD_SETCOMM, command.toByteArray(), destAddress, destPort);

        DqSetComm responseCommand = null;
        // DqSetComm rejects data of the wrong length with IllegalArgumentException, which is
        // rethrown as DqCmdInvalidResponseException; that is why this method declares the broader
        // DqCmdException.
        try
        {
            responseCommand = new DqSetComm(response.getData());
        }
        catch(IllegalArgumentException e)
        {
            throw new DqCmdInvalidResponseException(DqCommand.DQCMD_SETCOMM, destAddress, "the data returned was the wrong length.");
        }

        return responseCommand;
    }

    public float[] sendSetClkCommand(DqSetClk[] periods,
                                     InetAddress destAddress,
                                     int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        // Every period is taken to serialize to the same length as the first one's unflagged form.
        // An empty array fails here with ArrayIndexOutOfBoundsException.
        int periodSize = periods[0].toByteArray(false).length;

        byte[] allPeriodBytes = new byte[periodSize * periods.length];

        for(int i = 0; i < periods.length; i++)
        {
            // The argument is true only for the final entry, the same last-entry pattern used by
            // the other list commands in this class.
            byte[] curPeriodBytes = periods[i].toByteArray(i == (periods.length - 1));
            System.arraycopy(curPeriodBytes, 0, allPeriodBytes, periodSize * i, curPeriodBytes.length);
        }

        response = sendDqCommand(DqCommand.DQCMD_SETCLK, allPeriodBytes, destAddress, destPort);

        byte[] responseData = response.getData();
        float[] frequencies = new float[periods.length];

        for(int i = 0; i < periods.length; i++)
        {
            // The reply holds one 4-byte float per period in request order, so period i is read at
            // offset 4*i; the third is at 8.
            frequencies[i] = ByteConverter.bytesToFloat(responseData, 4 * i);
        }

        return frequencies;
    }

    public void sendWrChnlCommand(DqChnl[] channelRanges,
                                  InetAddress destAddress,
                                  int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        int numChars = 0;

        // Lengths are summed entry by entry, so ranges may differ in size. Sizes come from the
        // false form, on the rule that the last-entry flag does not change an entry's length.
        for(int i = 0; i < channelRanges.length; i++)
        {
            numChars += channelRanges[i].toByteArray(false).length;
        }

        byte[] allBytes = new byte[numChars];
        int curIndex = 0;
        byte[] curBytes;
        for(int i = 0; i < channelRanges.length; i++)
        {
            curBytes = channelRanges[i].toByteArray(i == (channelRanges.length - 1));
            System.arraycopy(curBytes, 0, allBytes, curIndex, curBytes.length);
            // curIndex advances by each entry's own length, so entries are packed back to back
            // with no gaps.
            curIndex += curBytes.length;
        }

        response = sendDqCommand(DqCommand.DQCMD_WRCHNL, allBytes, destAddress, destPort);
    }

    public int[] sendRdChnlCommand(DqChnl[] channelsToRead,
                                   InetAddress destAddress,
                                   int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response;

        // As with the clock periods, every range is taken to have the first one's length, and an
        // empty array fails here.
        int rangeSize = channelsToRead[0].toByteArray(false).length;

        byte[] allRangeBytes = new byte[rangeSize * channelsToRead.length];

        for(int i = 0; i < channelsToRead.length; i++)
        {
            byte[] curRangeBytes = channelsToRead[i].toByteArray(i == (channelsToRead.length - 1));
            System.arraycopy(curRangeBytes, 0, allRangeBytes, rangeSize * i, curRangeBytes.length);
        }

        response = sendDqCommand(DqCommand.DQCMD_RDCHNL, allRangeBytes, destAddress, destPort);

        byte[] responseData = response.getData();
        int[] values = new int[channelsToRead.length];

        //Fill up our return array with all values read.
        int bytePos = 0;
        // Reply values are packed back to back with widths from each channel's byte count, so
        // bytePos must advance by exactly that width for the next value to line up; widths 2, 4, 1
        // are read at offsets 0, 2 and 6.
        for(int i = 0; i < channelsToRead.length; i++)
        {
            int valueByteCount = channelsToRead[i].getDataByteCount();
            int valueBitCount = channelsToRead[i].getDataSize();
            int bitMask = 0;
            // The mask keeps the low getDataSize bits: 12 bits give 0xFFF, and 32 bits set every
            // bit including 1 << 31, giving -1, so full-width ints pass unchanged.
            for(int j = 0; j < valueBitCount; j++)   // Create a bit mask for our current value.
            {
                bitMask |= 1 << j;
            }

            if(valueByteCount == 4) // Value is an int.
            {
                values[i] = (ByteConverter.bytesToInt(responseData, bytePos) & bitMask);
                bytePos += 4;
            }
            else if(valueByteCount == 2) // Value is a short.
            {
                values[i] = (ByteConverter.bytesToShort(responseData, bytePos) & bitMask);
                bytePos += 2;
            }
            else // Value is a byte.
            {
                // The byte is sign-extended before masking, so 0xF0 with an 8-bit size yields 240
                // rather than -16. Any width other than 4 or 2 takes this one-byte path.
                values[i] = (int) (responseData[bytePos] & bitMask);
                bytePos++;
            }
        }

        return values;
    }

    public int[] sendRdStsCommand(int[] statusesToSend,
                                  InetAddress destAddress,
                                  int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException

    {
        DqPacket response = null;

        // allocate the command bytes for our request, one byte per status
        byte[] commandBytes = new byte[statusesToSend.length];

        for(int i = 0; i < statusesToSend.length; i++)
        {
            // Each status code keeps only its low 8 bits, and the last also gets bit 7 set: codes
            // {1, 2, 3} become bytes 0x01 0x02 0x83.
            commandBytes[i] = (byte) (statusesToSend[i] & 0xff);
            if(i == (statusesToSend.length - 1))
            {
                // flag the last status entry
                commandBytes[i] |= 0x80;
            }
        }

        response = sendDqCommand(DqCommand.DQCMD_RDSTS, commandBytes, destAddress, destPort);

        byte[] responseData = response.getData();
        // The result count comes from the reply length, not from the request: a 12-byte reply
        // yields three ints, and 1 to 3 trailing bytes are ignored.
        int[] values = new int[responseData.length / 4];

        for(int i = 0; i < values.length; i++)
        {
            values[i] = ByteConverter.bytesToInt(responseData, i * 4);
        }

        return values;
    }

    public LayerCapabilities sendGetCapsCommand(int layerIndex,
                                                InetAddress destAddress,
                                                int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        String capsString = "";
        byte[] commandData = new byte[4];

        // The old timeout is saved so the finally block restores it even when the probe throws;
        // the 10 ms value applies only to the probe.
        int previousTimeout = getTimeout();
        setTimeout(10);

        // first send a GETCAPS with layer index of -1 (nonexistent), ignoring the outcome
        try
        {
            // The probe uses layer index -1, and any DqCmdException it raises, whether a timeout
            // or an error reply, is swallowed so it never stops the real request below.
            ByteConverter.intToBytes(-1, commandData, 0);
            sendDqCommand(DqCommand.DQCMD_GETCAPS, commandData, destAddress, destPort);
        }
        catch(DqCmdException e)
        {
        }
        finally
        {
            setTimeout(previousTimeout);
        }

        // send GETCAPS with layer index of interest
        ByteConverter.intToBytes(layerIndex, commandData, 0);
        // The same request is repeated while each reply sets hasMoreData, and each reply's text is
        // appended, so a capability string longer than one datagram is built from several replies.
        // The loop ends only on a reply without the flag or on an exception.
        do
        {

            response = sendDqCommand(DqCommand.DQCMD_GETCAPS, commandData, destAddress, destPort);

            byte[] responseData = response.getData();

            // With no null in the data, the whole reply is used as text.
            int length = responseData.length;
            boolean foundNullTermination = false;

            // Cut the text off at the first null character, if any.
            for(int i = 0; (i < responseData.length) && !foundNullTermination; i++)
            {
                if(responseData[i] == 0)
                {
                    length = i;
                    foundNullTermination = true;
                }
            }

            String curString = StringUtils.asciiBytesToString(responseData, 0, length);
            capsString += curString;

        } while(response.hasMoreData()); // if more data is present, then send the request again and again until there is no more data present

        // The concatenated text is handed whole to LayerCapabilities for parsing.
        LayerCapabilities layerCaps = new LayerCapabilities(capsString);

        return layerCaps;
    }



    public List<Number> sendRdValMCommand(DqRdValM command, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        response = sendDqCommand(DqCommand.DQCMD_RDVALM, command.toByteArray(), destAddress, destPort);

        //loop through and read all values from response bytes.
        List<Number> values = new ArrayList<Number>();
        byte[] responseData = response.getData();
        // The element count comes from the command, not from the reply length.
        for (int i = 0; i < command.getValueCount(); i++)
        {
            // The datum-size code picks the element width: 1 reads single bytes at i, 3 reads
            // shorts at 2*i, 15 reads ints at 4*i. Elements are boxed as Byte, Short or Integer.
            // Any other code adds nothing, so the list can come back empty.
            switch (command.getDatumSize())
            {
                case 1:
                    values.add(responseData[i]);
                    break;
                case 3:
                    values.add(ByteConverter.bytesToShort(responseData, (i * 2)));
                    break;
                case 15:
                    values.add(ByteConverter.bytesToInt(responseData, (i * 4)));
                    break;
                default:
                    break;
            }
        }

        return values;
    }

    public void sendWrValMCommand(DqWrValM command, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        // Write-only: the reply data is not read, and success means no exception was thrown.
        response = sendDqCommand(DqCommand.DQCMD_WRVALM, command.toByteArray(), destAddress, destPort);
    }


    public int[] sendSetCfgCommand(DqSetCfg[] configChanges, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        // Each entry contributes exactly changeSize bytes, the first entry's unflagged length, so
        // every DqSetCfg must serialize to that length.
        int changeSize = configChanges[0].toByteArray(false).length;

        byte[] allCfgBytes = new byte[changeSize * configChanges.length];


        for(int i = 0; i < configChanges.length; i++)
        {
            byte[] tempParamBytes = configChanges[i].toByteArray(i == (configChanges.length - 1));
            System.arraycopy(tempParamBytes, 0, allCfgBytes, i * changeSize, changeSize);
        }

        response = sendDqCommand(DqCommand.DQCMD_SETCFG, allCfgBytes, destAddress, destPort);

        byte responseData[] = response.getData();
        int[] retArray = new int[configChanges.length];
        for(int i = 0; i < retArray.length; i++)
        {
            // One 4-byte int per change is read back, in the order the changes were sent.
            retArray[i] = ByteConverter.bytesToInt(responseData, i * 4);
        }

        return retArray;
    }


    public void sendRstCommand(boolean keepFwVer, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        // populate data for command
        byte[] commandData = new byte[4];
        // The flag travels as a 4-byte int, 1 for true and 0 for false.
        ByteConverter.intToBytes(keepFwVer ? 1 : 0, commandData, 0);

        response = sendDqCommand(DqCommand.DQCMD_RST, commandData, destAddress, destPort);
    }


    public void sendStartCommand(int startFifoMask, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        // populate data for command
        byte[] commandData = new byte[4];
        // The mask is sent unchanged as a single 4-byte int.
        ByteConverter.intToBytes(startFifoMask, commandData, 0);

        response = sendDqCommand(DqCommand.DQCMD_START, commandData, destAddress, destPort);
    }



    public void sendSetClCommand(DqSetCl[] changes, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        // Same layout as the other list commands: equal-length entries sized from the first, with
        // only the last entry flagged.
        int changeSize = changes[0].toByteArray(false).length;

        byte[] allChangeBytes = new byte[changeSize * changes.length];

        for(int i = 0; i < changes.length; i++)
        {
            byte[] curChangeBytes = changes[i].toByteArray(i == (changes.length - 1));
            System.arraycopy(curChangeBytes, 0, allChangeBytes, changeSize * i, curChangeBytes.length);
        }

        response = sendDqCommand(DqCommand.DQCMD_SETCL, allChangeBytes, destAddress, destPort);
    }

    public void sendSetTrlCommand(DqSetTrl trl, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        response = sendDqCommand(DqCommand.DQCMD_SETTRL, trl.toByteArray(), destAddress, destPort);
    }

    public void sendSetRplMaxCommand(int maxValues, int reserved, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        byte[] allCommandBytes = new byte[4];
        // Both values are truncated to 16 bits: 70000 is sent as 4464, since 70000 - 65536 = 4464.
        ByteConverter.shortToBytes((short)(maxValues & 0xFFFF), allCommandBytes, 0);
        ByteConverter.shortToBytes((short)(reserved & 0xFFFF), allCommandBytes, 2);

        response = sendDqCommand(DqCommand.DQCMD_SETRPLMAX, allCommandBytes, destAddress, destPort);
    }

    public Integer sendWrFlashCommand(byte[] flashData, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        Integer retVal = null;

        byte[] allCommandBytes = new byte[flashData.length + 2];
        // Payload is a 2-byte length followed by the data. A length above 65535 wraps in the
        // prefix, while all data bytes are still copied.
        ByteConverter.shortToBytes((short)(flashData.length & 0xFFFF), allCommandBytes, 0);
        System.arraycopy(flashData, 0, allCommandBytes, 2, flashData.length);

        response = sendDqCommand(DqCommand.DQCMD_WRFLASH, allCommandBytes, destAddress, destPort);

        retVal = ByteConverter.bytesToInt(response.getData(), 0);

        return retVal;
    }

    public Integer sendUpdFlashCommand(int id, long crc, int fileSize, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        Integer retVal = null;

        byte[] allCommandBytes = new byte[10];
        // Layout is 10 bytes: id as a short at 0, crc at 2, file size at 6.
        ByteConverter.shortToBytes((short)id, allCommandBytes, 0);
        // Casting the long keeps only its low 32 bits: 0xFFFFFFFFL is sent as -1, which has the
        // same bit pattern.
        ByteConverter.intToBytes((int)crc, allCommandBytes, 2);
        ByteConverter.intToBytes(fileSize, allCommandBytes, 6);

        response = sendDqCommand(DqCommand.DQCMD_UPDFLASH, allCommandBytes, destAddress, destPort);

        retVal = ByteConverter.bytesToInt(response.getData(), 0);

        return retVal;
    }

    public Integer sendSetPrmCommand(DqSetPrm prm, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        Integer retVal = null;

        response = sendDqCommand(DqCommand.DQCMD_SETPRM, prm.toByteArray(), destAddress, destPort);

        retVal = ByteConverter.bytesToInt(response.getData(), 0);

        return retVal;
    }

    public byte[] sendGetPrmCommand(DqSetPrm prm, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        response = sendDqCommand(DqCommand.DQCMD_GETPRM, prm.toByteArray(), destAddress, destPort);

        byte[] responseData = response.getData();
        // The reply's first int is a length that includes its own 4 bytes; it is clamped to the
        // bytes actually present. A 10-byte reply claiming 20 gives 16, clamped to 6; a claim of 2
        // gives -2, clamped to 0.
        int dataLength = ByteConverter.bytesToInt(responseData, 0) - 4;
        dataLength = Math.max(0, Math.min(dataLength, responseData.length - 4));
        byte[] data = new byte[dataLength];
        System.arraycopy(responseData, 4, data, 0, data.length);

        return data;
    }

    public void sendSetCalCommand(DqSetCal setCal, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        response = sendDqCommand(DqCommand.DQCMD_SETCAL, setCal.toByteArray(), destAddress, destPort);
    }

    public void sendSetPassCommand(PasswordAction action, String password, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        byte[] passBytes = StringUtils.stringToAsciiBytes(password);
        // A three-character password gives 4 + 3 + 1 = 8 bytes.
        byte[] paramData = new byte[passBytes.length + 5]; // allocate enough for command code, password, and null character

        ByteConverter.intToBytes(action.toInt(), paramData, 0); // set command code

        System.arraycopy(passBytes, 0, paramData, 4, passBytes.length); // copy the password
        paramData[paramData.length - 1] = '\0'; // null character terminator

        response = sendDqCommand(DqCommand.DQCMD_SETPASS, paramData, destAddress, destPort);
    }

    public DqCrcInfo sendGetCrcCommand(InetAddress hostAddress, int portNumber) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        DqCrcInfo crcInfo = null;

        response = sendDqCommand(DqCommand.DQCMD_GETCRC, new byte[0], hostAddress, portNumber);

        crcInfo = new DqCrcInfo(response.getData());

        return crcInfo;
    }

    public Integer sendInitIomCommand(DqInitIom command, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        // Starts at 0, so only DqInitIomSingle commands return a value read from the reply; every
        // other kind returns 0 even on success.
        Integer retVal = 0;

        response = sendDqCommand(DqCommand.DQCMD_INITIOM, command.toByteArray(), destAddress, destPort);

        if (command instanceof DqInitIomSingle)
        {
            retVal = ByteConverter.bytesToInt(response.getData(), 0);
        }

        return retVal;
    }

    public void sendSetMdCommand(int mode, int[] channels, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;

        int channelMask = 0;
        for (int channel : channels)
        {
            // Each channel sets one bit. Java uses only the low 5 bits of an int shift count, so
            // channel 33 sets the same bit as channel 1, and duplicates just set a bit again;
            // channels {0, 3} give 0x9.
            channelMask |= 1 << (channel & 0xFF);
        }

        byte[] commandData = new byte[8];
        ByteConverter.intToBytes(mode, commandData, 0);
        ByteConverter.intToBytes(channelMask, commandData, 4);

        response = sendDqCommand(DqCommand.DQCMD_SETMD, commandData, destAddress, destPort);
    }

    public DqIoctl sendIoctlCommand(DqIoctl command, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        DqIoctl retVal = null;

        response = sendDqCommand(DqCommand.DQCMD_IOCTL, command.toByteArray(), destAddress, destPort);

        retVal = new DqIoctl(response.getData());

        return retVal;
    }

    public DqIoctl sendIoctlDCommand(DqIoctl command, InetAddress destAddress, int destPort)throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        DqIoctl retVal = null;

        response = sendDqCommand(DqCommand.DQCMD_IOCTLD, command.toByteArray(), destAddress, destPort);

        retVal = new DqIoctl(response.getData());

        return retVal;
    }

    public DqFifoReply sendWrFifoCommand(DqWrRdFifo buffer, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        DqFifoReply retVal = null;

        response = sendDqCommand(DqCommand.DQCMD_WRFIFO, buffer.toByteArray(), destAddress, destPort);

        // The first two reply bytes are the count of items added. No data comes back, so null is
        // passed for the data.
        short numAdded = ByteConverter.bytesToShort(response.getData(), 0);
        retVal = new DqFifoReply((int)numAdded, 0, null, response.hasMoreData());

        return retVal;
    }

    public DqFifoReply sendRdFifoCommand(DqWrRdFifo buffer, InetAddress destAddress, int destPort)  throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        DqFifoReply retVal = null;

        response = sendDqCommand(DqCommand.DQCMD_RDFIFO, buffer.toByteArray(), destAddress, destPort);

        byte[] responseData = response.getData();
        // Bytes 2 and 3 hold the remaining count, and data starts at byte 4. A reply shorter than
        // 4 bytes makes the array length negative and throws NegativeArraySizeException.
        short remaining = ByteConverter.bytesToShort(responseData, 2);

        byte[] data = new byte[responseData.length - 4];
        System.arraycopy(responseData, 4, data, 0, data.length);

        retVal = new DqFifoReply(0, (int)remaining, data, response.hasMoreData());

        return retVal;
    }

    public DqFifoReply sendWrRdFifoCommand(DqWrRdFifo buffer, InetAddress destAddress, int destPort)  throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        DqFifoReply retVal = null;

        response = sendDqCommand(DqCommand.DQCMD_WRRDFIFO, buffer.toByteArray(), destAddress, destPort);

        byte[] responseData = response.getData();
        // Same layout as the read reply, with the added count in bytes 0 and 1 as well.
        short numAdded = ByteConverter.bytesToShort(responseData, 0);
        short numRemaining = ByteConverter.bytesToShort(responseData, 2);

        byte[] data = new byte[responseData.length - 4];
        System.arraycopy(responseData, 4, data, 0, data.length);

        retVal = new DqFifoReply((int)numAdded, (int)numRemaining, data, response.hasMoreData());

        return retVal;
    }

    public InetAddress sendSetLockCommand(LockCommand command, String password, InetAddress destAddress, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        DqPacket response = null;
        InetAddress retVal = null;

        byte[] passBytes = StringUtils.stringToAsciiBytes(password);
        byte[] paramData = new byte[passBytes.length + 2]; // allocate enough for command code, password, and null character

        // Only the low 8 bits of the lock code are sent, so "abc" gives a 5-byte payload: code,
        // three characters, null.
        paramData[0] = (byte)command.toInt();

        System.arraycopy(passBytes, 0, paramData, 1, passBytes.length); // copy the password
        paramData[paramData.length - 1] = '\0'; // null character terminator

        response = sendDqCommand(DqCommand.DQCMD_SETLOCK, paramData, destAddress, destPort);

        byte[] responseData = response.getData();
        // An address is returned only when the reply is exactly 4 bytes and its int is non-zero;
        // otherwise the result is null. With 4 bytes getByAddress yields an IPv4 address, so the
        // catch exists only because that exception is checked.
        if ((responseData.length == 4) && (ByteConverter.bytesToInt(responseData, 0) != 0))
        {
            try
            {
                retVal = InetAddress.getByAddress(responseData);
            }
            catch(UnknownHostException e)
            {
                retVal = null;
            }
        }

        return retVal;
    }
    /**
     * Sends a UDP command of the given type with the given data to the specified address and waits for its response.
     *
     * @param mCmd       The command type
     * @param paramData  The data to be placed in the request's payload
     * @param destAddr   The address of the device to send the command to
     * @param destPort   The port of the device to send the command to
     * @return a DqPacket containing the response from the BranoRio device.
     * @throws DqCmdNoResponseException if there is a problem sending the command or no response is received before the timeout.
     * @throws DqCmdErrorResponseException if the device answers with an error response.
     */
    private DqPacket sendDqCommand(DqCommand mCmd, byte[] paramData, InetAddress destAddr, int destPort) throws DqCmdNoResponseException, DqCmdErrorResponseException
    {
        byte[] sendBuffer = null;
        DqPacket response = null;

        // DqPacket frames the command code and payload into the bytes that are sent.
        DqPacket requestPacket = new DqPacket(mCmd, paramData);

        sendBuffer = requestPacket.toByteArray();

        // build up udp packet for sending
        DatagramPacket udpPacket = new DatagramPacket(sendBuffer, sendBuffer.length, destAddr, destPort);

        try
        {
            mUdpSocket.send(udpPacket);

            // Receive the UDP packet from the device
            byte[] receiveBuff = new byte[1472];
            // Replies are read into a 1472-byte buffer; DatagramSocket discards anything beyond
            // the buffer, so a longer reply would arrive cut short.
            DatagramPacket receivedUdpPacket = null;

            // skip packets that are not the response to this command from this device
            do
            {
                // A new DatagramPacket on each pass resets its length to the full buffer; receive
                // shrinks a packet's length to the datagram it got.
                receivedUdpPacket = new DatagramPacket(receiveBuff, receiveBuff.length);
	            // Each receive waits at most the socket timeout. SocketTimeoutException is an
	            // IOException, so a timeout ends the exchange as DqCmdNoResponseException.
	            mUdpSocket.receive(receivedUdpPacket);

	            // Packets are skipped unless they answer this command code and come from the
	            // destination's address. Addresses are compared as text, and the source port is
	            // not checked.
	            response = new DqPacket(receivedUdpPacket.getData(), receivedUdpPacket.getLength());

            } while (!response.isResponseFor(mCmd.toInt()) ||
                     !receivedUdpPacket.getAddress().getHostAddress().equals(destAddr.getHostAddress()) );
        }

        catch (IOException e)
        {
            // Send failures and timeouts both become DqCmdNoResponseException, and the underlying
            // exception is not passed on.
            throw new DqCmdNoResponseException(mCmd, destAddr);
        }

        // A matching reply may still report failure; in that case its error bits are carried in
        // DqCmdErrorResponseException.
        if (response.isValidResponse())
        {
          return response;
        }
        else
        {
          throw new DqCmdErrorResponseException(response.getErrorBits(), mCmd, destAddr);
        }
    }

    @Override
    public void dispose()
    {
        // After closing, the object cannot be reused: sends fail, and setTimeout raises
        // InternalError.
        mUdpSocket.close();
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Closes the socket if dispose was never called; closing an already closed DatagramSocket
        // has no further effect.
        dispose();
    }
}
