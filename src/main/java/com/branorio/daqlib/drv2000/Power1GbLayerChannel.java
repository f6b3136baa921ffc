/*
 * Defines power-layer channel constants in two groups that share one registry: the first set uses
 * channel numbers 0 to 15 plus 54, and the DNF set reuses numbers 1, 2 and 10 from above. Each
 * private constructor call appends the instance to a static list, and getAllInstances copies that
 * list into an array in declaration order. Raw readings go through the base formula (raw -
 * 0x800000 + offset) × scaling. The override below adds one more correction, for the I_IN constant
 * only.
 */
package com.branorio.daqlib.drv2000;

import com.branorio.daqlib.ChannelValueType;

import java.util.ArrayList;
import java.util.List;

public class Power1GbLayerChannel extends PowerLayerChannelEnumBase
{
	/**
	 * Declared before the constants because static initializers run top to bottom; if it were
	 * moved below them, the first constructor call would add to a null list.
	 */
	private static List<Power1GbLayerChannel> sAllChannels = new ArrayList<Power1GbLayerChannel>();

	// DNR layer channels
	public static final Power1GbLayerChannel V_2_5DNR  = new Power1GbLayerChannel( 0, "+2.5V Voltage",    "2.5V layers 4-6",  "2.5V layers 7-12",  0, 3.4419e-06, ChannelValueType.VOLTAGE);
	/**
	 * A null rack description makes the base constructor fall back to the cube description, so GND
	 * reports "Internal Ground" on every enclosure type.
	 */
	public static final Power1GbLayerChannel GND       = new Power1GbLayerChannel( 1, "Internal Ground",  null,               null,                0, 1.49e-07,   ChannelValueType.VOLTAGE);
	public static final Power1GbLayerChannel V_3_3DNR  = new Power1GbLayerChannel( 2, "+3.3V Voltage",    "3.3V layers 4-6",  "3.3V layers 7-12",  0, 3.4419e-06, ChannelValueType.VOLTAGE);
	public static final Power1GbLayerChannel U_CAP     = new Power1GbLayerChannel( 3, "U. Cap",           "Ultracapacitor",   "Ultracapacitor",    0, 3.4419e-06, ChannelValueType.VOLTAGE);
	public static final Power1GbLayerChannel V_24DNR   = new Power1GbLayerChannel( 4, "+24V Voltage",     "24V layers 4-6",   "24V layers 7-12",   0, 3.4419e-06, ChannelValueType.VOLTAGE);
	public static final Power1GbLayerChannel GND_2     = new Power1GbLayerChannel( 5, "Internal Ground",  null,               null,                0, 1.49e-07,   ChannelValueType.VOLTAGE);
	public static final Power1GbLayerChannel V_IN      = new Power1GbLayerChannel( 6, "Input Voltage",    null,               null,                0, 7.0775e-06, ChannelValueType.VOLTAGE);
	public static final Power1GbLayerChannel V_1_5     = new Power1GbLayerChannel( 7, "+1.5V Voltage",    "1.5V layers 1-6",  "1.5V layers 1-12",  0, 3.4419e-06, ChannelValueType.VOLTAGE);
	public static final Power1GbLayerChannel V_1_2     = new Power1GbLayerChannel( 8, "+1.2V Voltage",    "1.2V layers 1-6",  "1.2V layers 1-12",  0, 3.4419e-06, ChannelValueType.VOLTAGE);
	public static final Power1GbLayerChannel V_FAN     = new Power1GbLayerChannel( 9, "Fan Voltage",      null,               null,                0, 3.4419e-06, ChannelValueType.VOLTAGE);
	public static final Power1GbLayerChannel I_IN      = new Power1GbLayerChannel(10, "Input Current",    null,               null,                0, 1.78e-06,   ChannelValueType.CURRENT);
	public static final Power1GbLayerChannel GND_3     = new Power1GbLayerChannel(11, "Internal Ground",  null,               null,                0, 1.49e-07,   ChannelValueType.VOLTAGE);
	public static final Power1GbLayerChannel I_3_3     = new Power1GbLayerChannel(12, "+3.3V Current",    "3.3V current 4-6", "3.3V current 7-12", 0, 7.45e-06,   ChannelValueType.CURRENT);
	public static final Power1GbLayerChannel TEMP1     = new Power1GbLayerChannel(13, "Temperature 1",    null,               null,                0, 0.0015923566878980893, ChannelValueType.TEMPERATURE);

	// Power layer channels
	public static final Power1GbLayerChannel I_1_5     = new Power1GbLayerChannel(14, "+1.5V Current",    null,               null,                0, 7.45e-06,   ChannelValueType.CURRENT);
	public static final Power1GbLayerChannel TEMP2     = new Power1GbLayerChannel(15, "Temperature 2",    null,               null,                0, 0.0015923566878980893, ChannelValueType.TEMPERATURE);

	// Common to all layers
	public static final Power1GbLayerChannel HOURS     = new Power1GbLayerChannel(54, "Hour meter",       null,               null,                0, 1e-01,      ChannelValueType.TIME);

	////////////////////////
	// DNF channels
	public static final Power1GbLayerChannel I_IN_DNF  = new Power1GbLayerChannel(10, "Input Current",    null,               null,               -2719744, 3.68e-07,   ChannelValueType.CURRENT);
	/**
	 * The DNF constants share this class's list, so getAllInstances returns two instances each for
	 * channels 1, 2 and 10, and callers must tell them apart by identity, not by channel number.
	 * I_IN_DNF above carries offset -2719744, so a raw value of 0x800000 + 2719744 converts to 0.
	 */
	public static final Power1GbLayerChannel I_FAN_DNF = new Power1GbLayerChannel( 2, "Fan Current",      null,               null,                0,       1.78e-07,   ChannelValueType.CURRENT);
	public static final Power1GbLayerChannel V_3_3_DNF = new Power1GbLayerChannel( 1, "+3.3V Voltage",    null,               null,                0,       3.4419e-06, ChannelValueType.VOLTAGE);

	private Power1GbLayerChannel(int channelNum, String cubeChanDesc, String rackSM6ChanDesc, String rackSM12ChanDesc, int offset, double scalingFactor, ChannelValueType valueType)
	{
		super(channelNum, cubeChanDesc, rackSM6ChanDesc, rackSM12ChanDesc, offset, scalingFactor, valueType);
		sAllChannels.add(this);
	}

	/**
	 * Returns a new array on each call, so callers may change it without affecting the registry;
	 * the order matches declaration order.
	 */
	public static Power1GbLayerChannel[] getAllInstances()
	{
		Power1GbLayerChannel[] allInstances = new Power1GbLayerChannel[sAllChannels.size()];
		for (int i = 0; i < sAllChannels.size(); i++)
		{
			allInstances[i] = sAllChannels.get(i);
		}
		return allInstances;
	}

	/**
	 * Subtracts a fixed 0.48 for I_IN only. The test compares identity, so I_IN_DNF, also on
	 * channel 10, keeps the plain base result. Example: raw 0x800000 + 500000 gives 500000 ×
	 * 1.78e-06 = 0.89, minus 0.48 = 0.41.
	 */
	@Override
	public float convertRawValue(int rawValue)
	{
		float value = super.convertRawValue(rawValue);

		if (this == Power1GbLayerChannel.I_IN)
		{
			value -= 0.48f; // Fixed offset applied to the input current reading
		}

		return value;
	}
}
