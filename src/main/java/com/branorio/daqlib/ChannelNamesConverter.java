package com.branorio.daqlib;

import com.branorio.util.StringUtils;

// ChannelNamesConverter - class for converting between a string array
// containing a channel's names to a byte array to be set to
// the IOM and back again.
public class ChannelNamesConverter {

    public static byte[] StringArrayToBytes(String[] names, int nameLength)
    {
        int headerLength = 0;
        // Each name gets a fixed, zero-filled slot of nameLength bytes, so 3 names of length 8
        // take 24 bytes.
        byte[] bytes = new byte[(headerLength + names.length) * nameLength];
        int offset;
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = 0;
        }
        for (int i = 0; i < names.length; i++) {
            offset = headerLength;
            byte[] nameBytes = StringUtils.stringToAsciiBytes(names[i]);
            // Longer names are truncated. A name of exactly nameLength bytes has no zero
            // terminator.
            int copyLength = nameBytes.length > nameLength ? nameLength : nameBytes.length;
            System.arraycopy(nameBytes, 0, bytes, offset + i * nameLength, copyLength);
        }

        return bytes;
    }

    public static String[] BytesToStringArray(byte[] bytes, int nameLength)
    {
        // A trailing partial slot is dropped. A nameLength of 0 throws ArithmeticException.
        String[] names = new String[(bytes.length / nameLength)];
        int offset;
        for (int i = 0; i < bytes.length; i++) {
            // Changes the caller's array in place, treating 0xFF bytes as zero padding.
            if ((bytes[i] & 0xff) == 0xff) {
                bytes[i] = 0;
            } // IOM changes things


        }
        for (int i = 0; i < names.length; i++) {
            offset = 0;
            // trim strips the zero padding along with spaces.
            names[i] = StringUtils.asciiBytesToString(bytes, offset + i * nameLength, nameLength).trim();
        }
        return names;
    }
}
