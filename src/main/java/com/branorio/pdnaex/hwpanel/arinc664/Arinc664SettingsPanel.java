/*
 * Panel for an ARINC-664 device layer with a single Statistics tab. refresh() enables the
 * statistics pane only under full access, then calls refreshInputs(), which copies the device's
 * statistics and device info into the pane.
 */
package com.branorio.pdnaex.hwpanel.arinc664;

import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.arinc664.Arinc664Layer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;

import javax.swing.JTabbedPane;

public class Arinc664SettingsPanel extends DeviceLayerSettingsPanel implements InputSettingsPanel {

  private Arinc664Layer mDevice;
  private Arinc664StatisticsPane mStatisticsPane;

  public Arinc664SettingsPanel(Arinc664Layer device) {
    super(device);
    mDevice = device;
    buildUI();
    // Must follow buildUI(), since refresh() and refreshInputs() use mStatisticsPane.
    refresh();
  }

  @Override
  public void refreshInputs() {
    mStatisticsPane.setStatistics(mDevice.getStatistics());
    mStatisticsPane.setDeviceInfo(mDevice.getDeviceInfo());
  }

  @Override
  public void refresh() {
    super.refresh();
    boolean isFullAccess = (mDevice.getParentIoModule().getAccessMode() == IomAccessMode.FULL);
    mStatisticsPane.setEnabled(isFullAccess);

    // Statistics are reloaded on every refresh, whatever the access mode.
    refreshInputs();
  }

  //region InputSettingsPanel Methods
  @Override
  public void showInputTab() {
    // Do nothing
  }
  //endregion

  private void buildUI() {
    addCommonLayerControls();

    mStatisticsPane = new Arinc664StatisticsPane();

    JTabbedPane tabsPanel = new JTabbedPane();
    tabsPanel.addTab("Statistics", mStatisticsPane);
    addControl(tabsPanel, 1, true, true);
  }

}
