/*
 * Carries network settings for a device in a fixed 29-byte record, either to request them (GET) or
 * to apply them (SET). The record holds the action byte, a 6-byte MAC and a 4-byte IP address.
 * Gateway, net mask, startup and baud rate follow as four bytes each, then a two-byte UDP port.
 * One constructor parses that record and toByteArray writes it at the same offsets, so the two
 * must change together. Gateway and mask are kept as packed ints and shown as dotted strings.
 */
package com.branorio.daqlib;

import com.branorio.util.ByteConverter;
import com.branorio.util.MacAddress;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;

public class DqSetComm
{
    private static final byte GET = 1;
    private static final byte SET = 2;

    /**
     * Offsets: action 0, MAC 1..6, IP 7..10, gateway 11, mask 15, startup 19, baud 23, port
     * 27..28.
     */
    private static final int sDataSize = 29;

    private byte mAction;

    private MacAddress mMacAddress;
    private InetAddress mIpAddress;

    private int mGateway;
    private int mNetMask;
    private int mStartup;
    private int mBaudRate;
    private short mUdpPort;

    public DqSetComm()
    {
        // A default object is a GET request; the addresses below are placeholders so toByteArray
        // has something to copy.
        mAction = GET;
        mMacAddress = null;
        mIpAddress = null;
        mGateway = 0;
        mNetMask = 0;
        mStartup = 0;
        mBaudRate = 0;
        mUdpPort = 0;

        // Dummy default addresses.
        try {
            // If either placeholder fails to parse, the exception is swallowed and that field
            // stays null.
            mMacAddress = new MacAddress("00:00:00:00:00:00");
            mIpAddress = InetAddress.getByName("192.168.0.2");
        } catch (UnknownHostException | ParseException e) {
        }
    }

    public DqSetComm(MacAddress macAddr, InetAddress ipAddr, int gateway,
                     int netMask, int startup, int baudRate, int udpPort)
    {
        mAction = SET;
        mMacAddress = macAddr;
        mIpAddress = ipAddr;
        mGateway = gateway;
        mNetMask = netMask;
        mStartup = startup;
        mBaudRate = baudRate;
        // Only the low 16 bits of the port are kept.
        mUdpPort = (short)(udpPort & 0x0000ffff);
    }

    public DqSetComm(byte[] data)
    {
        // Any buffer of at least 29 bytes is accepted; bytes past the record are ignored.
        if (data.length < sDataSize)
        {
            throw new IllegalArgumentException("The data buffer is too short");
        }

        // The action byte is taken as is, without checking it against GET or SET.
        mAction = data[0];

        byte[] byteArray = new byte[6];   // data for macAddr
        System.arraycopy(data, 1, byteArray, 0, 6);
        mMacAddress = new MacAddress(byteArray);

        byte[] ipAddr = new byte[4];  // data for ipAddr

        System.arraycopy(data, 7, ipAddr, 0, 4);
        // getByAddress given exactly four bytes builds an IPv4 address; if it throws, mIpAddress
        // is left null.
        try {
            // Construct the IPv4 address.
            mIpAddress = InetAddress.getByAddress(ipAddr);
        } catch (UnknownHostException ex) {
            // mIpAddress remains unchanged.
        }

        // Each field is read at the same offset toByteArray writes it to.
        mGateway = ByteConverter.bytesToInt(data, 11);
        mNetMask = ByteConverter.bytesToInt(data, 15);
        mStartup = ByteConverter.bytesToInt(data, 19);
        mBaudRate = ByteConverter.bytesToInt(data, 23);
        mUdpPort = ByteConverter.bytesToShort(data, 27);
    }

    public byte[] toByteArray()
    {
        byte[] data = new byte[sDataSize];

        data[0] = mAction;

        // Both addresses must be non-null here; only the first four bytes of the IP address are
        // copied.
        System.arraycopy(mMacAddress.toByteArray(), 0, data, 1, 6);  // data for macAddr
        System.arraycopy(mIpAddress.getAddress(), 0, data, 7, 4);  // data for ipAddr

        ByteConverter.intToBytes(mGateway, data, 11);
        ByteConverter.intToBytes(mNetMask, data, 15);
        ByteConverter.intToBytes(mStartup, data, 19);
        ByteConverter.intToBytes(mBaudRate, data, 23);
        ByteConverter.shortToBytes(mUdpPort, data, 27);

        return data;
    }

    public MacAddress getMacAddress() { return mMacAddress; }
    public InetAddress getIpAddress() { return mIpAddress; }
    public int getGateway() { return mGateway; }
    public int getNetMask() { return mNetMask; }
    public int getBaudRate() { return mBaudRate; }
    public int getUdpPort() { return mUdpPort; }
    public int getStartup() { return mStartup; }

    private String addrIntToString(int addrInt) {
        return Integer.toString((addrInt >> 24) & 0xFF) + "." +
                Integer.toString((addrInt >> 16) & 0xFF) + "." +
                Integer.toString((addrInt >> 8) & 0xFF) + "." +
                Integer.toString(addrInt & 0xFF);
    }

    public String getGatewayStr() { return addrIntToString(mGateway); }
    public String getNetMaskStr() { return addrIntToString(mNetMask); }

}
