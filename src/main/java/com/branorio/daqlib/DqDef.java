package com.branorio.daqlib;

/**
 * DqDef is the base UEI-DAQ Library definition class.
 *
 * It contains various system constants.
 *
 */
public class DqDef
{
	/** Constant defining the UEI-DAQ device bus running speed, in Hz. */
	public static final int BUS_FREQUENCY = 66000000;
	
    /**
     * Private so this constants holder is never instantiated.
     */
    private DqDef()
    {
    }
}
