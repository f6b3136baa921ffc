package com.branorio.pdnaex.network;

import com.branorio.pdnaex.hwmodel.IOModule;

import java.util.EventObject;

/**
 * This event is passed to ScanListener.iomFound() and carries the IO module found by a scan.
 */
public class ScanEvent extends EventObject
{
	//PRIVATE MEMBER VARIABLES-------------------------------------------------
	private IOModule mIOModule;

	//PUBLIC CONSTRUCTORS------------------------------------------------------
	public ScanEvent(Object source, IOModule ioModule)
	{
		super(source);
		mIOModule = ioModule;
	}
	
	//PUBLIC INSTANCE METHODS--------------------------------------------------
	/** 
	 * Returns the IO module associated with the event. 
	 */
	public IOModule getIOModule()
	{
		return mIOModule;
	}
}
