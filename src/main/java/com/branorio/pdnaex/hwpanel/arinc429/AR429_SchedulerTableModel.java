package com.branorio.pdnaex.hwpanel.arinc429;

import com.branorio.pdnaex.hwmodel.arinc429.AR429_ScheduledMessage;
import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;

import java.util.List;
import java.util.Vector;

import javax.swing.JTable;

/**
 * The table model used for scheduling transmitted messages per channel.
 */
public class AR429_SchedulerTableModel extends DeviceLayerChannelTableModel {

    /**
     * Columns 0 and 1 come from the base table model: the "ChN" id and the channel name. The
     * messages column is added third, at index 2.
     */
    private static final int MESSAGES_COL = 2;

    private boolean mAreValuesEditable = true;
    /**
     * The editor keeps the edited value between edit start and stop, so rendering uses its own
     * instance and does not disturb an edit in progress.
     */
    private AR429_TxMsgListCellEditorAndRenderer mTxMessagesRenderer =
            new AR429_TxMsgListCellEditorAndRenderer();
    private AR429_TxMsgListCellEditorAndRenderer mTxMessagesEditor =
            new AR429_TxMsgListCellEditorAndRenderer();

    /**
     * Creates a new SchedulerTableModel with the specified number of rows.
     * @param rowCount - the number of rows in the table model
     */
    public AR429_SchedulerTableModel(int rowCount) {
        super(rowCount);
        addColumn("Messages");
    }

    /**
     * Specifies if a cell is editable.
     * @param row the row whose cellEditable state is needed
     * @param column the column whose cellEditable state is needed
     * @return true if the cell is editable. Otherwise, false
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Columns before the messages column keep the base class's editability rules.
        if (column < MESSAGES_COL) return super.isCellEditable(row, column);
        return mAreValuesEditable;
    }

    /**
     * Sets the table model's values editable state.
     * @param state true to make the values edittable, false otherwise
     */
    public void setValuesEditable(boolean state) {
        mAreValuesEditable = state;
    }

    @Override
    public void setupTable(JTable table) {
        super.setupTable(table);
        table.getColumnModel().getColumn(MESSAGES_COL).setPreferredWidth(170);
        table.getColumnModel().getColumn(MESSAGES_COL).setCellRenderer(mTxMessagesRenderer);
        table.getColumnModel().getColumn(MESSAGES_COL).setCellEditor(mTxMessagesEditor);
    }

    /**
     * Adds a message list row to the table model.
     * @param chName the channel name
     * @param messages the list of messages for the channel
     */
    public void addChannelRow(String chName, List<AR429_ScheduledMessage> messages) {
        Vector<Object> rowData = new Vector<Object>();
        // The row count is read before addRow, so the first row is labelled "Ch0".
        rowData.add("Ch" + getRowCount());
        rowData.add(chName);
        rowData.add(new AR429_TxMsgListCellEditorAndRenderer.TxMsgListCellValue(messages));
        addRow(rowData);
    }

    /**
     * Gets the scheduled message list for the channel.
     * @param row the row for the desired channel
     * @return the scheduled message list for the channel
     */
    public List<AR429_ScheduledMessage> getChannelSettings(int row) {
        AR429_TxMsgListCellEditorAndRenderer.TxMsgListCellValue messages =
                (AR429_TxMsgListCellEditorAndRenderer.TxMsgListCellValue)getValueAt(row, MESSAGES_COL);
        // The cell value returns a read-only list. Changes must go through a new
        // TxMsgListCellValue.
        return messages.getMessageList();
    }
}
