/*
 * Defines a fixed set of cooling-layer channel constants, each built through a private constructor
 * that adds it to a static list, so getAllInstances returns every constant in declaration order.
 * Raw-value conversion and description lookup come from the shared base class.
 */
package com.branorio.daqlib.drv2000;

import com.branorio.daqlib.ChannelValueType;

import java.util.ArrayList;
import java.util.List;

public class CoolingLayerChannel extends PowerLayerChannelEnumBase
{
	/**
	 * Must stay above the constants because static initializers run in source order; otherwise the
	 * constructors would add to a null list and class loading would fail.
	 */
	private static List<CoolingLayerChannel> sAllChannels  = new ArrayList<CoolingLayerChannel>();

	// Cooling Layer Channels
	public static final CoolingLayerChannel V_INPUT = new CoolingLayerChannel(0, "+24V Input Voltage", null, null, 0.0, ChannelValueType.VOLTAGE);
	public static final CoolingLayerChannel V_USED  = new CoolingLayerChannel(1, "+24V Bus Voltage",   null, null, 0.0, ChannelValueType.VOLTAGE);
	public static final CoolingLayerChannel V_100   = new CoolingLayerChannel(2, "Cooling Voltage",    null, null, 0.0, ChannelValueType.VOLTAGE);
	public static final CoolingLayerChannel TEMP1   = new CoolingLayerChannel(3, "Temperature",        null, null, 0.0, ChannelValueType.TEMPERATURE);

	private CoolingLayerChannel(int channelNum, String cubeChanDesc, String rackSM6ChanDesc, String rackSM12ChanDesc, double scalingFactor, ChannelValueType valueType)
	{
		super(channelNum, cubeChanDesc, rackSM6ChanDesc, rackSM12ChanDesc, 0, scalingFactor, valueType);
		sAllChannels.add(this);
	}

	public static CoolingLayerChannel[] getAllInstances()
	{
		CoolingLayerChannel[] allInstances = new CoolingLayerChannel[sAllChannels.size()];
		for (int i = 0; i < sAllChannels.size(); i++)
		{
			allInstances[i] = sAllChannels.get(i);
		}
		return allInstances;
	}
}
