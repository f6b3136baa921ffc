/*
 * Adds a port number to an IP address range, and converts to and from the text form "<range> :
 * <port>". The parsing constructor splits at the first separator: the part before it goes to the
 * parent parser and the part after it becomes the port.
 */
package com.branorio.pdnaex.network;

import com.branorio.util.IpAddressRange;

import java.net.InetAddress;
import java.text.ParseException;

public class NetworkAddressRange extends IpAddressRange
{
	/**
	 * Spaces are part of the separator, so toString output parses back only when the parent's
	 * range text holds no " : ".
	 */
	private static final String PORT_SEPARATOR = " : ";
	private int mPort = 0;
	
	public NetworkAddressRange(InetAddress startAddress, InetAddress stopAddress, int port)
	{
		super(startAddress, stopAddress);
		
		mPort = port;		
	}

	// Constructs an address range from its string representation.
	public NetworkAddressRange(String rangeStr) throws ParseException
	{
		super(stripPort(rangeStr));
		
		int portSepIndex = rangeStr.indexOf(PORT_SEPARATOR);
		
		mPort = Integer.parseInt(rangeStr.substring(portSepIndex+PORT_SEPARATOR.length()));
	}
	
	// Returns the address part of a range string, before the port separator.
	private static String stripPort(String rangeStr) throws ParseException
	{
		int portSepIndex = rangeStr.indexOf(PORT_SEPARATOR);
		
		if (portSepIndex == -1)
		{
			throw new ParseException("Malformed address range string", 0);
		}
		
		return rangeStr.substring(0, portSepIndex);
	}
	
	public int getPort()
	{
		return mPort;
	}
	
	@Override
	public String toString()
	{
		return super.toString() + PORT_SEPARATOR + Integer.toString(mPort);
	}

}
