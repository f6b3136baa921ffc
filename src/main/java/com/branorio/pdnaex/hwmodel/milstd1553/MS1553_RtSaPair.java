package com.branorio.pdnaex.hwmodel.milstd1553;

import com.branorio.util.ClassUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Interned RT/SA pair: valueOf returns one shared instance per pair. Identity equality is
 * therefore enough for use as a hash map key.
 */
public final class MS1553_RtSaPair
{
    private static final Map<Integer, MS1553_RtSaPair> sInstances = new HashMap<>();

    private final byte mRT;
    private final byte mSA;


    // Constructors


    private MS1553_RtSaPair(int rt, int sa)
    {
        // The byte casts keep the values, since valueOf allows only 0 to 31.
        mRT = (byte) rt;
        mSA = (byte) sa;
    }


    // Static methods


    public static MS1553_RtSaPair valueOf(int rt, int sa)
    {
        // Check parameters
        ClassUtils.validateIntParam(rt, 0, 31, "RT", false);
        // Both values are checked against 0 to 31, the range the 5-bit key packing assumes.
        ClassUtils.validateIntParam(sa, 0, 31, "SA", false);

        // Get key value to find instance in map
        Integer rtSaKey = pairToKey(rt, sa);

        // Get instance from map (or create new one, placing it in map for future calls)
        MS1553_RtSaPair instance = sInstances.get(rtSaKey);
        if (instance == null)
            sInstances.put(rtSaKey, (instance = new MS1553_RtSaPair(rt, sa)));

        return instance;
    }

    private static Integer pairToKey(int rt, int sa)
    {
        // Five bits each. For example, RT 3 and SA 7 give 3 * 32 + 7 = 103.
        return (rt << 5) | sa;
    }


    // Public methods


    public int getRT()
    {
        return mRT;
    }

    public int getSA()
    {
        return mSA;
    }
}
