/*
 * Immutable per-port CAN options: bus speed, extended-identifier mode, listen-only mode, and an
 * acceptance mask and code. Value equality lets CanLayer.setPortSettings tell whether a new
 * setting really differs before it marks the layer modified.
 */
package com.branorio.pdnaex.hwmodel.can;

public final class CAN_PortSettings
{
    private final CAN_Speed mSpeed;
    private final boolean mIsExtended;
    private final boolean mIsListenOnly;
    private final int mAcceptMask;
    private final int mAcceptCode;

    public CAN_PortSettings(CAN_Speed speed, boolean isExtended, int acceptMask, int acceptCode, boolean isListenOnly)
    {
        // Speed is the only value checked. Every mask and code value is accepted as given.
        if (speed == null) {
            throw new IllegalArgumentException("speed can't be null");
        }

        mSpeed = speed;
        mIsExtended = isExtended;
        mAcceptMask = acceptMask;
        mAcceptCode = acceptCode;
        mIsListenOnly = isListenOnly;
    }

    public int getAcceptCode()
    {
        return mAcceptCode;
    }

    public int getAcceptMask()
    {
        return mAcceptMask;
    }

    public boolean isExtended()
    {
        return mIsExtended;
    }

    public boolean isListenOnly()
    {
        return mIsListenOnly;
    }

    public CAN_Speed getSpeed()
    {
        return mSpeed;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CAN_PortSettings)) {
            return false;
        }

        CAN_PortSettings o = (CAN_PortSettings)obj;
        // Comparing speed by identity is exact for enum constants. A null or other-type argument
        // fails the instanceof test and yields false.
        return o.mSpeed == mSpeed && o.mIsExtended == mIsExtended
               && o.mIsListenOnly == mIsListenOnly && o.mAcceptMask == mAcceptMask
               && o.mAcceptCode == mAcceptCode;
    }

    @Override
    public int hashCode()
    {
        // Combines the same five fields that equals compares, so equal settings always hash alike.
        int hash = 5;
        hash = 79 * hash + (mSpeed != null ? mSpeed.hashCode() : 0);
        hash = 79 * hash + (mIsExtended ? 1 : 0);
        hash = 79 * hash + (mIsListenOnly ? 1 : 0);
        hash = 79 * hash + mAcceptMask;
        hash = 79 * hash + mAcceptCode;
        return hash;
    }
}
