package com.branorio.daqlib.drv2000;

import com.branorio.daqlib.ChannelValueType;
import com.branorio.daqlib.IomModelInfo;

/**
 * Subclass constructors are private, so each channel is a single instance and == comparison tells
 * channels apart.
 */
public class PowerLayerChannelEnumBase
{
	// This class is an enum like abstraction for Power Layer Analog input channels.

	/// Private storage of member variables set from constructor
	private int              mChannelNum;        // Actual channel number for this enum
	private int              mOffset;            // This is the offset that needs to be added to the raw value
	private double           mScalingFactor;     // This is the scaling factor that needs to be multiplied by to get the base units value
	private ChannelValueType mValueType;
	private String           mCubeChanDesc;      // This is the description if the channel if the iomodule is of cube
	private String           mRack6ChanDesc;     // This is the description if the channel if the iomodule is of SM6 rack
	private String           mRack12ChanDesc;    // This is the description if the channel if the iomodule is of R12 rack

	/// Protected Constructor for all the channels for all the layers

	protected PowerLayerChannelEnumBase(int channelNum, String cubeChanDesc, String rackSM6ChanDesc, String rackSM12ChanDesc, int offset, double scalingFactor, ChannelValueType valueType)
	{
		mChannelNum     = channelNum;
		mCubeChanDesc   = cubeChanDesc;
		// Null rack descriptions fall back to the cube description, so getDescription needs no
		// null checks of its own.
		mRack6ChanDesc  = rackSM6ChanDesc  != null ? rackSM6ChanDesc  : mCubeChanDesc;
		mRack12ChanDesc = rackSM12ChanDesc != null ? rackSM12ChanDesc : mCubeChanDesc;
		mOffset         = offset;
		mScalingFactor  = scalingFactor;
		mValueType      = valueType;
	}

	public int getChannelNum()
	{
		return mChannelNum;
	}

	public double getScalingFactor()
	{
		return mScalingFactor;
	}

	public ChannelValueType getValueType()
	{
		return mValueType;
	}


	// convertRawValue
	//---------------------------------------------------------------------------
	// This is not part of the java.lang.Enum class, but it's useful for
	// for converting raw values from the daq device into readable values.
	//
	// It converts the raw A/D value to it's value in base units (either volts,
	// amps, or degrees)
	public float convertRawValue(int rawValue)
	{
		// 0x800000 (8388608) is the midpoint of the 24-bit range and reads as 0. Example at
		// 3.4419e-06: raw 0x900000 gives 1048576 * 3.4419e-06, about 3.61.
		return (float)((rawValue - 0x800000 + mOffset) * mScalingFactor);
	}


	public String getDescription(IomModelInfo iomInfo)
	{
		String chDesc;

		switch (iomInfo.getEnclosureType())
		{
			case RACK:
				// Racks with up to 6 layer slots use the SM6 text; larger racks use the SM12 text.
				chDesc = iomInfo.getLayerSlotCount() <= 6 ? mRack6ChanDesc : mRack12ChanDesc;
				break;

			default:
				chDesc = mCubeChanDesc;
				break;
		}
		return chDesc;
	}

	/**
	 * Always returns the cube description, whatever the enclosure; getDescription gives the
	 * enclosure-specific text.
	 */
	@Override
	public String toString()
	{
		return mCubeChanDesc;
	}

}
