package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

/**
 * Sets an IOM configuration parameter.
 * 
 * @see DqInitIom
 *
 */
public class DqInitIomSingle extends DqInitIom
{
    /** Read-only bit. */
    private final static int LMPRM_RDONLY = 0xf0000000;

    private int mValue;
    private boolean mReadOnly = false;

    /**
     * Constructor. Sets initialization parameter <code>paramID</code> to
     * value <code>value</code>.
     * 
     * @param layer Position of the IOM in the stack, where 0 is the top layer.
     * 
     * @param paramId Parameter to set. This value must be one of the
     * LNPRM_xxx constants or a driver-defined constant.
     * 
     * @param value Value to assign to initialization parameter <code>paramId</code>.
     * 
     * @param readonly If <code>true</code>, the parameter <code>paramId</code> can 
     * be initialized only once.
     * 
     * @see DqInitIom#DqInitIom(int, int)
     */
    public DqInitIomSingle(int layer, int paramId, int value, boolean readonly)
    {
        super(layer, paramId);
        this.mValue = value;
        this.mReadOnly = readonly;

        if (DqInitIom.isParamShort(paramId))
        {
            // Short parameters are serialized in 2 bytes, so the value is cut to 16 bits here and
            // getValue reports what is sent.
            this.mValue &= 0x0000FFFF;
        }
        else if (DqInitIom.isParamDate(paramId))
        {
            // Validates that the value decodes as a date
            DqDataConverter.intToDate(this.mValue);
        }
    }

    /**
     * Constructor. Sets initialization parameter <code>paramID</code> to 
     * value <code>value</code>.
     * 
     * @param layer Position of the IOM in the stack, where 0 is the top-level
     * layer.
     * 
     * @param paramId Parameter to set. This value must be one of the
     * LNPRM_xxx constants or a driver-defined constant.
     * 
     * @param date Value to assign to parameter <code>paramId</code>. This value
     * must be one of the date-format LNPRM_xxx constants.
     * 
     * @param readonly If <code>true</code>, this parameter may be initialized
     * only once.
     * 
     * @throws java.lang.IllegalArgumentException - <code>paramId</code> is not a 
     * date-format parameter.
     * 
     * @see DqInitIom#DqInitIom(int, int)
     */
    public DqInitIomSingle(int layer, int paramId, java.util.Date date, boolean readonly)
    {
        super(layer, paramId);
        // The check runs before conversion, so a non-date ID fails without reading date.
        if (DqInitIom.isParamDate(paramId) == false)
        {
            throw new IllegalArgumentException("DqInitIom constructor: paramID value is not a date parameter");
        }
        // dateToInt reads date through a GregorianCalendar, so a null date fails there.
        this.mValue = DqDataConverter.dateToInt(date);
        this.mReadOnly = readonly;
    }

    /**
     * Returns initialization parameter value you assigned when you created 
     * the <code>DqInitIomSingle</code> object.
     * 
     * @return Initialization parameter value you assigned.
     */
    public int getValue()
    {
    	return this.mValue;
    }

    /**
     * Returns a <code>Date</code> object if the data in 
     * <code>DqInitIomSingle.getValue()</code> is a date. 
     * 
     * @return Returns a <code>Date</code> object if the data in 
     * <code>DqInitIomSingle.getValue()</code> is a date.
     */
    public java.util.Date getDateValue()
    {
        // Only date IDs decode; others throw instead of decoding an arbitrary int as a date.
        if (DqInitIom.isParamDate(this.mParamId) == false)
        {
            throw new IllegalStateException("DqInitIomSingle.getDateValue called on object with non-date parameter");
        }
        return DqDataConverter.intToDate(this.mValue);
    }

    /**
     * Returns <code>true</code> if the initialization parameter is read only.
     * 
     * @return <code>true</code> if the initialization parameter is read only.
     */
    public boolean getReadOnly()
    {
    	return this.mReadOnly;
    }

    /**
     * Returns the byte representation of this object.
     * 
     * @return Byte representation of this object.
     */
    @Override
    public byte[] toByteArray()
    {
    	// Layer (1) + parameter ID (4) + value (2 for short IDs, 4 otherwise): 7 or 9 bytes.
    	byte[] retVal = new byte[5 + (DqInitIom.isParamShort(this.mParamId) ? 2 : 4)];
    	retVal[0] = (byte)this.mLayer;
        // Read-only sets the top nibble of the ID word; the value bytes are unaffected.
        ByteConverter.intToBytes(this.mReadOnly ? (LMPRM_RDONLY | this.mParamId) : this.mParamId, retVal, 1);
        if (DqInitIom.isParamShort(this.mParamId))
        {
            ByteConverter.shortToBytes((short)this.mValue, retVal, 5);
        }
        else
        {
            ByteConverter.intToBytes(this.mValue, retVal, 5);
        }
        return retVal;
    }
}
