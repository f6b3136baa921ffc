package com.branorio.daqlib.drv2XX;

import com.branorio.util.ByteConverter;

/**
 * This is an immutable configuration for up to four 211 channels. It is created only through
 * Builder and sent as 26 bytes.
 */
public class ChanCfg211
{
    /**
     * Builder starts with this bit set, and every setter clears it. It therefore stays set only
     * when no setter was called.
     */
    private static final int CFGCH_DEFAULTSET = 0x0800; // no following parameters set; defaults are used
    /**
     * Each bit below is set by the matching setter to mark that field as explicitly chosen.
     * Calling a setter again keeps its bit.
     */
    private static final int BIASDRIVESET = 0x0001;
    private static final int BIASONOFFSET = 0x0002;
    private static final int COMPHISET = 0x0004;
    private static final int COMPLOSET = 0x0008;
    private static final int ALARMCTRLSET = 0x0010;
    private static final int HPFSET = 0x0020;
    private static final int OFFSETSET = 0x0040;
    private static final int ANAFILTSET = 0x0080;
    private static final int MAINENBSET = 0x0100;
    private static final int SECENBSSET = 0x0200;
    private static final int SECNSET = 0x0400;

    /**
     * STD is 4000 and DEFAULT is 4095. The chosen value is written as a 16-bit field.
     */
    public static enum CompHi
    {
        /** maximum accepted comparator value */
        STD(0x0FA0),
        /** maximum accepted comparator value */
        DEFAULT(0x0FFF);

        private final int mFieldValue;

        CompHi(int val)
        {
            mFieldValue = val;
        }

        public int getFieldValue()
        {
            return mFieldValue;
        }
    }

    /**
     * STD is 192. The chosen value is written as a 16-bit field.
     */
    public static enum CompLo
    {
        /** minimum accepted comparator value */
        STD(0x00C0),
        /** minimum accepted comparator value */
        DEFAULT(0x0000);

        private final int mFieldValue;

        CompLo(int val)
        {
            mFieldValue = val;
        }

        public int getFieldValue()
        {
            return mFieldValue;
        }
    }

    /**
     * The field value is written unchanged into the alarm control word.
     */
    public static enum AlarmCtrl
    {
        /** if not in alarm, send one last dot, using the current selected color */
        ON(0x0003),
        /** opposite of ALMCTRL_ON:; ie., do exactly the opposite */
        OFF(0x0000),
        /** display red dot */
        RED(0x0004),
        /** display green dot */
        GREEN(0x0008),
        /** display mixed color dot */
        ORANGE(0x000C);

        private final int mFieldValue;

        AlarmCtrl(int val)
        {
            mFieldValue = val;
        }

        public int getFieldValue()
        {
            return mFieldValue;
        }
    }

    /**
     * Each choice occupies its own bit of the filter field.
     */
    public static enum Hpf
    {
        /** DC sets HFP to 0Hz (no effective filtering) */
        DC(0x0001),
        /** 0.1Hz */
        VAL_POINT_1_HZ(0x0002),
        /** 1Hz */
        VAL_1_HZ(0x0004),
        /** 10Hz */
        VAL_10_HZ(0x0008);

        private final int mFieldValue;

        Hpf(int val)
        {
            mFieldValue = val;
        }

        public int getFieldValue()
        {
            return mFieldValue;
        }
    }

    /**
     * ON writes 1 and OFF writes 0.
     */
    public static enum Enabled
    {
        ON(0x0001),
        OFF(0x0000);

        private final int mFieldValue;

        Enabled(int val)
        {
            mFieldValue = val;
        }

        public int getFieldValue()
        {
            return mFieldValue;
        }
    }

    /**
     * The packet count is written directly, so OFF sends 0.
     */
    public static enum SecN
    {
        /** number of packets used to compute the running
         * output in secondary track processor
         */
        STD(100),
        OFF(0);

        private final int mFieldValue;

        SecN(int val)
        {
            mFieldValue = val;
        }

