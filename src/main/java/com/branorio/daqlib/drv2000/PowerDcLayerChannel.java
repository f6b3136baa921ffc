/*
 * Defines channel constants numbered 0 to 12. The private constructor registers each one in a
 * static list, so getAllInstances can return them in declaration order. Offsets are always 0, so
 * conversion is the base formula (raw - 0x800000) × scaling.
 */
package com.branorio.daqlib.drv2000;

import com.branorio.daqlib.ChannelValueType;

import java.util.ArrayList;
import java.util.List;

public class PowerDcLayerChannel extends PowerLayerChannelEnumBase
{
	/**
	 * Must precede the constants, because static initialization runs in source order and every
	 * constructor appends to this list.
	 */
	private static List<PowerDcLayerChannel> sAllChannels = new ArrayList<PowerDcLayerChannel>();

	// Channel Data                                             Channel #, Name,              RackSM6Name, RackSM12Name, Scaling Factor, Base Units
	public static final PowerDcLayerChannel V_2_5DNR       = new PowerDcLayerChannel( 0, "2.5V DNR",       "2.5V layers 1-3",  "2.5V layers 1-6",  3.4419e-06, ChannelValueType.VOLTAGE);
	public static final PowerDcLayerChannel V_2_5NIC       = new PowerDcLayerChannel( 1, "2.5V NIC",       "2.5V layers 4-6",  "2.5V layers 7-12", 3.4419e-06, ChannelValueType.VOLTAGE);
	public static final PowerDcLayerChannel V_3_3DNR       = new PowerDcLayerChannel( 2, "3.3V DNR",       "3.3V layers 1-3",  "3.3V layers 1-6",  3.4419e-06, ChannelValueType.VOLTAGE);
	public static final PowerDcLayerChannel V_3_3NIC       = new PowerDcLayerChannel( 3, "3.3V NIC",       "3.3V layers 4-6",  "3.3V layers 7-12", 3.4419e-06, ChannelValueType.VOLTAGE);
	public static final PowerDcLayerChannel V_24DNR        = new PowerDcLayerChannel( 4, "24V DNR",        "24V layers 1-3",   "24V layers 1-6",   3.4419e-06, ChannelValueType.VOLTAGE);
	public static final PowerDcLayerChannel V_24NIC        = new PowerDcLayerChannel( 5, "24V NIC",        "24V layers 4-6",   "24V layers 7-12",  3.4419e-06, ChannelValueType.VOLTAGE);
	/**
	 * Input voltage has its own factor: raw 0x800000 + 2000000 gives 2000000 × 6.7497e-06 ≈ 13.50
	 * V.
	 */
	public static final PowerDcLayerChannel V_IN           = new PowerDcLayerChannel( 6, "Input voltage",  null,               null,               6.749699999999999e-06, ChannelValueType.VOLTAGE);
	public static final PowerDcLayerChannel V_1_5          = new PowerDcLayerChannel( 7, "1.5V source",    "1.5V layers 1-6",  "1.5V layers 1-12", 3.4419e-06, ChannelValueType.VOLTAGE);
	public static final PowerDcLayerChannel V_1_2          = new PowerDcLayerChannel( 8, "1.2V source",    "1.2V layers 1-6",  "1.2V layers 1-12", 3.4419e-06, ChannelValueType.VOLTAGE);
	public static final PowerDcLayerChannel V_FAN          = new PowerDcLayerChannel( 9, "Fan voltage",    null,               null,               3.4419e-06, ChannelValueType.VOLTAGE);
	public static final PowerDcLayerChannel I_IN           = new PowerDcLayerChannel(10, "Input current",  null,               null,               1.788e-06,  ChannelValueType.CURRENT);
	/**
	 * Null rack names on these rows fall back to the cube name in the base constructor.
	 */
	public static final PowerDcLayerChannel TEMP1          = new PowerDcLayerChannel(11, "Temperature 1",  null,               null,               5.0511e-05, ChannelValueType.TEMPERATURE);
	public static final PowerDcLayerChannel TEMP2          = new PowerDcLayerChannel(12, "Temperature 2",  null,               null,               5.0511e-05, ChannelValueType.TEMPERATURE);

	private PowerDcLayerChannel(int channelNum, String cubeChanDesc, String rackSM6ChanDesc, String rackSM12ChanDesc, double scalingFactor, ChannelValueType valueType)
	{
		super(channelNum, cubeChanDesc, rackSM6ChanDesc, rackSM12ChanDesc, 0, scalingFactor, valueType);
		sAllChannels.add(this);
	}

	/**
	 * Builds a new array on each call from the list's current contents, preserving declaration
	 * order.
	 */
	public static PowerDcLayerChannel[] getAllInstances()
	{
		PowerDcLayerChannel[] allInstances = new PowerDcLayerChannel[sAllChannels.size()];
		for (int i = 0; i < sAllChannels.size(); i++)
		{
			allInstances[i] = sAllChannels.get(i);
		}
		return allInstances;
	}
}
