/*
 * Holds one immutable set of serial port settings: line mode, baud, parity, data width, stop bits,
 * error and break reporting, flow control, a timeout, and how received data is terminated, either
 * after a fixed length or on a string. The full constructor range-checks its inputs and puts
 * defaults in place of the termination value that the chosen mode does not use. getCommConfigFlags
 * packs the enum flags and two booleans into one int. equals and hashCode compare every field.
 */
package com.branorio.pdnaex.hwmodel.serial;

public class SL_PortSettings {
     // Defaults and limits
    public static final int TIMEOUT_MIN = 1;
    /**
     * These public limits are the bounds the full constructor checks; values outside them make it
     * throw, and the termination limits apply only to the termination mode in use.
     */
    public static final int TIMEOUT_MAX = 65535;
    public static final int TERM_LENGTH_MIN = 1;
    public static final int TERM_LENGTH_MAX = 65535;
    private static final int TERM_LENGTH_DEFAULT = 80;
    public static final int TERM_STRING_LEN_MIN = 1;
    public static final int TERM_STRING_LEN_MAX = 8;
    private static final String TERM_STRING_DEFAULT = "\r\n";
    
    // Immutable fields
    private final SL_Mode mMode;
    private final SL_Baud mBaudRate;
    private final SL_Parity mParity;
    private final SL_Width mDataWidth;
    private final SL_Stop mStopBits;
    private final boolean mErrorEnabled;
    private final boolean mBreakEnabled;
    private final boolean mFlowControlEnabled;
    private final int mTimeout;
    private final boolean mTerminateByString;
    private final int mTermLength;
    private final String mTermString;
    
    
    
    // Default constructor
    public SL_PortSettings() {
        mMode = SL_Mode.SLM_RS232;
        mBaudRate = SL_Baud.SLB_57600;
        mParity = SL_Parity.SLP_NONE;
        mDataWidth = SL_Width.SLW_8;
        mStopBits = SL_Stop.SLS_ONE;
        mErrorEnabled = false;
        mBreakEnabled = false;
        mFlowControlEnabled = false;
        mTimeout = 500;
        mTerminateByString = false;
        mTermLength = TERM_LENGTH_DEFAULT;
        mTermString = TERM_STRING_DEFAULT;
    }
    
    
    // Full constructor
    public SL_PortSettings(SL_Mode mode, SL_Baud baudRate, SL_Parity parity, SL_Width dataWidth, SL_Stop stopBits,
                           boolean errorEnabled, boolean breakEnabled, boolean flowControlEnabled,
                           int timeout, 
                           boolean terminateByString, int termLength, String termString) {
        if (timeout < TIMEOUT_MIN || timeout > TIMEOUT_MAX) {
            throw new IllegalArgumentException("timeout value must be between " + TIMEOUT_MIN + " and " + TIMEOUT_MAX);
        }

        // A termination string is required only when terminating by string; when terminating by
        // length it may be null or of any length.
        if (terminateByString && (termString == null || termString.length() < TERM_STRING_LEN_MIN || termString.length() > TERM_STRING_LEN_MAX)) {
            throw new IllegalArgumentException("Terminating string length must be between " + TERM_STRING_LEN_MIN + " and " + TERM_STRING_LEN_MAX);
        }
        
        // Likewise, the length is checked only when terminating by length.
        if (!terminateByString && (termLength < TERM_LENGTH_MIN || termLength > TERM_LENGTH_MAX)) {
            throw new IllegalArgumentException("termLength value must be between " + TERM_LENGTH_MIN + " and " + TERM_LENGTH_MAX);
        }
        
        mMode = mode;
        mBaudRate = baudRate;
        mParity = parity;
        mDataWidth = dataWidth;
        mStopBits = stopBits;
        mErrorEnabled = errorEnabled;
        mBreakEnabled = breakEnabled;
        mFlowControlEnabled = flowControlEnabled;
        mTimeout = timeout;
        mTerminateByString = terminateByString;
        
        // The unused termination value is replaced rather than rejected. With terminateByString
        // true and termLength 0, mTermLength becomes 80; with it false and termString null,
        // mTermString becomes "\r\n". So both fields are always non-null and in range.
        if (termLength >= TERM_LENGTH_MIN && termLength <= TERM_LENGTH_MAX) {
            mTermLength = termLength;
        } else {
            mTermLength = TERM_LENGTH_DEFAULT;
        }
        
        if (termString == null || termString.length() < TERM_STRING_LEN_MIN || termString.length() > TERM_STRING_LEN_MAX) {
            mTermString = TERM_STRING_DEFAULT;  
        } else {
            mTermString = termString;
        }
    }

