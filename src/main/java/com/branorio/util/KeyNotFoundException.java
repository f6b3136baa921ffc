package com.branorio.util;

/**
* An exception class that is thrown when the caller provides a string
* key that is not found in a collection.
* 
*/
public class KeyNotFoundException extends Exception {
	/**
	 * Both constructors only set the message; no key value is stored in the exception.
	 */
	public KeyNotFoundException() {}
	public KeyNotFoundException(String message) {
		super(message);
	}
}
