/*
 * Holds one CAN frame (a port number, an integer identifier and a data array) and converts it to
 * and from a flat byte array. In that array, byte 0 is the port, bytes 1–4 are the identifier
 * written by ByteConverter, and the data follows from byte 5.
 */
package com.branorio.pdnaex.hwmodel.can;

import com.branorio.util.ByteConverter;

public class CAN_Message
{
    private int mPort;
    private int mId;
    private byte[] mData;

    public CAN_Message(int port)
    {
        mPort = port;
        mData = new byte[] {};
    }

    public CAN_Message(int port, int id, byte[] data)
    {
        mPort = port;
        mId = id;

        if (data.length > 8) {
            throw new IllegalArgumentException("CAN message data can't be longer than 8 bytes");
        } else {
            mData = data.clone();
        }
    }
    
    /**
     * Parses the layout that toByteArray writes. Input shorter than 5 bytes gives a negative array
     * size and throws.
     */
    public CAN_Message(byte[] data)
    {
        mPort = data[0] & 0xFF;
        mId = ByteConverter.bytesToInt(data, 1);
        mData = new byte[data.length - 5];
        
        if (mData.length > 0) {
            System.arraycopy(data, 5, mData, 0, mData.length);
        }
    }

    public int getPort()
    {
        return mPort;
    }

    public int getID()
    {
        return mId;
    }

    public byte[] getData()
    {
        // A copy is returned, and the constructors also copy their input, so callers can't alter
        // the frame.
        return mData.clone();
    }
    
    public byte[] toByteArray()
    {
        // Example: a frame with 3 data bytes yields an 8-byte array.
        byte brr[] = new byte[5 + mData.length];
        
        brr[0] = (byte)(mPort & 0xFF);
        ByteConverter.intToBytes(mId, brr, 1);
        
        if (mData.length > 0) {
            System.arraycopy(mData, 0, brr, 5, mData.length);
        }
        
        return brr;
    }
}
