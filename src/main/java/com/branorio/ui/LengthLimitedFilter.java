package com.branorio.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A filter for limiting the number of characters that can be entered.
 */
public class LengthLimitedFilter extends DocumentFilter {
    /**
     * The limit applies to the document's total length, not to a single edit.
     */
    private int mCharLimit;                             // The maximum number of characters

    /**
     * Constructs an instance of the filter where the maximum number of allowed characters
     * is set to the specified value; the limit must be at least 1.
     * @param limit The maximum number of characters to entered into the component.
     */
    public LengthLimitedFilter(int limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Limit must be at least 1.");
        }

        mCharLimit = limit;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        // Only insert the string if the number of characters doesn't exceed the allowed limit
        if (fb.getDocument().getLength() + string.length() <= mCharLimit) {
            super.insertString(fb, offset, string, attr);
        }
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        // Only insert the string if the number of characters doesn't exceed the allowed limit
        if (text == null || (fb.getDocument().getLength() + text.length() - length) <= mCharLimit) {
            super.replace(fb, offset, length, text, attrs);
        }
    }
}
