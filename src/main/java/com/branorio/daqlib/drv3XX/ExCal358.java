package com.branorio.daqlib.drv3XX;

/**
 * Container class with consts used in the cal of the AO[358] driver
 */
public class ExCal358
{
    
    /**
     * Maximum raw data size
     */
    public static final int RAW_SIZE = (16 * 1024); 
}
