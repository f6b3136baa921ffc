/*
 * Defines five channel constants numbered 0 to 4. The private constructor adds each one to a
 * static list with offset 0 and no rack names, so getDescription returns the cube name on any
 * enclosure. getAllInstances copies the list into an array in declaration order.
 */
package com.branorio.daqlib.drv2000;

import com.branorio.daqlib.ChannelValueType;

import java.util.ArrayList;
import java.util.List;

public class PowerMilCubeLayerChannel extends PowerLayerChannelEnumBase
{
	/**
	 * Kept above the constants because static fields initialize top to bottom and the constructor
	 * appends to this list.
	 */
	private static List<PowerMilCubeLayerChannel> sAllChannels  = new ArrayList<PowerMilCubeLayerChannel>();

	// Power Layer Channels
	public static final PowerMilCubeLayerChannel V_HOLD = new PowerMilCubeLayerChannel(0,"Power Backup",      null, null, 0.0,ChannelValueType.VOLTAGE);
	public static final PowerMilCubeLayerChannel I_IN   = new PowerMilCubeLayerChannel(1,"DC/DC Current In",  null, null,0.0,ChannelValueType.CURRENT);
	public static final PowerMilCubeLayerChannel V_IN   = new PowerMilCubeLayerChannel(2,"Internal Voltage",  null, null,0.0,ChannelValueType.VOLTAGE);
	public static final PowerMilCubeLayerChannel V_3_3  = new PowerMilCubeLayerChannel(3,"+3.3V Voltage",  null, null,0.0,ChannelValueType.VOLTAGE);
	public static final PowerMilCubeLayerChannel TEMP1  = new PowerMilCubeLayerChannel(4,"Temperature",    null, null,0.0,ChannelValueType.TEMPERATURE);

	private PowerMilCubeLayerChannel(int channelNum, String cubeChanDesc, String rackSM6ChanDesc, String rackSM12ChanDesc, double scalingFactor, ChannelValueType valueType)
	{
		super(channelNum, cubeChanDesc, rackSM6ChanDesc, rackSM12ChanDesc, 0, scalingFactor, valueType);
		sAllChannels.add(this);
	}

	/**
	 * Returns a new array on each call, so changing it leaves the registry untouched.
	 */
	public static PowerMilCubeLayerChannel[] getAllInstances()
	{
		PowerMilCubeLayerChannel[] allInstances = new PowerMilCubeLayerChannel[sAllChannels.size()];
		for (int i = 0; i < sAllChannels.size(); i++)
		{
			allInstances[i] = sAllChannels.get(i);
		}
		return allInstances;
	}
}
