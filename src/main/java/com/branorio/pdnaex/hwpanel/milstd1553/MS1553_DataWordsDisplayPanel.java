/*
 * A read-only grid of 32 text fields, eight per row in four rows, that shows MIL-STD-1553 data
 * words as four-digit hex. setDataWords fills as many fields as it has words and blanks the rest;
 * clear blanks them all.
 */
package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.ui.GuiUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class MS1553_DataWordsDisplayPanel extends JPanel {
    private JTextField[] mDataFields;

    public MS1553_DataWordsDisplayPanel() {
        mDataFields = new JTextField[32];

        for (int i=0; i<32; i++) {
            mDataFields[i] = new JTextField();
            mDataFields[i].setEditable(false);
            GuiUtils.setTextFieldMaxString(mDataFields[i], "DDDD");
        }

        setLayout(new GridBagLayout());

        int x = 0, y = 0;
        for (int i=0; i<mDataFields.length; i++) {
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = x;
            gbc.gridy = y;
            // Rows after the first get a 4 pixel top gap and columns after the first a 6 pixel
            // left gap. Example: i = 9 is row 1, column 1, so Insets(4, 6, 0, 0).
            gbc.insets = new Insets(i / 8 == 0 ? 0 : 4, i % 8 == 0 ? 0 : 6, 0, 0);
            add(mDataFields[i], gbc);

            x++;
            if (i % 8 == 7) {
                y++;
                x = 0;
            }
        }
    }

    private void setFieldValue(JTextField field, short value) {
        // For a negative short, the %X conversion adds 2^16 first, so -32768 shows as 8000 and not
        // with a sign.
        field.setText(String.format("%04X", value));
    }

    /**
     * Shows min(32, length) words. Example: 5 words fill fields 0 to 4 and blank 5 to 31; 40 words
     * show only the first 32.
     */
    public void setDataWords(short[] dataWords) {
        int dataWordsLen = mDataFields.length;
        if (dataWords.length < mDataFields.length) {
            dataWordsLen = dataWords.length;
        }
        for (int i=0; i<dataWordsLen; i++) {
            setFieldValue(mDataFields[i], dataWords[i]);
        }
        for (int i=dataWordsLen; i<mDataFields.length; i++) {
            mDataFields[i].setText("");
        }
    }

    public void clear() {
        for (JTextField textField : mDataFields) {
            textField.setText("");
        }
    }
}
