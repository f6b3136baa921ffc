/*
 * Raised when an IOM replies to a command but the reply is unusable; the message names the
 * address, the command and the reason.
 */
package com.branorio.daqlib;

import java.net.InetAddress;

public class DqCmdInvalidResponseException extends DqCmdException
{

	public DqCmdInvalidResponseException(DqCommand command, InetAddress sourceAddr,
			String description)
	{
		super("Invalid response from IOM at " + sourceAddr.getHostAddress()
				+ " to " + command + "; " + description, command);
	}
}
