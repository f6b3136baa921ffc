/*
 * A modal dialog that edits a bus controller channel's message list, periodic flag and frame rate,
 * and returns them through getConfig as a new config object. The constructor copies the incoming
 * messages into a working list. Each Add, Edit, Up, Down or Delete action changes that list first,
 * rebuilds the list box from it, restores a selection and refreshes the buttons.
 * updatePeriodicControls keeps the frame rate spinner's minimum in step with the messages' total
 * transmit time. A shared mSupressEvents flag makes the listener methods drop events raised while
 * the constructor or another handler is still running.
 */
package com.branorio.pdnaex.hwpanel.milstd1553;

import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_BusControllerChanConfig;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_SendableMessage;
import com.branorio.ui.BaseDialog;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MS1553_BusControllerConfigDialog extends BaseDialog implements ActionListener, ItemListener, ListSelectionListener {
    /**
     * Passed to the BaseDialog constructor as the preferences node name that the size and position
     * read and write calls below rely on.
     */
    private static final String PREFS_NODE_NAME = "BusControllerConfigDialog";

    private JButton mAddButton, mEditButton, mUpButton, mDownButton, mDeleteButton, mDoneButton;
    private JList mMessageListbox;
    private JCheckBox mPeriodicCheckbox;
    private JSpinner mFrameRateSpinner;

    /**
     * Working copy of the messages; its order is the list box order, so a selected row index is
     * also an index into this list.
     */
    private List<MS1553_SendableMessage> mMessages;
    /**
     * Starts true so that the checkbox and list selection changes made in the constructor do not
     * reach the listener methods; the constructor clears it once setup is done.
     */
    private boolean mSupressEvents = true;

    public MS1553_BusControllerConfigDialog(Frame parent, MS1553_BusControllerChanConfig config) {
        super(parent, "Bus Writer Configuration", true, PREFS_NODE_NAME);
        buildUI();
        readSizeAndPositionFromPrefs(new Dimension(500, 350));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                writeSizeAndPositionToPrefs();
            }
        });
        disposeOnEscape();

        // A new list, so adding, removing and reordering act on this dialog's list and not on the
        // config's own collection.
        mMessages = new ArrayList<MS1553_SendableMessage>();
        for (MS1553_SendableMessage message : config.getMessages()) {
            mMessages.add(message);
        }
        mPeriodicCheckbox.setSelected(config.isPeriodic());
        // The stored rate is set before updatePeriodicControls runs, so a rate below the minimum
        // computed from the messages is raised there.
        mFrameRateSpinner.setValue(config.getFrameRate());
        repopulateList();
        // Selecting the first row lets Edit and Delete start enabled when there are messages.
        if (mMessages.size() > 0) {
            mMessageListbox.setSelectedIndex(0);
        }
        // Both updates are called directly because the events fired above were dropped while
        // mSupressEvents was still true.
        updateButtons();
        updatePeriodicControls();
        mSupressEvents = false;
    }

    /**
     * There is no cancel path: Done, Escape and closing all just dispose, so this returns every
     * change made before the dialog closed. The Integer cast holds because the spinner model is
     * built from int values.
     */
    public MS1553_BusControllerChanConfig getConfig() {
        return new MS1553_BusControllerChanConfig(mMessages.toArray(new MS1553_SendableMessage[mMessages.size()]), mPeriodicCheckbox.isSelected(), (Integer)mFrameRateSpinner.getValue());
    }

    /**
     * Selection changes only refresh the buttons; handlers that call setSelectedIndex already hold
     * the flag and update the buttons themselves.
     */
    public void valueChanged(ListSelectionEvent evt) {
        if (mSupressEvents) {
            return;
        }
        mSupressEvents = true;

        updateButtons();

        mSupressEvents = false;
    }

    public void itemStateChanged(ItemEvent evt) {
        if (mSupressEvents) {
            return;
        }
        mSupressEvents = true;

        // The checkbox is the only component registered for item events, but the source is still
        // checked before acting.
        if (evt.getItem() == mPeriodicCheckbox) {
            updatePeriodicControls();
        }

        mSupressEvents = false;
    }

    public void actionPerformed(ActionEvent e) {
        if (mSupressEvents) {
            return;
        }
        // The flag stays set while a handler runs, including while a child dialog from Add or Edit
        // is open, so list and checkbox events raised meanwhile are ignored.
        mSupressEvents = true;

        if (e.getSource() == mAddButton) {
            doAdd();
        }
        else if (e.getSource() == mEditButton) {
            doEdit();
        }
        else if (e.getSource() == mUpButton) {
            doUp();
        }
        else if (e.getSource() == mDownButton) {
            doDown();
        }
        else if (e.getSource() == mDeleteButton) {
            doDelete();
        }
        else if (e.getSource() == mDoneButton) {
            doDone();
        }

        mSupressEvents = false;
    }

    /**
     * The new message is appended and selected; periodic controls are refreshed because the
     * minimum frame rate depends on every message's transmit time.
     */
    private void doAdd() {
        MS1553_EditMessageDialog d = new MS1553_EditMessageDialog(this);
        d.setVisible(true);
        // wasOkPressed is read as soon as setVisible returns; without OK the list is left as it
        // was.
        if (d.wasOkPressed()) {
            mMessages.add(d.getMessage());
            repopulateList();
            mMessageListbox.setSelectedIndex(mMessages.size() - 1);
            updateButtons();
            updatePeriodicControls();
        }
    }

    /**
     * The selected row is used directly as an index into mMessages; the edited message replaces
     * the old one in place and the same row is reselected.
     */
    private void doEdit() {
        int sel = mMessageListbox.getSelectedIndex();
        if (sel < 0) {
            return;
        }

        MS1553_SendableMessage message = mMessages.get(sel);
        MS1553_EditMessageDialog d = new MS1553_EditMessageDialog(this, message);
        d.setVisible(true);
        if (d.wasOkPressed()) {
            mMessages.set(sel, d.getMessage());
            repopulateList();
            mMessageListbox.setSelectedIndex(sel);
            updateButtons();
            updatePeriodicControls();
        }
    }

    private void doUp() {
        int sel = mMessageListbox.getSelectedIndex();
        // A value below 1 covers both no selection (-1) and the top row, which cannot move up.
        if (sel < 1) {
            return;
        }
        // Example: with sel 2 the message is removed and reinserted at 1. Order does not change
        // the total transmit time, so periodic controls are not refreshed.
        int n = sel - 1;
        MS1553_SendableMessage message = mMessages.get(sel);
        mMessages.remove(sel);
        mMessages.add(n, message);
        repopulateList();
        mMessageListbox.setSelectedIndex(n);
        updateButtons();
    }

    private void doDown() {
        int sel = mMessageListbox.getSelectedIndex();
        // The last row, index size - 1, cannot move down. Example with 3 messages and sel 1:
        // removing leaves 2, and adding at 2 appends the message at the end.
        if (sel < 0 || sel >= mMessages.size() - 1) {
            return;
        }
        int n = sel + 1;
        MS1553_SendableMessage message = mMessages.get(sel);
        mMessages.remove(sel);
        mMessages.add(n, message);
        repopulateList();
        mMessageListbox.setSelectedIndex(n);
        updateButtons();
    }

    private void doDelete() {
        int sel = mMessageListbox.getSelectedIndex();
        if (sel < 0) {
            return;
        }

        // Only YES removes the message; NO or closing the confirmation leaves the list unchanged.
        int r = JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the selected message?", "Confirm Message Delete", JOptionPane.YES_NO_OPTION);
        if (r == JOptionPane.YES_OPTION) {
            mMessages.remove(sel);
            repopulateList();
            // The row that moved into the deleted slot is selected; if the last row was deleted,
            // the new last row is selected instead. Example: 3 messages, delete index 2, size
            // becomes 2, so index 1 is selected. An empty list gets no selection.
            if (mMessages.size() > sel) {
                mMessageListbox.setSelectedIndex(sel);
            }
            else if (mMessages.size() > 0) {
                mMessageListbox.setSelectedIndex(mMessages.size() - 1);
            }
            updateButtons();
            updatePeriodicControls();
        }
    }

    private void doDone() {
        // Disposing triggers the windowClosed listener, which saves the size and position.
        dispose();
    }

    /**
     * Clearing the model drops the selection, so each caller selects a row afterward. With no
     * renderer set, rows show each message's toString text.
     */
    private void repopulateList() {
        DefaultListModel listModel = (DefaultListModel)mMessageListbox.getModel();
        listModel.clear();
        for (int i=0; i<mMessages.size(); i++) {
            listModel.addElement(mMessages.get(i));
        }
    }

    /**
     * Edit and Delete need a selection and Up needs a row above it. Example with 3 messages and
     * sel 2: Up is enabled and Down is disabled.
     */
    private void updateButtons() {
        int sel = mMessageListbox.getSelectedIndex();

        mEditButton.setEnabled(sel > -1);
        mDeleteButton.setEnabled(sel > -1);
        mUpButton.setEnabled(sel > 0);
        mDownButton.setEnabled(sel < mMessages.size() - 1);
    }

    /**
     * Turns the message list into a lower limit for the spinner and enables the spinner only when
     * Periodic is checked.
     */
    private void updatePeriodicControls() {
        mFrameRateSpinner.setEnabled(mPeriodicCheckbox.isSelected());

        //
        // Adjust the minimum frame rate according to the messages
        // we contain. A periodic schedule can't run faster than the time
        // in usec. that it takes to transmit all its messages plus a
        // small overhead time.
        //
        int minFrameRate = 10;
        SpinnerNumberModel m = (SpinnerNumberModel)mFrameRateSpinner.getModel();
        if (mMessages.size() > 0) {
            long usecs = 0;
            for (MS1553_SendableMessage message : mMessages) {
                // Each message adds 20 usec of overhead to its total transmit time.
                usecs += 20 + message.getTotalTransmitTime();
            }
            // Rounds up to the next 10000 usec (10 msec) step. Example: totals of 600 and 580 give
            // 1220; that is not a multiple, so it becomes 11220, and 11220 / 10000 * 10 = 10 msec.
            // Exactly 20000 stays 20000 and gives 20 msec.
            if (usecs % 10000 != 0) {
                usecs += 10000;
            }
            minFrameRate = (int)(usecs / 10000 * 10);
            // Caps the minimum at the model maximum, 1000, so the minimum never passes the
            // maximum.
            if (minFrameRate > (Integer)m.getMaximum()) {
                minFrameRate = (Integer)m.getMaximum();
            }
        }
        m.setMinimum(minFrameRate);
        // Only a value below the new minimum is changed; a lower minimum leaves the current rate
        // alone.
        if ((Integer)mFrameRateSpinner.getValue() < minFrameRate) {
            mFrameRateSpinner.setValue(minFrameRate);
        }
    }

    /**
     * Every button reports to this dialog's actionPerformed; Done is the root pane's default
     * button, so Enter triggers it.
     */
    private JPanel makeButtonPanel() {
        mAddButton = new JButton("Add...");
        mAddButton.addActionListener(this);
        mEditButton = new JButton("Edit...");
        mEditButton.addActionListener(this);
        mUpButton = new JButton("Up");
        mUpButton.addActionListener(this);
        mDownButton = new JButton("Down");
        mDownButton.addActionListener(this);
        mDeleteButton = new JButton("Delete...");
        mDeleteButton.addActionListener(this);
        mDoneButton = new JButton("Done");
        mDoneButton.addActionListener(this);
        getRootPane().setDefaultButton(mDoneButton);

        VerticalControlPanel panel = new VerticalControlPanel(0,0);

        panel.addControl(mAddButton, 2);
        panel.addControl(mEditButton, 2);
        panel.addControl(mUpButton, 2);
        panel.addControl(mDownButton, 2);
        panel.addControl(mDeleteButton, 2);
        panel.addSpring();
        panel.addControl(mDoneButton, 2, true, true);

        return panel;
    }

    /**
     * Must run before the constructor touches the list, checkbox or spinner, since they are
     * created here.
     */
    private void buildUI() {
        DefaultListModel listModel = new DefaultListModel();
        mMessageListbox = new JList(listModel);
        int listboxFontSize = mMessageListbox.getFont().getSize();
        // A monospaced bold face at the list's default size, so characters line up from row to
        // row.
        Font listboxFont = new Font("Monospaced", Font.BOLD, listboxFontSize);
        mMessageListbox.setFont(listboxFont);
        mMessageListbox.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mMessageListbox.addListSelectionListener(this);
        // A double click does the same as Edit; doEdit returns at once when no row is selected.
        mMessageListbox.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    doEdit();
                }
            }
        });

        mPeriodicCheckbox = new JCheckBox("Periodic");
        mPeriodicCheckbox.addItemListener(this);

        // Initial value 10, minimum 10, maximum 1000, step 10, all in msec; updatePeriodicControls
        // later raises the minimum.
        mFrameRateSpinner = new JSpinner(new SpinnerNumberModel(10, 10, 1000, 10));

        JPanel mButtonPanel = makeButtonPanel();

        setLayout(new GridBagLayout());

        JLabel messagesLabel = new JLabel("Messages:");
        GridBagConstraints labelGridBagConstraints = new GridBagConstraints();
        labelGridBagConstraints.gridx = 0;
        labelGridBagConstraints.gridy = 0;
        labelGridBagConstraints.insets = new Insets(12,12,0,12);
        labelGridBagConstraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(messagesLabel, labelGridBagConstraints);

        // Only the scroll pane has weights, so it takes all extra space when the dialog is
        // resized.
        JScrollPane scrollPane = new JScrollPane(mMessageListbox);
        GridBagConstraints scrollGridBagConstraints = new GridBagConstraints();
        scrollGridBagConstraints.gridx = 0;
        scrollGridBagConstraints.gridy = 1;
        scrollGridBagConstraints.fill = GridBagConstraints.BOTH;
        scrollGridBagConstraints.insets = new Insets(4,12,0,0);
        scrollGridBagConstraints.weightx = 1.0;
        scrollGridBagConstraints.weighty = 1.0;
        getContentPane().add(scrollPane, scrollGridBagConstraints);

        JLabel msLabel = new JLabel("msec.");
        msLabel.setFont(GuiUtils.SETTING_VALUE_FONT);

        Box periodicBox = GuiUtils.makeHorizontalBox(mPeriodicCheckbox, 12, new JLabel("Frame rate:"), 6, mFrameRateSpinner, 6, msLabel);

        GridBagConstraints periodicGridBagConstraints = new GridBagConstraints();
        periodicGridBagConstraints.gridx = 0;
        periodicGridBagConstraints.gridy = 2;
        periodicGridBagConstraints.insets = new Insets(12,12,12,0);
        periodicGridBagConstraints.anchor = GridBagConstraints.WEST;
        getContentPane().add(periodicBox, periodicGridBagConstraints);

        GridBagConstraints buttonPanelGridBagConstraints = new GridBagConstraints();
        // The button panel sits in the second column from the list's row down and spans the
        // remaining rows, beside both the list and the periodic controls.
        buttonPanelGridBagConstraints.gridx = 1;
        buttonPanelGridBagConstraints.gridy = 1;
        buttonPanelGridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        buttonPanelGridBagConstraints.fill = GridBagConstraints.VERTICAL;
        buttonPanelGridBagConstraints.insets = new Insets(4,12,12,12);
        getContentPane().add(mButtonPanel, buttonPanelGridBagConstraints);
    }

}
