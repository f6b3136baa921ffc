package com.branorio.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a range of IP addresses, or a single address.
 * 
 */
public class IpAddressRange {

	private static final String RANGE_SEPARATOR = " ... ";

	private InetAddress mStartAddress;
	private InetAddress mEndAddress;

	/**
	 * Creates an IP address range.
	 * <p>
	 * Only IPv4 addresses are currently supported.
	 * 
	 * @param startAddress The starting IP address of the range
	 * @param endAddress The ending IP address of the range, or <code>null</code>
	 * to specify a single address
	 * @throws IllegalArgumentException if <code>endAddress</code> is non-null
	 * and the first three address bytes differ from <code>startAddress</code>
	 */
	public IpAddressRange(InetAddress startAddress, InetAddress endAddress) {
		// Only the start is required; a null end marks a single address.
		if (startAddress == null)
			throw new NullPointerException("The start address is null");

		if (endAddress != null) {
			byte[] startAddrBytes = startAddress.getAddress();
			byte[] endAddrBytes = endAddress.getAddress();
			// Only the last octet may differ, so a range never spans more than 256 addresses.
			if (startAddrBytes[0] != endAddrBytes[0] || startAddrBytes[1] != endAddrBytes[1] ||
					startAddrBytes[2] != endAddrBytes[2])
				throw new IllegalArgumentException("The first three bytes of the addresses must match");
			// The octets are masked so they compare as 0..255; otherwise .200 would read as -56
			// and rank below .100. Equal ends are rejected, so a range has at least two addresses.
			if ((endAddrBytes[3] & 0xFF) <= (startAddrBytes[3] & 0xFF))
				throw new IllegalArgumentException("The end address must be higher than the start address");
		}

		mStartAddress = startAddress;
		mEndAddress = endAddress;
	}

	/**
	 * Creates an IP address range from a string.
	 * <p>
	 * The syntax is &lt;<i>startAddress</i>&gt; &lt;spaces&gt;...&lt;spaces&gt;
	 * &lt;<i>endAddress</i>&gt;, for example "192.168.0.2 ... 192.168.0.254".
	 * The end address must be higher than the start address, and the first
	 * three octets of the IP addresses must be identical.
	 * <p>
	 * To specify a single address, just omit the end address and range separator.
	 * 
	 * @param spec The IP address range string
	 * @throws ParseException If the string doesn't contain a valid IP address
	 * range (or single address, if that had been specified)
	 */
	public IpAddressRange(String spec) throws ParseException {
		// Find the range separator (if this IP address contains multiple addresses)
		int pos = spec.indexOf(RANGE_SEPARATOR);
		// The separator must be exactly " ... " with single spaces. Without it, the whole string
		// is taken as a single start address.
		String startAddrSpec = spec.substring(0, pos != -1 ? pos : spec.length());
		String endAddrSpec = (pos != -1 ? spec.substring(pos +
				RANGE_SEPARATOR.length()) : null);

		try {
			// InetAddress.getByName accepts host names as well as dotted addresses, and a name may
			// need a DNS lookup. Any failure is reported as a ParseException at offset 0.
			InetAddress startAddress = InetAddress.getByName(startAddrSpec);
			InetAddress endAddress = (endAddrSpec != null ?
						InetAddress.getByName(endAddrSpec) : null);
			// Apply the same range rules as the address constructor.
			new IpAddressRange(startAddress, endAddress);
			mStartAddress = startAddress;
			mEndAddress = endAddress;
		} catch (Exception e) {
			throw new ParseException("Malformed address range string", 0);
		}
	}

	/**
	 * Returns the starting IP address of the range.
	 * 
	 * @return an Internet address
	 */
	public InetAddress getStartAddress() {
		return mStartAddress;
	}

	/**
	 * Returns the ending IP address of the range, or <code>null</code> if this
	 * object represents a single address.
	 * 
	 * @return an Internet address, or <code>null</code> to indicate a single
	 * address
	 */
	public InetAddress getEndAddress() {
		return mEndAddress;
	}

	@Override
	public String toString() {
		// The output uses the same separator as the string constructor, so the result can be
		// parsed back.
		String rangeStr = mStartAddress.getHostAddress();
		if (mEndAddress != null)
			rangeStr += RANGE_SEPARATOR + mEndAddress.getHostAddress();
		return rangeStr;
	}

	/**
	 * Returns a list of all possible IP addresses defined by this object.
	 * <p>
	 * If this object represents a single address, the list will contain that
	 * address alone.
	 * 
	 * @return A list of IP addresses
	 */
	public List<InetAddress> getAllAddresses() {
		List<InetAddress> addrList = new ArrayList<InetAddress>();
		if (mEndAddress == null) {
			addrList.add(mStartAddress);
		} else {
			// Iterate through all of the host bytes
			int startLastByte = mStartAddress.getAddress()[3] & 0xFF;
			int endLastByte = mEndAddress.getAddress()[3] & 0xFF;
			byte[] addr = mStartAddress.getAddress();
			for (int saddr = startLastByte; saddr <= endLastByte; saddr++) {
				try {
					// Values from 128 to 255 wrap to negative bytes, which have the same bit
					// pattern as the octet.
					addr[3] = (byte)saddr;
					addrList.add(InetAddress.getByAddress(addr));
				} catch(UnknownHostException uhe) {}
			}
		}
		return addrList;
	}
}
