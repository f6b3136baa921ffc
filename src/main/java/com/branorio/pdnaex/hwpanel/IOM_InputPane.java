/*
 * Lays out one group of power-layer inputs: a title label on top, a readings table below it, and
 * an optional LED panel to the right of the table. Callers push live data through setValues, which
 * feeds the table model, and through setLitLeds, which feeds the LED panel when there is one.
 */
package com.branorio.pdnaex.hwpanel;

import com.branorio.daqlib.IomModelInfo;
import com.branorio.daqlib.drv2000.PowerLayerChannelEnumBase;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

 public class IOM_InputPane extends JPanel
{
  private static final int INPUT_DATA_COLUMN_COUNT = 2;
  private ReadingsTableModel mInputDataTableModel;
  private LedPanelBase mLedPanel;

  
  public IOM_InputPane(String inputGroupName, PowerLayerChannelEnumBase[] descriptorSet, LedPanelBase ledPanel, IomModelInfo modelInfo)
  {
    mLedPanel = ledPanel;
    buildUI(inputGroupName, descriptorSet, modelInfo);
  }
    
  
  /**
   * Does nothing when the pane was built without an LED panel.
   */
  public void setLitLeds(int ledValue)
  {
    if (mLedPanel != null)
      mLedPanel.setLitLeds(ledValue);
  }
  
  
  /**
   * Relies on buildUI having created the table model, which the constructor always does before
   * returning.
   */
  public void setValues(double[] values)
  {
    mInputDataTableModel.setValues(values);
  }

  
  private void buildUI(String inputGroupName, PowerLayerChannelEnumBase[] inputDescriptors, IomModelInfo modelInfo)
  {
    setLayout(new GridBagLayout());
    
    JLabel ioLabel = new JLabel(inputGroupName);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridy = 0;
    gbc.gridx = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    add(ioLabel, gbc);
    
        // convert descriptors into table headers with units
        String[] tblHeaders = new String[inputDescriptors.length];
        String[] tblunits = new String[inputDescriptors.length];
          
        // Each descriptor becomes one table header, taken from its description for this model,
        // plus a unit string chosen by its value type.
        for (int i = 0; i < inputDescriptors.length; ++i)
        {
          tblHeaders[i] = inputDescriptors[i].getDescription(modelInfo);
          
          // Value types not listed here leave the unit null for that header.
          switch (inputDescriptors[i].getValueType())
          {
            case CURRENT:
              tblunits[i] = "A";
              break;
            case TEMPERATURE:
              tblunits[i] = "\u00b0C";
              break;
            case VOLTAGE:
              tblunits[i] = "V";
              break;
            case TIME:
              tblunits[i] = "h";
              break;
          }
          
        }
          
          
        // table of readings
        mInputDataTableModel = new ReadingsTableModel(tblHeaders, tblunits, 2, INPUT_DATA_COLUMN_COUNT, 2);
        JTable inputDataTable = new JTable(mInputDataTableModel);
        mInputDataTableModel.setupTable(inputDataTable, this);
        
        GridBagConstraints gbc2 = new GridBagConstraints();
        gbc2.gridy = 1;
        gbc2.gridx = 0;
        
        // The table stretches vertically to fill row 1, and the weights give this cell a share of
        // any extra space in the pane.
        gbc2.fill = GridBagConstraints.VERTICAL;
        gbc2.insets = new Insets(12, 0, 0, 0);
        gbc2.anchor = GridBagConstraints.NORTHWEST;
        gbc2.weightx = 0.5;
        gbc2.weighty = 0.5;
        add(inputDataTable, gbc2);
        
        // The LED panel shares row 1 with the table, one column to its right and 12 pixels away
        // from it.
        if (mLedPanel != null)
        {
          gbc2 = new GridBagConstraints();
          gbc2.gridy = 1;
          gbc2.gridx = 1;
          gbc2.insets = new Insets(12, 12, 0, 0);
          gbc2.anchor = GridBagConstraints.NORTHEAST;
          add(mLedPanel, gbc2);
        }

  }
}