        public int getFieldValue()
        {
            return mFieldValue;
        }
    }
    /** channel mask, 1 bit per channel, channel 0 (LSB) to channel 3 (MSB) */
    private int mChannels;
    /** defaults all values if set; following settings will unset this bit */
    private int mMask;
    /** bias drive setting for bridge excitation */
    private int mBiasDrive;
    /** enable or disable bias on bridge */
    private Enabled mBiasOnOff;
    /** maximum allowed value of comparator */
    private CompHi mCompHi;
    /** minimum allowed value of comparator */
    private CompLo mCompLo;
    /** dot color on the alarm screen */
    private AlarmCtrl mAlarmCtrl;
    /** choice of high pass filter frequency */
    private Hpf mHpf;
    /** enable or disable offset */
    private Enabled mOffset;
    /**
     * This enables or disables the analog filter.
     */
    private Enabled mAnaFilt;
    /** enable or disable main track */
    private Enabled mMainEnb;
    /** enable or disable secondary track */
    private Enabled mSecEnbs;
    /** number of packets used to compute the running
     * output in secondary track processor
     */
    private SecN mSecN;

    /**
     * The setters accept null, and a null enum field makes toByteArray throw NullPointerException.
     */
    private ChanCfg211(Builder builder)
    {
        mChannels = builder.mChannels;
        mMask = builder.mMask;
        mBiasDrive = builder.mBiasDrive;
        mBiasOnOff = builder.mBiasOnOff;
        mCompHi = builder.mCompHi;
        mCompLo = builder.mCompLo;
        mAlarmCtrl = builder.mAlarmCtrl;
        mHpf = builder.mHpf;
        mOffset = builder.mOffset;
        mAnaFilt = builder.mAnaFilt;
        mMainEnb = builder.mMainEnb;
        mSecEnbs = builder.mSecEnbs;
        mSecN = builder.mSecN;
    }

    /**
     * The array holds thirteen 16-bit fields in this fixed order, 2 bytes each, giving 26 bytes.
     * Byte order is whatever ByteConverter.shortToBytes uses.
     */
    public byte[] toByteArray()
    {
        int offset = 0;
        byte[] dstArray = new byte[26];
        // The channel mask uses only bits 0..3.
        ByteConverter.shortToBytes((short) (mChannels & 0xFFFF), dstArray, offset);
        offset += 2;
        ByteConverter.shortToBytes((short) (mMask & 0xFFFF), dstArray, offset);
        offset += 2;
        ByteConverter.shortToBytes((short) (mBiasDrive & 0xFFFF), dstArray, offset);
        offset += 2;
        ByteConverter.shortToBytes((short) mBiasOnOff.getFieldValue(), dstArray, offset);
        offset += 2;
        ByteConverter.shortToBytes((short) mCompHi.getFieldValue(), dstArray, offset);
        offset += 2;
        ByteConverter.shortToBytes((short) mCompLo.getFieldValue(), dstArray, offset);
        offset += 2;
        ByteConverter.shortToBytes((short) mAlarmCtrl.getFieldValue(), dstArray, offset);
        offset += 2;
        ByteConverter.shortToBytes((short) mHpf.getFieldValue(), dstArray, offset);
        offset += 2;
        ByteConverter.shortToBytes((short) mOffset.getFieldValue(), dstArray, offset);
        offset += 2;
        ByteConverter.shortToBytes((short) mAnaFilt.getFieldValue(), dstArray, offset);
        offset += 2;
        ByteConverter.shortToBytes((short) mMainEnb.getFieldValue(), dstArray, offset);
        offset += 2;
        ByteConverter.shortToBytes((short) mSecEnbs.getFieldValue(), dstArray, offset);
        offset += 2;
        ByteConverter.shortToBytes((short) mSecN.getFieldValue(), dstArray, offset);
        offset += 2;
        return dstArray;
    }

    /**
     * Unset fields keep the defaults below, but they are still serialized.
     */
    public static class Builder
    {
        private int mChannels;
        private int mMask;
        private int mBiasDrive;
        private Enabled mBiasOnOff = Enabled.OFF;
        private CompHi mCompHi = CompHi.DEFAULT;
        private CompLo mCompLo = CompLo.DEFAULT;
        private AlarmCtrl mAlarmCtrl = AlarmCtrl.OFF;
        private Hpf mHpf = Hpf.DC;
        private Enabled mOffset = Enabled.OFF;
        private Enabled mAnaFilt = Enabled.OFF;
        private Enabled mMainEnb = Enabled.OFF;
        private Enabled mSecEnbs = Enabled.OFF;
        private SecN mSecN = SecN.OFF;

