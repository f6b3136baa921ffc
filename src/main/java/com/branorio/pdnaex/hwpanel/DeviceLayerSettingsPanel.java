/*
 * Base for the per-layer settings panels. It keeps one DeviceLayer and builds a shared block of
 * read-only info fields, a "Modifiable" checkbox and an enclosure thumbnail, which refresh fills
 * from the layer. Subclasses must call addCommonLayerControls before refresh, because refresh
 * writes to fields that method creates. Checkbox changes go back to the layer through
 * handleEnabledCheckbox, while mIsRefreshing stops refresh's own setSelected from being written
 * back. buildMultiPortsPane stacks subclass panels with dividers between them.
 */
package com.branorio.pdnaex.hwpanel;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.LabeledTextDisplay;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public abstract class DeviceLayerSettingsPanel extends SettingsPanel
{
  /////////////////////////////////////////////////////////////////////////////////////////////////
  // instance data
  /////////////////////////////////////////////////////////////////////////////////////////////////
  private DeviceLayer mDevice;
  private LabeledTextDisplay mModelDisplay;
  private LabeledTextDisplay mInfoDisplay;
  private LabeledTextDisplay mSerialNumDisplay;
  private LabeledTextDisplay mMfgDateDisplay;
  private LabeledTextDisplay mCalDateDisplay;
  private LabeledTextDisplay mBaseAddressDisplay;
  private LabeledTextDisplay mIrqDisplay;
  private JCheckBox mEnabledCheckbox;
  /**
   * True only while refresh is copying layer values into the controls.
   */
  private boolean mIsRefreshing;

  /////////////////////////////////////////////////////////////////////////////////////////////////
  //Protected Interface
  /////////////////////////////////////////////////////////////////////////////////////////////////
  protected DeviceLayerSettingsPanel(DeviceLayer aDevice)
  {
    // Only stores the layer; no controls exist until addCommonLayerControls runs.
    mDevice = aDevice;
  }

  protected void addCommonLayerControls()
  {
    //Create the common layer info displays
    mModelDisplay = new LabeledTextDisplay("Model:");
    mInfoDisplay = new LabeledTextDisplay("Info:");
    mSerialNumDisplay = new LabeledTextDisplay("S/N:");
    mMfgDateDisplay = new LabeledTextDisplay("Mfg. Date:");
    mCalDateDisplay = new LabeledTextDisplay("Cal. Date:");
    mBaseAddressDisplay = new LabeledTextDisplay("Base Addr.:");
    mIrqDisplay = new LabeledTextDisplay("IRQ:");

    ////////////////////////////////////////////////////////////////
    //Add the checkbox used to toggle enabled state
    ////////////////////////////////////////////////////////////////
    mEnabledCheckbox = new JCheckBox("Modifiable");
    GuiUtils.adjustToggleButtonInsets(mEnabledCheckbox);
    // A JCheckBox fires ItemEvents for programmatic setSelected calls as well as for clicks, which
    // is why handleEnabledCheckbox checks mIsRefreshing.
    mEnabledCheckbox.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent evt)
      {
        DeviceLayerSettingsPanel.this.handleEnabledCheckbox();
      }
    });

    //Create a thumbnail showing the type of enclosure and the current layer
    IOModule parentModule = mDevice.getParentIoModule();
    JPanel thumbnailPanel = null;

    // CUBE, MILCUBE, FLATRACK and MILRACK each get their own thumbnail, and any other enclosure
    // type is drawn with RackThumbnail. The layer number is passed along; CubeThumbnail uses it to
    // highlight that layer.
    switch (parentModule.getModelInfo().getEnclosureType())
    {
      case CUBE:
        thumbnailPanel = new CubeThumbnail(parentModule, mDevice.getLayerNumber());
        break;
      case MILCUBE:
        thumbnailPanel = new MilCubeThumbnail(parentModule, mDevice.getLayerNumber());
        break;
      case FLATRACK:
        thumbnailPanel = new FlatrackThumbnail(parentModule, mDevice.getLayerNumber());
        break;
      case MILRACK:
        thumbnailPanel = new MilRackThumbnail(parentModule, mDevice.getLayerNumber());
        break;
      default:
        thumbnailPanel = new RackThumbnail(parentModule, mDevice.getLayerNumber());
        break;
    }

    //Add all common layer controls to the panel
    VerticalControlPanel vpane = new VerticalControlPanel(0, 0);
    vpane.addControl(mModelDisplay);
    vpane.addControl(mInfoDisplay);
    vpane.addControl(mSerialNumDisplay);
    vpane.addControl(mMfgDateDisplay);
    vpane.addControl(mCalDateDisplay);
    vpane.addControl(mBaseAddressDisplay);
    vpane.addControl(mIrqDisplay);
    // The checkbox goes last, with addControl arguments that differ from those of the text
    // displays.
    vpane.addControl(mEnabledCheckbox, 0, false, true);

    //Equalize the alignment of all labels
    equalizeLabels(mModelDisplay, mInfoDisplay, mSerialNumDisplay, mMfgDateDisplay, mCalDateDisplay,
                   mBaseAddressDisplay, mIrqDisplay);

    //Now create a panel that lets us place the thumnail next to the fields
    JPanel co = new JPanel(new GridBagLayout());
    int nextCol = 0;
    GridBagConstraints gbc;

    // The info column sits at grid column 0 with no weight and a top-left anchor, so it keeps its
    // preferred size.
    gbc = new GridBagConstraints();
    gbc.gridy = 0;
    gbc.gridx = nextCol++;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    co.add(vpane, gbc);

    gbc = new GridBagConstraints();
    gbc.gridy = 0;
    gbc.gridx = nextCol++;
    // The thumbnail sits in column 1, 12 pixels to the right, and takes all spare space with
    // weight 1.0. The NORTHEAST anchor keeps it in the top-right corner of that space.
    gbc.insets = new Insets(0, 12, 0, 0);
    gbc.anchor = GridBagConstraints.NORTHEAST;
    gbc.weightx = 1.0;  //growable
    gbc.weighty = 1.0;  //growable
    co.add(thumbnailPanel, gbc);

    //Finally add the combined panel
    addControl(co, 2);
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////
  // Overrides of SettingsPanel
  /////////////////////////////////////////////////////////////////////////////////////////////////
  public void refresh()
  {
    // Set before the setSelected call below, so the ItemEvent that call can fire is ignored by
    // handleEnabledCheckbox.
    mIsRefreshing = true;

    //Refresh the common info data members
    mModelDisplay.setValue(mDevice.getModelName());
    mInfoDisplay.setValue(mDevice.getDescription());
    mSerialNumDisplay.setValue(mDevice.getSerialNumber());
    mEnabledCheckbox.setSelected(mDevice.getEnabled());

    //Update the formatted dates
    DateFormat dtFmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
    Date dt = mDevice.getManufacturingDate();
    mMfgDateDisplay.setValue(((dt != null) ? dtFmt.format(dt) : "<unknown>"));
    dt = mDevice.getCalibrationDate();
    mCalDateDisplay.setValue(((dt != null) ? dtFmt.format(dt) : "<unknown>"));

    //Update the formatted base address and IRQ
    mBaseAddressDisplay.setValue("0x" + Long.toHexString(mDevice.getBaseAddress()).toUpperCase());
    mIrqDisplay.setValue(Integer.toString(mDevice.getIrq()));

    mIsRefreshing = false;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////////
  //implementation methods
  /////////////////////////////////////////////////////////////////////////////////////////////////
  public void handleEnabledCheckbox()
  {
    // Skips changes caused by refresh, so reading the layer does not write its enabled flag back.
    if (mIsRefreshing)
      return;

    mDevice.setEnabled(mEnabledCheckbox.isSelected());
  }

  protected JPanel buildMultiPortsPane(JPanel[] panels)
  {
    VerticalControlPanel result = new VerticalControlPanel();
    for (int i = 0; i < panels.length; i++)
    {
      // Only the last panel gets true as the final argument, and a divider follows every panel
      // except the last. For three panels there are dividers after panels 0 and 1, and an empty
      // array gives an empty panel.
      result.addControl(panels[i], 0, false, i == panels.length - 1);

      if (i < panels.length - 1)
        result.addDivider();
    }

    return result;
  }
}
