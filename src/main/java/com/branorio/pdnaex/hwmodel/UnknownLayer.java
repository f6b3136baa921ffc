/*
 * Serves as the device layer for a layer type with no dedicated model. It passes zero or false for
 * the base constructor's extra values and reports no pin names. Reading or writing config only
 * resets status flags.
 */
package com.branorio.pdnaex.hwmodel;

import com.branorio.daqlib.LayerCapabilities;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.UnknownSettingsPanel;
import com.branorio.util.KeyNotFoundException;

public class UnknownLayer extends DeviceLayer {

    public UnknownLayer(int layerIndex, LayerCapabilities capabilities) throws KeyNotFoundException {
        super(layerIndex, capabilities, 0, false, 0, 0);
    }

    public String getDescription() {
        return "<Unknown layer type>";
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new UnknownSettingsPanel(this);
    }

    public String[] getPinNames() {
        // Returns null rather than an empty array, so callers have to handle null.
        return null;
    }

    @Override
    public void readConfig() {
        // Marks the config as read and unmodified without any device access.
        setConfigWasRead();
        setModified(false);
    }

    @Override
    public void writeConfig() {
        setModified(false);
        setMissing(false);
    }

}
