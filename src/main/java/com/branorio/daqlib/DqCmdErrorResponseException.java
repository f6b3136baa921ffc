package com.branorio.daqlib;

import java.net.InetAddress;

/**
 * Exception thrown when the module returns an error status. Call the
 * "getErrorBits" function to return the error status returned.
 */
public class DqCmdErrorResponseException extends DqCmdException
{

    /**
     * Raw status bits returned by the module.
     */
    public int getErrorBits()
    {
        return mErrorBits;
    }

    public DqCmdErrorResponseException( int errorBits, DqCommand command,
            InetAddress sourceAddr )
    {
        // sourceAddr must not be null. The bits are printed in upper-case hex, such as 0x1F.
        super("IOM at " + sourceAddr.getHostAddress() + " responded to "
                + command + " with error bits 0x"
                + Integer.toHexString(errorBits).toUpperCase(), command);

        mErrorBits = errorBits;
    }

    private int mErrorBits;
}
