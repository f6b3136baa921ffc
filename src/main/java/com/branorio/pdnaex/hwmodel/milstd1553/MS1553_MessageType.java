/*
 * Names the four message kinds; toString returns each kind's fixed display label instead of its
 * constant name.
 */
package com.branorio.pdnaex.hwmodel.milstd1553;

public enum MS1553_MessageType
{
	BC_RT("BC-RT"),
    RT_BC("RT-BC"),
    RT_RT("RT-RT"),
    MODE_CODE("Mode Code"),
    ;
	private final String mDescription;
	
	private MS1553_MessageType(String descr)
	{
		mDescription = descr;
	}
	
	@Override
	public String toString()
	{
		return mDescription;
	}
}
