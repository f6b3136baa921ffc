/*
 * Decodes a 16-bit status word, taking the remote terminal address from its top five bits and
 * testing individual flag bits. Four of the flags count as errors; one array lists them, and it
 * feeds both the combined mask used by hasErrors and the ordered text labels from getErrorStrings.
 * The error list and the summary string are each built lazily on first use and cached, since the
 * bits they read never change.
 */
package com.branorio.pdnaex.hwmodel.milstd1553;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MS1553_StatusWord
{
    public static final int BIT_TERMINAL_FLAG = 0x0001;
    public static final int BIT_DYNAMIC_BUS_ACCEPTANCE = 0x0002;
    public static final int BIT_SUBSYSTEM_FLAG = 0x0004;
    public static final int BIT_BUSY = 0x0008;
    public static final int BIT_BROADCAST_CMD_RECEIVED = 0x0010;
    public static final int BIT_SERVICE_REQUEST = 0x0100;
    public static final int BIT_INSTRUMENTATION = 0x0200;
    public static final int BIT_MESSAGE_ERROR = 0x0400;

    private static final int[] ERROR_BIT_ARRAY = new int[] {BIT_TERMINAL_FLAG, BIT_SUBSYSTEM_FLAG, BIT_BUSY, BIT_MESSAGE_ERROR};
    /**
     * The mask is built from the error array so that hasErrors and getErrorStrings always agree;
     * here it works out to 0x040D.
     */
    private static final int ERROR_BIT_MASK;
    static
    {
        int mask = 0;
        for (int bit : ERROR_BIT_ARRAY)
            mask |= bit;
        ERROR_BIT_MASK = mask;
    }

    private final short mStatusBits;

    private String mSummaryStr;
    private List<String> mErrorList;


    // Constructors


    public MS1553_StatusWord(short statusBits)
    {
        mStatusBits = statusBits;
    }


    // Public methods


    public short getStatusBits()
    {
        return mStatusBits;
    }

    public int getRemoteTerminal()
    {
        // Masking with 0x1F also drops the sign bits that the shift copies down when the short is
        // negative; for example, 0x2801 gives address 5.
        return (mStatusBits >> 11) & 0x1F;
    }

    public boolean isBitSet(int testBit)
    {
        return (mStatusBits & testBit) != 0;
    }

    public boolean hasErrors()
    {
        return (mStatusBits & ERROR_BIT_MASK) != 0;
    }

    public List<String> getErrorStrings()
    {
        if (mErrorList == null)
        {
            ArrayList<String> errorList = new ArrayList<>();

            for (int errorBit : ERROR_BIT_ARRAY)
            {
                if ((mStatusBits & errorBit) != 0)
                {
                    String errorStr;
                    switch (errorBit)
                    {
                        case BIT_TERMINAL_FLAG :
                            errorStr = "TERMERR";
                            break;

                        case BIT_SUBSYSTEM_FLAG :
                            errorStr = "SUBSERR";
                            break;

                        case BIT_BUSY :
                            errorStr = "BUSY";
                            break;

                        case BIT_MESSAGE_ERROR :
                            errorStr = "MSGERR";
                            break;

                        // Every entry in the error array has a case, so this branch only skips a
                        // bit that has no label.
                        default :
                            continue;
                    }

                    errorList.add(errorStr);
                }
            }

            // The labels follow the order of the error array; for example, 0x0409 gives TERMERR,
            // BUSY, MSGERR.
            mErrorList = Collections.unmodifiableList(errorList);
        }

        return mErrorList;
    }


    // Overridden methods


    @Override
    public String toString()
    {
        if (mSummaryStr == null)
        {
            StringBuilder sb = new StringBuilder();

            sb.append("STS:");
            // The formatter prints a negative short as its 16-bit pattern, so the result is always
            // four hex digits.
            sb.append(String.format("%04X", mStatusBits));

            mSummaryStr = sb.toString();
        }

        return mSummaryStr;
    }
}
