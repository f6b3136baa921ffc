/*
 * One JRadioButton acts as both renderer and editor for boolean table cells. Clicking it ends the
 * edit at once, and getCellEditorValue reads the button's selection back as the cell's new value.
 * Each render or edit call reconfigures this shared button before returning it.
 */
package com.branorio.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class RadioButtonCellEditorAndRenderer extends AbstractCellEditor
        implements TableCellEditor, TableCellRenderer {

    JRadioButton mControl;

    public RadioButtonCellEditorAndRenderer() {
        mControl = new JRadioButton();
        mControl.setHorizontalAlignment(SwingConstants.CENTER);

        // Add a listener to the radio buttons to know when the selection has changed
        mControl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Stopping on every click commits the choice right away, without waiting for focus
                // to leave the cell.
                fireEditingStopped();
            }
        });
    }

    // TableCellEditor

    @Override
    public Object getCellEditorValue() {
        return mControl.isSelected();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row, int column) {
        mControl.setBackground(table.getBackground());
        // The value must be a non-null Boolean: null throws NullPointerException when unboxed, and
        // any other type throws ClassCastException.
        mControl.setSelected((boolean)value);
        // A cell that is already true is disabled, so clicking cannot clear it; a false cell stays
        // clickable so it can become selected.
        mControl.setEnabled(!(boolean)value);
        return mControl;
    }

    // TableCellRenderer

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        mControl.setBackground(table.getBackground());
        mControl.setSelected((boolean)value);
        // The renderer enables the button only when the model reports the cell as editable.
        mControl.setEnabled(table.getModel().isCellEditable(row, column));
        return mControl;
    }

}
