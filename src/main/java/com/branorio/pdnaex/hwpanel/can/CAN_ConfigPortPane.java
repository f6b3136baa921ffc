/*
 * Shows one CAN port's settings as a speed combo box, a basic/extended mode combo box, binary
 * acceptance mask and code fields, and a listen-only check box, and converts between those
 * controls and a CAN_PortSettings. setConfig copies a settings object into the controls, and
 * getConfig builds a new settings object from the current selections. The pane listens to every
 * editable control and turns each action, item change or "value" property change into a
 * ChangeEvent for the listener set through the base class. The mask and code fields are formatted
 * and read with the base class's CAN ID helpers, so their bit width follows the mode that
 * setConfig last loaded.
 */
package com.branorio.pdnaex.hwpanel.can;

import com.branorio.pdnaex.hwmodel.can.CAN_PortSettings;
import com.branorio.pdnaex.hwmodel.can.CAN_Speed;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

/** A panel for viewing and editing the settings in a CAN_PortSettings object. */
public class CAN_ConfigPortPane extends CAN_PortPaneBase 
        implements ActionListener, ItemListener, PropertyChangeListener
{
    /**
     * These strings are the mode combo's items, and getConfig compares the selected item to
     * EXTENDED_MODE_STR by reference, so the combo must hold these exact constants.
     */
    public static final String BASIC_MODE_STR = "Basic (CAN 2.0A)";
    public static final String EXTENDED_MODE_STR = "Extended (CAN 2.0B)";
    
    private JComboBox mSpeedComboBox;
    private JComboBox mModeComboBox;
    private JLabel mAcceptMaskLabel;
    private JLabel mAcceptCodeLabel;
    private JFormattedTextField mAcceptMaskField;
    private JFormattedTextField mAcceptCodeField;
    private JCheckBox mListenOnlyCheckBox;
    /**
     * Labels that have no field of their own; they are collected here so setEnabled can grey them
     * out together with the controls.
     */
    private List<JLabel> mTextLabels;
   

    public CAN_ConfigPortPane(int portNum)
    {
        super(portNum);
        // Must exist before buildUI runs, because buildUI adds labels to it.
        mTextLabels = new ArrayList<JLabel>();
        buildUI();
    }

    
// PUBLIC METHODS
    
    @Override
    public void setEnabled(boolean enabled)
    {
        // Each child is switched one by one, because setEnabled on a Swing container does not
        // reach its children.
        mSpeedComboBox.setEnabled(enabled);
        mModeComboBox.setEnabled(enabled);
        mAcceptMaskLabel.setEnabled(enabled);
        mAcceptCodeLabel.setEnabled(enabled);
        mAcceptMaskField.setEnabled(enabled);
        mAcceptCodeField.setEnabled(enabled);
        mListenOnlyCheckBox.setEnabled(enabled);
        for (int i = 0; i < mTextLabels.size(); ++i)
            mTextLabels.get(i).setEnabled(enabled);
    }

    
    /** Loads values from the specified CAN_PortSettings object into the controls. */
    public void setConfig(CAN_PortSettings cps)
    {
        // These selection changes can fire actionPerformed or itemStateChanged and so fireChange;
        // CanSettingsPanel ignores such events while its refresh flag is set.
        mSpeedComboBox.setSelectedItem(cps.getSpeed());
        mModeComboBox.setSelectedItem(cps.isExtended() 
                ? EXTENDED_MODE_STR : BASIC_MODE_STR);
        mListenOnlyCheckBox.setSelected(cps.isListenOnly());
        
        // Standard CAN IDs have 11 bits and extended IDs have 29, and both labels show the count.
        int idBits = cps.isExtended() ? 29 : 11;
        mAcceptMaskLabel.setText("Accept Mask (" + idBits + "-bit):");
        mAcceptCodeLabel.setText("Accept Code (" + idBits + "-bit):");
        // Both texts are measured in fresh JLabels, and both labels get the wider preferred size,
        // so the mask and code fields start at the same x position.
        Dimension maxLabelSize = new JLabel(mAcceptMaskLabel.getText()).getPreferredSize();
        Dimension labelSize2 = new JLabel(mAcceptCodeLabel.getText()).getPreferredSize();
        if (labelSize2.width > maxLabelSize.width)
            maxLabelSize = labelSize2;
        mAcceptMaskLabel.setPreferredSize(maxLabelSize);
        mAcceptCodeLabel.setPreferredSize(maxLabelSize);
        
        // Reinstalls the binary formatter and width for the current mode and writes the low idBits
        // bits of each value. For example, an 11-bit code of 5 appears as 00000000101.
        setUpCanIdField(mAcceptMaskField, cps.isExtended(), cps.getAcceptMask());
        setUpCanIdField(mAcceptCodeField, cps.isExtended(), cps.getAcceptCode());
    }
    
    
    /** 
     * Stores the values from the controls to a CAN_PortSettings object and 
     * returns it for possible storing to the CanLayer object.*/
    public CAN_PortSettings getConfig()
    {
        // The mask is read with sign extension, so bits above the field width become 1: an
        // all-zero 11-bit mask yields -1 << 11 = 0xFFFFF800. The code is read without sign
        // extension, so its upper bits stay 0.
        CAN_PortSettings cps = new CAN_PortSettings(
                (CAN_Speed)mSpeedComboBox.getSelectedItem(),
                mModeComboBox.getSelectedItem() == EXTENDED_MODE_STR,
                getCanIdFieldValue(mAcceptMaskField, true),
                getCanIdFieldValue(mAcceptCodeField, false), 
                mListenOnlyCheckBox.isSelected());
        return cps;
    }
    

    // INTERFACE: ActionListener
    public void actionPerformed(ActionEvent e)
    {
        // All three callbacks forward every event unchanged as a ChangeEvent whose source is this
        // pane; the receiver uses that source to learn which port changed.
        fireChange(new ChangeEvent(this));
    }

    
    // INTERFACE: ItemListener
    public void itemStateChanged(ItemEvent e)
    {
        fireChange(new ChangeEvent(this));
    }
    

    // INTERFACE: PropertyChangeListener
    public void propertyChange(PropertyChangeEvent e)
    {
        // Fires for each change to the committed "value" of the mask or code field, including the
        // setValue calls made by setConfig.
        fireChange(new ChangeEvent(this));
    }
    
    
// PRIVATE METHODS

    private void buildUI()
    {
        // mPortNum is 0-based, so port 0 is labelled "Port 1".
        JLabel portLabel = new JLabel("Port " + (mPortNum+1));
        mTextLabels.add(portLabel);
        
        // The items are CAN_Speed constants, so setSelectedItem(cps.getSpeed()) in setConfig and
        // the cast in getConfig use the same objects. On this uneditable combo, a speed that is
        // not in the list leaves the current selection unchanged.
        mSpeedComboBox = new JComboBox();
        mSpeedComboBox.addItem(CAN_Speed.CS_10K);
        mSpeedComboBox.addItem(CAN_Speed.CS_20K);
        mSpeedComboBox.addItem(CAN_Speed.CS_50K);
        mSpeedComboBox.addItem(CAN_Speed.CS_100K);
        mSpeedComboBox.addItem(CAN_Speed.CS_125K);
        mSpeedComboBox.addItem(CAN_Speed.CS_250K);
        mSpeedComboBox.addItem(CAN_Speed.CS_500K);
        mSpeedComboBox.addItem(CAN_Speed.CS_800K);
        mSpeedComboBox.addItem(CAN_Speed.CS_1000K);
        mSpeedComboBox.addActionListener(this);
        
        JLabel speedLabel = new JLabel("Speed:");
        mTextLabels.add(speedLabel);
        
        JLabel speedLabel2 = new JLabel("Kb/s");
        speedLabel2.setFont(GuiUtils.SETTING_VALUE_FONT);
        mTextLabels.add(speedLabel2);
        Box speedBox = GuiUtils.makeHorizontalBox(
                speedLabel, 6, mSpeedComboBox, 6, speedLabel2);
        
        mModeComboBox = new JComboBox();
        mModeComboBox.addItem(BASIC_MODE_STR);
        mModeComboBox.addItem(EXTENDED_MODE_STR);
        mModeComboBox.addActionListener(this);
        
        JLabel modeLabel = new JLabel("Mode:");
        GuiUtils.equalizeWidths(speedLabel, modeLabel);
        mTextLabels.add(modeLabel);
        Box modeBox = GuiUtils.makeHorizontalBox(modeLabel, 6, mModeComboBox);
        
        // Changes are detected through the field's "value" property.
        mAcceptMaskField = new JFormattedTextField();
        // Until setConfig installs the binary formatter and a String value, this field has
        // neither, so setConfig must run before getConfig reads the field.
        mAcceptMaskField.addPropertyChangeListener("value", this);
        GuiUtils.selectContentsOnFocus(mAcceptMaskField);
        mAcceptMaskLabel = new JLabel("Mask:");
        Box acceptMaskBox = GuiUtils.makeHorizontalBox(mAcceptMaskLabel, 6, mAcceptMaskField);
        
        mAcceptCodeField = new JFormattedTextField();
        mAcceptCodeField.addPropertyChangeListener("value", this);
        GuiUtils.selectContentsOnFocus(mAcceptCodeField);
        mAcceptCodeLabel = new JLabel("Code:");
        Box acceptCodeBox = GuiUtils.makeHorizontalBox(mAcceptCodeLabel, 6, mAcceptCodeField);
        
        mListenOnlyCheckBox = new JCheckBox("Listen-only");
        GuiUtils.adjustToggleButtonInsets(mListenOnlyCheckBox);
        mListenOnlyCheckBox.addItemListener(this);
        
        VerticalControlPanel vcp = new VerticalControlPanel(0, 0);
        vcp.addControl(portLabel);
        vcp.increaseIndent();
        vcp.addControl(speedBox, 0, true);
        vcp.addControl(modeBox);
        vcp.addControl(acceptMaskBox);
        vcp.addControl(acceptCodeBox);
        vcp.addControl(mListenOnlyCheckBox, 0, false, true);

        // A single GridBag cell with the default fill keeps vcp at its preferred size instead of
        // stretching it across the pane.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        add(vcp, c);
    }
}
