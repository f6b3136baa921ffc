package com.branorio.pdnaex.hwpanel.can;

import com.branorio.ui.GuiUtils;
import com.branorio.ui.RestrictedStringFormatter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;

/** A base class for panels that display/edit CAN port settings. */
public abstract class CAN_PortPaneBase extends JPanel
{
    /**
     * Only one listener is held; a later set replaces the earlier one.
     */
    private ChangeListener mChangeListener;
    private ActionListener mActionListener;
    protected int mPortNum;


    public CAN_PortPaneBase(int portNum)
    {
        mPortNum = portNum;
    }

    
// PUBLIC METHODS
    
    /** Returns the 0-based CAN port number */
    public int getPortNum()
    {
        return mPortNum;
    }

    
    /** 
     * Sets a listener to notify when the value of a CAN port-pane control changes.
     */
    public void setChangeListener(ChangeListener l)
    {
        mChangeListener = l;
    }
    
    
    /** 
     * Sets a listener to notify when an action is performed on a CAN port-pane control.
     */    
    public void setActionListener(ActionListener l)
    {
        mActionListener = l;
    }
    
    
// PROTECTED METHODS

    protected void fireChange(ChangeEvent e)
    {
        // No listener set means the change is dropped.
        if (mChangeListener != null)
            mChangeListener.stateChanged(e);
    }
    
    
    protected void fireAction(ActionEvent e)
    {
        if (mActionListener != null)
            mActionListener.actionPerformed(e);
    }
    
    
// PUBLIC STATIC METHODS
    
    /** 
     * Configures a formatted-text-field suitable for editing and displaying a CAN ID value.
     * @param idFld  the formatted-text-field to configure
     * @param isExt  false for a standard (11-bit) ID, true for extended (29-bit)
     * @param value  the ID value to be initially displayed
     */
    public static void setUpCanIdField(JFormattedTextField idFld, boolean isExt, int value)
    {
        // Standard IDs are 11 bits, extended IDs 29.
        int idLength = isExt ? 29 : 11;
        
        // Set the filter to limit input to just 1's and 0's.
        idFld.setFormatterFactory(
                new DefaultFormatterFactory(new RestrictedStringFormatter(idLength, "01")));
        
        // Size the field to fit the maximum text string.
        StringBuilder maxSb = new StringBuilder(idLength);
        // A string of idLength zeros is the widest text the field can hold, so it sets the width.
        for (int i = 0; i < idLength; ++i)
            maxSb.append("0");
        GuiUtils.setTextFieldMaxString(idFld, maxSb.toString());

        // Set the initial value.
        StringBuilder idSb = new StringBuilder(idLength);
        // Writes the low idLength bits, most significant first; higher bits of value are dropped.
        // With value 5 and 11 bits the text is "00000000101".
        for (int i = idLength - 1; i >= 0; --i)
        {
            // >>> keeps a negative value, such as a sign-extended mask, from shifting in sign bits
            // before the & 1.
            idSb.append((value >>> i) & 1);
        }
        idFld.setValue(idSb.toString());
    }
    
    
    /**
     * Retrieves the numeric value from a text field set up with setUpCanIdField().
     * @param idFld       the formatted-text-field from which to retrieve the value
     * @param signExtend  true to fill the upper, unused bits with 1's (for a mask)
     */
    public static int getCanIdFieldValue(JFormattedTextField idFld, boolean signExtend)
    {
        int value = 0;
        String valueStr = (String)idFld.getValue();
        // Rebuilds the number from the bit string: "101" gives 5. An empty string gives 0.
        for (int i = 0; i < valueStr.length(); ++i)
        {
            value <<= 1;
            if (valueStr.charAt(i) == '1')
                value |= 1;
        }
        
        if (signExtend)
        {
            // With length 3, -1 << 3 is ...11111000, so "101" becomes ...11111101. An empty string
            // here gives -1.
            value |= -1 << valueStr.length();
        }

        return value;
    }
}
