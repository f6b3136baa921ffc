package com.branorio.ui;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * Converts between a byte[] value and its hex text. The filter below only stops edits that would
 * exceed the maximum byte count; the minimum is enforced only when converting in stringToValue and
 * valueToString.
 */
public class HexBytesFormatter extends JFormattedTextField.AbstractFormatter {
    private HexBytesFilter mDocumentFilter;             // The DocumentFilter for this formatter

    private int mMinBytes;                              // The minimum number of bytes for the array
    private int mMaxBytes;                              // The maximum number of bytes for the array
    private boolean mUseSpaces;                         // Indicates whether or not to separate bytes with spaces


    /**
     * Constructs an object used to format and/or validate an array of bytes represented
     * as a String of hexadecimal digits.
     * @param   minBytes    The minimum number of bytes.
     * @param   maxBytes    The maximum number of bytes.
     * @param   useSpaces   True to separate bytes with spaces; false to use solid text.
     */
    public HexBytesFormatter(int minBytes, int maxBytes, boolean useSpaces) {
        // Validate
        if (minBytes < 0 || maxBytes < 0)
            throw new IllegalArgumentException("Min and max byte length values must not be negative");
        // Equal min and max are accepted, which gives a fixed byte count. A max of 0 passes these
        // checks but is rejected by the HexBytesFilter constructor.
        if (maxBytes < minBytes)
            throw new IllegalArgumentException("max must not be less than min");

        mMinBytes = minBytes;
        mMaxBytes = maxBytes;
        mUseSpaces = useSpaces;

        // Create the document filter
        mDocumentFilter = new HexBytesFilter(mMaxBytes, mUseSpaces);
    }

    /**
     * Constructs an object used to format and/or validate an array of bytes represented
     * as a String of hexadecimal digits using a text format that does not have spaces between
     * succeeding hex-coded bytes.
     * @param   minBytes    The minimum number of bytes.
     * @param   maxBytes    The maximum number of bytes.
     */
    public HexBytesFormatter(int minBytes, int maxBytes) {
        this(minBytes, maxBytes, false);
    }

    @Override
    protected DocumentFilter getDocumentFilter() {
        return mDocumentFilter;
    }

    /**
     * A filter for limiting the number of bytes that can be entered and for
     * accepting only hexadecimal digits as input.
     */
    private static class HexBytesFilter extends DocumentFilter {
        /**
         * The + needs at least one character, so an edit that would leave the field empty fails
         * the match and is refused.
         */
        private static final String sHexDigitsRegex = "\\p{XDigit}+"; // A regular expression string for a sequence of hex digits
        private static final String sHexDigitsAndSpaceRegex = "[ \\p{XDigit}]+"; // A regular expression string for a sequence of hex digits or a space

        private String mCharRegex;                      // The regular expression string for allowed characters, depending on space usage
        private int mMaxBytes;                          // The maximum number of bytes that can be entered

        /**
         * Constructs the object that acts as a DocumentFilter for a JFormattedTextField
         * when using this formatter. It restricts the input so that only valid hexadecimal
         * digit strings are allowed.
         * @param   maxBytes    The maximum number of bytes allowed. Must be at least 1.
         * @param   useSpaces   True to separate bytes by spaces.
         */
        public HexBytesFilter(int maxBytes, boolean useSpaces) {
            if (maxBytes < 1)
                throw new IllegalArgumentException("maxBytes must be at least 1.");
            mMaxBytes = maxBytes;
            mCharRegex = useSpaces ? sHexDigitsAndSpaceRegex : sHexDigitsRegex;
        }

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            // Determine what the text box's resulting value will be if the string is successfully inserted
            Document docObj = fb.getDocument();
            String docText = docObj.getText(0, docObj.getLength());
            // A null string leaves the text unchanged, so the check runs on the current contents.
            if (string != null)
                docText = docText.substring(0, offset) + string + docText.substring(offset);

            // Only perform the insertion if all the resulting text is hexadecimal digits (with or without spaces)
            // and the string parsing produces a byte array with no more than the max allowed bytes
            try {
                // The whole resulting text is checked, not just the inserted piece, because the
                // byte count depends on how digits pair with their neighbours. Without spaces,
                // "ABC" counts as 2 bytes.
                if (docText.matches(mCharRegex) && (parseInputString(docText).length <= mMaxBytes))
                    super.insertString(fb, offset, string, attr);
            }
            catch (ParseException e) {
                // Do not insert the string since the data was somehow bad
            }
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            // Determine what the text box's resulting value will be if the string is successfully inserted
            Document docObj = fb.getDocument();
            String docText = docObj.getText(0, docObj.getLength());
            if (text != null)
                docText = docText.substring(0, offset) + text + docText.substring(offset + length);

