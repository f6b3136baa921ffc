package com.branorio.pdnaex.hwmodel;

import com.branorio.daqlib.LayerCapabilities;
import com.branorio.pdnaex.hwpanel.DefectiveSettingsPanel;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.util.KeyNotFoundException;

/**
 * A layer whose slot reports one model while its capabilities name another: it is misconfigured
 * or defective, so, like an unknown layer, it offers no settings of its own.
 */
public class DefectiveLayer extends UnknownLayer {

    private final int mActualModelNumber;

    public DefectiveLayer(int layerIndex, int actualModelNumber, LayerCapabilities capabilities) throws KeyNotFoundException {
        super(layerIndex, capabilities);
        mActualModelNumber = actualModelNumber;
    }

    /** The model number that the slot itself reports. */
    public int getActualModelNumber() {
        return mActualModelNumber;
    }

    @Override
    public String getDescription() {
        return "<Defective layer>";
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new DefectiveSettingsPanel(this);
    }
}
