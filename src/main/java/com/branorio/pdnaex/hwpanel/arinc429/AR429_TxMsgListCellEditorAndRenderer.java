/*
 * Draws and edits one table column whose cells each hold a TxMsgListCellValue, a copied list of
 * scheduled messages. As a renderer it returns a label showing the first message's text, followed
 * by " ..." when more messages follow. As an editor it returns a button that shows the same text.
 * When that button is clicked, actionPerformed opens an AR429_ChannelSchedulerDialog on the cell's
 * list, replaces the edited value with the messages the dialog returns, and calls
 * fireEditingStopped so the table stores the new value.
 */
package com.branorio.pdnaex.hwpanel.arinc429;

import com.branorio.pdnaex.hwmodel.arinc429.AR429_ScheduledMessage;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Used to draw and edit the messages column of the scheduler config panel.
 */
public class AR429_TxMsgListCellEditorAndRenderer extends AbstractCellEditor implements ActionListener, TableCellRenderer, TableCellEditor {

    private static final String EDIT_ACTION = "edit";

    private JButton mEditorButton  = new JButton();
    private TxMsgListCellValue mEditedValue;


    /**
     * Creates a message list renderer and editor.
     */
    public AR429_TxMsgListCellEditorAndRenderer() {
        mEditorButton.setActionCommand(EDIT_ACTION);
        mEditorButton.addActionListener(this);
        // Starts with an empty list so that getCellEditorValue never returns null before any cell
        // has been edited.
        mEditedValue = new TxMsgListCellValue(Collections.<AR429_ScheduledMessage>emptyList());
    }

    @Override
    public Object getCellEditorValue() {
        return mEditedValue;
    }

    @Override
    public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel renderer = new JLabel(makeCellText((TxMsgListCellValue)value));
        renderer.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
        renderer.setFont(table.getFont());
        return renderer;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        // Kept so that actionPerformed can hand this cell's list to the scheduler dialog; the
        // value must be a TxMsgListCellValue or the cast fails.
        mEditedValue = (TxMsgListCellValue)value;
        mEditorButton.setHorizontalAlignment(SwingConstants.LEADING);
        mEditorButton.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
        mEditorButton.setFont(table.getFont());
        mEditorButton.setText(makeCellText(mEditedValue));

        return mEditorButton;
    }

    /**
     * e.g. three messages give the first message's toString followed by " ...", one message gives
     * just its text, and an empty list gives "".
     */
    private String makeCellText(TxMsgListCellValue cellValue) {
        int msgCount = cellValue.getMessageList().size();
        String result = "";
        if (msgCount != 0) {
            result = cellValue.getMessageList().get(0).toString();
            if (msgCount > 1) {
                result += " ...";
            }
        }
        return result;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (EDIT_ACTION.equals(e.getActionCommand())) {
            Component ancestor = mEditorButton;
            // Walks up the parents to the nearest Frame; if none is found the loop ends with
            // ancestor null, and the dialog gets a null owner.
            while (!(ancestor instanceof Frame) && ancestor != null) {
                ancestor = ancestor.getParent();
            }
            AR429_ChannelSchedulerDialog dialog = new AR429_ChannelSchedulerDialog(
                    (Frame) ancestor, mEditedValue.getMessageList());
            dialog.setVisible(true);

            mEditedValue = new TxMsgListCellValue(dialog.getMessages());
            // Tells the table that editing is over, so it reads getCellEditorValue and stores the
            // new list in the cell.
            fireEditingStopped();
        }
    }


    /**
     * The data item used by both the Vector of row Vectors and this renderer and editor.
     */
    public static final class TxMsgListCellValue {

        private List<AR429_ScheduledMessage> mMessages;

        public TxMsgListCellValue(List<AR429_ScheduledMessage> messages) {
            // Copying the list means later changes to the caller's list do not reach the cell, and
            // getMessageList hands out only a read-only view.
            mMessages = new ArrayList<AR429_ScheduledMessage>(messages);
        }

        public List<AR429_ScheduledMessage> getMessageList() {
            return Collections.unmodifiableList(mMessages);
        }
    }
}