            // Only perform the replacement if all the resulting text is hexadecimal digits (with or without spaces)
            // and the string parsing produces a byte array with no more than the max allowed bytes
            try {
                if (docText.matches(mCharRegex) && (parseInputString(docText).length <= mMaxBytes))
                    super.replace(fb, offset, length, text, attrs);
            }
            catch (ParseException e) {
                // Do not replace the string since the data was somehow bad
            }
        }
    }

    /**
     * Parses the input String representing an array of bytes in hexadecimal digit format.
     * @param   input   The input String to parse.
     * @return          A byte array representing the parsed input.
     * @throws  ParseException  Thrown if the String cannot be parsed.
     */
    private static byte[] parseInputString(String input) throws ParseException {
        // Split on spaces so each piece holds only hex digits for one or more bytes
        List<String> bytes = Arrays.asList(input.split(" "));
        List<Byte> byteList = new ArrayList<Byte>();

        // Iterate the byte text strings and parse each one for the byte value
        for (String byteStr : bytes) {
            if (byteStr.length() == 0) {
                // An empty string is a space; just continue to the next byte text string
                continue;
            }
            // If the string is odd-length prefix a 0
            if (byteStr.length() % 2 == 1)
                byteStr = "0" + byteStr;

            try {
                for (int i=0; i < byteStr.length() / 2; i++)
                    byteList.add((byte)(Integer.parseInt(byteStr.substring(i*2, i*2 + 2), 16) & 0xFF));
            }
            catch (NumberFormatException e) {
                // The error offset is always 0, not the position of the bad digit.
                throw new ParseException("Invalid hexadecimal value", 0);
            }
        }

        // Convert to the final output array
        byte[] outByteArray = new byte[byteList.size()];
        for (int i=0; i < outByteArray.length; i++)
            outByteArray[i] = byteList.get(i);

        return outByteArray;
    }

    /**
     * Empty text parses to a zero-length array, which passes only when mMinBytes is 0.
     */
    @Override
    public Object stringToValue(String text) throws ParseException {
        // Parse and convert the string to the byte array
        byte[] byteArray = parseInputString(text);

        // Compare the array length to the minimum and maximum allowed bytes
        if (byteArray.length < mMinBytes)
            throw new ParseException("String must represent a byte array at least " + mMinBytes + " in length", 0);
        else if (byteArray.length > mMaxBytes)
            throw new ParseException("String must represent a byte array no more than " + mMaxBytes + " in length", 0);

        // Return the byte array
        return byteArray;
    }

    /**
     * Output is two uppercase digits per byte, with single spaces between bytes when mUseSpaces is
     * set. For example, {0x0A, -1} becomes "0AFF" or "0A FF".
     */
    @Override
    public String valueToString(Object value) throws ParseException {
        // A null object is an empty string if no bytes are required; otherwise throw an exception
        if (value == null) {
            if (mMinBytes == 0)
                return "";
            else
                throw new ParseException("Object cannot be null", 0);
        }
        // The value must be a byte array
        else if (!(value instanceof byte[]))
            throw new ParseException("Object is not a byte array", 0);

        // Cast the object to a byte array
        byte[] byteArray = (byte[])value;
        // If the byte array's length is not within the min/max lengths, throw an exception
        if (byteArray.length < mMinBytes)
            throw new ParseException("Byte array must be at least " + mMinBytes + " in length", 0);
        else if (byteArray.length > mMaxBytes)
            throw new ParseException("Byte array must be no more than " + mMaxBytes + " in length", 0);

        // Convert to a string of hexadecimal digits representing the byte array
        StringBuilder strBuilder = new StringBuilder(byteArray.length * 2);
        for (int i=0; i < byteArray.length; i++) {
            // If the text representation is to use spaces, add a space only
            // if this isn't the first byte text to be added
            if (mUseSpaces && i > 0)
                strBuilder.append(" ");

            // Ensure the next byte's text has two hexadecimal digits, prefixing with 0
            // if the byte value is <= 0x0F
            String byteAsHex = Integer.toHexString(byteArray[i] & 0xFF).toUpperCase();
            if (byteAsHex.length() == 1)
                strBuilder.append("0");

            // Add the byte one byte at a time, using uppercase hex digits
            strBuilder.append(byteAsHex);
        }

        return strBuilder.toString();
    }
}
