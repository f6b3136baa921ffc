/*
 * Modal dialog for choosing active remote terminal addresses and, for each chosen RT, its
 * subaddresses. The upper checkbox panel holds the RT bitmask, and the combo box lists the checked
 * RTs as two-digit strings. The lower checkbox panel shows and edits the subaddress bitmask for
 * the RT selected in the combo, storing it in mSelectedSubaddrs at that RT's index. Changing the
 * RT panel rebuilds the combo, reloads the subaddress panel and refreshes OK. Callers read
 * wasOkPressed and then getConfig once the modal dialog returns.
 */
package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_RemoteTerminalChanConfig;
import com.branorio.ui.BaseDialog;
import com.branorio.ui.GuiUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MS1553_RemoteTerminalConfigDialog extends BaseDialog
                                                implements ActionListener, ChangeListener, MS1553_RtSaCheckboxPanel.BoxCheckedListener {
    private static final String PREFS_NODE_NAME = "RemoteTerminalConfigDialog";

    private static final Color sMarkerColor = new Color(0.5f, 0.5f, 0.5f);

    // 2 digit strings
    private static final String[] sRtNumToStringArray = new String[32];
    /**
     * The static tables map 0 to 31 onto "00" to "31" and back, so combo items can be converted to
     * an array index by currentSaRtNum.
     */
    private static final Map<String, Integer> sRtStringToNumMap = new HashMap<String, Integer>(32);

    static {
        for (int i = 0; i < 32; i++) {
            sRtNumToStringArray[i] = String.format("%02d", i);
            sRtStringToNumMap.put(sRtNumToStringArray[i], i);
        }
    }

    // Components
    private MS1553_RtSaCheckboxPanel mRemoteTerminalCbPane;
    private MS1553_RtSaCheckboxPanel mSubaddressCbPane;

    private JComboBox mSaRtCombo;

    private JButton mOkButton;
    private JButton mCancelButton;

    private MarkerLine mMarkerLine;

    // Subaddress bits for each of 32 RTs
    private int[] mSelectedSubaddrs;
    /**
     * Set only by the OK button and read through wasOkPressed; Cancel, Escape and closing the
     * window leave it false.
     */
    private boolean mOkPressed;

    // UI events management
    private boolean mSupressEvents = true;

    /**
     * Building the UI must happen before the initial values are loaded. Events stay suppressed
     * until those values, the combo and the OK state are all in place.
     */
    public MS1553_RemoteTerminalConfigDialog(Frame frame, MS1553_RemoteTerminalChanConfig initialConfig) {
        super(frame, "Remote Terminal Configuration", true, PREFS_NODE_NAME);

        // Save references
        mSelectedSubaddrs = initialConfig.getSelectedSAs();

        // Build the controls
        buildUI();
        setResizable(false);
        // pack yields the natural size, which is passed as the fallback when no size is stored in
        // preferences.
        pack();

        // Default size and position
        readSizeAndPositionFromPrefs(getSize());

        // Make sure we get a windowClosed event when the window is closed
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // OK, Cancel and Escape all dispose the dialog, so with DISPOSE_ON_CLOSE every exit path
        // reaches windowClosed and saves the geometry.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent event) {
                writeSizeAndPositionToPrefs();
            }
        });
        disposeOnEscape();

        // Set the initial values
        mRemoteTerminalCbPane.setValues(initialConfig.getSelectedRTs());
        populateSaRtCombo();
        populateSaCheckboxesFromSaRtCombo();
        updateOkButton();
        mSupressEvents = false;
    }

    public boolean wasOkPressed() {
        return mOkPressed;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (mSupressEvents)
            return;

        // The flag is set before dispose so that wasOkPressed is already true when the modal
        // dialog returns.
        if (event.getSource() == mOkButton) {
            mOkPressed = true;
            dispose();
        }
        else if (event.getSource() == mCancelButton) {
            dispose();
        }

        else if (event.getSource() == mSaRtCombo) {
            // Fired when the user picks another RT in the combo, and also during rebuilds when
            // events are not suppressed.
            populateSaCheckboxesFromSaRtCombo();
        }
    }

    public MS1553_RemoteTerminalChanConfig getConfig() {
        // Reflects the current edits whether or not OK was pressed, so callers need to check
        // wasOkPressed first.
        return new MS1553_RemoteTerminalChanConfig(mRemoteTerminalCbPane.getValues(), mSelectedSubaddrs);
    }

    private int currentSaRtNum() {
        // The combo must have at least one item. Otherwise there is no selection and the unboxing
        // fails, which is why callers check the item count or act only through the subaddress
        // panel, which is disabled when the combo is empty.
        return sRtStringToNumMap.get((String)mSaRtCombo.getSelectedItem());
    }

    /**
     * The flag is set so that the item removals and additions do not run
     * populateSaCheckboxesFromSaRtCombo midway. Callers run that method themselves afterwards.
     */
    private void populateSaRtCombo() {
        // Set early to prevent init stuff until we are ready later
        mSupressEvents = true;

        // Save the current combo selection if possible
        Object selection = mSaRtCombo.getSelectedItem();

        // Remove all items
        mSaRtCombo.removeAllItems();

        // Add new items for each set bit
        int terminalBits = mRemoteTerminalCbPane.getValues();
        // RT i is listed when bit i is set, in ascending order. For example, bits 0x88 give "03"
        // and "07".
        for (int i = 0; i < 32; i++) {
            if (((terminalBits >> i) & 1) == 1)
                mSaRtCombo.addItem(sRtNumToStringArray[i]);
        }

        // Set the selected item back if still available
        if (selection != null)
            mSaRtCombo.setSelectedItem(selection);

        // If the previously selected RT was unchecked, it is no longer in the list and the combo
        // keeps the first added item. For example, unchecking RT 7 while it is selected moves the
        // combo to "03".
        mSupressEvents = false;
    }

    private void populateSaCheckboxesFromSaRtCombo() {
        // With no RTs checked, the subaddress panel is cleared and disabled, but mSelectedSubaddrs
        // is left unchanged.
        if (mSaRtCombo.getItemCount() == 0) {
            mSubaddressCbPane.setValues(0);
            mSubaddressCbPane.setEnabled(false);

            mRemoteTerminalCbPane.clearMark();
            mMarkerLine.setLineVisible(false);
            setSubaddrPanelBorder(false);
        }
        else {
            // Shows the stored subaddress bits for the combo's RT and marks that RT's checkbox in
            // the upper panel.
            mSubaddressCbPane.setValues(mSelectedSubaddrs[currentSaRtNum()]);
            mSubaddressCbPane.setEnabled(true);

            mRemoteTerminalCbPane.markCheckbox(currentSaRtNum());
            mMarkerLine.setLineVisible(true);
            setSubaddrPanelBorder(true);
        }
    }

    private void updateOkButton() {
        // OK requires at least one RT to be checked.
        mOkButton.setEnabled(mRemoteTerminalCbPane.getValues() != 0);
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        if (mSupressEvents)
            return;

        if (event.getSource() == mRemoteTerminalCbPane) {
            populateSaRtCombo();
            populateSaCheckboxesFromSaRtCombo();
            updateOkButton();
        }
        else if (event.getSource() == mSubaddressCbPane)
            mSelectedSubaddrs[currentSaRtNum()] = mSubaddressCbPane.getValues();
    }

    @Override
    public void boxChecked(MS1553_RtSaCheckboxPanel.BoxCheckedEvent event) {
        if (mSupressEvents)
            return;
        mSupressEvents = true;

        // Select the RT that was just checked in the combo box
        if (event.getSource() == mRemoteTerminalCbPane) {
            mSaRtCombo.setSelectedItem(sRtNumToStringArray[event.getCheckboxNumber()]);
            populateSaCheckboxesFromSaRtCombo();
        }

        mSupressEvents = false;
    }

    private void setSubaddrPanelBorder(boolean includeMarker) {
        // The empty border is 1 pixel wide like the line border, so the panel keeps its size when
        // the marker is toggled.
        Border border = includeMarker ?
                                        BorderFactory.createLineBorder(sMarkerColor) :
                                        BorderFactory.createEmptyBorder(1, 1, 1, 1);

        mSubaddressCbPane.setBorder(
                BorderFactory.createCompoundBorder(
                    border,
                    BorderFactory.createEmptyBorder(2, 6, 6, 6)));
    }

    private void buildUI() {
        // Main layout
        setLayout(new GridBagLayout());
        int gridy = 0;

        // First label
        JLabel lbl = new JLabel("Terminal addresses:");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy; gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(12, 12, 0, 12);
        gbc.anchor = GridBagConstraints.WEST;
        add(lbl, gbc);
        ++gridy;

        // Remote terminal checkbox layout component
        mRemoteTerminalCbPane = new MS1553_RtSaCheckboxPanel(false, true);
        mRemoteTerminalCbPane.addChangeListener(this);
        mRemoteTerminalCbPane.addBoxCheckedListener(this);
        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy; gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(4, 12, 0, 12);
        gbc.anchor = GridBagConstraints.WEST;
        add(mRemoteTerminalCbPane, gbc);
        ++gridy;

        // Marker line under the remote terminals, drawn to the current RT in the lower combobox
        mMarkerLine = new MarkerLine();
        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy;
        gbc.insets = new Insets(0, 12, 0, 0);
        gbc.anchor = GridBagConstraints.WEST;
        // Vertical fill stretches the line across the height of the combo row, visually linking
        // the marked RT to the subaddress panel below.
        gbc.fill = GridBagConstraints.VERTICAL;
        add(mMarkerLine, gbc);

        // Subaddress label and combo box
        mSaRtCombo = new JComboBox();
        mSaRtCombo.addActionListener(this);

        Box box = GuiUtils.makeHorizontalBox(new JLabel("Subaddresses for RT #"), 6, mSaRtCombo, 6, new JLabel(":"));
        gbc = new GridBagConstraints();
        // Column 1 places the combo label beside the marker line in the same row.
        gbc.gridx = 1; gbc.gridy = gridy;
        gbc.insets = new Insets(4, 0, 2, 12);
        gbc.anchor = GridBagConstraints.WEST;
        add(box, gbc);
        ++gridy;

        // Subaddress checkbox layout component
        mSubaddressCbPane = new MS1553_RtSaCheckboxPanel(true);
        mSubaddressCbPane.addChangeListener(this);
        setSubaddrPanelBorder(false);
        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy; gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(0, 6, 0, 6);
        gbc.anchor = GridBagConstraints.WEST;
        add(mSubaddressCbPane, gbc);
        ++gridy;

        // OK and Cancel buttons
        mOkButton = new JButton("OK");
        mOkButton.addActionListener(this);
        // Enter activates OK only while it is enabled, that is, while at least one RT is checked.
        getRootPane().setDefaultButton(mOkButton);

        mCancelButton = new JButton("Cancel");
        mCancelButton.addActionListener(this);

        GuiUtils.equalizeWidths(mOkButton, mCancelButton);
        box = GuiUtils.makeHorizontalBox(0, mOkButton, 6, mCancelButton);
        gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = gridy; gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets(6, 12, 12, 12);
        gbc.anchor = GridBagConstraints.EAST;
        add(box, gbc);
        ++gridy;
    }

    // Simple vertical line drawn to the current RT in the subaddress combo box
    private class MarkerLine extends JPanel {
        /**
         * Painted as a 1-pixel line down the left edge at full height when visible. The preferred
         * size is kept at 2 by 6 so it hardly affects the layout.
         */
        private boolean mLineIsVisible;

        public void setLineVisible(boolean visible) {
            mLineIsVisible = visible;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);

            if (!mLineIsVisible)
                return;

            graphics.setColor(sMarkerColor);
            graphics.drawLine(0, 0, 0, getHeight());
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(2, 6);
        }
    }
}
