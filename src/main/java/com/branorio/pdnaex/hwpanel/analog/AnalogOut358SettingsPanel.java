/*
 * Settings panel for a 358 output layer that shows the common layer controls and an empty content
 * panel, then refreshes through the base class.
 */
package com.branorio.pdnaex.hwpanel.analog;

import com.branorio.pdnaex.hwmodel.analog.AnalogOut358Layer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;

import javax.swing.JPanel;

public class AnalogOut358SettingsPanel extends DeviceLayerSettingsPanel
{

    private AnalogOut358Layer mDevice;

    public AnalogOut358SettingsPanel(AnalogOut358Layer device)
    {
        super(device);
        mDevice = device;

        buildUI();
        refresh();
    }

    private void buildUI()
    {
        addCommonLayerControls();

        JPanel content_panel = new JPanel();
        addControl(content_panel, 0, true, true);
    }

}
