/*
 * Base class for command failures; it keeps the DqCommand involved, which callers read through
 * getCommand.
 */
package com.branorio.daqlib;

public abstract class DqCmdException extends Exception
{

	public DqCommand getCommand()
	{
		return mCommand;
	}

	protected DqCmdException( String message, DqCommand command )
	{
		super(message);

		mCommand = command;
	}

	private DqCommand mCommand;
}
