package com.branorio.pdnaex.hwpanel.arinc429;

import com.branorio.pdnaex.hwmodel.arinc429.AR429_ChannelSettings.FilterList;
import com.branorio.ui.GuiUtils;

import java.awt.BorderLayout;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The actual control used for editing Label Filter Lists in ARINC 429.
 */
public class AR429_FilterListEditor extends JPanel {

    /**
     * Only the constructors add this component. setInputVerifier always gets a
     * FilterListInputVerifier, so leaving the field runs the strict parse.
     */
    private JTextArea mTextArea = new JTextArea();
    private FilterList mFilterList;

    /**
     * Creates a FilterListEditor.
     */
    public AR429_FilterListEditor() {
        mTextArea.setLineWrap(true);
        mTextArea.setWrapStyleWord(true);
        mTextArea.setInputVerifier(new FilterListInputVerifier());
        JScrollPane scrollPane = new JScrollPane(
                mTextArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        setLayout(new BorderLayout());
        add(scrollPane, BorderLayout.CENTER);

        // Return does nothing and Tab moves focus on, so leaving the field is what triggers the
        // input verifier.
        GuiUtils.makeReturnDoNothing(mTextArea);
        GuiUtils.makeTabTransferFocus(mTextArea);
    }

    /**
     * Creates a FilterListEditor.
     * @param rows - the number of rows in the text area
     * @param cols - the number of columns in the text area
     */
    public AR429_FilterListEditor(int rows, int cols) {
        this();
        mTextArea.setRows(rows);
        mTextArea.setColumns(cols);
    }

    /**
     * Sets the FilterList whose textual representation is to be edited.
     * @param filterList the FilterList whose textual representation is to be edited
     */
    public void setFilterList(FilterList filterList) {
        mFilterList = filterList;
        // The text is regenerated in compressed range notation, so it can differ from what the
        // user last typed.
        mTextArea.setText(filterListToText(filterList));
    }

    /**
     * Gets the filterList after editing.
     * @return the edited FilterList
     */
    public FilterList getFilterList() {
        try {
            // With ignoreInvalid true, invalid tokens are dropped rather than rejected, so this
            // replaces mFilterList with whatever valid labels remain.
            mFilterList = textToFilterList(mTextArea.getText(), true);
        } catch (ParseException e) {}
        return mFilterList;
    }

    /**
     * Returns a text representation of a FilterList compressed with range notation.
     * @param filterList the FilterList to be represented
     * @return a text representation of a FilterList compressed with range notation
     */
    public static String filterListToText(FilterList filterList) {
        FilterListStringCreator gen = new FilterListStringCreator(filterList);
        return gen.getText();
    }

    /**
     * Converts a text representation of a FilterList compressed with range notation to its FilterList.
     * @param text the text to convert
     * @param ignoreInvalid true to skip invalid entries, false to throw a ParseException on invalid entries
     * @return the FilterList resulting from the conversion
     * @throws ParseException if an invalid entry is found in the text and ignoreInvalid == false
     */
    public static FilterList textToFilterList(String text, boolean ignoreInvalid) throws ParseException {
        FilterList result;
        // A TreeSet removes duplicates and keeps labels ascending. For example, "0A 05 0A" gives
        // {0x05, 0x0A}.
        Set<Integer> labels = new TreeSet<Integer>();

        // This splits on single whitespace characters, so runs of spaces and leading whitespace
        // produce empty tokens. Those are skipped below, even in strict mode.
        for (String s : new ArrayList<String>(Arrays.asList(text.split("\\s")))) {
            if (isValidLabelStr(s)) {
                labels.add(Integer.parseInt(s, 16));
            } else if (isValidLabelRangeStr(s)) {
                String [] subs = s.split("-");
                int lower = Integer.parseInt(subs[0], 16);
                int upper = Integer.parseInt(subs[1], 16);
                // A reversed range such as "10-05" passes validation but adds no labels.
                for (int i = lower; i <= upper; i++) {
                    labels.add(i);
                }
            } else if (s.length() != 0 && !ignoreInvalid) {
                throw new ParseException(s + " is not a valid filter list item", 0);
            }
        }

        result = new FilterList(labels);

        return result;
    }

    /**
     * A label is a hex number from 0x01 to 0xFF inclusive. "00", "100" and non-hex text are
     * rejected.
     */
    private static boolean isValidLabelStr(String str) {
        boolean result = true;
        int data = -1;
        try {
            data = Integer.parseInt(str, 16);
        } catch (NumberFormatException e) {
            result = false;
        }
        if (result) {
            if (data < 1 || data > 255) {
                result = false;
            }
        }
        return result;
    }

    private static boolean isValidLabelRangeStr(String str) {
        boolean result = true;

        if (str == null || str.length() == 0) {
            result = false;
        } else {
            // "05-" splits to one part and "-05" has an empty first part, so both are rejected.
            String[] subs = str.split("-");
            if (subs.length != 2) {
                result = false;
            } else {
                result = isValidLabelStr(subs[0]) && isValidLabelStr(subs[1]);
            }
        }

        return result;
    }

    // Helper class for converting FilterList to a text string.
    private static class FilterListStringCreator {

        private StringBuilder mTextBuilder = new StringBuilder();
        private boolean mRangeInProgress;
        private int mRangeStart;
        private int mRangeEnd;

        public FilterListStringCreator(FilterList filterList) {
            // An empty list leaves the text empty.
            if (filterList.getLabels().size() > 0) {
                for (int label : filterList.getLabels()) {
                    String part = acceptLabel(label);
                    appendPart(part);
                }
                // This flushes the run that is still open after the last label.
                appendPart(getLastPart());
            }
        }

        public String getText() {
            return mTextBuilder.toString();
        }

        private void appendPart(String part) {
            // A null part means the current run is still growing and nothing is complete yet.
            if (part == null) return;
            if (mTextBuilder.length() > 0) {
                mTextBuilder.append(" ");
            }
            mTextBuilder.append(part);
        }

        /**
         * This returns the text of a run only when the label breaks it. Otherwise it returns null.
         * Three or more consecutive labels become "start-end", and a pair is written as two
         * singles. For example, {1,2,3,5,6,9} gives "01-03 05 06 09".
         */
        private String acceptLabel(int label) {
            String result = null;
            if (!mRangeInProgress) {
                mRangeInProgress = true;
                mRangeStart = label;
                mRangeEnd = label;
            } else {
                if (label == mRangeEnd + 1) {
                    mRangeEnd = label;
                } else {
                    if(mRangeEnd == mRangeStart) {
                        result = String.format("%02X", mRangeStart);
                        mRangeStart = label;
                        mRangeEnd = label;
                    } else {
                        String sep = mRangeEnd > mRangeStart + 1 ? "-" : " ";
                        result = String.format("%02X", mRangeStart) + sep + String.format("%02X", mRangeEnd);
                        mRangeStart = label;
                        mRangeEnd = label;
                    }
                }
            }
            return result;
        }

        private String getLastPart() {
            // 99999 is above the 0xFF maximum, so it can never extend a run and always closes the
            // last one.
            return acceptLabel(99999);
        }
    }

    // A custom input verifier used by the text area.
    private static class FilterListInputVerifier extends InputVerifier {
        @Override
        public boolean verify(JComponent input) {
            boolean result;
            try {
                // This parse is strict, so any invalid token fails verification.
                textToFilterList(((JTextArea)input).getText(), false);
                result = true;
            } catch(ParseException e) {
                result = false;
            }
            return result;
        }

        /**
         * On failure, the text is rewritten with invalid tokens dropped. It still returns false,
         * so focus stays and the user sees the cleaned list. The next attempt then passes, because
         * regenerated text is always valid.
         */
        @Override
        public boolean shouldYieldFocus(JComponent input) {
            boolean result = verify(input);
            if (!result) {
                JTextArea textArea = (JTextArea)input;
                try {
                    textArea.setText(
                            filterListToText(textToFilterList(textArea.getText(), true)));
                } catch (ParseException e) {}
            }
            return result;
        }
    }

}
