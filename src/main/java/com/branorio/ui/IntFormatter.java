package com.branorio.ui;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * A formatter for int values with the ability to disallow empty strings as valid input
 * and to restrict the range of input numbers to within a certain range, with the option to also
 * allow hexadecimal input vs. the default decimal input/output.
 */
public class IntFormatter extends JFormattedTextField.AbstractFormatter {
    /**
     * Both conversions clamp out-of-range values to the nearest bound instead of rejecting them.
     */
    private boolean mAllowEmpty;                        // Indicates whether empty strings are allowed
    private boolean mIsHexadecimal;                     // Indicates whether the input/output are hexadecimal representations of the int
    private boolean mRestrictRange;                     // Indicates whether the int must be restricted to a certain range
    private int mRangeMin;                              // The minimum value of the int if range-restricted
    private int mRangeMax;                              // The maximum value of the int if range-restricted
    private int mMinDigits;                             // The minimum number of digits to always output

    /**
     * Constructs an object used to format and parse String input and Integer output of the same value,
     * with configurable options for allowed empty string and hexadecimal digit entry of the int.
     * @param allowEmpty    True to allow empty strings as valid input; false to require an integer value.
     * @param isHexadecimal True to accept hexadecimal digits as input and to display output as hexadecimal digits.
     */
    public IntFormatter(boolean allowEmpty, boolean isHexadecimal) {
        mAllowEmpty = allowEmpty;
        mIsHexadecimal = isHexadecimal;
        mMinDigits = 1;
    }

    /**
     * Constructs an object used to format and parse String input and Integer output of the same value,
     * with configurable options for allowed empty string, assuming input and output are
     * using decimal digits to display and represent the Integer value.
     * @param allowEmpty    True to allow empty strings as valid input; false to require an integer value.
     */
    public IntFormatter(boolean allowEmpty) {
        this(allowEmpty, false);
    }

    /**
     * Constructs an object used to format and parse String input and Integer output of the same value,
     * with configurable options for allowed empty string and hexadecimal digit entry of the int, as well as
     * restricting the range of the Integer value.
     * @param allowEmpty    True to allow empty strings as valid input; false to require an integer value.
     * @param isHexadecimal True to accept hexadecimal digits as input and to display output as hexadecimal digits.
     * @param min           The minimum (inclusive) value of the int.
     * @param max           The maximum (inclusive) value of the int.
     */
    public IntFormatter(boolean allowEmpty, boolean isHexadecimal, int min, int max) {
        this(allowEmpty, isHexadecimal);
        setRange(min, max);
    }

    /**
     * Constructs an object used to format and parse String input and Integer output of the same value,
     * with configurable options for allowed empty string, but assuming input and output are using decimal
     * digits to display and represent the Integer value, as well as restricting the range of the Integer.
     * @param allowEmpty    True to allow empty strings as valid input; false to require an integer value.
     * @param min           The minimum (inclusive) value of the int.
     * @param max           The maximum (inclusive) value of the int.
     */
    public IntFormatter(boolean allowEmpty, int min, int max) {
        this(allowEmpty, false, min, max);
    }

    /**
     * Sets the minimum and maximum (inclusive) values for the int model.
     * @param min   The minimum (inclusive) value.
     * @param max   The maximum (inclusive) value.
     */
    public void setRange(int min, int max) {
        // max must be strictly greater than min, so a single-value range is rejected.
        if (max <= min)
            throw new IllegalArgumentException("Invalid range; max " + max + " is not greater than min " + min);

        // Once a range is set, nothing here turns the restriction off again.
        mRestrictRange = true;
        mRangeMin = min;
        mRangeMax = max;
    }

    /**
     * Sets the minimum number of digits for the int displayed, where leading zeros will be used if the
     * number of digits is less than that value.
     * @param minDigits The minimum number of digits to always output.
     */
    public void setMinimumDigits(int minDigits) {
        // The value becomes the width in the format string, so it must be at least 1.
        if (minDigits < 1) {
            throw new IllegalArgumentException("minDigits must be at least 1");
        }
        mMinDigits = minDigits;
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

        // Number.intValue truncates: fractions are dropped, and a Long outside the int range
        // wraps.
        int num = ((Number)value).intValue();
        // If the range-restricted field is set, compare to the min value to the num to be formatted;
        // if it is below that value, return the min value as a string
        if (mRestrictRange && num < mRangeMin) {
            num = mRangeMin;
        }

        // If the range-restricted field is set, compare the max value to the num to be formatted;
        // if it is above that value, return the max value as a string
        if (mRestrictRange && num > mRangeMax) {
            num = mRangeMax;
        }

        // Negative hex values are shown with a leading minus sign so they can be parsed back
        if (mIsHexadecimal && num < 0) {
            return "-" + String.format("%0" + mMinDigits + "X", -(long)num);
        }

        // Format the number as an int primitive, formatting per the decimal/hex setting and the minimum digit setting
        return String.format("%0" + mMinDigits + (mIsHexadecimal ? "X" : "d"), num);
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        // If empty strings are allowed and the text has a zero-length string, return null
        if (mAllowEmpty && (text.equals(""))) {
            return null;
        }

        // Convert the text to an Integer
        int num;
        try {
            // Hex input takes either case and an optional sign but no "0x" prefix. Anything beyond
            // the int range throws, including "FFFFFFFF".
            num = Integer.parseInt(text, mIsHexadecimal ? 16 : 10);
        }
        catch (NumberFormatException e) {
            throw new ParseException("Invalid int", 0);
        }

        // If the range-restricted field is set, compare the min value to the parsed num;
        // if it is below that value, return the min value
        if (mRestrictRange && num < mRangeMin) {
            num = mRangeMin;
        }

        // If the range-restricted field is set, compare the max value to the parsed num;
        // if it is above that value, return the max value
        if (mRestrictRange && num > mRangeMax) {
            num = mRangeMax;
        }

        // Return as an Integer object which accepts primitive int objects as arguments
        return num;
    }
}
