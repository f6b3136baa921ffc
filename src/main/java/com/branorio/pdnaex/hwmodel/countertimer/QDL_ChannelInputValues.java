/*
 * Holds one channel's counter reading and its Z and DIN status bits. Quad604Layer.readInputData
 * builds a new instance on each read; there are no setters.
 */
package com.branorio.pdnaex.hwmodel.countertimer;

public class QDL_ChannelInputValues
{
	private long mCr;
	private boolean mZ;
	private boolean mDin;
	
	public QDL_ChannelInputValues(final long cr, final boolean z, final boolean din)
	{
		mCr  = cr;
		mZ   = z;
		mDin = din;
	}



	public long getCr()
	{
		
	    return mCr;
	}



	public boolean getDin()
	{
		
	    return mDin;
	}



	public boolean getZ()
	{
		
	    return mZ;
	}
}
