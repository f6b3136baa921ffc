/*
 * Shows a DeviceLayerChannelTableModel in a JTable inside a scroll pane. The model sets up the
 * columns, widths and name editor, and this panel exposes row height, header titles and edit
 * cancelling on that table. The shorter constructors supply a 12 by 12 border and a false height
 * flag.
 */
package com.branorio.pdnaex.hwpanel;

import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class ChannelTablePanel extends VerticalControlPanel
{
  private JTable mTable;

  public ChannelTablePanel(DeviceLayerChannelTableModel aTableModel, Dimension aBorderSize, boolean keepTableHeightFixed)
  {
    // The border's height goes in the first argument and its width in the second.
    super(aBorderSize.height, aBorderSize.width);

    // Build the table
    mTable = new JTable(aTableModel);
    // This must run after the table exists, because it sets the widths and the name editor on the
    // table's column model.
    aTableModel.setupTable(mTable);

    // Place the table inside a scroller
    JScrollPane scroller = new JScrollPane(mTable);

    // Both branches add the scroller. They differ only in whether it is first sized to its
    // contents and in the number given to addControl.
    if (keepTableHeightFixed)
      addControl(scroller, 1, true, true);
    else
    {
      GuiUtils.resizeScrollPaneToContents(scroller);
      addControl(scroller, 3, true, true);
    }
  }

  public ChannelTablePanel(DeviceLayerChannelTableModel aTableModel, Dimension aBorderSize)
  {
    this(aTableModel, aBorderSize, false);
  }

  public ChannelTablePanel(DeviceLayerChannelTableModel aTableModel, boolean keepTableHeightFixed)
  {
    this(aTableModel, new Dimension(12, 12), keepTableHeightFixed);
  }

  public ChannelTablePanel(DeviceLayerChannelTableModel aTableModel)
  {
    this(aTableModel, new Dimension(12, 12), false);
  }

  public void setTableRowHeight(int newHeight)
  {
    mTable.setRowHeight(newHeight);
  }

  public int getTableRowHeight()
  {
    return mTable.getRowHeight();
  }

  public void setColumnTitle(int columnIndex, String newTitle)
  {
    // setupTable turns off column reordering, so the view index used here always matches the model
    // column.
    TableColumn col = mTable.getColumnModel().getColumn(columnIndex);
    col.setHeaderValue(newTitle);

    // Repainting lets the header pick up the new title.
    repaint();
  }

  public void cancelTableEditing()
  {
    GuiUtils.cancelTableEditing(mTable);
  }
}
