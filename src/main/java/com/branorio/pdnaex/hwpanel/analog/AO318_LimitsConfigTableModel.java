/*
 * Backs a Swing table with one row per analog output channel: a tripped flag, a reset button, four
 * circuit-breaker groups (each a lower limit, an upper limit and an ADC subchannel), then five
 * advanced settings. populate builds the rows from AO318_RangeLimit objects, setupTable installs
 * renderers, editors and widths, and getValues reads the rows back into new AO318_RangeLimit
 * objects for the first two breakers only. Limit and rate cells are kept as formatted text and
 * parsed again whenever they are read. enforceValueConsistency keeps each ADC subchannel on a
 * single breaker column, clamps limits into the chosen subchannel's range, and copies rate edits
 * to every row.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.pdnaex.AboutBox;
import com.branorio.pdnaex.hwmodel.analog.AO318_AdcSubchannel;
import com.branorio.pdnaex.hwmodel.analog.AO318_RangeLimit;
import com.branorio.pdnaex.hwpanel.DeviceLayerChannelTableModel;
import com.branorio.ui.ButtonCellEditorAndRenderer;
import com.branorio.ui.CheckBoxCellEditorAndRenderer;
import com.branorio.ui.ComboBoxCellEditorAndRenderer;
import com.branorio.ui.CustomStyledCellRenderer;
import com.branorio.ui.GuiUtils;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AO318_LimitsConfigTableModel extends DeviceLayerChannelTableModel
{
    /**
     * Only the first two breakers are exposed: their columns are editable and visible, and
     * getChannelSettings reads them; the other two stay in the model at width zero.
     */
    private final int mCircuitBreakerCount =2;
    public static final int TRIPPED_COL=2, RESET_COL=3;
    
    /**
     * Each breaker takes three adjacent columns after Reset, so breaker k has its lower limit at
     * 4+3k, its upper limit at 5+3k and its subchannel at 6+3k; e.g. breaker 1 uses columns 7, 8
     * and 9. This order must match the addColumn calls in the constructor and the add calls in
     * addChannelRow.
     */
    private static final int UNDER_RANGE_BASE_COL=4, OVER_RANGE_BASE_COL=5, ADC_SUBCHAN_BASE_COL=6;
    private static final int[] UNDER_RANGE_COLS = { UNDER_RANGE_BASE_COL, UNDER_RANGE_BASE_COL+3, UNDER_RANGE_BASE_COL+6, UNDER_RANGE_BASE_COL+9 };
    private static final int[] OVER_RANGE_COLS =  {  OVER_RANGE_BASE_COL,  OVER_RANGE_BASE_COL+3,  OVER_RANGE_BASE_COL+6,  OVER_RANGE_BASE_COL+9 };
    /**
     * Ascending order is required by the binary search in enforceValueConsistency.
     */
    private static final int[] SUBCHANNEL_COLS =  {  ADC_SUBCHAN_BASE_COL,  ADC_SUBCHAN_BASE_COL+3,ADC_SUBCHAN_BASE_COL+6,ADC_SUBCHAN_BASE_COL+9 };
    /**
     * Follows the last subchannel column, 15, so the advanced columns are 16 through 20.
     */
    public static final int AUTORESET_COL = SUBCHANNEL_COLS[SUBCHANNEL_COLS.length-1]+1;
    private static final int CBRETRIES_COL = AUTORESET_COL+1, CB_RATE_COL= CBRETRIES_COL+1, ADC_RATE_COL = CB_RATE_COL+1;
    public static final int ENABLEDAC_COL = ADC_RATE_COL+1;
    
    /**
     * Static, so it is shared by every instance; each constructor call replaces it, and
     * EN_DAC_COLLECTION too, with the choices for its own codes, and setupTable uses whatever was
     * assigned last.
     */
    private static Object[] SUBCHAN_COLLECTION;
    private static Object[] EN_DAC_COLLECTION = {"off","A","B","AB"};
    private static final Object[] CB_RETRIES_COLLECTION = {1L,2L,3L,4L,5,6,7,8,9,10,11,12,13,14,15,16};
    private static final Object[] ADC_RATE_COLLECTION = {5F, 7.5F, 10F, 20F, 30F, 40F, 50F};
    
    private static final int CB_COLUMN_COUNT = 3;
    
    /**
     * Limit and rate cells hold text produced by this format, which getDoubleCellValue parses
     * back.
     */
    private static NumberFormat sRangeValueFormat = GuiUtils.makeDecimalNumberFormat(3, 3);

    private boolean mAreValuesEditable = true;
    /**
     * True only when the version string equals "[internal dev]" ignoring case; it shows the
     * advanced columns and skips the clamping of loaded limits in addChannelRow.
     */
    private final boolean mIsDebugMode = AboutBox.getVersionString().equalsIgnoreCase("[internal dev]");
    /**
     * Passed to every subchannel range lookup, so the allowed limit range depends on the device
     * option.
     */
    private final int mDeviceOptionNum;
    
    public AO318_LimitsConfigTableModel(int deviceLayer, int modelCode, int optionCode)
    {
        super(deviceLayer);
        
        mDeviceOptionNum = optionCode;
        
        // Columns 0 and 1 hold the stream ID and channel name, so these two land at TRIPPED_COL
        // and RESET_COL.
        addColumn("Tripped");
        addColumn("Reset");
        
        // Adds four groups of three columns, which line up with the three index arrays above.
        for (int circuitBreakerIndex=0; circuitBreakerIndex < SUBCHANNEL_COLS.length; circuitBreakerIndex++)
        {
            addColumn("Min "+circuitBreakerIndex);
            addColumn("Max "+circuitBreakerIndex);
            addColumn("Breaker "+circuitBreakerIndex);
        }

        addColumn("Autoreset");
        addColumn("Delay");
        addColumn("CB Rate");
        addColumn("ADC Rate");
        addColumn("DAC");
        
        // Option code 32 and model code 792 shrink the DAC choices; any other codes get the full
        // list.
        if (optionCode == 32)
        {
            EN_DAC_COLLECTION = new Object[]{"off","A"};
        }
        else if (modelCode == 792)
            EN_DAC_COLLECTION = new Object[]{"off","A","B"};
        else
            EN_DAC_COLLECTION = new Object[]{"off","A","B","AB"};
        
        // Subchannel choices depend on the model code; setupTable hands this array to each
        // breaker's combo box.
        SUBCHAN_COLLECTION = AO318_AdcSubchannel.values(modelCode);
    }
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
        if (column < TRIPPED_COL)  // stream ID and channel name cols
            return super.isCellEditable(row, column);

        // tripped checkbox is always noneditable
        if (column == TRIPPED_COL)
            return false;
        
        
        // Columns 10 through 15 belong to breakers 2 and 3, which stay locked whatever
        // setValuesEditable was given.
        if ((column >= UNDER_RANGE_COLS[mCircuitBreakerCount]) && (column <= SUBCHANNEL_COLS[SUBCHANNEL_COLS.length-1]))
            return false;// the non-existent circuit breakers are not editable
    
        // other columns are editable as set by setValuesEditable
        return mAreValuesEditable;
    }

    /**
     * Controls every column from Reset onward, except Tripped and the hidden breaker columns,
     * which isCellEditable keeps locked.
     */
    public void setValuesEditable(boolean isEditable)
    {
        mAreValuesEditable = isEditable;
    }

    @Override
    public void setupTable(JTable theTable)
    {
        super.setupTable(theTable);

        theTable.getTableHeader().setResizingAllowed(true);// let user adjust column widths

        // TRIPPED
        theTable.getColumnModel().getColumn(TRIPPED_COL).setPreferredWidth(50);
        // Tripped uses the checkbox class as editor too, but isCellEditable never lets it be
        // edited.
        theTable.getColumnModel().getColumn(TRIPPED_COL).setCellRenderer(new CheckBoxCellEditorAndRenderer());
        theTable.getColumnModel().getColumn(TRIPPED_COL).setCellEditor(new CheckBoxCellEditorAndRenderer());
        
        // Reset button
        theTable.getColumnModel().getColumn(RESET_COL).setPreferredWidth(50);
        theTable.getColumnModel().getColumn(RESET_COL).setCellRenderer(new ButtonCellEditorAndRenderer());
        theTable.getColumnModel().getColumn(RESET_COL).setCellEditor(new ButtonCellEditorAndRenderer());
        
        // all circuit breakers
        
        for (int circuitBreakerIndex=0; circuitBreakerIndex < SUBCHANNEL_COLS.length; circuitBreakerIndex++)
        {
            // under and over range limit column widths
            theTable.getColumnModel().getColumn(UNDER_RANGE_COLS[circuitBreakerIndex]).setPreferredWidth(60);
            theTable.getColumnModel().getColumn(OVER_RANGE_COLS[circuitBreakerIndex]).setPreferredWidth(60);
            theTable.getColumnModel().getColumn(SUBCHANNEL_COLS[circuitBreakerIndex]).setPreferredWidth(85);
    
            // A fresh renderer and text-field editor is built per breaker and shared by that
            // breaker's lower and upper columns.
            CustomStyledCellRenderer limitsRenderer = new CustomStyledCellRenderer();
            limitsRenderer.setCustomAlignment(SwingConstants.CENTER);
            theTable.getColumnModel().getColumn(UNDER_RANGE_COLS[circuitBreakerIndex]).setCellRenderer(limitsRenderer);
            theTable.getColumnModel().getColumn(OVER_RANGE_COLS[circuitBreakerIndex]).setCellRenderer(limitsRenderer);
    
            JTextField limitsTextField = new JTextField();
            limitsTextField.setHorizontalAlignment(SwingConstants.CENTER);
            DefaultCellEditor limitsCellEditor = new DefaultCellEditor(limitsTextField);
            theTable.getColumnModel().getColumn(UNDER_RANGE_COLS[circuitBreakerIndex]).setCellEditor(limitsCellEditor);
            theTable.getColumnModel().getColumn(OVER_RANGE_COLS[circuitBreakerIndex]).setCellEditor(limitsCellEditor);
            
            // adc subchannel combo box
            ComboBoxCellEditorAndRenderer subchannelComboBoxEditorAndRenderer = new ComboBoxCellEditorAndRenderer( SUBCHAN_COLLECTION );
            // Only an editor is set for the subchannel column; the table's default renderer draws
            // it.
            theTable.getColumnModel().getColumn(SUBCHANNEL_COLS[circuitBreakerIndex]).setCellEditor(subchannelComboBoxEditorAndRenderer);
        }

        
        
        // Auto reset checkbox
        theTable.getColumnModel().getColumn(AUTORESET_COL).setCellRenderer(new CheckBoxCellEditorAndRenderer());
        theTable.getColumnModel().getColumn(AUTORESET_COL).setCellEditor(new CheckBoxCellEditorAndRenderer());
        
        // Auto reset delay
        CustomStyledCellRenderer cbRetriesRenderer = new CustomStyledCellRenderer();
        cbRetriesRenderer.setCustomAlignment(SwingConstants.CENTER);
        theTable.getColumnModel().getColumn(CBRETRIES_COL).setCellRenderer(cbRetriesRenderer);

        ComboBoxCellEditorAndRenderer cbRetriesEditor = new ComboBoxCellEditorAndRenderer( 0, CB_RETRIES_COLLECTION );
        theTable.getColumnModel().getColumn(CBRETRIES_COL).setCellEditor(cbRetriesEditor);
        
        
        // Auto resets/s Rate
        CustomStyledCellRenderer cbrateRenderer = new CustomStyledCellRenderer();
        cbrateRenderer.setCustomAlignment(SwingConstants.CENTER);
        theTable.getColumnModel().getColumn(CB_RATE_COL).setCellRenderer(cbrateRenderer);

        JTextField cbRateTextField = new JTextField();
        cbRateTextField.setHorizontalAlignment(SwingConstants.CENTER);
        DefaultCellEditor cbRateCellEditor = new DefaultCellEditor(cbRateTextField);
        theTable.getColumnModel().getColumn(CB_RATE_COL).setCellEditor(cbRateCellEditor);
        
        // ADC Rate
        CustomStyledCellRenderer adcRate = new CustomStyledCellRenderer();
        adcRate.setCustomAlignment(SwingConstants.CENTER);
        theTable.getColumnModel().getColumn(ADC_RATE_COL).setCellRenderer(adcRate);

        ComboBoxCellEditorAndRenderer adcRateEditor = new ComboBoxCellEditorAndRenderer( 0, ADC_RATE_COLLECTION );
        theTable.getColumnModel().getColumn(ADC_RATE_COL).setCellEditor(adcRateEditor);
        
        // Enable DAC
        CustomStyledCellRenderer dacRenderer = new CustomStyledCellRenderer();
        dacRenderer.setCustomAlignment(SwingConstants.CENTER);
        theTable.getColumnModel().getColumn(ENABLEDAC_COL).setCellRenderer(dacRenderer);

        ComboBoxCellEditorAndRenderer dacEditor = new ComboBoxCellEditorAndRenderer( 0, EN_DAC_COLLECTION );
        theTable.getColumnModel().getColumn(ENABLEDAC_COL).setCellEditor(dacEditor);
        
        // Hide the unsupported breakers columns
        for (int circuitBreakerIndex=mCircuitBreakerCount; circuitBreakerIndex < SUBCHANNEL_COLS.length; circuitBreakerIndex++)
        {
            // Setting both minimum and maximum width to zero hides a column while its cells stay
            // in the model and keep being filled and clamped.
            theTable.getColumnModel().getColumn(UNDER_RANGE_COLS[circuitBreakerIndex]).setMinWidth(0);
            theTable.getColumnModel().getColumn(UNDER_RANGE_COLS[circuitBreakerIndex]).setMaxWidth(0);
            
            theTable.getColumnModel().getColumn(OVER_RANGE_COLS[circuitBreakerIndex]).setMinWidth(0);
            theTable.getColumnModel().getColumn(OVER_RANGE_COLS[circuitBreakerIndex]).setMaxWidth(0);
            
            theTable.getColumnModel().getColumn(SUBCHANNEL_COLS[circuitBreakerIndex]).setMinWidth(0);
            theTable.getColumnModel().getColumn(SUBCHANNEL_COLS[circuitBreakerIndex]).setMaxWidth(0);
        }
        
        // The advanced columns are sized to be seen only in this mode; otherwise they are
        // collapsed the same way as breakers 2 and 3.
        if (mIsDebugMode)// Show the advanced setting columns
        {
            theTable.getColumnModel().getColumn(AUTORESET_COL).setPreferredWidth(65);
            theTable.getColumnModel().getColumn(CBRETRIES_COL).setPreferredWidth(45);
            theTable.getColumnModel().getColumn(CB_RATE_COL).setPreferredWidth(55);
            theTable.getColumnModel().getColumn(ADC_RATE_COL).setPreferredWidth(65);
            theTable.getColumnModel().getColumn(ENABLEDAC_COL).setPreferredWidth(40);
        }
        else
        {
            theTable.getColumnModel().getColumn(AUTORESET_COL).setMinWidth(0);
            theTable.getColumnModel().getColumn(AUTORESET_COL).setMaxWidth(0);
            theTable.getColumnModel().getColumn(CBRETRIES_COL).setMinWidth(0);
            theTable.getColumnModel().getColumn(CBRETRIES_COL).setMaxWidth(0);
            theTable.getColumnModel().getColumn(CB_RATE_COL).setMinWidth(0);
            theTable.getColumnModel().getColumn(CB_RATE_COL).setMaxWidth(0);
            theTable.getColumnModel().getColumn(ADC_RATE_COL).setMinWidth(0);
            theTable.getColumnModel().getColumn(ADC_RATE_COL).setMaxWidth(0);
            theTable.getColumnModel().getColumn(ENABLEDAC_COL).setMinWidth(0);
            theTable.getColumnModel().getColumn(ENABLEDAC_COL).setMaxWidth(0);
        }
    }
    
    /**
     * toString lets a cell holding a String, Double or other object parse alike; non-numeric text
     * throws NumberFormatException, which enforceValueConsistency catches for the edited cell.
     */
    private double getDoubleCellValue(int row, int column)
    {
        return Double.parseDouble(getValueAt(row, column).toString());
    }
    
    /**
     * Stores text rather than a number, so every write goes through sRangeValueFormat.
     */
    private void setDoubleCellValue(int row, int column, double value)
    {
        setValueAt(sRangeValueFormat.format(value), row, column);
    }
    
    /**
     * Builds one row in the exact column order set by the constructor; the limit data needs an
     * upper limit and a subchannel for each lower limit and at most four entries, one per breaker
     * group.
     */
    private void addChannelRow(String channelLabel, AO318_RangeLimit rangeLimitData)
    {
        Vector<Object> rowVector = new Vector<Object>();
        
        double[] underLimits = rangeLimitData.getUnderLimits();
        double[] overLimits = rangeLimitData.getOverLimits();
        AO318_AdcSubchannel[] subchannels = rangeLimitData.getVirtualSubchannels();
        boolean cbAutoRest = rangeLimitData.getIsCbAutoReset();
        int cbRetries = rangeLimitData.getCbRetryCount();
        double cbRepsts = rangeLimitData.getCbReenableRate();
        double adcRate = rangeLimitData.getAdcRate();
        String dacEn = rangeLimitData.getEnabledDac();
        
        // The row count before the add equals the new row's index, so the third row gets "AOut2".
        rowVector.add("AOut"+getRowCount());// Stream ID
        rowVector.add(channelLabel);// Channel name
        
        rowVector.add(false);// tripped
        // The Reset cell holds the row index as text.
        rowVector.add(""+getRowCount());// reset button
        
        for(int column=0; column<rangeLimitData.getUnderLimits().length; column++)
        {
            // Outside debug mode each loaded limit is clamped into its subchannel's range for this
            // option; e.g. a lower limit of -12 on a subchannel spanning -10 to 10 becomes -10.
            // The clamp writes back into the arrays returned by the limit data.
            if (!mIsDebugMode)
            {
                underLimits[column] = Math.max((underLimits[column]), (subchannels[column].getMinimumValue(mDeviceOptionNum)));
                underLimits[column] = Math.min((underLimits[column]), (subchannels[column].getMaximumValue(mDeviceOptionNum)));
            
                overLimits[column] = Math.max((overLimits[column]), (subchannels[column].getMinimumValue(mDeviceOptionNum)));
                overLimits[column] = Math.min((overLimits[column]), (subchannels[column].getMaximumValue(mDeviceOptionNum)));
            }
           rowVector.add(sRangeValueFormat.format(underLimits[column]));
           rowVector.add(sRangeValueFormat.format(overLimits[column]));
            
           rowVector.add(subchannels[column]);// adc subchannel label
        }
        // fill the columns of the circuit breakers not present in the limit data
        for (int i=rangeLimitData.getUnderLimits().length; i < SUBCHANNEL_COLS.length; i++)
        {
            // Breakers absent from the data get zero limits and NONE, so every row fills all four
            // groups.
            rowVector.add(sRangeValueFormat.format(0));// min
            rowVector.add(sRangeValueFormat.format(0));// max
            rowVector.add(AO318_AdcSubchannel.NONE);// adc subchannel label
        }
        
        rowVector.add(cbAutoRest);// Autorest
        // The retry count goes in as an int and the ADC rate as a double; both are read back
        // through toString, so later edits may turn them into other types or text.
        rowVector.add(cbRetries);
        rowVector.add(sRangeValueFormat.format(cbRepsts));
        rowVector.add(adcRate);
        rowVector.add(dacEn);
        
        addRow(rowVector);
    }
    
    public void populate(String[] analogOutputNames, AO318_RangeLimit[] rangeLimits)
    {
        // Clearing first makes repeated calls replace the rows rather than append; names and
        // limits pair by index, so rangeLimits must be at least as long as analogOutputNames.
        removeAllRows();
        
        for(int i=0; i < analogOutputNames.length; i++)
        {
            addChannelRow(analogOutputNames[i], rangeLimits[i]);
        }
    }
    
    public void setTrippedStates(boolean[] isTrippedStates)
    {
        for (int row=0; row < getRowCount(); row++)
        {
            // isTrippedStates needs an entry for every row, in row order.
            setValueAt(isTrippedStates[row], row, TRIPPED_COL);
        }
    }
    
    private AO318_RangeLimit getChannelSettings(final int row)
    {
        // Arrays are sized to the two exposed breakers, so values in the hidden breaker columns
        // are not returned.
        double[] limitsMin = new double[mCircuitBreakerCount], limitsMax = new double[mCircuitBreakerCount];
        int[] hwIndex = new int[mCircuitBreakerCount];
        
        for (int circuitBreaker=0; circuitBreaker < mCircuitBreakerCount; circuitBreaker++)
        {
            limitsMin[circuitBreaker] = getDoubleCellValue(row, UNDER_RANGE_COLS[circuitBreaker]);
            limitsMax[circuitBreaker] = getDoubleCellValue(row, OVER_RANGE_COLS[circuitBreaker]);
        
            // The cell must hold an AO318_AdcSubchannel; only its ADC index goes into the result.
            hwIndex[circuitBreaker] = ((AO318_AdcSubchannel)getValueAt(row, SUBCHANNEL_COLS[circuitBreaker])).getAdcIndex();
        }
        boolean isTripped = false;
        if (getValueAt(row, RESET_COL).getClass() != JButton.class)
            isTripped=true;
        // The unboxing cast requires the cell to hold a Boolean.
        boolean cbAutoRest = (boolean) getValueAt(row, AUTORESET_COL);
        // Parsing through toString accepts Integer, Long or text alike, which matters because the
        // retry choices mix Long and Integer values and loaded rows hold an int.
        int cbRetries = Integer.parseInt(getValueAt(row, CBRETRIES_COL).toString());
        float cbRepeatRate = Float.parseFloat(getValueAt(row, CB_RATE_COL).toString());
        float adcRate = Float.parseFloat(getValueAt(row, ADC_RATE_COL).toString());
        String dacEnable = getValueAt(row, ENABLEDAC_COL).toString();
        
        return new AO318_RangeLimit(limitsMin, limitsMax, hwIndex, cbAutoRest, cbRetries, cbRepeatRate, adcRate, dacEnable);
    }
    
    public AO318_RangeLimit[] getValues()
    {
        AO318_RangeLimit[] rangeLimits = new AO318_RangeLimit[getRowCount()];
        
        for(int i=0; i < rangeLimits.length; i++)
        {
            rangeLimits[i] = getChannelSettings(i);
        }
        
        return rangeLimits;
    }

    @Override
    protected void enforceValueConsistency(int anchorRow, int anchorColumn)
    {
        // first enforce the adc subchannel restrictions
        int cbIndex = Arrays.binarySearch(SUBCHANNEL_COLS, anchorColumn);
        
        if(cbIndex >= 0)
        {
            AO318_AdcSubchannel anchorSubchannel = (AO318_AdcSubchannel)getValueAt(anchorRow, anchorColumn);
            AO318_AdcSubchannel noneSubchannel = AO318_AdcSubchannel.NONE;
            // Choosing NONE changes nothing, since the loop condition fails at once. For any other
            // choice the outcome is that this subchannel appears only in the edited breaker
            // column, and that column holds only it or NONE across all rows.
            for (int i= 0; i<SUBCHANNEL_COLS.length && !(anchorSubchannel == noneSubchannel); i++)// for each circuit breaker
            {
                for(int row=0; row < getRowCount(); row++)
                {
                    AO318_AdcSubchannel subchannel = (AO318_AdcSubchannel)getValueAt(row, SUBCHANNEL_COLS[i]);
                    boolean restrictionApplies = false;
                    boolean isGuiSelectedColumn = (cbIndex==i);
      
                    if (isGuiSelectedColumn)
                    {
                        // Example: setting row 0 breaker 1 to X turns every other row's breaker 1
                        // value that isn't X into NONE, and any X in breakers 0, 2 or 3 into NONE;
                        // the edited cell matches itself and is skipped.
                        if (anchorSubchannel != subchannel) restrictionApplies = true; // demote mismatches to NONE
                        else continue;
                    }
                    else if (anchorSubchannel == subchannel)// demote any matches to the anchor
                        restrictionApplies = true;

                    if (restrictionApplies)
                    {
                        // demote the ADC subchannel value to NONE
                        setValueAt(noneSubchannel, row, SUBCHANNEL_COLS[i]);
                        // A demoted breaker also gets its limits reset to NONE's range for this
                        // option.
                        setDoubleCellValue(row, UNDER_RANGE_COLS[i], noneSubchannel.getMinimumValue(mDeviceOptionNum));
                        setDoubleCellValue(row, OVER_RANGE_COLS[i], noneSubchannel.getMaximumValue(mDeviceOptionNum));
                    }
                }
            }
        }

        // per cell value verification
        for (int i=0; i < SUBCHANNEL_COLS.length; i++)
        {
            // Retyped text is reformatted, and non-numeric text becomes 0. This must run before
            // the clamp below in the same pass, because the clamp parses the cell and would throw
            // on the raw text.
            if ((anchorColumn == UNDER_RANGE_COLS[i]) || (anchorColumn == OVER_RANGE_COLS[i]))// verify entered limits are valid double
            {
                try
                {
                    setDoubleCellValue(anchorRow, anchorColumn, getDoubleCellValue(anchorRow, anchorColumn));
                }
                catch(NumberFormatException e)
                {
                    setDoubleCellValue(anchorRow, anchorColumn, 0);
                }
            }

            // Any edit to a limit or subchannel column re-clamps the edited row's limits for
            // breaker i, so all four breakers are checked, hidden ones included.
            if ((anchorColumn >= UNDER_RANGE_COLS[0]) && (anchorColumn <= SUBCHANNEL_COLS[SUBCHANNEL_COLS.length-1]))// verify the anchor column is a limit or adc subchannel column
            {
                {
                    // get the limits of the current row of the anchor value
                    double lowerLimit = getDoubleCellValue(anchorRow, UNDER_RANGE_COLS[i]);
                    double upperLimit = getDoubleCellValue(anchorRow, OVER_RANGE_COLS[i]);
                    AO318_AdcSubchannel adcSubchannel = (AO318_AdcSubchannel)getValueAt(anchorRow, SUBCHANNEL_COLS[i]);

                    // adc subchannel range enforcement
                    if (lowerLimit < adcSubchannel.getMinimumValue(mDeviceOptionNum))
                    {
                        // Each bound check uses the value read above, not one this pass has
                        // already changed; e.g. with a subchannel range of 0 to 5, a lower limit
                        // of -1 becomes 0 and an upper limit of 7.2 becomes 5.
                        setDoubleCellValue(anchorRow, UNDER_RANGE_COLS[i], adcSubchannel.getMinimumValue(mDeviceOptionNum));
                    }
                    if (lowerLimit > adcSubchannel.getMaximumValue(mDeviceOptionNum))
                    {
                        setDoubleCellValue(anchorRow, UNDER_RANGE_COLS[i], adcSubchannel.getMaximumValue(mDeviceOptionNum));
                    }
                    
                    // adc subchannel range enforcement
                    if (upperLimit < adcSubchannel.getMinimumValue(mDeviceOptionNum))
                    {
                        setDoubleCellValue(anchorRow, OVER_RANGE_COLS[i], adcSubchannel.getMinimumValue(mDeviceOptionNum));
                    }
                    if (upperLimit > adcSubchannel.getMaximumValue(mDeviceOptionNum))
                    {

                        setDoubleCellValue(anchorRow, OVER_RANGE_COLS[i], adcSubchannel.getMaximumValue(mDeviceOptionNum));
                    }
                }
            }
        }

        // Non-numeric input falls back to 7.5, with no range check, and the value is written to
        // every row, so all channels share one ADC rate.
        if (anchorColumn == ADC_RATE_COL)
        {
            double restEnforcedRate = 0;
            try
            {
                restEnforcedRate = getDoubleCellValue(anchorRow, anchorColumn);
            }
            catch (NumberFormatException e)
            {
                restEnforcedRate = 7.5;
            }
            
            for (int i=0; i < getRowCount(); i++)// apply this to all channels
            {
                setDoubleCellValue(i, anchorColumn, restEnforcedRate);
            }
        }

        // Non-numeric input falls back to 0.5, then the value is clamped to 0.025 through 5 and
        // copied to every row; e.g. 10 becomes 5 and 0.01 becomes 0.025.
        if (anchorColumn == CB_RATE_COL)
        {
            double restEnforcedRate = 0;
            try
            {
                restEnforcedRate = getDoubleCellValue(anchorRow, anchorColumn);
            }
            catch (NumberFormatException e)
            {
                restEnforcedRate = 0.5;
            }
            
            if (restEnforcedRate < 1/40d)
                restEnforcedRate = 1/40d;
            
            if (restEnforcedRate > 5)
                restEnforcedRate = 5;
            
            for (int i=0; i < getRowCount(); i++)// apply this to all channels
            {
                setDoubleCellValue(i, anchorColumn, restEnforcedRate);
            }
        }
    }
    
    /**
     * A linear scan maps a subchannel column to its breaker index and any other column to -1; e.g.
     * column 9 gives 1 and column 8 gives -1.
     */
    public static int getSubchannelGroupNum(int anchorColumn)
    {
        for (int subchannelGroupIndex=0; subchannelGroupIndex < SUBCHANNEL_COLS.length; subchannelGroupIndex++)
        {
            if (anchorColumn == SUBCHANNEL_COLS[subchannelGroupIndex])
            {
                return subchannelGroupIndex;
            }
        }
        return -1;
    }

}
