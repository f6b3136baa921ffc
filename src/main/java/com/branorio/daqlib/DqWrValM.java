/*
 * Turns the inherited read request into a write by appending the values to write after the bytes
 * super.toByteArray produces. The constructor converts each value to a byte, short or int
 * according to cacheSelect 1, 3 or 15. toByteArray uses the inherited mDatumSize to choose a width
 * of 1, 2 or 4 bytes per value.
 */
package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

import java.util.ArrayList;
import java.util.List;

public class DqWrValM extends DqRdValM
{
    private List<Number> mDataValues;

    public DqWrValM (int device, int step, byte cacheSelect, List<Number> data)
    {
        // The value count passed up is the size of the incoming list.
        super (device, step, cacheSelect, data.size());

        mDataValues = new ArrayList<>();
        // For any other cacheSelect no case matches, so nothing is stored and the message carries
        // no values.
        for (int i = 0; i < data.size(); i++)
        {
            // 1: byte, 3: short, 15: int
            switch (cacheSelect)
            {
                case 1:
                    mDataValues.add (((Number)data.get(i)).byteValue());
                    break;

                case 3:
                    mDataValues.add (((Number)data.get(i)).shortValue());
                    break;

                case 15:
                    mDataValues.add (((Number)data.get(i)).intValue());
                    break;
            }
        }
    }

    @Override
    public byte[] toByteArray()
    {
        int dataSize;

        // Example: code 3 gives width 2, so three values add six bytes after the inherited header.
        switch (mDatumSize)
        {
            case 1:
                dataSize = 1;
                break;

            case 3:
                dataSize = 2;
                break;

            default:
                dataSize = 4;
                break;
        }

        byte[] sdMemTxn = super.toByteArray();

        byte[] data = new byte[sdMemTxn.length + (dataSize * mDataValues.size())];
        System.arraycopy (sdMemTxn, 0, data, 0, sdMemTxn.length);

        // Values start right after the inherited bytes, each at offset i times the width.
        int nextByte = sdMemTxn.length;

        for (int i = 0; i < mDataValues.size(); i++)
        {
            switch (mDatumSize)
            {
                case 1:
                    data[nextByte + i] = ((Number) mDataValues.get(i)).byteValue();
                    break;

                case 3:
                    ByteConverter.shortToBytes (((Number)mDataValues.get(i)).shortValue(), data, nextByte + (i * 2));
                    break;

                case 15:
                    ByteConverter.intToBytes(((Number)mDataValues.get(i)).intValue(), data, nextByte + (i * 4));
                    break;
            }

        }

        return data;
   }
}
