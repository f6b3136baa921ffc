/*
 * Value object for one channel's end mode, which defaults to 6. Equality and hash use only that
 * number, so Quad604Layer sees equal end modes as no change.
 */
package com.branorio.pdnaex.hwmodel.countertimer;

public class QDL_ChannelSettings
{
	private int mEndMode;
	
	public QDL_ChannelSettings()
	{
		mEndMode = 6;
	}

	public QDL_ChannelSettings(int endMode)
	{
		mEndMode = endMode;
	}

	/**
	 * @return the endMode
	 */
	public int getEndMode()
	{
		return mEndMode;
	}

	
	@Override
	public boolean equals(final Object other) {
		
		if (! (other instanceof QDL_ChannelSettings)) {
			return false;
		}
		return (((QDL_ChannelSettings) other).mEndMode == this.mEndMode);
	}


	
	@Override
	public int hashCode() {
		
		return this.mEndMode;
	}
}
