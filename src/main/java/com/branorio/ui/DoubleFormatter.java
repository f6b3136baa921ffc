package com.branorio.ui;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.JFormattedTextField;

/**
 * A formatter for double values shown with a set number of fraction digits, with the option to
 * allow empty strings and to restrict the value to a range. Text that is not a number, or lies
 * outside the range, is rejected.
 */
public class DoubleFormatter extends JFormattedTextField.AbstractFormatter {
    private boolean mAllowEmpty;                        // Indicates whether empty strings are allowed
    private boolean mRestrictRange;                     // Indicates whether the value must lie within a range
    private double mRangeMin;                           // The minimum value if range-restricted
    private double mRangeMax;                           // The maximum value if range-restricted
    private NumberFormat mFormat;                       // Formats and parses the text

    /**
     * Constructs a formatter with no range restriction.
     * @param minFractionDigits The minimum number of fraction digits shown.
     * @param maxFractionDigits The maximum number of fraction digits shown.
     * @param allowEmpty        True to allow empty strings as valid input (the value is then null).
     */
    public DoubleFormatter(int minFractionDigits, int maxFractionDigits, boolean allowEmpty) {
        mAllowEmpty = allowEmpty;
        mFormat = GuiUtils.makeDecimalNumberFormat(minFractionDigits, maxFractionDigits);
    }

    /**
     * Constructs a formatter whose value must lie within min and max (inclusive).
     */
    public DoubleFormatter(int minFractionDigits, int maxFractionDigits, double min, double max, boolean allowEmpty) {
        this(minFractionDigits, maxFractionDigits, allowEmpty);
        mRestrictRange = true;
        mRangeMin = min;
        mRangeMax = max;
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        // If empty strings are allowed and the value is null, we're done
        if (mAllowEmpty && value == null) {
            return "";
        }

        // If this not a Number object, throw the exception
        if (!(value instanceof Number)) {
            throw new ParseException("Object is not a Number", 0);
        }
        return mFormat.format(((Number)value).doubleValue());
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        // If empty strings are allowed and the text is empty, return null
        if (mAllowEmpty && text.trim().isEmpty()) {
            return null;
        }

        // The whole text must be a number
        ParsePosition pos = new ParsePosition(0);
        Number num = mFormat.parse(text.trim(), pos);
        if (num == null || pos.getIndex() != text.trim().length()) {
            throw new ParseException("Invalid number", pos.getErrorIndex() < 0 ? pos.getIndex() : pos.getErrorIndex());
        }

        double value = num.doubleValue();
        if (mRestrictRange && (value < mRangeMin || value > mRangeMax)) {
            throw new ParseException("Value out of range", 0);
        }
        return value;
    }
}
