package com.branorio.ui;

import java.text.ParseException;

/**
 * A formatter for float values: a {@link DoubleFormatter} whose value is a Float.
 */
public class FloatFormatter extends DoubleFormatter {
    /**
     * Constructs a formatter with no range restriction.
     * @param minFractionDigits The minimum number of fraction digits shown.
     * @param maxFractionDigits The maximum number of fraction digits shown.
     * @param allowEmpty        True to allow empty strings as valid input (the value is then null).
     */
    public FloatFormatter(int minFractionDigits, int maxFractionDigits, boolean allowEmpty) {
        super(minFractionDigits, maxFractionDigits, allowEmpty);
    }

    /**
     * Constructs a formatter whose value must lie within min and max (inclusive).
     */
    public FloatFormatter(int minFractionDigits, int maxFractionDigits, float min, float max, boolean allowEmpty) {
        super(minFractionDigits, maxFractionDigits, min, max, allowEmpty);
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        Double value = (Double)super.stringToValue(text);
        return (value == null) ? null : value.floatValue();
    }
}
