/*
 * Defines channel constants for a power layer, one per channel number from 0 to 15 except 11, plus
 * hour meter channel 54. The private constructor always passes offset 0 to the base class and
 * appends each instance to a static list, which getAllInstances copies into an array. Every rack
 * description is null, so the base class falls back to the first name for all enclosure types.
 */
package com.branorio.daqlib.drv2000;

import com.branorio.daqlib.ChannelValueType;

import java.util.ArrayList;
import java.util.List;

public class Power1GbMilRackLayerChannel extends PowerLayerChannelEnumBase
{
	/**
	 * Has to come before the constants: static fields initialize in source order, and each
	 * constructor call adds to this list.
	 */
	private static List<Power1GbMilRackLayerChannel> sAllChannels = new ArrayList<Power1GbMilRackLayerChannel>();

	// Channel Data                                        Channel#, Name,           RackSM6Name, RackSM12Name, Scaling,       Base Units
	public static final Power1GbMilRackLayerChannel V_2_5_DNM   = new Power1GbMilRackLayerChannel(0, "+2.5V",           null,        null,      3.4419e-06, ChannelValueType.VOLTAGE);
	public static final Power1GbMilRackLayerChannel V_3_3_DNM   = new Power1GbMilRackLayerChannel(1, "+3.3V",           null,        null,      3.4419e-06, ChannelValueType.VOLTAGE);
	public static final Power1GbMilRackLayerChannel V_HOLD_DNM  = new Power1GbMilRackLayerChannel(2, "Power Backup",    null,        null,      7.0775e-06, ChannelValueType.VOLTAGE);
	public static final Power1GbMilRackLayerChannel V_24_DNM    = new Power1GbMilRackLayerChannel(3, "+24V",            null,        null,      3.4419e-06, ChannelValueType.VOLTAGE);
	/**
	 * +Vin and Power Backup use the larger 7.0775e-06 factor, so the same raw span reads about
	 * twice the volts of the 3.4419e-06 channels.
	 */
	public static final Power1GbMilRackLayerChannel V_IN_DNM    = new Power1GbMilRackLayerChannel(4, "+Vin",            null,        null,      7.0775e-06, ChannelValueType.VOLTAGE);
	public static final Power1GbMilRackLayerChannel V_1_5_DNM   = new Power1GbMilRackLayerChannel(5, "+1.5V",           null,        null,      3.4419e-06, ChannelValueType.VOLTAGE);
	public static final Power1GbMilRackLayerChannel V_1_2_DNM   = new Power1GbMilRackLayerChannel(6, "+1.2V",           null,        null,      3.4419e-06, ChannelValueType.VOLTAGE);
	/**
	 * Worked example for current scaling: raw 0x800000 + 100000 gives 100000 × 1.49e-06 = 0.149 A,
	 * because the base subtracts 0x800000 and then multiplies.
	 */
	public static final Power1GbMilRackLayerChannel I_24_DNM    = new Power1GbMilRackLayerChannel(7, "+24V Current",    null,        null,      1.49e-06,   ChannelValueType.CURRENT);
	public static final Power1GbMilRackLayerChannel I_IN_DNM    = new Power1GbMilRackLayerChannel(8, "+Vin Current",    null,        null,      1.78e-06,   ChannelValueType.CURRENT);
	public static final Power1GbMilRackLayerChannel GND_DNM     = new Power1GbMilRackLayerChannel(9, "Internal GND",    null,        null,      1.49e-07,   ChannelValueType.VOLTAGE);
	public static final Power1GbMilRackLayerChannel I_3_3_DNM   = new Power1GbMilRackLayerChannel(10, "+3.3V current",   null,        null,      1.49e-05,   ChannelValueType.CURRENT);
	/**
	 * Channel 11 has no constant here; the numbering jumps from 10 to 12.
	 */
	public static final Power1GbMilRackLayerChannel I_1_5_DNM   = new Power1GbMilRackLayerChannel(12, "+1.5V current",   null,        null,      1.49e-05,   ChannelValueType.CURRENT);
	public static final Power1GbMilRackLayerChannel TEMP1       = new Power1GbMilRackLayerChannel(13, "Temperature 1",  null,        null,     0.0015527950310559005,   ChannelValueType.TEMPERATURE);
	public static final Power1GbMilRackLayerChannel I_1_2_DNM   = new Power1GbMilRackLayerChannel(14, "+1.2V current",   null,        null,      1.49e-05,   ChannelValueType.CURRENT);
	public static final Power1GbMilRackLayerChannel TEMP2       = new Power1GbMilRackLayerChannel(15, "Temperature 2",  null,        null,     0.0015527950310559005,   ChannelValueType.TEMPERATURE);

	// Common to all layers
	public static final Power1GbMilRackLayerChannel HOURS       = new Power1GbMilRackLayerChannel(54, "Hour meter",     null,        null,      1.0e-01,    ChannelValueType.TIME);

	/**
	 * Offset is fixed at 0, so conversion is just (raw - 0x800000) × scaling; for example, HOURS
	 * with raw 0x800000 + 100 yields 10.0.
	 */
	private Power1GbMilRackLayerChannel(int channelNum, String cubeChanDesc, String rackSM6ChanDesc, String rackSM12ChanDesc, double scalingFactor, ChannelValueType valueType)
	{
		super(channelNum, cubeChanDesc, rackSM6ChanDesc, rackSM12ChanDesc, 0, scalingFactor, valueType);
		sAllChannels.add(this);
	}

	/**
	 * Copies the registry into a fresh array sized to its current length, keeping declaration
	 * order.
	 */
	public static Power1GbMilRackLayerChannel[] getAllInstances()
	{
		Power1GbMilRackLayerChannel[] allInstances = new Power1GbMilRackLayerChannel[sAllChannels.size()];
		for (int i = 0; i < sAllChannels.size(); i++)
		{
			allInstances[i] = sAllChannels.get(i);
		}
		return allInstances;
	}
}
