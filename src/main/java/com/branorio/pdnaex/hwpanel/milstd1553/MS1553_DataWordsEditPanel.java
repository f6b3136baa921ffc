/*
 * Edits up to 32 16-bit data words as hex fields laid out eight per row, with buttons that fill
 * the words with a counting sequence or an alternating XOR pattern. Each field holds a two-byte
 * array, and setFieldValue and getFieldValue convert between that array and an int in 0..0xFFFF.
 * When the panel is built with an Apply button, editing a field marks the data unapplied and
 * enables Apply. Pressing Apply clears that mark and notifies the change listeners, which is the
 * only place listeners are told of edits. mSupressEvents is raised around programmatic updates so
 * their value changes do not count as user edits.
 */
package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.ui.GuiUtils;
import com.branorio.ui.HexBytesFormatter;
import com.branorio.util.ByteConverter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MS1553_DataWordsEditPanel
        extends JPanel
        implements ActionListener,
        PropertyChangeListener
{
    private List<ChangeListener> mChangeListeners;
    private JFormattedTextField[] mDataFields;
    private JFormattedTextField mXorField;
    private JButton mIncrementButton, mApplyXorButton, mApplyButton;
    /**
     * Kept separately so updateApplyButton can combine the panel's enabled state with the
     * unapplied flag.
     */
    private boolean mAreControlsEnabled = true;
    /**
     * Number of active fields; fields at index mWordCount and above are disabled and blank, and
     * getDataWords never reads them.
     */
    private int mWordCount = 32;
    private boolean mShowApplyButton, mDataUnapplied;
    private boolean mSupressEvents;


    public MS1553_DataWordsEditPanel(boolean showApplyButton)
    {
        super();

        mShowApplyButton = showApplyButton;
        mChangeListeners = new ArrayList<>();
        // Events are suppressed while fields are created and zeroed, and markDataChanged(false)
        // leaves Apply disabled at start.
        mSupressEvents = true;
        this.buildUI();
        this.markDataChanged(false);
        mSupressEvents = false;
    }


    public void addChangeListener(ChangeListener listener)
    {
        mChangeListeners.add(listener);
    }


    public void removeChangeListener(ChangeListener listener)
    {
        mChangeListeners.remove(listener);
    }


    private void fireChangeEvent()
    {
        ChangeEvent event = new ChangeEvent(this);

        for (ChangeListener listener : mChangeListeners) {
            listener.stateChanged(event);
        }
    }


    private void updateApplyButton()
    {
        if (mShowApplyButton) {
            // Apply is usable only while the panel is enabled and edits are pending.
            mApplyButton.setEnabled(mAreControlsEnabled && mDataUnapplied);
        }
    }


    private void markDataChanged(boolean unapplied)
    {
        // Without an Apply button the unapplied flag stays false and nothing is tracked.
        if (mShowApplyButton) {
            mDataUnapplied = unapplied;
            this.updateApplyButton();
        }
    }


    private void setFieldValue(JFormattedTextField field, int value)
    {
        byte[] bytes = new byte[2];

        // The cast keeps only the low 16 bits, so 0x10000 is stored as 0x0000, which makes the
        // increment sequence wrap.
        ByteConverter.shortToBytes((short) value, bytes, 0);
        field.setValue(bytes);
    }


    private int getFieldValue(JFormattedTextField field)
    {
        byte[] bytes = (byte[]) field.getValue();
        int value = (int) ByteConverter.bytesToShort(bytes, 0);

        // Masking undoes the sign extension of the short, so a field showing FFFF yields 65535
        // rather than -1.
        return (value & 0xFFFF);
    }


    @Override
    public void setEnabled(boolean enabled)
    {
        mAreControlsEnabled = enabled;

        // Only active fields are touched; fields past the word count stay disabled.
        for (int i = 0; i < mWordCount; ++i) {
            mDataFields[i].setEnabled(mAreControlsEnabled);
        }

        mIncrementButton.setEnabled(mAreControlsEnabled);
        mApplyXorButton.setEnabled(mAreControlsEnabled);
        mXorField.setEnabled(mAreControlsEnabled);
        this.updateApplyButton();
    }


    public void setWordCount(int wordCount)
    {
        if ((wordCount < 1) || (wordCount > 32)) {
            throw new IllegalArgumentException("wordCount must be between 1 and 32");
        }

        // Suppression keeps the zeroing and clearing below from marking the data unapplied.
        mSupressEvents = true;
        mWordCount = wordCount;

        for (int i = 0; i < mDataFields.length; ++i) {
            JFormattedTextField dataField = mDataFields[i];

            // A field that becomes active is detected by being disabled and is reset to 0; fields
            // that were already active keep their values.
            if ((i < mWordCount) && !dataField.isEnabled()) {
                dataField.setEnabled(true);
                this.setFieldValue(dataField, 0);
            } else if ((i >= mWordCount) && dataField.isEnabled()) {
                dataField.setEnabled(false);
                dataField.setValue("");
            }
        }

        mSupressEvents = false;
    }


    @Override
    public void actionPerformed(ActionEvent event)
    {
        if (mSupressEvents) {
            return;
        }

        if (event.getSource() == mIncrementButton) {
            this.doIncrement();
        } else if (event.getSource() == mApplyXorButton) {
            this.doApplyXor();
        } else if (event.getSource() == mApplyButton) {
            this.doApply();
        }
    }


    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        if (mSupressEvents) {
            return;
        }

        // Any committed value change in a data field marks the data unapplied; the XOR field has
        // no such listener, so editing it alone does not.
        this.markDataChanged(true);
    }


    private void doIncrement()
    {
        // Example: first word 0x0010 with a count of 3 gives 0x0010, 0x0011, 0x0012.
        int nextValue = getFieldValue(mDataFields[0]);

        for (int i = 0; i < mWordCount; ++i) {
            this.setFieldValue(mDataFields[i], nextValue + i);
        }

        this.markDataChanged(true);
    }


    private void doApplyXor()
    {
        int oddValue = getFieldValue(mDataFields[0]);
        // Example: first word 0x1234 and XOR FFFF put 0x1234 at indexes 0, 2, 4… and 0x1234 ^
        // 0xFFFF = 0xEDCB at indexes 1, 3, 5….
        int evenValue = oddValue ^ getFieldValue(mXorField);

        for (int i = 0; i < mWordCount; ++i) {
            this.setFieldValue(mDataFields[i], (i % 2 == 0) ? oddValue : evenValue);
        }

        markDataChanged(true);
    }


    private void doApply()
    {
        this.markDataChanged(false);
        this.fireChangeEvent();
    }


    /**
     * dataWords must hold at least mWordCount entries; extra entries are ignored.
     */
    public void setDataWords(short[] dataWords)
    {
        mSupressEvents = true;

        for (int i = 0; i < mWordCount; ++i) {
            this.setFieldValue(this.mDataFields[i], dataWords[i]);
        }

        // Loaded words count as applied, so Apply is disabled again.
        this.markDataChanged(false);
        mSupressEvents = false;
    }


    public int getDataWordCount()
    {
        return mWordCount;
    }


    public short[] getDataWords()
    {
        // The returned array length always equals the current word count.
        short[] dataWords = new short[mWordCount];

        for (int i = 0; i < this.mWordCount; ++i) {
            dataWords[i] = (short) this.getFieldValue(this.mDataFields[i]);
        }

        return dataWords;
    }


    private void buildUI()
    {
        // All 32 fields are created up front; setWordCount only enables or disables them.
        mDataFields = new JFormattedTextField[32];

        for (int i = 0; i < mDataFields.length; ++i) {
            mDataFields[i] = new JFormattedTextField(new HexBytesFormatter(2, 2));
            GuiUtils.setTextFieldMaxString(mDataFields[i], "DDDD");
            mDataFields[i].setHorizontalAlignment(SwingConstants.TRAILING);
            this.setFieldValue(mDataFields[i], 0);
            // Listens to the formatted field's value property, which changes when an edit is
            // committed.
            mDataFields[i].addPropertyChangeListener("value", this);
            GuiUtils.selectContentsOnFocus(mDataFields[i]);
        }

        mXorField = new JFormattedTextField(new HexBytesFormatter(2, 2));
        GuiUtils.setTextFieldMaxString(mXorField, "DDDD");
        mXorField.setMaximumSize(mXorField.getPreferredSize());
        mXorField.setHorizontalAlignment(SwingConstants.TRAILING);
        // With the default FFFF, Apply XOR alternates the first word with its bitwise complement.
        this.setFieldValue(mXorField, 0xFFFF);
        GuiUtils.selectContentsOnFocus(mXorField);

        mIncrementButton = new JButton("Increment");
        mIncrementButton.addActionListener(this);

        mApplyXorButton = new JButton("Apply XOR:");
        mApplyXorButton.addActionListener(this);

        GuiUtils.equalizeWidths(mIncrementButton, mApplyXorButton);

        mApplyButton = new JButton("Apply");
        // The Apply button is always laid out but hidden and unwired when not requested.
        mApplyButton.setVisible(mShowApplyButton);

        if (mShowApplyButton) {
            mApplyButton.addActionListener(this);
        }

        this.setLayout(new GridBagLayout());

        int y = 0;
        int x = 0;

        for (int i = 0; i < mDataFields.length; ++i) {
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = x;
            gbc.gridy = y;
            // The first row has no top gap and the first column has no left gap; for example, i =
            // 9 is row 1, column 1, with a top gap of 4 and a left gap of 6.
            gbc.insets = new Insets((i < 8) ? 0 : 4, ((i % 8) == 0) ? 0 : 6, 0, 0);

            this.add(mDataFields[i], gbc);
            ++x;

            // Wrapping after every eighth field puts the 32 fields in rows 0 to 3, so y is 4 when
            // the button row is added.
            if ((i % 8) == 7) {
                ++y;
                x = 0;
            }
        }

        Box buttonsBox = GuiUtils.makeHorizontalBox(mIncrementButton,
                                                    12,
                                                    mApplyXorButton,
                                                    6,
                                                    mXorField,
                                                    0,
                                                    mApplyButton);

        GridBagConstraints buttonsBoxGbc = new GridBagConstraints();

        buttonsBoxGbc.gridx = 0;
        buttonsBoxGbc.gridy = y;
        // The button row spans every field column.
        buttonsBoxGbc.gridwidth = GridBagConstraints.REMAINDER;
        buttonsBoxGbc.fill = GridBagConstraints.HORIZONTAL;
        buttonsBoxGbc.insets = new Insets(4, 0, 0, 0);

        this.add(buttonsBox, buttonsBoxGbc);
        ++y;
    }
}
