/*
 * Settings panel for an unknown layer that builds only the common layer controls plus a blank
 * JPanel, then refreshes once at construction.
 */
package com.branorio.pdnaex.hwpanel;

import com.branorio.pdnaex.hwmodel.UnknownLayer;

import javax.swing.JPanel;

public class UnknownSettingsPanel extends DeviceLayerSettingsPanel
{
    private UnknownLayer mDevice;
    
    public UnknownSettingsPanel(UnknownLayer device)
    {
        super(device);
        mDevice = device;
        buildUI();
        refresh();
    }
    
    private void buildUI()
    {
        addCommonLayerControls();
        addControl(new JPanel(), 0, true, true);
    }
}