        /**
         * Constructor - at least one channel must be specified, up to four may be specified.
         * @param channels a list of channels for 211 channel configuration
         * @throws IllegalArgumentException if incorrect channel numbers or no channels are specified
         */
        public Builder(int[] channels) throws IllegalArgumentException
        {
            // This is set before validation, so every Builder starts in defaults-only mode.
            mMask = CFGCH_DEFAULTSET;
            // A null or empty channel list is rejected.
            if ((channels == null) || (channels.length == 0))
            {
                throw new IllegalArgumentException("At least one channel must be specified");
            }

            for (int i : channels)
            {
                // Each channel must be 0..3.
                if ((i < 0) || (i >= 4))
                {
                    throw new IllegalArgumentException("Invalid 211 channel number");
                }
                // Duplicate channels set the same bit, so {1, 1, 3} gives mask 0x000A.
                mChannels |= (1 << i);
            }
        }

        /**
         * Each call copies the builder's current state, so later setter calls do not affect a
         * ChanCfg211 already built.
         */
        public ChanCfg211 build()
        {
            return new ChanCfg211(this);
        }

        /** dot color on the alarm screen */
        public Builder setAlarmCtrl(AlarmCtrl val)
        {
            // For example, a fresh builder after setAlarmCtrl has mask 0x0010.
            mMask &= ~CFGCH_DEFAULTSET;
            mMask |= ALARMCTRLSET;
            mAlarmCtrl = val;
            return this;
        }

        /** enable or disable analog filter */
        public Builder setAnaFilt(Enabled val)
        {
            mMask &= ~CFGCH_DEFAULTSET;
            mMask |= ANAFILTSET;
            mAnaFilt = val;
            return this;
        }

        /** bias drive setting for bridge excitation */
        public Builder setBiasDrive(int val)
        {
            // The bias drive must fit in 0..255.
            if ((val < 0) || (val > 255))
            {
                throw new IllegalArgumentException("Invalid bias drive value");
            }
            mMask &= ~CFGCH_DEFAULTSET;
            mMask |= BIASDRIVESET;
            mBiasDrive = val;
            return this;
        }

        /** enable or disable bias on bridge */
        public Builder setBiasOnOff(Enabled val)
        {
            mMask &= ~CFGCH_DEFAULTSET;
            mMask |= BIASONOFFSET;
            mBiasOnOff = val;
            return this;
        }

        /** maximum allowed value of comparator */
        public Builder setCompHi(CompHi val)
        {
            mMask &= ~CFGCH_DEFAULTSET;
            mMask |= COMPHISET;
            mCompHi = val;
            return this;
        }

        /** minimum allowed value of comparator */
        public Builder setCompLo(CompLo val)
        {
            mMask &= ~CFGCH_DEFAULTSET;
            mMask |= COMPLOSET;
            mCompLo = val;
            return this;
        }

        /** choice of high pass filter frequency */
        public Builder setHpf(Hpf val)
        {
            mMask &= ~CFGCH_DEFAULTSET;
            mMask |= HPFSET;
            mHpf = val;
            return this;
        }

        /** enable or disable main track */
        public Builder setMainEnb(Enabled val)
        {
            mMask &= ~CFGCH_DEFAULTSET;
            mMask |= MAINENBSET;
            mMainEnb = val;
            return this;
        }

        /**
         * This enables or disables offset.
         */
        public Builder setOffset(Enabled val)
        {
            mMask &= ~CFGCH_DEFAULTSET;
            mMask |= OFFSETSET;
            mOffset = val;
            return this;
        }

        /** enable or disable secondary track */
        public Builder setSecEnbs(Enabled val)
        {
            mMask &= ~CFGCH_DEFAULTSET;
            mMask |= SECENBSSET;
            mSecEnbs = val;
            return this;
        }

        /** number of packets used to compute the running
         * output in secondary track processor
         */
        public Builder setSecN(SecN val)
        {
            mMask &= ~CFGCH_DEFAULTSET;
            mMask |= SECNSET;
            mSecN = val;
            return this;
        }

    }
}
