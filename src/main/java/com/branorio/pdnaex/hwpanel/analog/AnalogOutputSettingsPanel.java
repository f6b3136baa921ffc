/*
 * Shows and edits an AnalogOutputLayer device: an output-range selector plus tabbed per-channel
 * tables. The tables are optional Input readback, optional Circuit Breaker limits, and Output
 * (immediate), Initialization and Shutdown values. buildUI creates the table models and tabs once.
 * refresh then repopulates them from the device, sets editability from the parent module's access
 * mode and whether its non-volatile memory is writable, and finishes with refreshInputs. Edits
 * arrive in tableCellValueChanged, stateChanged and actionPerformed, which write to the device and
 * usually refresh again; mIsRefreshing makes these callbacks return early while the panel fills
 * its own tables. Models 790 and 792 are handled as AnalogOut318Layer, with multi-column input
 * data and range limits.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.analog.AO318_RangeLimit;
import com.branorio.pdnaex.hwmodel.analog.AnalogOut318Layer;
import com.branorio.pdnaex.hwmodel.analog.AnalogOutputLayer;
import com.branorio.pdnaex.hwpanel.ChannelTablePanel;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.ui.TableCellChangeEvent;
import com.branorio.ui.TableCellChangeListener;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.LabeledTextDisplay;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalogOutputSettingsPanel extends DeviceLayerSettingsPanel
    implements InputSettingsPanel, ChangeListener, ActionListener,
               TableCellChangeListener {
  /**
   * mDevice must be assigned before buildUI reads the channel count, ranges and model number from
   * it, and buildUI must run before refresh uses the models it creates.
   */
  public AnalogOutputSettingsPanel(AnalogOutputLayer dev) {
    super(dev);
    mDevice = dev;
    buildUI();
    refresh();
  }

  public void refresh() {
    super.refresh();

    mIsRefreshing = true;

    IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();
    AnalogValueRange range;
    
    range = mDevice.getVoltageRange();

    // mRangeCombo stays null when the device offers only one range, because buildUI then shows a
    // read-only label instead.
    if (mRangeCombo != null) {
      mRangeCombo.setValue(range);
    }
    
    // The Initialization and Shutdown sliders span the currently selected range, so changing the
    // range changes their limits.
    mInitTableModel.setSliderMinAndMax(range.getMinimum(),
                                       range.getMaximum());
    mShutdownTableModel.setSliderMinAndMax(range.getMinimum(),
                                           range.getMaximum());

    //immediate value sliders use the first available voltage range
    range = (AnalogValueRange)mDevice.getAvailableVoltageRanges().get(0);
    mImmediateTableModel.setSliderMinAndMax(range.getMinimum(),
    									 	range.getMaximum());

    // Any cell edit in progress is cancelled before the rows are removed and re-added.
    mInitTabPanel.cancelTableEditing();
    // Names and values are editable only in FULL mode with writable non-volatile memory; for
    // example, FULL mode with read-only memory gives a read-only table.
    mInitTableModel.setNamesEditable(accessMode == IomAccessMode.FULL &&
                                     mDevice.getParentIoModule().isNVMemoryWritable());
    mInitTableModel.setValuesEditable(accessMode == IomAccessMode.FULL &&
                                     mDevice.getParentIoModule().isNVMemoryWritable());
    mInitTableModel.removeAllRows();
    for (int i = 0; i < mDevice.getChannelCount(); i++) {
      mInitTableModel.addChannelRow(mDevice.getChannelName(i),
                                    mDevice.getChannelInitRelativeValue(i));
    }

    mShutdownTabPanel.cancelTableEditing();
    mShutdownTableModel.setNamesEditable(accessMode == IomAccessMode.FULL &&
                                     mDevice.getParentIoModule().isNVMemoryWritable());
    mShutdownTableModel.setValuesEditable(accessMode == IomAccessMode.FULL &&
                                     mDevice.getParentIoModule().isNVMemoryWritable());
    mShutdownTableModel.removeAllRows();
    for (int i = 0; i < mDevice.getChannelCount(); i++) {
      mShutdownTableModel.addChannelRow(mDevice.getChannelName(i),
                                        mDevice.getChannelShutdownRelativeValue(i));
    }

    mImmediateTabPanel.cancelTableEditing();
    mImmediateTableModel.setNamesEditable(accessMode == IomAccessMode.FULL &&
                                     mDevice.getParentIoModule().isNVMemoryWritable());
    // Immediate values are looser: they are editable in any mode except RESTRICTED, even when
    // non-volatile memory is not writable.
    mImmediateTableModel.setValuesEditable(accessMode != IomAccessMode.RESTRICTED);
    mImmediateTableModel.removeAllRows();
    for (int i = 0; i < mDevice.getChannelCount(); i++) {
      mImmediateTableModel.addChannelRow(mDevice.getChannelName(i),
                                         mDevice.getChannelImmediateRelativeValue(i));
    }

    if (mDevice.canReadInputData()) {
      mInputDataTableModel.setNamesEditable(mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL &&
      		                                mDevice.getParentIoModule().isNVMemoryWritable());
    
      // Input rows are created only once, when the table is empty. Later refreshes only rename
      // rows, keeping the values that refreshInputs fills.
      if (mInputDataTableModel.getRowCount() == 0) {
        for (int i = 0; i < mDevice.getChannelCount(); i++) {
          mInputDataTableModel.addChannelRow(mDevice.getChannelName(i),"");
        }
      } else {
        mInputTabPanel.cancelTableEditing();
        for (int i = 0; i < mDevice.getChannelCount(); i++) {
          mInputDataTableModel.setChannelName(i, mDevice.getChannelName(i));
        }
      }
    }

    if (mDevice.canSetLimitData()) {
      mLimitsTablePanel.cancelTableEditing();
      mLimitsTableModel.setNamesEditable(accessMode == IomAccessMode.FULL &&
      									 mDevice.getParentIoModule().isNVMemoryWritable());
      mLimitsTableModel.setValuesEditable(accessMode == IomAccessMode.FULL); 
      
      // The cast relies on models 790 and 792 being AnalogOut318Layer devices; other models leave
      // the limits table unpopulated.
      if( mDevice.getModelNumber() == 790 || mDevice.getModelNumber() == 792 )
    	  mLimitsTableModel.populate(mDevice.getChannelNames(), ((AnalogOut318Layer)mDevice).getRangeLimits());
      
      //Demo Mode ---------------------------------- 
      if(PdxNetwork.getInstance().isDemoMode() == true){
    	  // This overrides the values-editable setting made just above, whatever the access mode.
    	  mLimitsTableModel.setValuesEditable(false);
      }
    }

    // The flag is cleared here because refreshInputs sets and clears it on its own.
    mIsRefreshing = false;

    refreshInputs();
  }

  /**
   * Public so that readback values can be updated without rebuilding the other tables; it does
   * nothing for devices without input data.
   */
  public void refreshInputs() {
    if (!mDevice.canReadInputData()) { return; }

    mIsRefreshing = true;

    // Old values are cleared first, so the table shows blanks when the device has no input data
    // yet.
    mInputDataTableModel.clearInputValues();

    if (mDevice.hasInputData()) {
      float inputValues[] = mDevice.getInputData();   
      AnalogOut318Layer m318Device;
      
      switch(mDevice.getModelNumber()){
      
	      case 790:
	      case 792:
	    	  
	    	  m318Device = (AnalogOut318Layer)mDevice;
	    	  
	    	  // The cast holds because buildUI creates an AIL_MultiValueTableModel for these same
	    	  // model numbers.
	    	  AIL_MultiValueTableModel tempModel = (AIL_MultiValueTableModel)mInputDataTableModel;
	    	  String[] 	inputDataColumns 	= m318Device.getInputDataColumns();
	    	  String[] 	inputDataStrings 	= m318Device.getInputDataAsString();
	    	  boolean[] circuitBreakerStates = m318Device.getCircuitBreakerStateValues();
	    	  
	    	  tempModel.setColumnHeaders(inputDataColumns);
	    	  tempModel.setInputValues(inputDataStrings);
	    	  
	    	  // The breaker tripped states go to the limits table rather than the input table.
	    	  mLimitsTableModel.setTrippedStates( circuitBreakerStates );
	    	  
	    	  break;
	    	  
	      default:
	    	  
	    	  // One float per channel, with the loop bounded by the length of the data array
	    	  // rather than the channel count.
	    	  for (int chanNum = 0; chanNum < inputValues.length; chanNum++) {
	              mInputDataTableModel.setInputValue(chanNum, inputValues[chanNum]);
	          }
	    	  break;
      }

    }
    mIsRefreshing = false;
  }

  /**
   * Selects the Input tab only if it exists and there is no Circuit Breaker tab; otherwise the
   * current selection stays.
   */
  public void showInputTab() {
    if (mDevice.canReadInputData() ) {
      if ( !mDevice.canSetLimitData() ) {
    	mTabPane.setSelectedComponent(mInputTabPanel);
      }
    }
  }

  public void stateChanged(ChangeEvent e) {
    if (mIsRefreshing) { return; }

    if (e.getSource() == mRangeCombo) {
      mDevice.setVoltageRange((AnalogValueRange)mRangeCombo.getValue());
      // A refresh follows so the Initialization and Shutdown slider limits match the new range.
      refresh();
    }
  }

  public void tableCellValueChanged(TableCellChangeEvent event) {
    if (mIsRefreshing) { return; }

    // In every table model column 1 holds the channel name and the other columns hold values.
    int row = event.getRow();

    if (event.getSource() == mImmediateTableModel) {
      if (event.getColumn() == 1) {
        mDevice.setChannelName(row, mImmediateTableModel.getChannelName(row));
      } else {
        mDevice.setChannelImmediateRelativeValue(row, mImmediateTableModel.getChannelRelativeValue(row));
      }
    } else if (event.getSource() == mInitTableModel) {
      if (event.getColumn() == 1) {
        mDevice.setChannelName(row, mInitTableModel.getChannelName(row));
      } else {
        mDevice.setChannelInitRelativeValue(row, mInitTableModel.getChannelRelativeValue(row));
      }
    } else if (event.getSource() == mShutdownTableModel) {
      if (event.getColumn() == 1) {
        mDevice.setChannelName(row, mShutdownTableModel.getChannelName(row));
      } else {
        mDevice.setChannelShutdownRelativeValue(row, mShutdownTableModel.getChannelRelativeValue(row));
      }
    } else if (event.getSource() == mInputDataTableModel) {
      if (event.getColumn() == 1) {
        mDevice.setChannelName(row, mInputDataTableModel.getChannelName(row));
      }
    }else if ( event.getSource() == mLimitsTableModel ) {
    	// In the limits table, column 1 pushes all names at once, column 3 resets the breaker for
    	// that row, and other columns map through getSubchannelGroupNum to a group index that is
    	// sent with the full value array and the row.
    	if( event.getColumn() == 1 ){        //Channel name
    		mDevice.setChannelNames( mLimitsTableModel.getChannelNames() );
    	}
    	else if( event.getColumn() == 3 ){  //Tripped
    		((AnalogOut318Layer)mDevice).resetCircuitBreaker( event.getRow() );
    	}
    	else{
    		int subchanGroupIndex = AO318_LimitsConfigTableModel.getSubchannelGroupNum(event.getColumn());
    		((AnalogOut318Layer)mDevice).setRangeLimits( mLimitsTableModel.getValues(), event.getRow(), subchanGroupIndex );
    		this.refresh();
    	}
    }
    
    // A rename in any table triggers a refresh so every tab shows the new name.
    if (event.getColumn() == 1)
      refresh();
  }

  /**
   * Called when a button is pressed.
   */
  public void actionPerformed(ActionEvent e) {
    // Copies channel 0's limit into every slot, cloning it each time so each channel gets its own
    // object; with four channels that gives four clones of element 0.
    if (e.getSource() == mLimitsCopyButton) {
    	if( mDevice.getModelNumber() == 790 || mDevice.getModelNumber() == 792 ){
    		AO318_RangeLimit[] mainLimit = mLimitsTableModel.getValues();
    		AO318_RangeLimit[] copyLimits = new AO318_RangeLimit[mainLimit.length];
    		
    		for(int i = 0; i < copyLimits.length; i++ ){
    			copyLimits[i] = mainLimit[0].clone();
    		}
    		
    		((AnalogOut318Layer)mDevice).setRangeLimits( copyLimits );
    	}
    	this.refresh();
    }
  }

  /**
   * Called only when the device can set limit data, so the limits fields stay null for other
   * devices.
   */
  private JComponent makeLimitsTabPanel(){
    mLimitsCopyButton = new JButton("Ch0 \u2192 All");
    mLimitsCopyButton.addActionListener(this);
	
    mLimitsTableModel = new AO318_LimitsConfigTableModel( mDevice.getChannelNameLength(),
    		                                              mDevice.getModelNumber(),
    		                                              mDevice.getModel().getOptionNum() );

    mLimitsTableModel.addTableCellChangeListener(this);
    mLimitsTablePanel = new ChannelTablePanel(mLimitsTableModel,
                                              new Dimension(0, 0));
    
    VerticalControlPanel panel = new VerticalControlPanel();
    panel.addControl(mLimitsCopyButton);
    panel.addControl(mLimitsTablePanel, 3, true, true);
    
    return(panel);
  }
  
  private void buildUI() {
    //
    // Common control panels
    //
    addCommonLayerControls();

    //
    // Voltage range selector
    //
    List availRanges = mDevice.getAvailableVoltageRanges();
    String rangeStr = "Output Range:";
    // With more than one range the user picks from a combo box; with exactly one, a read-only
    // label shows it.
    if (availRanges.size() > 1) {
      mRangeCombo = new LabeledComboBox(rangeStr, availRanges);
      mRangeCombo.addChangeListener(this);
      addControl(mRangeCombo, 0, true);
    } else {
      LabeledTextDisplay label = new LabeledTextDisplay(rangeStr);
      label.setValue(availRanges.get(0));
      addControl(label, 0, true);
    }

    //
    // Channel tables
    //
    int channelNameLength = mDevice.getChannelNameLength();

    // For models 790 and 792 the input table starts with six empty column titles, and
    // refreshInputs later sets the real headers through setColumnHeaders.
    if( mDevice.getModelNumber() == 790 || mDevice.getModelNumber() == 792 ){
    	
    	String[] columnTitles = new String[6];
    	columnTitles[0] = "";
    	columnTitles[1] = "";
    	columnTitles[2] = "";
    	columnTitles[3] = "";
    	columnTitles[4] = "";
    	columnTitles[5] = "";
    	
      mInputDataTableModel = new AIL_MultiValueTableModel(channelNameLength, columnTitles);

      mInputDataTableModel.addTableCellChangeListener(this);
      mInputTabPanel = new ChannelTablePanel(mInputDataTableModel);
    }
    else{
      // Every other model gets a plain table with one value per channel.
      mInputDataTableModel = new AIL_ValuesTableModel(channelNameLength);

      mInputDataTableModel.addTableCellChangeListener(this);
      mInputTabPanel = new ChannelTablePanel(mInputDataTableModel);
    }
    
    mImmediateTableModel = new AOL_ValuesTableModel(channelNameLength);
    mImmediateTableModel.addTableCellChangeListener(this);
    mImmediateTabPanel = new ChannelTablePanel(mImmediateTableModel);

    mInitTableModel = new AOL_ValuesTableModel(channelNameLength);
    mInitTableModel.addTableCellChangeListener(this);
    mInitTabPanel = new ChannelTablePanel(mInitTableModel);
    
    mShutdownTableModel = new AOL_ValuesTableModel(channelNameLength);
    mShutdownTableModel.addTableCellChangeListener(this);
    mShutdownTabPanel = new ChannelTablePanel(mShutdownTableModel);

    // Ensure Input and Immediate tables use the same row height
    int tableRowHeight = mImmediateTabPanel.getTableRowHeight();
    mInputTabPanel.setTableRowHeight(tableRowHeight);

    mTabPane = new JTabbedPane();
    // The tab order is Input if readable, Circuit Breaker if limits are supported, then Output,
    // Initialization and Shutdown. The input model is built even when its tab is not added.
    if (mDevice.canReadInputData()) {
      mTabPane.addTab("Input", mInputTabPanel);
    }
    
    if( mDevice.canSetLimitData() ){
    	JComponent comp = makeLimitsTabPanel();
    	mTabPane.addTab("Circuit Breaker", comp);
    }
    
    mTabPane.addTab("Output", mImmediateTabPanel);
    mTabPane.addTab("Initialization", mInitTabPanel);
    mTabPane.addTab("Shutdown", mShutdownTabPanel);
    addControl(mTabPane, 1, true, true);
  }

  //
  // Instance variables
  //
  private AnalogOutputLayer         mDevice;
  private JTabbedPane               mTabPane;
  private ChannelTablePanel         mInputTabPanel;
  private ChannelTablePanel         mLimitsTablePanel;
  private ChannelTablePanel         mImmediateTabPanel;
  private ChannelTablePanel         mInitTabPanel;
  private ChannelTablePanel         mShutdownTabPanel;
  private JButton 				    mLimitsCopyButton;
  private boolean                   mIsRefreshing;
  private LabeledComboBox           mRangeCombo;
  /**
   * Holds an AIL_MultiValueTableModel for models 790 and 792 and an AIL_ValuesTableModel
   * otherwise.
   */
  private AIL_ValuesTableModel      mInputDataTableModel;
  private AO318_LimitsConfigTableModel mLimitsTableModel;
  private AOL_ValuesTableModel      mImmediateTableModel;
  private AOL_ValuesTableModel      mInitTableModel;
  private AOL_ValuesTableModel      mShutdownTableModel; 
}
