package com.branorio.pdnaex.hwmodel.countertimer;

import com.branorio.daqlib.LayerCapabilities;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.PinoutLabelKeeper;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.hwpanel.countertimer.CounterTimer602_804SettingsPanel;
import com.branorio.util.KeyNotFoundException;

/**
 * Layer model for counter/timer device layers.
 */
public class CounterTimer602_804Layer extends DeviceLayer {

    private int mChannelCount;

    /**
     * Creates a new counter/timer device layer.
     * @param layerIndex the layer's index number
     * @param capabilities a capabilities object describing the layer
     * @throws KeyNotFoundException if capability information is unavailable
     */
    public CounterTimer602_804Layer(int layerIndex, LayerCapabilities capabilities) throws KeyNotFoundException {
        super(layerIndex, capabilities, 0, false, 0, 0);

        // The counter count comes from the "Chnls" capability at index 0. If it is missing,
        // KeyNotFoundException propagates out of the constructor.
        mChannelCount = capabilities.getIntValue(0, "Chnls");
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription() {
        return "Counter/Timer, " + mChannelCount + " counters";
    }

    /**
     * Returns the layer's settings panel for viewing or editing.
     * @return the layer's settings panel
     */
    @Override
    public SettingsPanel getSettingsPanel() {
        return new CounterTimer602_804SettingsPanel(this);
    }

    /**
     * Confirms that a LayerModel is an appropriate model to use with this layer.
     * @param model the LayerModel to test, this parameter must not be null
     * A compatible LayerModel has model number 1538 and option number 2052.
     * 
     * @return true if model is an appropriate LayerModel, false otherwise
     */
    public static boolean isValidModel(LayerModel model) {
        // Both numbers must match. A null model throws NullPointerException instead of returning
        // false.
        return ((model.getModelNum() == 1538) && (model.getOptionNum() == 2052));
    }

    /** {@inheritDoc} */
    @Override
    public void readConfig() {
        // No per-channel data is read here. The method only marks the config as read and clears
        // the modified flag.
        setConfigWasRead();
        setModified(false);
    }

    /** {@inheritDoc} */
    @Override
    public void writeConfig() {
        // Writing only clears the modified and missing flags.
        setModified(false);
        setMissing(false);
    }

    /** {@inheritDoc} */
    @Override
    public String[] getPinNames() {
        // The method returns null when either the model name or its pin labels cannot be found.
        String[] pinLabels = null;
        try {
            String modelName = getModelName();
            pinLabels = PinoutLabelKeeper.getLabelsForDeviceModel(modelName);
        } catch (KeyNotFoundException ex) {
    //Leave pinLabels unchanged
        }        
        return pinLabels;
    }

    /** {@inheritDoc} */
    @Override
    public StorableConfig makeStorableConfig() {
        StorableConfig sc = super.makeStorableConfig();
        return sc;
    }

    /** {@inheritDoc} */
    @Override
    public void loadStorableConfig(StorableConfig sc) {
        super.loadStorableConfig(sc);
    }
}
