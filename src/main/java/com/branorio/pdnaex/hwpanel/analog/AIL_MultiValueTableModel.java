/*
 * Table model that lays a flat array of results out over several value columns, filling row-major
 * from column 2. Construction adds the header columns, and setupTable sizes and centres those
 * columns while keeping the table header. Call setupTable before setColumnHeaders, which uses that
 * header.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.ui.CustomStyledCellRenderer;
import com.branorio.ui.GuiUtils;

import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;

public class AIL_MultiValueTableModel 
    extends AIL_ValuesTableModel {

    /**
     * First value column; with n headers the value columns are 2 to 2 + n - 1.
     */
    private static final int   VALUE_COL = 2;
    /**
     * Number of value columns, taken from the headers array length; it sets the stride used to map
     * flat indices to rows.
     */
    private int mValueColumnCount = 0;

    /**
     * Null until setupTable runs, so setColumnHeaders depends on that call.
     */
    JTableHeader mTableHeader;

    private static NumberFormat sValueFormat = GuiUtils.makeDecimalNumberFormat(3,3);

    public AIL_MultiValueTableModel(int aLayer, String[] aHeaders) {
        // The first header goes to the parent, and the loop below adds the rest, so the parent is
        // expected to create the first value column.
        super(aLayer, aHeaders[0]);
        mValueColumnCount = aHeaders.length;
        for (int i = 1; i < mValueColumnCount; i++) {
            addColumn(aHeaders[i]);
        }
    }

    @Override
    public void setupTable(JTable aTable) {
        super.setupTable(aTable);
        mTableHeader = aTable.getTableHeader();
        for (int col = 0; col < mValueColumnCount; col++) {
            // Each value column gets a preferred width of 85 and its own centred renderer
            // instance.
            aTable.getColumnModel().getColumn(VALUE_COL + col).setPreferredWidth(85);
            CustomStyledCellRenderer renderer = new CustomStyledCellRenderer();
            renderer.setCustomAlignment(SwingConstants.CENTER);
            aTable.getColumnModel().getColumn(VALUE_COL + col).setCellRenderer(renderer);
        }
    }

    public void setColumnHeaders(String[] header) {
        for (int col = 0; col < mValueColumnCount; col++) {
            // Null entries leave that column's header unchanged; the array needs at least one
            // entry per value column.
            if (header[col] != null) {
                mTableHeader.getColumnModel().getColumn(VALUE_COL + col).setHeaderValue(header[col]);
            }
        }
        // The header is repainted because changing a column's header value does not redraw it by
        // itself.
        mTableHeader.repaint();
    }

    public void setInputValues(String[] aStrings) {
        for (int i = 0; i < aStrings.length; i++) {
            // Row-major layout: with 3 value columns, index 7 goes to row 7 / 3 = 2 and column 2 +
            // 7 % 3 = 3.
            int r = i / mValueColumnCount;
            int c = (i % mValueColumnCount) + VALUE_COL;
            setValueAt(aStrings[i], r, c);
        }
    }

    public void setInputValues(float[] aValues, String[] aUnits) {
        for (int i = 0; i < aValues.length; i++) {
            int r = i / mValueColumnCount;
            int c = (i % mValueColumnCount) + VALUE_COL;
            // Units are matched by index, so aUnits must be at least as long as aValues. Each cell
            // shows the formatted value, a space and the unit.
            setValueAt(sValueFormat.format(aValues[i]) + " " + aUnits[i], r, c);
        }
    }

    @Override
    public void clearInputValues() {
        // Blanks every value cell in every row; columns 0 and 1 are not touched.
        for (int row = 0; row < getRowCount(); row++) {
            for (int col = 0; col < mValueColumnCount; col++) {
                setValueAt("", row, VALUE_COL + col);
            }
        }
    }

}
