/*
 * Describes one timecode format by its frequencies, element widths and flags, and serializes it
 * into a fixed 120-byte block. An instance is built either from every value given directly or from
 * a four-character identifier of a letter and three digits, from which the frequencies, widths and
 * flags are derived. All fields are final, so a built instance never changes, and toByteArray
 * always writes the same layout.
 */
package com.branorio.daqlib.drv6XX;

import com.branorio.util.ByteConverter;
import com.branorio.util.StringUtils;

/**
 * IRIG timecode parameter definition.
 */
public final class ParamDef650
{
    /**
     * Two 32-byte string slots, three 8-byte doubles and eight 4-byte ints: 64 + 24 + 32 = 120.
     */
    public final static int RAW_SIZE = 120; // size of the serialized form
    private final String mTCodeName;
    private final String mSignalId;
    private final double mBitFreq;
    private final double mFrameFreq;
    private final double mCarrierFreq;
    private final int mRatioFEr;
    private final int mLogic0;
    private final int mLogic1;
    private final int mPosId;
    private final boolean mIsBcd;
    private final boolean mIsCf;
    private final boolean mIsSbs;
    private final boolean mIsYear;


    public ParamDef650(String timecodeName,
                       String signalId,
                       double bitFreq,
                       double frameFreq,
                       double carrierFreq,
                       int ratioFEr,
                       int logic0,
                       int logic1,
                       int posId,
                       boolean isBcd,
                       boolean isCf,
                       boolean isSbs,
                       boolean isYear)
    {
        mTCodeName = timecodeName;
        mSignalId = signalId;
        mBitFreq = bitFreq;
        mFrameFreq = frameFreq;
        mCarrierFreq = carrierFreq;
        mRatioFEr = ratioFEr;
        mLogic0 = logic0;
        mLogic1 = logic1;
        mPosId = posId;
        mIsBcd = isBcd;
        mIsCf = isCf;
        mIsSbs = isSbs;
        mIsYear = isYear;
    }


    public ParamDef650(String timecodeName)
    {
        // A null name fails at length(), and a non-digit in positions 2 to 4 makes
        // Integer.parseInt throw NumberFormatException, itself an IllegalArgumentException.
        String errorMsg = timecodeName + " is not a legal IRIG timecode identifier";
        if (timecodeName.length() != 4)
        {
            throw new IllegalArgumentException(errorMsg);
        }
        char tcode = timecodeName.charAt(0);
        int bfCode = Integer.parseInt(timecodeName.substring(1, 2));
        int cfCode = Integer.parseInt(timecodeName.substring(2, 3));
        int sysCode = Integer.parseInt(timecodeName.substring(3,4));
        // Digit ranges are 0 to 2, 0 to 5 and 0 to 7; the letter is checked by the switch below.
        if ((bfCode < 0) || (bfCode > 2) ||
                (cfCode < 0) || (cfCode > 5) ||
                (sysCode < 0) || (sysCode > 7))
        {
            throw new IllegalArgumentException(errorMsg);
        }
        // For example "B122" gives name "IRIG B", bit frequency 100, frame frequency 1 and carrier
        // 1000.
        mTCodeName = "IRIG " + tcode;
        mSignalId = timecodeName;
        // determine bit frequency and frame frequency
        switch (tcode)
        {
            case 'A':
                mBitFreq = 1000;
                mFrameFreq = 10;
                break;
            case 'B':
                mBitFreq = 100;
                mFrameFreq = 1;
                break;
            case 'D':
                mBitFreq = 1.0 / 60.0;
                mFrameFreq = 1.0 / 3600;
                break;
            case 'E':
                mBitFreq = 10;
                mFrameFreq = 0.1;
                break;
            case 'G':
                mBitFreq = 10000;
                mFrameFreq = 100;
                break;
            case 'H':
                mBitFreq = 1;
                mFrameFreq = 1.0 / 60;
                break;
            default:
                throw new IllegalArgumentException(errorMsg);
        }
        // determine carrier frequency
        switch (cfCode)
        {
            case 0:
                mCarrierFreq = 0;
                break;
            case 1:
                mCarrierFreq = 100;
                break;
            case 2:
                mCarrierFreq = 1000;
                break;
            case 3:
                mCarrierFreq = 10000;
                break;
            case 4:
                mCarrierFreq = 100000;
                break;
            case 5:
                mCarrierFreq = 1000000;
                break;
            default:
                mCarrierFreq = 0;
                break;
        }
        // Carrier cycles per bit, rounded: 1000 / 100 = 10 for "B122"; carrier code 0 gives 0.
        mRatioFEr = (int)Math.round(mCarrierFreq / mBitFreq);
        // logic 0, logic 1 and position identifier widths as fractions of the ratio
        mLogic0 = (2 * mRatioFEr) / 10;
        mLogic1 = (5 * mRatioFEr) / 10;
        mPosId = (8 * mRatioFEr) / 10;
        mIsBcd = true;
        // determine other flags from sysCode argument
        mIsCf = ((sysCode & 3) < 2);
        mIsSbs = ((sysCode & 3) % 3) == 0;
        mIsYear = (sysCode > 3);
    }


