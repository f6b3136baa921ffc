/*
 * Holds one channel's serial configuration in final fields and turns it into the SetCfg504 record
 * for the firmware. Each enum field contributes its toInt code. toSetcfg504 ORs paired fields into
 * single words (transmit with receive mode flags, bus with physical flags, transmit with receive
 * clock source) and sets fixed bits in the hdlc word. The no-argument constructor supplies fixed
 * defaults, and the full constructor masks the CRC mode and preamble size. equals and hashCode
 * cover every field except the filter value, which is -1 in every instance.
 */
package com.branorio.pdnaex.hwmodel.serial;

import com.branorio.daqlib.drv5XX.SetCfg504;

/**
 * Immutable object containing the HDLC/Sync/Async serial port configuration
 * settings for a channel
 */
public class SL504_PortSettings
{
    /**
     * Limits for the baud rate. Neither constructor checks them, so a baudRate outside
     * BAUD_MIN..BAUD_MAX is stored and sent by toSetcfg504 unchanged.
     */
    public static final int BAUD_MIN = 1;
    public static final int BAUD_MAX = 4000000;

    /**
     * Constructs a default serial port configuration structure
     */
    public SL504_PortSettings()
    {
        // These defaults give a disabled HDLC channel on RS-485 at 57600 baud. toSetcfg504 on this
        // object yields proto 1, modes 0, phys 2, hdlc 0x302, encoding 0, clksource 5, frame 0,
        // filrule 0, filtera -1, preamble 0, postamble 1, itime 2.
        mEnableChannel = false;

        mProtocol = SL504_Protocol.SLP_HDLC;
        mModeFlagsTx = SL504_ModeFlag.SLM_ON;
        mModeFlagsRx = SL504_ModeFlag.SLM_ON;
        mPhysicalBus = SL504_Physical.SLP_RS485;
        mPhysicalFlags = SL504_Physical.SLP_NONE;

        mHdlcUnderrunSequence = SL504_HdlcUnderrunSeq.SLH_FINISH_ON_UNDERRUN;
        mIdleFlagSharedZeroes = false;
        mBaudRate = 57600;
        mHdlcEncoding = SL504_HdlcEncoding.SLE_NRZ;
        mHdlcClkSrcTx = SL504_HdlcClkSrc.SLH_TX_BRG;
        mHdlcClkSrcRx = SL504_HdlcClkSrc.SLH_RX_RXC;
        mHdlcCrcMode = 0;
        mHdlcFilterMode = SL504_HdlcFilterMode.SLH_FLT_NONE;
        mHdlcFilter = -1;

        mHdlcPreamble = SL504_HdlcPreamble.SLH_PRMB_NONE;
        mHdlcPreambleSize = 1;
        mHdlcIdleChar = SL504_HdlcIdleChar.SLH_CHAR_ONE;
    }

