package com.branorio.daqlib;

/**
 * Describes UEI-DAQ Framework set of output requests.
 *
 */
public class DqMode
{
	/** Mode constant. Specifies Init mode. */
    public static final int INIT = 1;
    /** Mode constant. Specifies Config mode. */
    public static final int CONFIG = 2;
    /** Mode constant. Specifies Operate mode. */
    public static final int OPERATION = 4;
    /** Mode constant. Specifies shutdown. */
    public static final int SHUTDOWN = 8;
    /** Mode constant. Specifies lookup name request. */
    public static final int NAMES = 11;

    /** Mode constant. Specifies sleep. */
    public static final int EX_SLEEP = 0x03;
    /** Mode constant. Specifies power down. */
    public static final int EX_PWRDWN = 0x09;
    /** Mode constant. Specifies power up. */
    public static final int EX_PWRUP = 0x0A;

    /** Mode flag. Specifies that parameters should be stored in nonvolatile memory. */
    public static final int FL_STORE = 0x80;
    /** Mode flag. Specifies request for init parameters associated with the
     * UEI-DAQ Framework mode.
     */
    public static final int FL_GETPRM = 0x40;

    /**
     * Returns mode string representation of <code>mode</code>.
     * 
     * @param mode One of the DqMode mode constants.
     * 
     * @return String label of <code>mode</code>
     */
    public static String toString(int mode)
    {
        String retVal;
        // Only the low nibble selects the mode, so FL_STORE (0x80) and FL_GETPRM (0x40) are
        // ignored: 0x82 names Configuration. NAMES (11) also fits in that nibble.
        switch (mode & 0x0F)
        {
            case INIT:
                retVal = "Initialization";
                break;
            case CONFIG:
                retVal = "Configuration";
                break;
            case OPERATION:
                retVal = "Operation";
                break;
            case SHUTDOWN:
                retVal = "Shutdown";
                break;
            case NAMES:
                retVal = "Names";
                break;
            case EX_PWRDWN:
                retVal = "Power down";
                break;
            case EX_PWRUP:
                retVal = "Power up";
                break;
            case EX_SLEEP:
                retVal = "Sleep";
                break;
            default:
            	// Low nibbles with no mode (0, 5-7, 12-15) throw; the message shows the full
            	// value, flags included.
            	throw new IllegalArgumentException("0x" + Integer.toHexString(mode) +
            			" is not a valid mode value");
        }
        return retVal;
    }
}