    public String getTimecodeName()
    {
        return mTCodeName;
    }

    public String getSignalId()
    {
        return mSignalId;
    }

    public double getBitFreq()
    {
        return mBitFreq;
    }

    public double getFrameFreq()
    {
        return mFrameFreq;
    }

    public double getCarrierFreq()
    {
        return mCarrierFreq;
    }

    public int getRatioFEr()
    {
        return mRatioFEr;
    }

    public int getLogic0()
    {
        return mLogic0;
    }

    public int getLogic1()
    {
        return mLogic1;
    }

    public int getPosId()
    {
        return mPosId;
    }

    public boolean isBcd()
    {
        return mIsBcd;
    }

    public boolean isCf()
    {
        return mIsCf;
    }

    public boolean isSbs()
    {
        return mIsSbs;
    }

    public boolean isYear()
    {
        return mIsYear;
    }


    public byte[] toByteArray()
    {
        // The array starts zero-filled, so the bytes after each string terminator stay zero.
        byte[] data = new byte[RAW_SIZE];
        int byteIndex = 0;
        // write the two Strings to byte arrays before converting the other data
        for (String aStr : new String[]{mTCodeName, mSignalId})
        {
            byte[] bytes = StringUtils.stringToAsciiBytes(aStr);
            // At most 31 bytes are copied so the terminator written next always falls inside the
            // 32-byte slot.
            int copyLength = bytes.length > 31 ? 31 : bytes.length;
            for (int i = 0; i < copyLength; i++)
            {
                data[byteIndex + i] = bytes[i];
            }
            data[byteIndex + copyLength] = 0;
            byteIndex += 32;
        }
        // Each ByteConverter call writes at byteIndex and its return value is used as the next
        // index: doubles at 64, 72 and 80, then the eight ints from 88, the last ending at 119.
        byteIndex = ByteConverter.doubleToBytes(mBitFreq, data, byteIndex);
        byteIndex = ByteConverter.doubleToBytes(mFrameFreq, data, byteIndex);
        byteIndex = ByteConverter.doubleToBytes(mCarrierFreq, data, byteIndex);
        byteIndex = ByteConverter.intToBytes(mRatioFEr, data, byteIndex);
        byteIndex = ByteConverter.intToBytes(mLogic0, data, byteIndex);
        byteIndex = ByteConverter.intToBytes(mLogic1, data, byteIndex);
        byteIndex = ByteConverter.intToBytes(mPosId, data, byteIndex);
        // Booleans are written as the ints 1 or 0.
        byteIndex = ByteConverter.intToBytes(mIsBcd ? 1 : 0, data, byteIndex);
        byteIndex = ByteConverter.intToBytes(mIsCf ? 1 : 0, data, byteIndex);
        byteIndex = ByteConverter.intToBytes(mIsSbs ? 1 : 0, data, byteIndex);
        ByteConverter.intToBytes(mIsYear ? 1 : 0, data, byteIndex);
        return data;
    }
}