    /**
     * Stores the arguments as given, except the two masked integers. Nulls are not rejected here,
     * but toSetcfg504 calls toInt on every enum field, so each enum argument must be non-null
     * before a conversion.
     */
    public SL504_PortSettings(boolean enableChannel,
                              SL504_Protocol proto,
                              SL504_ModeFlag modeFlagsTx,
                              SL504_ModeFlag modeFlagsRx,
                              SL504_Physical physicalBus,
                              SL504_Physical physicalFlags,
                              boolean idleFlagSharedZeroes,
                              SL504_HdlcUnderrunSeq hdlcUnderrunSequence,
                              int baudRate,
                              SL504_HdlcEncoding hdlcEncoding,
                              SL504_HdlcClkSrc hdlcClkSrcTx,
                              SL504_HdlcClkSrc hdlcClkSrcRx,
                              int hdlcCrcMode,
                              SL504_HdlcFilterMode hdlcFilterMode,
                              SL504_HdlcPreamble hdlcPreamble,
                              int hdlcPreambleSize,
                              SL504_HdlcIdleChar hdlcIdleChar)
    {
        mEnableChannel = enableChannel;

        mProtocol = proto;
        mModeFlagsTx = modeFlagsTx;
        mModeFlagsRx = modeFlagsRx;
        mPhysicalBus = physicalBus;
        mPhysicalFlags = physicalFlags;

        mHdlcUnderrunSequence = hdlcUnderrunSequence;
        mIdleFlagSharedZeroes = idleFlagSharedZeroes;
        mBaudRate = baudRate;
        mHdlcEncoding = hdlcEncoding;
        mHdlcClkSrcTx = hdlcClkSrcTx;
        mHdlcClkSrcRx = hdlcClkSrcRx;
        // Keeps only the low three bits, so the mode is 0 to 7; e.g. 9 becomes 1 and -1 becomes 7.
        mHdlcCrcMode = hdlcCrcMode & 0x7;
        mHdlcFilterMode = hdlcFilterMode;
        // This is not a constructor parameter; it is set to -1 here, as in the default
        // constructor, and sent as filtera.
        mHdlcFilter = -1;
        mHdlcPreamble = hdlcPreamble;
        // The mask wraps rather than clamps: 5 becomes 1 and -1 becomes 3.
        mHdlcPreambleSize = hdlcPreambleSize & 0x3; // only allow 0-3
        mHdlcIdleChar = hdlcIdleChar;
    }