    public SL_Baud getBaudRate() {
        return mBaudRate;
    }

    public boolean isBreakEnabled() {
        return mBreakEnabled;
    }

    public boolean isFlowControlEnabled() {
        return mFlowControlEnabled;
    }

    public SL_Width getDataWidth() {
        return mDataWidth;
    }

    public boolean isErrorEnabled() {
        return mErrorEnabled;
    }

    public SL_Mode getMode() {
        return mMode;
    }

    public SL_Parity getParity() {
        return mParity;
    }

    public SL_Stop getStopBits() {
        return mStopBits;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public boolean terminateByString() {
        return mTerminateByString;
    }

    public int getTermLength() {
        return mTermLength;
    }

    public String getTermString() {
        return mTermString;
    }

    // Returns flags representing the contained settings, without the terminate-by-string field.
    public int getCommConfigFlags() {
        // Each enum's flags lie in their own bits (mode 0x300, parity 0xC00, stop 0x6000, width
        // 0x18000, baud 0xF00000), so OR combines them without overlap. For example, RS-485
        // half-duplex, 9600, even, 7 bits and 2 stop bits give 0x0060C600.
        int flags = mMode.getFlag() | mBaudRate.getFlag() | mParity.getFlag() | mDataWidth.getFlag() | mStopBits.getFlag();
        if (mErrorEnabled) {
            // Error and break reporting set bits 24 and 25, above the baud bits.
            flags |= 0x01000000;
        }
        if (mBreakEnabled) {
            flags |= 0x02000000;
        }
        /* Note: Flow control is not part of the comm config flags */
        return flags;
    }
    
    @Override
    public boolean equals(Object otherObj) {
        // instanceof also rejects null.
        if (!(otherObj instanceof SL_PortSettings)) {
            return false;
        }
        SL_PortSettings otherPortSettings = (SL_PortSettings)otherObj;
        // mTermString can use equals without a null check because both constructors always set it
        // to a non-null string.
        return (otherPortSettings.mMode == mMode &&
                otherPortSettings.mBaudRate == mBaudRate &&
                otherPortSettings.mParity == mParity &&
                otherPortSettings.mDataWidth == mDataWidth &&
                otherPortSettings.mStopBits == mStopBits &&
                otherPortSettings.mErrorEnabled == mErrorEnabled &&
                otherPortSettings.mBreakEnabled == mBreakEnabled &&
                otherPortSettings.mFlowControlEnabled == mFlowControlEnabled &&                
                otherPortSettings.mTimeout == mTimeout &&
                otherPortSettings.mTerminateByString == mTerminateByString &&
                otherPortSettings.mTermLength == mTermLength &&
                otherPortSettings.mTermString.equals(mTermString));
    }

    @Override
    public int hashCode() {
        // Combines the same twelve fields that equals compares, so equal objects give equal
        // hashes.
        int hash = 3;
        hash = 97 * hash + (this.mMode != null ? this.mMode.hashCode() : 0);
        hash = 97 * hash + (this.mBaudRate != null ? this.mBaudRate.hashCode() : 0);
        hash = 97 * hash + (this.mParity != null ? this.mParity.hashCode() : 0);
        hash = 97 * hash + (this.mDataWidth != null ? this.mDataWidth.hashCode() : 0);
        hash = 97 * hash + (this.mStopBits != null ? this.mStopBits.hashCode() : 0);
        hash = 97 * hash + (this.mErrorEnabled ? 1 : 0);
        hash = 97 * hash + (this.mBreakEnabled ? 1 : 0);
        hash = 97 * hash + (this.mFlowControlEnabled ? 1 : 0);        
        hash = 97 * hash + this.mTimeout;
        hash = 97 * hash + (this.mTerminateByString ? 1 : 0);
        hash = 97 * hash + this.mTermLength;
        hash = 97 * hash + (this.mTermString != null ? this.mTermString.hashCode() : 0);
        return hash;
    }
    
}
