/*
 * Settings panel for a layer reported as defective. It shows the shared layer info block above a
 * scrollable, read-only HTML message giving the layer's actual model number in hex and its
 * reported model name. The constructor builds the controls before the first refresh, because
 * refresh writes into both the common displays and the message pane that buildUI creates.
 */
package com.branorio.pdnaex.hwpanel;

import com.branorio.pdnaex.hwmodel.DefectiveLayer;
import com.branorio.ui.VerticallyScrollablePanel;

import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DefectiveSettingsPanel extends DeviceLayerSettingsPanel
{
  //////////////////////////////////////////////////////////////////////////////////////////
  //class data
  //////////////////////////////////////////////////////////////////////////////////////////
  private static ImageIcon sErrorIcon;

  static
  {
    // The icon is loaded once for the class and shared by every instance.
    sErrorIcon = new ImageIcon(DefectiveSettingsPanel.class.getResource("SPI_ErrorIcon.PNG"));
  }


  //////////////////////////////////////////////////////////////////////////////////////////
  //instance data
  //////////////////////////////////////////////////////////////////////////////////////////
  private DefectiveLayer mDevice;
  /**
   * Created in makeErrorPanel; it stays null until buildUI runs.
   */
  private JEditorPane mErrorEditor;


  //////////////////////////////////////////////////////////////////////////////////////////
  //public interface
  //////////////////////////////////////////////////////////////////////////////////////////
  public DefectiveSettingsPanel(DefectiveLayer aLayer)
  {
    // The superclass keeps the layer as a plain DeviceLayer; this typed copy gives access to
    // getActualModelNumber.
    super(aLayer);
    mDevice = aLayer;
    buildUI();
    refresh();
  }

  ////////////////////////////////////////////////////////////////////////////
  // Overrides of SettingsPanel
  ////////////////////////////////////////////////////////////////////////////
  public void refresh()
  {
    // The common fields are updated first, and the message text below is rebuilt in full on every
    // call.
    super.refresh();

    //Update the text in mErrorEditor
    String msgText = "<font face=\"sans-serif\">This layer appears to be either misconfigured or defective." +
                     "<p>(The hardware model is " + Integer.toHexString(mDevice.getActualModelNumber()) + ", " +
                     "but the device name is reported as \"" + mDevice.getModelName() + "\".)" +
                     "<p>Please contact Example Corp technical support for assistance.<br>" +
                     "<b>Phone:</b> 555-010-0100<br>" +
                     "<b>Email:</b> support@vendor.example" +
                     "</font>";
    // The pane's content type is HTML, so the font, paragraph, line-break and bold tags are
    // rendered rather than shown as text.
    mErrorEditor.setText(msgText);
  }

  ////////////////////////////////////////////////////////////////////////////
  // implementation methods
  ////////////////////////////////////////////////////////////////////////////
  private JPanel makeErrorPanel()
  {
    VerticallyScrollablePanel result = new VerticallyScrollablePanel(new GridBagLayout());

    GridBagConstraints gbc;

    //First the error icon...
    JLabel iconLabel = new JLabel(sErrorIcon);

    gbc = new GridBagConstraints();
    gbc.gridy = 0;
    gbc.gridx = 0;
    // The icon sits in column 0 with zero horizontal weight, so all extra width goes to the text
    // column and the icon stays pinned to the top.
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.weightx = 0.0;  //not growable
    gbc.weighty = 0.5;
    result.add(iconLabel, gbc);

    //Create the error text editor
    mErrorEditor = new JEditorPane();
    // Transparent and read-only, so it reads as text on the panel background rather than as an
    // input field.
    mErrorEditor.setOpaque(false);
    mErrorEditor.setEditable(false);
    mErrorEditor.setContentType("text/html");

    gbc = new GridBagConstraints();
    gbc.gridy = 0;
    gbc.gridx = 1;
    gbc.fill = GridBagConstraints.BOTH;
    // A 12 pixel left inset separates the text from the icon.
    gbc.insets = new Insets(0, 12, 0, 0);
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.weightx = 0.5;  //growable
    gbc.weighty = 0.5;  //growable
    result.add(mErrorEditor, gbc);

    //Set the scroll bar's line increment
    FontMetrics fmtrx;
    fmtrx = mErrorEditor.getFontMetrics(mErrorEditor.getFont());
    // One unit scroll step equals one line of the editor's font, for example 16 pixels for a font
    // whose metrics height is 16.
    result.setScrollableUnitIncrement(fmtrx.getHeight());

    //Done
    return result;
  }

  private void buildUI()
  {
    // Added first so the common info block sits above the error message.
    addCommonLayerControls();

    //The only other control we use is a place to display
    //the error message text
    JPanel errorPanel = makeErrorPanel();
    // The empty border pads the message 4 pixels top and bottom and 6 pixels at the sides inside
    // the scroll pane.
    errorPanel.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
    JScrollPane errorScroll = new JScrollPane(errorPanel);

    addControl(errorScroll, 1, true, true);
  }
}
