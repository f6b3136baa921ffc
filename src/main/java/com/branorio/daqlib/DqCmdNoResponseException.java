/*
 * Raised when an IOM sends no reply to a command; the message names its address and the command.
 */
package com.branorio.daqlib;

import java.net.InetAddress;

public class DqCmdNoResponseException extends DqCmdException
{

	public DqCmdNoResponseException(DqCommand command, InetAddress sourceAddr)
	{
		super("No response from IOM at " + sourceAddr.getHostAddress() + " to "
				+ command, command);
	}
}
