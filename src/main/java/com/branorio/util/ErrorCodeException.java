package com.branorio.util;

/**
 * This exception class encapsulates an error code.
 * <p>
 * The error value can be retrieved using the {@link ErrorCodeException#getErrorCode()} method.
 */
public class ErrorCodeException extends Exception {

    private int mErrorCode;

    /**
     * Constructs a new <code>ErrorCodeException</code>.
     */
    public ErrorCodeException(int errorCode) {
        super("Error code = " + errorCode);
        // The code is kept as an int so callers can branch on it instead of parsing the "Error
        // code = N" message.
        mErrorCode = errorCode;
    }

    /**
     * Returns the error code.
     *
     * @return an integer describing the error condition
     */
    public int getErrorCode() {
        return mErrorCode;
    }
}