    /**
     * Function to construct actual SetCfg504 structure to pass to FW.
     * @return Proper configured SetCfg504 structure for writing to FW.
     */
    public SetCfg504 toSetcfg504()
    {
        int proto = mProtocol.toInt();
        // Transmit and receive flags come from the same enum and are ORed together. SLM_CTS (0x10)
        // for transmit and SLM_DCD (0x20) for receive give 0x30; SLM_ON (0) on both sides gives 0.
        int modes = mModeFlagsTx.toInt() | mModeFlagsRx.toInt();
        // Bus and flags are ORed into one word, e.g. SLP_RS422 (3) | SLP_LOOPBACK (0x80) = 0x83.
        int phys = mPhysicalBus.toInt() | mPhysicalFlags.toInt();
        // The baud rate passes through unchanged. The hdlc word built next combines the underrun
        // code with bit 6 for shared-zero idle flags and the fixed 0x300, e.g. SLH_ABORT15 (1)
        // with shared zeroes on gives 0x341.
        int baudRate = mBaudRate;

        // interframe time (bit 9) and idle flags (bit 8) are always enabled
        int hdlc = mHdlcUnderrunSequence.toInt() |
                       ((mIdleFlagSharedZeroes) ? (1 << 6) : 0) |
                       (1 << 9) |
                       (1 << 8);
        int encoding = mHdlcEncoding.toInt();
        // Transmit and receive clock codes are ORed; the default SLH_TX_BRG (4) | SLH_RX_RXC (1)
        // gives 5.
        int clksource = mHdlcClkSrcTx.toInt() | mHdlcClkSrcRx.toInt();
        // Carries the masked CRC mode, 0 to 7.
        int frame = mHdlcCrcMode;
        int filrule = mHdlcFilterMode.toInt();
        // Always -1 here, since both constructors fix mHdlcFilter at -1.
        int filtera = mHdlcFilter;
        int preamble = mHdlcPreamble.toInt();
        // The preamble size, 0 to 3, goes in the postamble position, and the idle character code
        // goes in the itime position.
        int postamble = mHdlcPreambleSize;
        int itime = mHdlcIdleChar.toInt();

        // Arguments are positional, so this order must follow the SetCfg504 constructor; baudRate
        // is sixth, after encoding, not third where it was read.
        return new SetCfg504(proto, modes, phys, hdlc, encoding, baudRate,
                clksource, frame, filrule, filtera, preamble, postamble, itime,
                //unused variables
                0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Compares every field except mHdlcFilter, which is -1 in all instances. Enum fields are
     * compared by reference, which is exact for enum constants and makes two null fields equal.
     * The exact-class check means a subclass instance never equals a base instance.
     */
    @Override
    public boolean equals(Object other)
    {
        if (other == null)
        {
            return false;
        }
        if (getClass() != other.getClass())
        {
            return false;
        }
        final SL504_PortSettings ps = (SL504_PortSettings) other;
        if (this.mEnableChannel != ps.mEnableChannel)
        {
            return false;
        }
        if (this.mProtocol != ps.mProtocol)
        {
            return false;
        }
        if (this.mModeFlagsTx != ps.mModeFlagsTx)
        {
            return false;
        }
        if (this.mModeFlagsRx != ps.mModeFlagsRx)
        {
            return false;
        }
        if (this.mPhysicalBus != ps.mPhysicalBus)
        {
            return false;
        }
        if (this.mPhysicalFlags != ps.mPhysicalFlags)
        {
            return false;
        }
        if (this.mHdlcEncoding != ps.mHdlcEncoding)
        {
            return false;
        }
        if (this.mIdleFlagSharedZeroes != ps.mIdleFlagSharedZeroes)
        {
            return false;
        }
        if (this.mHdlcUnderrunSequence != ps.mHdlcUnderrunSequence)
        {
            return false;
        }
        if (this.mBaudRate != ps.mBaudRate)
        {
            return false;
        }
        if (this.mHdlcClkSrcTx != ps.mHdlcClkSrcTx)
        {
            return false;
        }
        if (this.mHdlcClkSrcRx != ps.mHdlcClkSrcRx)
        {
            return false;
        }
        if (this.mHdlcCrcMode != ps.mHdlcCrcMode)
        {
            return false;
        }
        if (this.mHdlcFilterMode != ps.mHdlcFilterMode)
        {
            return false;
        }
        if (this.mHdlcPreamble != ps.mHdlcPreamble)
        {
            return false;
        }
        if (this.mHdlcPreambleSize != ps.mHdlcPreambleSize)
        {
            return false;
        }
        if (this.mHdlcIdleChar != ps.mHdlcIdleChar)
        {
            return false;
        }
        return true;
    }

    /**
     * Folds in the same fields as equals, so equal objects hash equally, and a null enum field
     * adds 0. Enum hashCode is identity-based, so the result can differ between JVM runs and is
     * not fit for storing.
     */
    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 89 * hash + (this.mEnableChannel ? 1 : 0);
        hash = 89 * hash + ((this.mProtocol != null) ? this.mProtocol.hashCode() : 0);
        hash = 89 * hash + ((this.mModeFlagsTx != null) ? this.mModeFlagsTx.hashCode() : 0);
        hash = 89 * hash + ((this.mModeFlagsRx != null) ? this.mModeFlagsRx.hashCode() : 0);
        hash = 89 * hash + ((this.mPhysicalBus != null) ? this.mPhysicalBus.hashCode() : 0);
        hash = 89 * hash + ((this.mPhysicalFlags != null) ? this.mPhysicalFlags.hashCode() : 0);
        hash = 89 * hash + ((this.mHdlcEncoding != null) ? this.mHdlcEncoding.hashCode() : 0);
        hash = 89 * hash + (this.mIdleFlagSharedZeroes ? 1 : 0);
        hash = 89 * hash + ((this.mHdlcUnderrunSequence != null) ? this.mHdlcUnderrunSequence.hashCode() : 0);
        hash = 89 * hash + this.mBaudRate;
        hash = 89 * hash + ((this.mHdlcClkSrcTx != null) ? this.mHdlcClkSrcTx.hashCode() : 0);
        hash = 89 * hash + ((this.mHdlcClkSrcRx != null) ? this.mHdlcClkSrcRx.hashCode() : 0);
        hash = 89 * hash + this.mHdlcCrcMode;
        hash = 89 * hash + ((this.mHdlcFilterMode != null) ? this.mHdlcFilterMode.hashCode() : 0);
        hash = 89 * hash + ((this.mHdlcPreamble != null) ? this.mHdlcPreamble.hashCode() : 0);
        hash = 89 * hash + this.mHdlcPreambleSize;
        hash = 89 * hash + ((this.mHdlcIdleChar != null) ? this.mHdlcIdleChar.hashCode() : 0);
        return hash;
    }

    /**
     * toSetcfg504 does not read this flag; it is exposed only through this getter.
     */
    public boolean isEnabled()
    {
        return mEnableChannel;
    }

    public SL504_Protocol getProtocol()
    {
        return mProtocol;
    }

    public SL504_ModeFlag getModeFlagTx()
    {
        return mModeFlagsTx;
    }

    public SL504_ModeFlag getModeFlagRx()
    {
        return mModeFlagsRx;
    }

    public SL504_Physical getPhysicalBus()
    {
        return mPhysicalBus;
    }

    public SL504_Physical getPhysicalFlags()
    {
        return mPhysicalFlags;
    }

    public boolean isHdlcIdleFlagsSharedZeroes()
    {
        return mIdleFlagSharedZeroes;
    }

    public SL504_HdlcUnderrunSeq getHdlcUnderrunSeq()
    {
        return mHdlcUnderrunSequence;
    }

    public int getBaudRate()
    {
        return mBaudRate;
    }

    public SL504_HdlcEncoding getHdlcEncoding()
    {
        return mHdlcEncoding;
    }

    public SL504_HdlcClkSrc getHdlcClkSrcTx()
    {
        return mHdlcClkSrcTx;
    }

    public SL504_HdlcClkSrc getHdlcClkSrcRx()
    {
        return mHdlcClkSrcRx;
    }

    /**
     * Returns the masked value, 0 to 7, which may differ from what the constructor received.
     */
    public int getHdlcCrcMode()
    {
        return mHdlcCrcMode;
    }

    /**
     * Maps the CRC mode to a byte count: 0 or 1 give 0, 2 or 3 give 2, and 4 gives 4. Modes 5 to 7
     * fall through to the final return 0.
     */
    public int getHdlcCrcBytes()
    {
        switch (mHdlcCrcMode)
        {
        case 0:
        case 1:
            return 0;
        case 2:
        case 3:
            return 2;
        case 4:
            return 4;
        }
        return 0;
    }

    public SL504_HdlcFilterMode getHdlcFilterMode()
    {
        return mHdlcFilterMode;
    }

    /**
     * Always -1 for any instance built by these constructors.
     */
    public int getHdlcFilter()
    {
        return mHdlcFilter;
    }

    public SL504_HdlcPreamble getHdlcPreamble()
    {
        return mHdlcPreamble;
    }

    /**
     * From 0 to 3 after masking, or 1 from the default constructor.
     */
    public int getHdlcPreambleSize()
    {
        return mHdlcPreambleSize;
    }

    public SL504_HdlcIdleChar getHdlcIdleChar()
    {
        return mHdlcIdleChar;
    }

    private final boolean mEnableChannel;
    private final SL504_Protocol mProtocol;
    private final SL504_ModeFlag mModeFlagsTx;
    private final SL504_ModeFlag mModeFlagsRx;
    private final SL504_Physical mPhysicalBus;
    private final SL504_Physical mPhysicalFlags;
    private final SL504_HdlcEncoding mHdlcEncoding;
    private final boolean mIdleFlagSharedZeroes;
    private final SL504_HdlcUnderrunSeq mHdlcUnderrunSequence;
    private final int mBaudRate;
    private final SL504_HdlcClkSrc mHdlcClkSrcTx;
    private final SL504_HdlcClkSrc mHdlcClkSrcRx;
    private final SL504_HdlcPreamble mHdlcPreamble;
    /**
     * Masked to 0 to 3 at construction and sent as the postamble argument.
     */
    private final int mHdlcPreambleSize;

    /**
     * Masked to 0 to 7 at construction and sent as frame; getHdlcCrcBytes turns it into a CRC byte
     * count.
     */
    private final int mHdlcCrcMode;
    private final SL504_HdlcFilterMode mHdlcFilterMode;
    private final SL504_HdlcIdleChar mHdlcIdleChar;
    private final int mHdlcFilter;
}
