/*
 * Shows a host PC's operating system and IP address, and next to the address a warning with the
 * MTU when it is below 1500. The constructor builds the controls and calls refresh once, and each
 * later call to refresh rereads the values from the same HostPC.
 */
package com.branorio.pdnaex.hwpanel;

import com.branorio.pdnaex.hwmodel.HostPC;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.LabeledTextDisplay;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class HostPcSettingsPanel extends SettingsPanel
{
  private static final ImageIcon sMtuWarnIcon = new ImageIcon(IOModuleSettingsPanel.class.getResource("SPI_WarnIcon.PNG"));  // icon shared with iom panel
  
  private HostPC mDevice;
  
  private LabeledTextDisplay mSystemDisplay;
  private LabeledTextDisplay mIpAddressDisplay;
  private JLabel mIpAddressIconLabel;
  
  
  public HostPcSettingsPanel(HostPC device)
  {
    mDevice = device;
    mSystemDisplay = new LabeledTextDisplay("System:");
    addControl(mSystemDisplay);
    
    mIpAddressDisplay = new LabeledTextDisplay("IP:");
    mIpAddressIconLabel = new JLabel();
    addControl(GuiUtils.makeHorizontalBox(mIpAddressDisplay, 6, mIpAddressIconLabel), 0, false, true);
    
    // use the same label width for all text displays
    equalizeLabels(mSystemDisplay, mIpAddressDisplay);
    
    refresh();
  }
  
  
  @Override
  public void refresh()
  {
    mSystemDisplay.setValue(mDevice.getOSString());
    mIpAddressDisplay.setValue(mDevice.getIPAddressString());
    
    try
    {
      // An MTU string that does not parse as an int throws NumberFormatException, and the catch
      // below then hides the warning label.
      int mtu = Integer.parseInt(mDevice.getMTUString());
      // For example, an MTU of 1400 shows the icon with the text "MTU: 1400", while 1500 or more
      // hides the label.
      if (mtu < 1500) // warn if MTU too small
      {
        mIpAddressIconLabel.setIcon(sMtuWarnIcon);
        mIpAddressIconLabel.setText("MTU: " + mDevice.getMTUString()); 
        mIpAddressIconLabel.setToolTipText("MTU must be 1500 bytes or more. Contact support@vendor.example.");
        mIpAddressIconLabel.setVisible(true);
      }
      else
      {
        mIpAddressIconLabel.setVisible(false);
      }
    }
    catch (NumberFormatException e)
    {
      mIpAddressIconLabel.setVisible(false);
    }
  }

}
