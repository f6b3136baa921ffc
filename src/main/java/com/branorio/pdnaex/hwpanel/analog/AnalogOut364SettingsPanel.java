/*
 * Shows and edits an AnalogOut364Layer device as a Swing panel: a "Lock To Channel 0" checkbox
 * plus one AO364_ChannelPane per channel inside a scroll pane. The constructor builds the
 * controls, then refresh copies the device's wave, sweep and running state into them. User edits
 * come back through itemStateChanged and the pane listener callbacks, which write to the device.
 * Start/stop and sweep send device commands and show any DqCmdException through ErrorReporter.
 * While refresh runs, mIsRefreshing is true so that the callbacks fired by its own updates do not
 * write back to the device.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.analog.AnalogOut364Layer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.ui.GuiUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;

public class AnalogOut364SettingsPanel extends DeviceLayerSettingsPanel
    implements ItemListener, AO364_ChannelPane.Listener {
  /**
   * mDevice must be set before buildUI, which reads the channel count from it, and buildUI must
   * run before refresh, which uses the panes and checkbox it creates.
   */
  public AnalogOut364SettingsPanel(AnalogOut364Layer dev) {
    super(dev);
    mDevice = dev;
    buildUI();
    refresh();
  }

 /*
  * ======================================================================
  * Refresh
  * ======================================================================
  */
  public void refresh() {
    super.refresh();

    // The setters below can fire itemStateChanged or channelConfigChanged, and those return early
    // while this flag is set, so values just read are not written back.
    mIsRefreshing = true;

    IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();

    // The loop indexes mChannelPanes by the device's channel count, so that count must not exceed
    // the array length fixed in buildUI.
    for (int i = 0; i < mDevice.getChannelCount(); i++) {
      mChannelPanes[i].setEnabled(accessMode == IomAccessMode.FULL);
      mChannelPanes[i].setWaveConfig(mDevice.getChannelWaveSettings(i));
      mChannelPanes[i].setSweepConfig(mDevice.getChannelSweepSettings(i));
      mChannelPanes[i].setRunning(mDevice.isChannelRunning(i));
    }

    mLockToChan0Check.setSelected(mDevice.isLockedToChannel0());
    // Like the channel panes, the checkbox is editable only in FULL access mode.
    mLockToChan0Check.setEnabled(accessMode == IomAccessMode.FULL);
    
    mIsRefreshing = false;
  }
  
 /*
  * ======================================================================
  * Event handling
  * ======================================================================
  */
  public void itemStateChanged(ItemEvent e) {
    // Ignores the event raised when refresh calls setSelected on the checkbox.
    if (mIsRefreshing) { return; }

    if (e.getSource() == mLockToChan0Check) {
      mDevice.setLockedToChannel0(mLockToChan0Check.isSelected());
    }
  }
  
  /**
   * Each edit writes both the wave and the sweep settings for the pane's channel, whichever one
   * changed.
   */
  public void channelConfigChanged(AO364_ChannelPane pane) {
    if (mIsRefreshing) { return; }

    mDevice.setChannelWaveSettings(pane.getChannelNum(), pane.getWaveConfig());
    mDevice.setChannelSweepSettings(pane.getChannelNum(), pane.getSweepConfig());
  }

  /**
   * Runs even while mIsRefreshing is set, because a click is a direct command, not a value echo.
   */
  public void channelStartStopClicked(AO364_ChannelPane pane)
  {
    int chanNum = pane.getChannelNum();

    try {
      mDevice.toggleChannelRunning(chanNum);;
    } catch (DqCmdException e) {
      ErrorReporter.show(ErrorReporter.msgForDqCmdException(e));
    }

    // The running state is read back from the device rather than flipped locally, so the pane
    // stays correct even when the toggle threw.
    pane.setRunning(mDevice.isChannelRunning(chanNum));

    // Re-reads every channel and the checkbox after the command.
    refresh();
  }

  public void channelSweepClicked(AO364_ChannelPane pane)
  {
    // A failed sweep is only reported, and no refresh follows.
    try {
      mDevice.doSweep(pane.getChannelNum());
    } catch (DqCmdException e) {
      ErrorReporter.show(ErrorReporter.msgForDqCmdException(e));
    }
  }
  
 /*
  * ======================================================================
  * Private methods
  * ======================================================================
  */
  private void buildUI() {
    addCommonLayerControls();
    mLockToChan0Check = new JCheckBox("Lock To Channel 0");
    GuiUtils.adjustToggleButtonInsets(mLockToChan0Check);
    mLockToChan0Check.addItemListener(this);
    addControl(mLockToChan0Check, 0, true);
   
    // The array size is fixed here from the device's channel count.
    mChannelPanes = new AO364_ChannelPane[mDevice.getChannelCount()];
    for (int i = 0; i < mChannelPanes.length; i++) {
      // Each pane holds its own index, and the callbacks use it through getChannelNum to address
      // the device channel.
      mChannelPanes[i] = new AO364_ChannelPane(i);
      mChannelPanes[i].setPaneListener(this);
    }

    mChannelsScrollPane = new JScrollPane(buildMultiPortsPane(mChannelPanes));
    GuiUtils.resizeScrollPaneToContents(mChannelsScrollPane);
    // Each scroll-arrow step moves 20 pixels.
    mChannelsScrollPane.getVerticalScrollBar().setUnitIncrement(20);
    addControl(mChannelsScrollPane, 3,
               true, true);
  }
  
 /*
  * ======================================================================
  * Instance variables
  * ======================================================================
  */
  private AnalogOut364Layer       mDevice;
  private AO364_ChannelPane[]     mChannelPanes;
  private JScrollPane             mChannelsScrollPane;
  private JCheckBox               mLockToChan0Check;
  /**
   * True only during refresh, where it suppresses writes back to the device.
   */
  private boolean                 mIsRefreshing;
}
