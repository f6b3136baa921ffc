/*
 * Holds one table of DacHysteresisRecord rows per supply voltage and answers nearest-match queries
 * against it. Six shared instances are built by the factory classes during static initialisation
 * and gathered into a read-only list. Callers either use a constant directly or find one with
 * fromString, which matches the text that toString produces. Both search methods walk the whole
 * array, minimise the distance of one float column and use the other column to break ties, so the
 * order of rows in each factory array decides what is returned when records are identical.
 */
package com.branorio.daqlib.drv4XX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DacHysteresisMapping
{
    private float mAppliedVoltage;
    /**
     * Kept as given by the factory. An empty array would make both searches fail on their first
     * read of index 0.
     */
    private DacHysteresisRecord[] mRecords;
    
    /**
     * Each constant runs its factory once, when this class is first initialised.
     */
    public static final DacHysteresisMapping MAP_3_3V = 
            DacHystMapFactory3_3Volts.createMapping();
    
    public static final DacHysteresisMapping MAP_5V = 
            DacHystMapFactory5Volts.createMapping();
    
    public static final DacHysteresisMapping MAP_12V = 
            DacHystMapFactory12Volts.createMapping();
    
    public static final DacHysteresisMapping MAP_24V = 
            DacHystMapFactory24Volts.createMapping();
    
    public static final DacHysteresisMapping MAP_28V =
            DacHystMapFactory28Volts.createMapping();
    
    public static final DacHysteresisMapping MAP_36V = 
            DacHystMapFactory36Volts.createMapping();
    
    private static final List<DacHysteresisMapping> sAllHystMappings;
    
    
    /**
     * Static initialisers run in source order, so the constants above are already built here.
     * Moving this block above them would put nulls in the list.
     */
    static
    {
        List<DacHysteresisMapping> mapping = new ArrayList<DacHysteresisMapping>();
        
        mapping.add(MAP_3_3V);
        mapping.add(MAP_5V);
        mapping.add(MAP_12V);
        mapping.add(MAP_24V);
        mapping.add(MAP_28V);
        mapping.add(MAP_36V);
        
        sAllHystMappings = Collections.unmodifiableList(mapping);
    }
    
    
    /**
     * Package-private, so new mappings come only from code in this package.
     */
    DacHysteresisMapping(float voltage, DacHysteresisRecord[] mapping)
    {
        mAppliedVoltage = voltage;
        mRecords = mapping;
    }
    
    public float getVoltage()
    {
        return mAppliedVoltage;
    }
    
    /**
     * Returns the row whose zero-to-one value is nearest zeroToOneValue. Among rows at an equal
     * distance, it returns the one nearest oneToZeroValue, and the earliest of any that still tie.
     * For example, rows (4.8, 2.4) and (4.8, 4.4) queried with (4.8, 4.3) both give a zero first
     * delta, and the second row wins with about 0.1 against 1.9.
     */
    public DacHysteresisRecord getClosestZeroToOne(float zeroToOneValue, float oneToZeroValue)
    {
        DacHysteresisRecord zeroToOneRecord = mRecords[0];
        float zeroToOneDelta = zeroToOneRecord.getZeroToOneDelta(zeroToOneValue);
        float oneToZeroDelta = zeroToOneRecord.getOneToZeroDelta(oneToZeroValue);
        
        for (int i = 1; i < mRecords.length; i++)
        {
            if (mRecords[i].getZeroToOneDelta(zeroToOneValue) < zeroToOneDelta)
            {
                zeroToOneRecord = mRecords[i];
                zeroToOneDelta = zeroToOneRecord.getZeroToOneDelta(zeroToOneValue);
                oneToZeroDelta = zeroToOneRecord.getOneToZeroDelta(oneToZeroValue);
            }
            else if (mRecords[i].getZeroToOneDelta(zeroToOneValue) == zeroToOneDelta)
            {
                // Strict comparison, so a later row with the same pair of deltas never replaces an
                // earlier one.
                if (mRecords[i].getOneToZeroDelta(oneToZeroValue) < oneToZeroDelta)
                {
                    zeroToOneRecord = mRecords[i];
                    oneToZeroDelta = zeroToOneRecord.getOneToZeroDelta(oneToZeroValue);
                }
            }
        }
        
        return zeroToOneRecord;
    }
    
    /**
     * Mirror of getClosestZeroToOne with the columns swapped. It minimises the one-to-zero
     * distance first and breaks ties on the zero-to-one distance.
     */
    public DacHysteresisRecord getClosestOneToZero(float zeroToOneValue, float oneToZeroValue)
    {
        DacHysteresisRecord oneToZeroRecord = mRecords[0];
        float zeroToOneDelta = oneToZeroRecord.getZeroToOneDelta(zeroToOneValue);
        float oneToZeroDelta = oneToZeroRecord.getOneToZeroDelta(oneToZeroValue);
        
        for (int i = 1; i < mRecords.length; i++)
        {
            if (mRecords[i].getOneToZeroDelta(oneToZeroValue) < oneToZeroDelta)
            {
                oneToZeroRecord = mRecords[i];
                zeroToOneDelta = oneToZeroRecord.getZeroToOneDelta(zeroToOneValue);
                oneToZeroDelta = oneToZeroRecord.getOneToZeroDelta(oneToZeroValue);
            }
            else if (mRecords[i].getOneToZeroDelta(oneToZeroValue) == oneToZeroDelta)
            {
                if (mRecords[i].getZeroToOneDelta(zeroToOneValue) < zeroToOneDelta)
                {
                    oneToZeroRecord = mRecords[i];
                    zeroToOneDelta = oneToZeroRecord.getZeroToOneDelta(zeroToOneValue);
                }
            }
        }
        
        return oneToZeroRecord;
    }
    
    /**
     * The list is unmodifiable, so trying to add or remove throws UnsupportedOperationException.
     */
    public static List<DacHysteresisMapping> getAllInstances()
    {
        return sAllHystMappings;
    }
    
    @Override
    public String toString()
    {
        return Float.toString(mAppliedVoltage) + " V";
    }
    
    /**
     * Matches on toString output, so the text must include the decimal and unit, as in "5.0 V". A
     * null or unknown setting falls through to the exception.
     */
    public static DacHysteresisMapping fromString(String setting)
    {
        for (DacHysteresisMapping mapping : sAllHystMappings)
        {
            if (mapping.toString().equals(setting))
            {
                return mapping;
            }
        }
        
        throw new IllegalArgumentException("Unknown hysteresis setting \"" + setting + "\"");
    }
}
