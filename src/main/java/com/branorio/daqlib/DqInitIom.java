package com.branorio.daqlib;

/**
 * Configures the I/O Module (IOM) using its operation mode initialization 
 * parameters.
 * 
 * <p>These parameters are not properties. Rather, they are values that are
 * coded into the IOM to be utilized by the IOM in Config and Operate Mode.</p>
 * 
 * <p>For more information about IOM parameters, please refer to your IOM's
 * documentation.</p>
 *
 */
public abstract class DqInitIom
{
    /** Module ID */
    public static final int LNPRM_MODID = 0x0101;
    /** Module option bits */
    public static final int LNPRM_MODOPT = 0x0102;
    /** IOM serial number string address, must be IOM flash */
    public static final int LNPRM_IOMSN = 0x0103;
    /** IOM manufacturing date string address, must be IOM Flash */
    public static final int LNPRM_IOMMFG = 0x0104;
    /** IOM frequency in Hz. */
    public static final int LNPRM_IOMFRQ = 0x0105;
    /** Framework tick period */
    public static final int LNPRM_TICK = 0x0106;
    /** Framework period function */
    public static final int LNPRM_PERIOD = 0x0107;
    /** IOM watchdog delay period */
    public static final int LNPRM_WDDLY = 0x0108;
    /** Module time */
    public static final int LNPRM_TIME = 0x0109;
    /** Command delay */
    public static final int LNPRM_COMDLY = 0x0110;
    /** Module ID */
    public static final int LNPRM_LNID = 0x0201;
    /** Module options */
    public static final int LNPRM_LNOPT = 0x0202;
    /** Module serial number */
    public static final int LNPRM_LNSN = 0x0203;
    /** Total number of system lines */
    public static final int LNPRM_TOTAL = 0x0204;
    /** Manufacturing date */
    public static final int LNPRM_LNMFG = 0x0205;
    /** Last calibration date */
    public static final int LNPRM_LNCAL = 0x0206;
    /** Calibrator expiration date */
    public static final int LNPRM_LNEXP = 0x0207;
    /** Hardware revision level string address if layer 1 is
     * an IOM, the DQRev level if layer 1 is not an IOM.
    */
    public static final int LNPRM_DQREV = 0x0208;
    /** Firmware revision level string address */
    public static final int LNPRM_FWREV = 0x0209;

    /**
     * Kept to 8 bits because subclasses serialize the layer as one byte at offset 0.
     */
    protected int mLayer;
    /**
     * Subclasses OR flag bits into the high bits of this ID when serializing.
     */
    protected int mParamId;

    /**
     * Constructor. Initializes field values to those of the parameters.
     * 
     * @param layer Position of the IOM in the stack; top-level layer = 0.
     * 
     * @param paramId Parameter ID. Use LNPRM_xxx constants except for driver
     * specific values.
     */
    protected DqInitIom(int layer, int paramId)
    {
        // Higher bits of layer are discarded, so layer 256 becomes 0.
        this.mLayer = layer & 0x00FF;
        this.mParamId = paramId;
    }

    /**
     * Returns true if the parameter code <code>paramId</code> is one of the 
     * wide parameter words sized (16-bit) parameters.
     * 
     * @param paramId Parameter ID to check.
     * 
     * @return <code>true</code> if <code>paramId</code> is a wide parameter word sized parameter.
     */
    public static boolean isParamShort(int paramId)
    {
    	boolean retVal = false;
    	
    	// These IDs carry a 16-bit value; DqInitIomSingle masks the value to 16 bits and
    	// serializes it in 2 bytes instead of 4.
    	if (paramId == DqInitIom.LNPRM_MODID ||
    			paramId == DqInitIom.LNPRM_MODOPT ||
    			paramId == DqInitIom.LNPRM_LNID ||
    			paramId == DqInitIom.LNPRM_LNOPT ||
    			paramId == DqInitIom.LNPRM_TOTAL)
    	{
    		retVal = true;
    	}
    	
    	return retVal;
    }

    /**
     * Returns <code>true</code> if the parameter code <code>paramId</code> is one of the date-formmated parameters.
     * 
     * @param paramId Parameter ID to check.
     * 
     * @return <code>true</code> if <code>paramId</code> is a date-formmated parameter.
     */
    public static boolean isParamDate(int paramId)
    {
    	boolean retVal = false;
    	
    	// These IDs hold a value in the DqDataConverter.intToDate layout; DqInitIomSingle
    	// validates or builds the value through that converter.
    	if (paramId == DqInitIom.LNPRM_IOMMFG ||
    			paramId == DqInitIom.LNPRM_LNMFG ||
    			paramId == DqInitIom.LNPRM_LNCAL ||
    			paramId == DqInitIom.LNPRM_LNEXP)
    	{
    		retVal = true;
    	}
    	
    	return retVal;
    }

    /**
     * Returns position of the IOM in the stack; top-level layer = 0.
     * 
     * @return Layer passed to constructor.
     */
    public int getLayer()
    {
    	return mLayer;
    }

    /**
     * Returns Parameter ID passed to constructor.
     * Use LNPRM_xxx constants as introduced in this class
     * except for driver specific values.
     * 
     * @return Parameter ID passed to constructor.
     */
    public int getParamId()
    {
    	return mParamId;
    }

    /**
     * Returns byte representation of this object.
     * 
     * @return byte representation of this object.
     */
    public abstract byte[] toByteArray();
}
