package com.branorio.ui;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * A formatter for strings that may hold control characters. The value is the plain string; the
 * text shows it with backslash escapes: \r, \n, \t, \\ and \xHH for any other character below
 * 0x20 or above 0x7E (up to 0xFF). A value whose length is outside min..max is rejected.
 */
public class EscapedCharStringFormatter extends JFormattedTextField.AbstractFormatter {
    private int mMinLength;                             // The minimum length of the plain string
    private int mMaxLength;                             // The maximum length of the plain string

    /**
     * @param minLength The minimum (inclusive) length of the plain string.
     * @param maxLength The maximum (inclusive) length of the plain string.
     */
    public EscapedCharStringFormatter(int minLength, int maxLength) {
        mMinLength = minLength;
        mMaxLength = maxLength;
    }

    /**
     * Returns the string with its control characters written as escapes.
     */
    public static String escapeString(String value) {
        StringBuilder text = new StringBuilder();
        for (char c : value.toCharArray()) {
            switch (c) {
                case '\r': text.append("\\r"); break;
                case '\n': text.append("\\n"); break;
                case '\t': text.append("\\t"); break;
                case '\\': text.append("\\\\"); break;
                default:
                    if (c < 0x20 || c > 0x7E)
                        text.append(String.format("\\x%02X", c & 0xFF));
                    else
                        text.append(c);
            }
        }
        return text.toString();
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        return (value == null) ? "" : escapeString(value.toString());
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                value.append(c);
                continue;
            }
            if (++i >= text.length())
                throw new ParseException("Incomplete escape", i - 1);
            switch (text.charAt(i)) {
                case 'r': value.append('\r'); break;
                case 'n': value.append('\n'); break;
                case 't': value.append('\t'); break;
                case '\\': value.append('\\'); break;
                case 'x':
                    try {
                        value.append((char)Integer.parseInt(text.substring(i + 1, i + 3), 16));
                    }
                    catch (NumberFormatException | IndexOutOfBoundsException e) {
                        throw new ParseException("Invalid hex escape", i - 1);
                    }
                    i += 2;
                    break;
                default:
                    throw new ParseException("Unknown escape", i - 1);
            }
        }

        if (value.length() < mMinLength || value.length() > mMaxLength)
            throw new ParseException("Length must be from " + mMinLength + " to " + mMaxLength, 0);
        return value.toString();
    }
}
