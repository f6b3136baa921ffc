/*
 * Builds a Swing panel that edits one serial port's settings, with line parameters on the left,
 * framing options on the right and a divider between them. setConfig loads an SL_PortSettings into
 * the controls while mPopulating is true, so the four event handlers do not forward those
 * programmatic changes. getConfig reads the controls back into a new SL_PortSettings. When the
 * user edits a control, the handler forwards a ChangeEvent whose source is this pane to the single
 * registered listener. The termination-type combo also switches a CardLayout between a length
 * field and a string field, using the same strings as both combo items and card names.
 */
package com.branorio.pdnaex.hwpanel.serial;

import com.branorio.pdnaex.hwmodel.serial.SL_Baud;
import com.branorio.pdnaex.hwmodel.serial.SL_Mode;
import com.branorio.pdnaex.hwmodel.serial.SL_Parity;
import com.branorio.pdnaex.hwmodel.serial.SL_PortSettings;
import com.branorio.pdnaex.hwmodel.serial.SL_Stop;
import com.branorio.pdnaex.hwmodel.serial.SL_Width;
import com.branorio.ui.DividerLine;
import com.branorio.ui.EscapedCharStringFormatter;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.IntFormatter;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.LabeledFormattedTextField;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * UI for one serial port. Allows editing of serial comm settings, as well as message framing.
 */
