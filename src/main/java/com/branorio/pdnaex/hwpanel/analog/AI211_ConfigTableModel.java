/*
 * Builds a per-channel settings table where each row holds a generated channel id, a name, a drive
 * current shown with slider cells and a coupling chosen from a combo box. addChannelRow appends
 * rows from settings objects, and getChannelSettings reads them back by casting the last two
 * columns, so those cells must stay Float and Coupling. setupTable installs the slider renderer
 * and editor. setSliderRange gives both of them the same range. setValuesEditable locks or unlocks
 * both value columns together.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.pdnaex.hwmodel.analog.AI211_ChannelSettings;
import com.branorio.pdnaex.hwmodel.analog.AI211_ChannelSettings.Coupling;
import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.ScaledSliderCellEditorAndRenderer;

import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class AI211_ConfigTableModel extends DeviceLayerChannelTableModel {
    /**
     * Indexes 2 and 3 sit after the id and name that addChannelRow writes first, and they match
     * the order in which the constructor appends its two columns.
     */
    private static final int DRIVE_CURRENT_COL = 2;
    private static final int COUPLING_COL = 3;

    private boolean mAreValuesEditable = true;

    /**
     * Two separate slider instances act as renderer and editor, so setSliderRange must update both
     * or display and editing ranges would differ.
     */
    private ScaledSliderCellEditorAndRenderer mDriveCurrentRenderer = new ScaledSliderCellEditorAndRenderer();
    private ScaledSliderCellEditorAndRenderer mDriveCurrentEditor = new ScaledSliderCellEditorAndRenderer();

    AI211_ConfigTableModel(int channelCount) {
        super(channelCount);

        this.addColumn("Drive Current (mA)");
        this.addColumn("Coupling");
    }

    /**
     * Columns before the drive current defer to the superclass, while both value columns follow
     * the single flag and lock or unlock together.
     */
    public boolean isCellEditable(int rowIndex, int colIndex) {
        if(colIndex < DRIVE_CURRENT_COL)
            return super.isCellEditable(rowIndex, colIndex);

        return mAreValuesEditable;
    }

    public void setValuesEditable(boolean areValuesEditable) {
        mAreValuesEditable = areValuesEditable;
    }


    public void setupTable(JTable table) {
        super.setupTable(table);

        final int DRIVE_CURRENT_WIDTH = 175;
        final int COUPLING_WIDTH = 60;

        table.getColumnModel().getColumn(DRIVE_CURRENT_COL).setPreferredWidth(DRIVE_CURRENT_WIDTH);
        table.getColumnModel().getColumn(COUPLING_COL).setPreferredWidth(COUPLING_WIDTH);

        JComboBox couplingCombo = new JComboBox();
        couplingCombo.addItem(Coupling.DC);
        couplingCombo.addItem(Coupling.AC);

        table.getColumnModel().getColumn(COUPLING_COL).setCellEditor(new DefaultCellEditor(couplingCombo));
        table.getColumnModel().getColumn(DRIVE_CURRENT_COL).setCellRenderer(mDriveCurrentRenderer);
        table.getColumnModel().getColumn(DRIVE_CURRENT_COL).setCellEditor(mDriveCurrentEditor);
        // Row height comes from the slider renderer so the slider fits in every row, coupling
        // cells included.
        table.setRowHeight(mDriveCurrentRenderer.getPreferredHeight());
    }

    public void setSliderRange(AnalogValueRange valueRange) {
        mDriveCurrentRenderer.setRange(valueRange.getMinimum(), valueRange.getMaximum());
        mDriveCurrentEditor.setRange(valueRange.getMinimum(), valueRange.getMaximum());
    }

    void addChannelRow(String channelAdvName, AI211_ChannelSettings channelSettings) {
        Vector rowData = new Vector();
        // The id uses the row count before the add, so the first row is AIn0 and the second AIn1;
        // ids match channel order only while rows are appended one channel at a time.
        rowData.add("AIn" + getRowCount());
        rowData.add(channelAdvName);
        rowData.add(channelSettings.getDriveCurrent());
        rowData.add(channelSettings.getCoupling());

        addRow(rowData);
    }

    AI211_ChannelSettings getChannelSettings(int rowIndex) {
        // The casts require these cells to hold a Float and a Coupling, as addChannelRow and the
        // combo editor put there.
        Float driveCurrent = (Float)getValueAt(rowIndex, DRIVE_CURRENT_COL);
        Coupling coupling = (Coupling)getValueAt(rowIndex, COUPLING_COL);

        return new AI211_ChannelSettings(driveCurrent, coupling);
    }
}
