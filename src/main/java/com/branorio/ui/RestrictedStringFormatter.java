package com.branorio.ui;

import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * A formatter that restricts the input String to certain characters and a
 * certain length.
 */
public class RestrictedStringFormatter extends JFormattedTextField.AbstractFormatter {
    /**
     * Values must have exactly mLength characters, all taken from mGoodChars. While typing, the
     * filter only caps the length and checks characters; the exact length is checked when
     * converting.
     */
    private RestrictedStringFilter mDocumentFilter;     // The DocumentFilter for this formatter

    private int mLength;                                // The required length of the input String
    private String mGoodChars;                          // The legal characters that make up the input String

    /**
     * Constructs an object used to format and/or validate a String that is fixed length and
     * has restrictions on the characters allowed.
     * @param length        The required string length.
     * @param goodChars     A String representing the characters allowed; non-matching characters are rejected.
     */
    public RestrictedStringFormatter(int length, String goodChars) {
        mLength = length;
        mGoodChars = goodChars;

        // Create the document filter
        mDocumentFilter = new RestrictedStringFilter();
    }

    @Override
    protected DocumentFilter getDocumentFilter() {
        return mDocumentFilter;
    }

    /**
     * A mismatch in either direction fails, so both short and long strings are rejected.
     */
    private void validateStringLength(String str) throws ParseException {
        if (str.length() != mLength)
            throw new ParseException("String is not " + mLength + " characters long", 0);
    }

    private void validateStringChars(String str) throws ParseException {
        for (int i=0; i < str.length(); i++) {
            // The check is case-sensitive: with good characters "0123456789ABCDEF", an "a" is
            // rejected.
            if (mGoodChars.indexOf(str.charAt(i)) == -1)
                throw new ParseException("String contains invalid character \"" + str.charAt(i) + "\"", 0);
        }
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        // The value must be a String
        if (!(value instanceof String))
            throw new ParseException("Object is not a String", 0);

        // Cast the object so that we can manipulate as a String
        String str = (String)value;
        // If the string does not have the required length, throw an exception
        validateStringLength(str);
        // Ensure the characters are the good ones
        validateStringChars(str);

        return str;
    }

    @Override
    public Object stringToValue(String str) throws ParseException {
        // Throw an exception if the String is null
        if (str == null)
            throw new ParseException("String is null", 0);

        // If the string does not have the required length, throw an exception
        validateStringLength(str);
        // Ensure the characters are the good ones
        validateStringChars(str);

        return str;
    }

    /**
     * A filter for limiting the number of characters that can be entered and for
     * accepting only the allowed characters as input.
     */
    private class RestrictedStringFilter extends DocumentFilter {

        @Override
        public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
            Document docObj = fb.getDocument();

            // Only perform the insertion if it would not exceed the required length and the text
            // contains only the allowed (good) characters
            try {
                // Only the inserted text is checked, since the existing contents already passed
                // this filter.
                validateStringChars(string);
                // An insertion that would exceed the length is refused whole, not truncated.
                if ((docObj.getLength() + string.length()) <= mLength)
                    super.insertString(fb, offset, string, attr);
            }
            catch (ParseException e) {
                // Do not insert the string since the data was somehow bad
            }
        }

        @Override
        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            Document docObj = fb.getDocument();

            // Only perform the replacement if it would not exceed the required length and
            // the text contains only the allowed (good) characters
            try {
                validateStringChars(text);
                // The replaced characters are subtracted, so overwriting within a full field is
                // allowed.
                if ((docObj.getLength() + text.length() - length) <= mLength)
                    super.replace(fb, offset, length, text, attrs);
            }
            catch (ParseException e) {}
        }
    }
}