public class SL_PortPane extends JPanel implements ActionListener, ChangeListener, ItemListener,
																									 PropertyChangeListener
  {
	/*==============================================================================================================*\
	** PRIVATE FIELDS
	\*==============================================================================================================*/

  private final static String TERM_LENGTH_STR = "Length";
  /**
   * These two constants are both the combo items and the CardLayout card names, so
   * showCorrectTermEditor can pass the selected item's text straight to show(), and getConfig can
   * test the selection with == because the combo holds these exact instances.
   */
  private final static String TERM_STRING_STR = "String";
  
  /**
   * Holds only one listener; a later call to setChangeListener replaces it, and while it is null
   * fireChange does nothing.
   */
  private ChangeListener mChangeListener;
  
  /**
   * All the event handlers check this flag, so no change is forwarded to the listener while
   * setConfig runs.
   */
  private boolean mPopulating;
  
	private LabeledComboBox mModeCombo;
	private LabeledComboBox mBaudCombo;
	private LabeledComboBox mParityCombo;
	private LabeledComboBox mWidthCombo;
	private LabeledComboBox mStopBitsCombo;
	private JCheckBox mErrorCheckBox;
	private JCheckBox mBreakCheckBox;
	private JCheckBox mFlowControlCheckBox;
	private LabeledFormattedTextField mTimeoutField;
	private JComboBox mTermTypeCombo;
  private JPanel mTermCardsPanel;
  private JFormattedTextField mTermLengthField;
  private JFormattedTextField mTermStringField;

	/**
	 * Collects the plain labels (port title, "msec." and the termination heading) so setEnabled
	 * can grey them together with the controls.
	 */
	private List<JLabel> mTextLabels = new ArrayList<JLabel>();
	
	/**
	 * Zero-based; buildUI shows it plus one, so port 0 is labelled "Port 1".
	 */
	private int mPortNum;
  
/*==============================================================================================================*\
** PUBLIC CONSTRUCTORS
\*==============================================================================================================*/
			
	
  /**
   * Creates the pane for the given port
   */
  public SL_PortPane (int portNum, boolean flowControlEnabled)
    {
    mPortNum = portNum;
    
    // The flag only decides whether the flow-control checkbox is placed on screen; the checkbox is
    // created either way, so setConfig and getConfig still set and read it.
    buildUI (flowControlEnabled);
    }

/*==============================================================================================================*\
** PUBLIC METHODS
\*==============================================================================================================*/

  /**
   * Sets a listener for change notifications
   */
	public void setChangeListener (ChangeListener changeListener)
		{
		mChangeListener = changeListener;
		}


  /**
   * If a change listener has been set then it is notified of the given change.
   */
	private void fireChange (ChangeEvent e)
		{
		if (mChangeListener != null)
			mChangeListener.stateChanged (e);
		}
	
	
  /**
   * Returns the port number for this port pane
   */
	public int getPortNum ()
	  {
	  return mPortNum;
	  }

	
  /**
   * Enables/disables all controls in the UI.
   */
	@Override
  public void setEnabled (boolean enabled)
    {
    // Each control is switched one by one, including the flow-control checkbox even when it is not
    // displayed.
    mModeCombo.setAllEnabled (enabled);
    mBaudCombo.setAllEnabled (enabled);
    mParityCombo.setAllEnabled (enabled);
    mWidthCombo.setAllEnabled (enabled);
    mStopBitsCombo.setAllEnabled (enabled);
    mErrorCheckBox.setEnabled (enabled);
    mBreakCheckBox.setEnabled (enabled);
    mFlowControlCheckBox.setEnabled (enabled);
    mTimeoutField.setAllEnabled (enabled);
    mTermTypeCombo.setEnabled (enabled);
    mTermLengthField.setEnabled (enabled);
    mTermStringField.setEnabled (enabled);

    for (int i = 0 ; i < mTextLabels.size () ; ++i)
      mTextLabels.get (i).setEnabled (enabled);
    }
	
	
  /**
   * Shows the given port config
   */
  public void setConfig (SL_PortSettings portSettings)
    {
    // Set before any control is touched, because setValue, setSelected and setSelectedItem can
    // raise events that reach this pane's handlers.
    mPopulating = true;
    
    mModeCombo.setValue (portSettings.getMode ());
    mBaudCombo.setValue (portSettings.getBaudRate ());
    mParityCombo.setValue (portSettings.getParity ());
    mWidthCombo.setValue (portSettings.getDataWidth ());
    mStopBitsCombo.setValue (portSettings.getStopBits ());
    mErrorCheckBox.setSelected (portSettings.isErrorEnabled ());
    mBreakCheckBox.setSelected (portSettings.isBreakEnabled ());
    mFlowControlCheckBox.setSelected (portSettings.isFlowControlEnabled ());
    mTimeoutField.setValue (portSettings.getTimeout ());
    // A true terminateByString selects "String", which later also names the card to show.
    mTermTypeCombo.setSelectedItem (portSettings.terminateByString () ? TERM_STRING_STR : TERM_LENGTH_STR);
    mTermLengthField.setValue (portSettings.getTermLength ());
    mTermStringField.setValue (portSettings.getTermString ());
    
    // Needed here because actionPerformed returns early while populating, so the card would
    // otherwise stay on whatever was shown before.
    showCorrectTermEditor ();
    
    mPopulating = false;
    }
  
  
  /**
   * Returns a new SL_PortSettings built with settings the user has chosen in the UI.
   */
  public SL_PortSettings getConfig ()
    {
    // The casts assume the combos hold only the values added in makeCommSettingsPanel and the
    // numeric fields hold Integer values; anything else would throw ClassCastException.
    SL_PortSettings portSettings = new SL_PortSettings (
      (SL_Mode)mModeCombo.getValue (),
      (SL_Baud)mBaudCombo.getValue (),
      (SL_Parity)mParityCombo.getValue (),
      (SL_Width)mWidthCombo.getValue (),
      (SL_Stop)mStopBitsCombo.getValue (),
      mErrorCheckBox.isSelected (),
      mBreakCheckBox.isSelected (),
      mFlowControlCheckBox.isSelected (),
      ((Integer)mTimeoutField.getValue ()).intValue (),
      mTermTypeCombo.getSelectedItem () == TERM_STRING_STR,
      ((Integer)mTermLengthField.getValue ()).intValue (),
      (String)mTermStringField.getValue ());
    
    return (portSettings);
    }

  
/*-----------------------------------------------------------------------------------------*\
** EventListener interface
\*-----------------------------------------------------------------------------------------*/

  /**
   * ActionListener interface uses us to be notified when the termination type combobox is changed.
   */
  @Override
	public void actionPerformed (ActionEvent e)
    {
    // Switches the visible card before notifying, so the listener's getConfig call already matches
    // the editor on screen.
    if (mPopulating)
      return;
    
    showCorrectTermEditor ();
    fireChange (new ChangeEvent (this));
    }

  
  /**
   * ChangeListener interface uses us to be notified when a labeled combobox or input box is edited.
   */
	@Override
  public void stateChanged (ChangeEvent e)
		{
		if (mPopulating)
		  return;

		// The event is rebuilt with this pane as its source so the listener can call getPortNum or
		// getConfig on it, whichever inner control changed.
		fireChange (new ChangeEvent (this));
		}


  /**
   * Checkbox fires ItemEvents not ChangeEvents
   */
  @Override
	public void itemStateChanged (ItemEvent ev)
    {
    // Checkboxes report both select and deselect through this method, and each is forwarded as one
    // change.
    if (mPopulating)
      return;

    fireChange (new ChangeEvent (this));
    }

  
  /**
   * Notified when the value of a termination field changes
   */
  @Override
  public void propertyChange (PropertyChangeEvent e)
    {
    // Registered only for the "value" property, so this runs when a formatted field commits a new
    // value, not on every keystroke.
    if (mPopulating)
      return;

    fireChange (new ChangeEvent (this));
    }
  
  
/*==============================================================================================================*\
** PRIVATE METHODS
\*==============================================================================================================*/

  /**
   * Shows the correct termination editor depending on what termination type is selected
   */
  private void showCorrectTermEditor ()
    {
    ((CardLayout)mTermCardsPanel.getLayout ()).show (mTermCardsPanel, mTermTypeCombo.getSelectedItem ().toString ());
    }


  /**
   * Creates the sub-panel with the comm settings.
   */
	private JComponent makeCommSettingsPanel ()
		{
		// The listed constants are the only choices offered, which is what the casts in getConfig
		// depend on.
		mModeCombo = new LabeledComboBox ("Mode:", SL_Mode.SLM_RS232, SL_Mode.SLM_RS485_FULL, SL_Mode.SLM_RS485_HALF);
		mBaudCombo = new LabeledComboBox ("Baud:", SL_Baud.SLB_300, SL_Baud.SLB_600, SL_Baud.SLB_1200, SL_Baud.SLB_2400,
																			SL_Baud.SLB_4800, SL_Baud.SLB_9600, SL_Baud.SLB_19200, SL_Baud.SLB_38400,
																			SL_Baud.SLB_56000, SL_Baud.SLB_57600, SL_Baud.SLB_115200, SL_Baud.SLB_128000,
																			SL_Baud.SLB_250000, SL_Baud.SLB_256000, SL_Baud.SLB_1000000);
		mParityCombo = new LabeledComboBox ("Parity:", SL_Parity.SLP_NONE, SL_Parity.SLP_EVEN, SL_Parity.SLP_ODD);
		mWidthCombo = new LabeledComboBox ("Data Bits:", SL_Width.SLW_5, SL_Width.SLW_6, SL_Width.SLW_7, SL_Width.SLW_8);
		mStopBitsCombo = new LabeledComboBox ("Stop Bits:", SL_Stop.SLS_ONE, SL_Stop.SLS_ONE_AND_HALF, SL_Stop.SLS_TWO);
		
		VerticalControlPanel.equalizeLabels (mModeCombo, mBaudCombo, mParityCombo, mWidthCombo, mStopBitsCombo);
		
	  // Every combo reports edits to this pane's stateChanged.
	  mModeCombo.addChangeListener (this);
	  mBaudCombo.addChangeListener (this);
	  mParityCombo.addChangeListener (this);
	  mWidthCombo.addChangeListener (this);
	  mStopBitsCombo.addChangeListener (this);
	  
		VerticalControlPanel panel = new VerticalControlPanel (0, 0);
		panel.addControl (mModeCombo);
		panel.addControl (mBaudCombo);
		panel.addControl (mParityCombo);
		panel.addControl (mWidthCombo);
		panel.addControl (mStopBitsCombo, 0, false, true);
	  
		return (panel);
		}
	

  /**
   * Creates the sub-panel with the message framing settings.
   */
	private JComponent makeMsgDelimitPanel (boolean flowControlEnabled)
		{
		mErrorCheckBox = new JCheckBox ("Parity/Framing Errors Enabled");
		GuiUtils.adjustToggleButtonInsets (mErrorCheckBox);
		mBreakCheckBox = new JCheckBox ("Break Enabled");
		GuiUtils.adjustToggleButtonInsets (mBreakCheckBox);
		mFlowControlCheckBox = new JCheckBox ("Flow Control Enabled");
		GuiUtils.adjustToggleButtonInsets (mFlowControlCheckBox);
		// The column count comes from the digits of 0xFFFF, so "65535" gives five columns,
		// matching the upper bound passed to the formatter.
		mTimeoutField = new LabeledFormattedTextField ("Timeout:", Integer.toString (0xFFFF).length (), new IntFormatter (false, 1, 0xFFFF));
		
	  JLabel msLabel = new JLabel ("msec.");
	  mTextLabels.add (msLabel);
	  
	  JLabel termLabel = new JLabel ("Terminate Messages By:");
	  mTextLabels.add (termLabel);
	  
	  mTermTypeCombo = new JComboBox ();
	  mTermTypeCombo.addItem (TERM_LENGTH_STR);
	  mTermTypeCombo.addItem (TERM_STRING_STR);
	  
	  mTermLengthField = new JFormattedTextField (new IntFormatter (false, 1, 0xFFFF));
	  // The field is sized for "65535", and its minimum size is pinned to that preferred size so
	  // the box cannot squeeze it narrower when space is tight.
	  GuiUtils.setTextFieldMaxString (mTermLengthField, Integer.toString (0xFFFF));
	  mTermLengthField.setMinimumSize (mTermLengthField.getPreferredSize ());
	  GuiUtils.selectContentsOnFocus (mTermLengthField);
	  
	  mTermStringField = new JFormattedTextField (new EscapedCharStringFormatter (1, 8));
	  // Builds twelve '0' characters, used only as a width sample for the string field so it is
	  // wider than the length field.
	  String widestStr = "";
	  for (int i = 0 ; i < 12 ; ++i)
	    widestStr += "0";
	  GuiUtils.setTextFieldMaxString (mTermStringField, widestStr);
	  mTermStringField.setMinimumSize (mTermStringField.getPreferredSize ());
	  GuiUtils.selectContentsOnFocus (mTermStringField);
	  
	  // Both editors share one CardLayout panel whose preferred size is that of the larger card,
	  // so switching between them does not resize the row.
	  mTermCardsPanel = new JPanel (new CardLayout ());
	  mTermCardsPanel.add (mTermLengthField, TERM_LENGTH_STR);
	  mTermCardsPanel.add (mTermStringField, TERM_STRING_STR);
	  
	  
	  // The checkboxes go to itemStateChanged, the timeout to stateChanged, the type combo to
	  // actionPerformed and the two term fields to propertyChange, and all of them end in
	  // fireChange.
	  mErrorCheckBox.addItemListener (this);
	  mBreakCheckBox.addItemListener (this);
	  mFlowControlCheckBox.addItemListener (this);
	  mTimeoutField.addChangeListener (this);
	  mTermTypeCombo.addActionListener (this);
	  // Listening to "value" alone ignores the many other property changes a text field emits,
	  // such as focus or border updates.
	  mTermLengthField.addPropertyChangeListener ("value", this);
	  mTermStringField.addPropertyChangeListener ("value", this);
	  
	  Box durationBox = GuiUtils.makeHorizontalBox (mTimeoutField, 6, msLabel);
	  Box termBox = GuiUtils.makeHorizontalBox (mTermTypeCombo, 6, mTermCardsPanel);
		VerticalControlPanel panel = new VerticalControlPanel (0, 0);
		panel.addControl (mErrorCheckBox);
		panel.addControl (mBreakCheckBox);
		
		// Only show flow control checkbox if this interface supports it
		if (flowControlEnabled)
		  panel.addControl (mFlowControlCheckBox);
		
		panel.addControl (durationBox, 0, true);
    panel.addControl (termLabel, 0, true);
    panel.increaseIndent();
	  panel.addControl (termBox, 0, false, true);
	  
		return (panel);
		}
	

  /**
   * The sub-components are simply aligned horizontally
   */
	private void buildUI (boolean flowControlEnabled)
	  {
	  setLayout (new GridBagLayout ());
	  
	  // Kept in mTextLabels so the title greys out along with the rest of the pane.
	  JLabel portLabel = new JLabel ("Port " + (mPortNum + 1));
	  mTextLabels.add (portLabel);
	  
	  GridBagConstraints gridBagConstraints;

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    add (portLabel, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    // Twelve pixels above and to the left of each grid cell in row 1 separate the settings from
    // the title and from each other.
    gridBagConstraints.insets = new Insets(12, 12, 0, 0);
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	  add (makeCommSettingsPanel(), gridBagConstraints);
	  
	  gridBagConstraints = new GridBagConstraints ();
	  gridBagConstraints.gridx = 1;
	  gridBagConstraints.gridy = 1;
	  // Vertical fill stretches the divider to the full height of row 1, which the taller of the
	  // two sub-panels sets.
	  gridBagConstraints.fill = GridBagConstraints.VERTICAL;
	  gridBagConstraints.insets = new Insets (12, 12, 0, 0);
    add (new DividerLine (true), gridBagConstraints);
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.insets = new Insets (12, 12, 0, 0);
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    add (makeMsgDelimitPanel (flowControlEnabled), gridBagConstraints);
	  }
  }
