package com.branorio.util;

import java.io.UnsupportedEncodingException;

/**
 * Contains general string utilities
 *
 */
public class StringUtils {
    private StringUtils() {}

    /**
     * Converts a Java String into a byte array of ASCII character values.
     * <p>
     * Unlike String.getBytes(), this method always uses the US-ASCII charset
     * rather than the platform default.
     *
     * @param str a string whose character values all fall between 0 and 127
     */
    public static byte[] stringToAsciiBytes(String str) {
        byte[] asciiBytes = null;
        try {
            // Characters outside US-ASCII are not rejected; each one is encoded as '?'.
            asciiBytes = str.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException uee) {
            // This should not happen, but do something just in case.
            throw new InternalError(uee.toString());
        }
        return asciiBytes;
    }

    /**
     * Converts a byte array of ASCII character values into a Java String.
     * <p>
     * Unlike the String constructor that takes a byte array in the default
     * charset, US-ASCII is used.
     *
     * @param b a byte array whose values all fall between 0 and 127
     */
    public static String asciiBytesToString(byte[] b) {
        String s = null;
        try {
            // Bytes above 127 are negative in Java; they decode to the replacement character
            // U+FFFD rather than failing.
            s = new String(b, "US-ASCII");
        } catch (UnsupportedEncodingException uee) {
            throw new InternalError(uee.toString());
        }
        return s;
    }

    /**
     * Converts a subset of a byte array of ASCII character values into a Java
     * String.
     * <p>
     * Unlike the String constructor that takes a byte array in the default
     * charset, US-ASCII is used.
     *
     * @param b a byte array whose values all fall between 0 and 127
     * @param ofs an offset from which the bytes are converted
     * @param len the number of bytes to convert
     */
    public static String asciiBytesToString(byte[] b, int ofs, int len) {
        String s = null;
        try {
            // ofs and len must lie within b, or an IndexOutOfBoundsException is thrown.
            s = new String(b, ofs, len, "US-ASCII");
        } catch (UnsupportedEncodingException uee) {
            throw new InternalError(uee.toString());
        }
        return s;
    }

    /**
     * Converts a string array into a single string delimited by the string
     * given as the first argument.
     *
     * @param delim the delimiting string to separate each array element
     * @param strs a String array to be converted into a single string
     * @return a single string representing each array element concatenated
     * with the delimiting string
     */
    public static String joinStrings(String delim, String[] strs) {
        // An empty array gives an empty string. The delimiter goes only between elements:
        // {"a","b"} with "," gives "a,b".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strs.length; i++) {
            if (i > 0)
                sb.append(delim);
            sb.append(strs[i]);
        }
        return sb.toString();
    }
}
