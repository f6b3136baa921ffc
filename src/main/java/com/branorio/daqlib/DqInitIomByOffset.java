package com.branorio.daqlib;

import com.branorio.util.ByteConverter;

/**
 * An initialization parameter set byte addressed by byte offset within parameter.
 * 
 * @see DqInitIom
 *
 */
public class DqInitIomByOffset extends DqInitIom
{
    /**
     * OR'd into the parameter ID word to mark a by-offset write; it sets the top nibble and bit 20
     * whatever paramId holds there.
     */
    private static final int LMPRM_BYOFFS = 0xf0100000;

    private int mOffset;
    private byte[] mData;

    /**
     * Constructor. Initializes field values to those of the parameters.
     * 
     * @param layer Position of the IOM in the stack; top-level layer = 0.
     * 
     * @param paramId LNPRM_xxx constants, or a driver-specific value.
     * 
     * @param offset Offset in bytes into parameter data.
     * 
     * @param data New data value for parameter.
     * 
     * @see DqInitIom#DqInitIom(int, int)
     */
    public DqInitIomByOffset(int layer, int paramId, int offset, byte[] data)
    {
        super(layer, paramId);
        
        // Kept to 16 bits because the offset is serialized as a 2-byte field.
        this.mOffset = offset & 0x0000FFFF;
        this.mData = new byte[data.length];
        System.arraycopy(data, 0, this.mData, 0, data.length);
    }

    /**
     * Returns offset in bytes into parameter data.
     * 
     * @return offset value passed to constructor.
     */
    public int getOffset()
    {
    	return this.mOffset;
    }

    /**
     * Returns byte data contained by this object, as passed to constructor.
     * 
     *  @return Byte data passed to constructor.
     */
    public byte[] getData()
    {
    	byte[] retData = new byte[this.mData.length];
    	System.arraycopy(this.mData, 0, retData, 0, this.mData.length);
        return retData;
    }

    /**
     * Returns the byte representation of this object.
     * 
     * @return byte representation of this object.
     */
    @Override
    public byte[] toByteArray()
    {
    	// Layer (1) + Parameter ID (4) + Offset (2) + Data Length (2)
    	byte[] retBytes = new byte[1 + 4 + 2 + 2 + this.mData.length];
        retBytes[0] = (byte)this.mLayer;
        ByteConverter.intToBytes((LMPRM_BYOFFS | this.mParamId), retBytes, 1);
        ByteConverter.shortToBytes((short)this.mOffset, retBytes, 5);
        // The length field is 2 bytes, so only the low 16 bits of the data length are sent.
        ByteConverter.shortToBytes((short)this.mData.length, retBytes, 7);
        // Data starts at byte 9, right after the 9-byte header.
        System.arraycopy(this.mData, 0, retBytes, 9, this.mData.length);
        return retBytes;
    }
}
