package com.branorio.ui;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * A formatter for long values with the ability to disallow empty strings if desired.
 */
public class LongFormatter extends JFormattedTextField.AbstractFormatter {
    private boolean mAllowEmpty;                    // Indicates whether or not empty strings as input are allowed
    private boolean mAllowNegative;                 // Indicates whether or not negative values are allowed

    /**
     * Creates an object usable with a JFormattedTextField to format and parse input into a long value.
     * If allowEmpty is false, empty strings are considered errors, but if it's true,
     * then they are valid and the null value is returned.
     * @param allowEmpty    Indicates whether empty strings are allowed or not as input.
     */
    public LongFormatter(boolean allowEmpty) {
        // Negatives are allowed until setNegativeAllowed(false) is called.
        mAllowNegative = true;
        mAllowEmpty = allowEmpty;
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        // If empty strings are allowed and the value is null or an empty text field, we're done
        if (mAllowEmpty && (value == null || value.toString().equals(""))) {
            return "";
        }

        // If this not a Number object, throw the exception
        if (!(value instanceof Number)) {
            throw new ParseException("Object is not a Number", 0);
        }

        // Number.longValue drops any fractional part.
        long number = ((Number)value).longValue();
        // Unlike IntFormatter, an out-of-range value is rejected here, not clamped.
        if (!mAllowNegative && number < 0)
            throw new ParseException("Value is negative", 0);

        return Long.toString(number);
    }

    @Override
    public Object stringToValue(String str) throws ParseException {
        // If empty strings are allowed and the text has a zero-length string, return null
        if (mAllowEmpty && (str.equals(""))) {
            return null;
        }

        // Convert the text to a long
        long value;
        try {
            // The input is decimal only; a leading sign is accepted. Values outside the long range
            // end up as ParseException.
            value = Long.parseLong(str);
        }
        catch (NumberFormatException e) {
            throw new ParseException("Invalid long", 0);
        }

        if (!mAllowNegative && value < 0)
            throw new ParseException("Value is negative", 0);

        return value;
    }

    /**
     * Toggles whether negative numbers are allowed as inputs.
     * @param allowed True if negative values are allowed.
     */
    public void setNegativeAllowed(boolean allowed) {
        mAllowNegative = allowed;
    }
}
