package com.branorio.pdnaex.hwmodel;

import com.branorio.daqlib.LayerCapabilities;

/**
 * Holds the capabilities of the layers of the demonstration IOM, in the "Key=Value" form that a
 * real IOM reports them.
 */
public class DemoLayerCapabilitiesKeeper
{
	public static final LayerCapabilities AI_201_CAPS = makeCaps("AI-201", "100", 0, 16, 2, 24,
		"-10", "10", "-5", "5", "-2", "2", "-1", "1");

	public static final LayerCapabilities AI_225_CAPS = makeCaps("AI-225", "0", 1, 24, 2, 25,
		"-10", "10", "-1", "1");

	public static final LayerCapabilities AI_205_CAPS = makeCaps("AI-205", "0", 2, 18, 2, 4,
		"-100", "100", "-10", "10", "-1", "1", "-0.1", "0.1");

	public static final LayerCapabilities AO_318_CAPS = makeCaps("AO-318", "1", 3, 16, 2, 8,
		"-10", "10");

	public static final LayerCapabilities DIO_403_CAPS = makeCaps("DIO-403", "0", 4, 8, 1, 6);

	private DemoLayerCapabilitiesKeeper()
	{
		// prevent class construction
	}

	/**
	 * Builds the capabilities of a demo layer in the given slot; each pair of limits adds a voltage
	 * range of subsystem 0.
	 */
	private static LayerCapabilities makeCaps(String devName, String option, int slot, int resolution,
		int coding, int channels, String... rangeLimits)
	{
		StringBuilder text = new StringBuilder();
		text.append("DevName=").append(devName).append('\n');
		text.append("Option=").append(option).append('\n');
		text.append("Serial=").append(10240 + slot).append('\n');
		text.append("BaseAddr=0xA00").append(slot).append("0000\n");
		text.append("Irq=").append(slot + 1).append('\n');
		text.append("CalDate=01-15-2024\n");
		text.append("MfgDate=01-02-2024\n");
		text.append("LogicRev=02.0F.7C\n");
		text.append("SS0.Res=").append(resolution).append('\n');
		text.append("SS0.Coding=").append(coding).append('\n');
		text.append("SS0.Chnls=").append(channels).append('\n');
		text.append("SS0.NameLen=16\n");
		if (rangeLimits.length > 0)
		{
			text.append("SS0.Ranges=").append(rangeLimits.length / 2).append('\n');
			for (int i = 0; i < rangeLimits.length / 2; i++)
			{
				text.append("SS0.R").append(i).append(".min=").append(rangeLimits[2 * i]).append('\n');
				text.append("SS0.R").append(i).append(".max=").append(rangeLimits[2 * i + 1]).append('\n');
				text.append("SS0.R").append(i).append(".units=V\n");
			}
		}
		return new LayerCapabilities(text.toString());
	}
}
