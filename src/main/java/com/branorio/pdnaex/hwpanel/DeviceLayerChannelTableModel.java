package com.branorio.pdnaex.hwpanel;

import com.branorio.ui.LengthLimitedFilter;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.AbstractDocument;

/**
 * Base table model for a layer's channel list. Column 0 holds the channel and column 1 its name;
 * subclasses append columns from BASE_COL_COUNT on. The model listens to its own UPDATE events,
 * lets subclasses adjust dependent cells, then notifies TableCellChangeListeners.
 */
public abstract class DeviceLayerChannelTableModel extends DefaultTableModel implements TableModelListener
{
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // Super-class static data members
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  public static final int CHANNEL_COL = 0;
  public static final int NAME_COL = 1;

  protected static final int BASE_COL_COUNT = 2;

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // Instance data members
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  private List<TableCellChangeListener> mTableCellChangeListeners = new ArrayList<TableCellChangeListener>();
  private int mNameLength;
  private boolean mAreNamesEditable = true;  //assume they are editable unless stated otherwise
  /**
   * Nesting depth of beginUpdate/endUpdate. While above zero, UPDATE events are ignored by
   * tableChanged.
   */
  private int mUpdateCounter;

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  // Public Interface
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  public DeviceLayerChannelTableModel(int nameLength)
  {
    // mNameLength sets both the name editor's length limit and the name column's width.
    mNameLength = nameLength;

    //Create and add the Channel column
    addColumn(" ");

    //Create the Name column
    addColumn("Name");

    //Register an internal table model listener
    addTableModelListener(this);
  }

  /**
   * addColumn fires a structure change, which arrives as an UPDATE event. The update guard keeps
   * that event from being handled as a cell edit.
   */
  public void addColumn(Object columnName)
  {
    beginUpdate();
    super.addColumn(columnName);
    endUpdate();
  }

  /**
   * Handles only the base columns.  Subclasses MUST override this
   * method if they add columns beyond the base ones, otherwise a
   * RuntimeException is thrown for those columns.
   */
  public boolean isCellEditable(int row, int column)
  {
    if (column >= BASE_COL_COUNT)
      throw new RuntimeException("DeviceLayerChannelTableModel subclass must override isCellEditable to handle all " +
                                 "columns greater than " + (BASE_COL_COUNT - 1));

    // The channel column is never editable. The name column is editable unless
    // setNamesEditable(false) was called.
    return (column == NAME_COL && mAreNamesEditable);
  }

  /**
   * Call this on a table already showing this model. It indexes columns 0 and 1 of the table's
   * column model.
   */
  public void setupTable(JTable aTable)
  {
    //Turn off automatic column resizing
    aTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

    //Set the column widths
    aTable.getColumnModel().getColumn(CHANNEL_COL).setPreferredWidth(50);
    // Allows 8 pixels per character, e.g. a 20-character limit gives a 160-pixel column.
    aTable.getColumnModel().getColumn(NAME_COL).setPreferredWidth(mNameLength * 8);

    //Also, we won't allow column reordering or resizing.
    aTable.getTableHeader().setReorderingAllowed(false);
    aTable.getTableHeader().setResizingAllowed(false);

    //Disable row selection
    aTable.setRowSelectionAllowed(false);

    //Limit the channel name length
    JTextField inlineNameEditor = new JTextField();
    AbstractDocument ad = (AbstractDocument)inlineNameEditor.getDocument();
    // The length limit applies only to this inline editor. setChannelName writes to the model
    // directly without the limit.
    ad.setDocumentFilter(new LengthLimitedFilter(mNameLength));
    aTable.getColumnModel().getColumn(NAME_COL).setCellEditor(new DefaultCellEditor(inlineNameEditor));
  }

  public void setNamesEditable(boolean editable)
  {
    mAreNamesEditable = editable;
  }

  public void removeAllRows()
  {
    // This fires a row-deletion event, which tableChanged ignores.
    setRowCount(0);
  }

  public String getChannelName(int index)
  {
    return (String)getValueAt(index, NAME_COL);
  }

  public void setChannelName(int index, String aName)
  {
    setValueAt(aName, index, NAME_COL);
  }

  public String[] getChannelNames()
  {
    // An empty table gives an empty array.
    String[] result = new String[getRowCount()];
    for (int i = 0; i < result.length; i++)
      result[i] = getChannelName(i);

    return result;
  }

  protected void beginUpdate()
  {
    ++mUpdateCounter;
  }

  protected void endUpdate()
  {
    // An unmatched endUpdate throws rather than letting the counter go negative. A negative
    // counter would make a later beginUpdate still report not updating.
    if (mUpdateCounter == 0)
      throw new IllegalStateException("Cannot decrement the update counter");

    --mUpdateCounter;
  }

  protected boolean isUpdating()
  {
    return (mUpdateCounter > 0);
  }

  public void addTableCellChangeListener(TableCellChangeListener aListener)
  {
    mTableCellChangeListeners.add(aListener);
  }

  public void removeTableCellChangeListener(TableCellChangeListener aListener)
  {
    mTableCellChangeListeners.remove(aListener);
  }

  /**
   * Listeners run on the calling thread in the order they were added.
   */
  private void fireTableCellChangeEvent(int changedRow, int changedColumn)
  {
    TableCellChangeEvent evt = new TableCellChangeEvent(this, changedRow, changedColumn);

    for (TableCellChangeListener listener : mTableCellChangeListeners)
      listener.tableCellValueChanged(evt);
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  //Implementation of Table Model Listener interface
  ////////////////////////////////////////////////////////////////////////////////////////////////////
  public void tableChanged(TableModelEvent e)
  {
    int eventType = e.getType();

    //Because we could be in here as an event was fired,
    //we want to set the re-entrancy guard
    //before anything else
    if (eventType == TableModelEvent.UPDATE && !isUpdating())
    {
      // Edits made inside enforceValueConsistency fire UPDATE events of their own. With the
      // counter raised, those events return at once, so each outside edit is processed only once.
      beginUpdate();

      // Only the first row is passed on. A whole-table change arrives as row 0 with column -1
      // (ALL_COLUMNS).
      this.enforceValueConsistency(e.getFirstRow(), e.getColumn());

      // The counter drops before listeners are notified, so edits made by a listener are handled
      // as new edits.
      endUpdate();

      //Allow external listeners to know that we changed
      //this cell as a result of their change...
      fireTableCellChangeEvent(e.getFirstRow(), e.getColumn());
    }
  }

  /**
   * Hook that receives the changed row and column. Subclasses use it to adjust dependent cells.
   */
  protected void enforceValueConsistency(int changedRow, int changedCol)
  {
    //We don't actually do anything here; subclasses may adjust dependent values
  }
}
