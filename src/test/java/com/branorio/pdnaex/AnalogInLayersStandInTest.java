package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.analog.AnalogIn208Layer;
import com.branorio.pdnaex.hwmodel.analog.AnalogInputLayer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Layer jobs of the analog input layers against the stand-in. */
class AnalogInLayersStandInTest {

    @Test
    void eachAnalogInputLayerRunsItsJob() throws Exception {
        useStandIn("powerdna", false, "201", "225", "208", "211", "212", "222", "224", "254", "255", "256", "204", "207", "248", "228");
        start();
        // Several models share the generic AnalogInputLayer, and models 255 and 256 both map to
        // AnalogIn255Layer.
        assertEquals(List.of("AnalogInputLayer", "AnalogInputLayer", "AnalogIn208Layer", "AnalogIn211Layer",
                "AnalogIn212Layer", "AnalogIn222Layer", "AnalogIn224Layer", "AnalogIn254Layer", "AnalogIn255Layer",
                "AnalogIn255Layer", "AnalogInputLayer", "AnalogInputLayer", "AnalogInputLayer", "AnalogInputLayer"), layerClasses());
        for (DeviceLayer layer : iom().getDeviceLayers()) {
            // The job flag is false only for models AI-254, AI-255 and AI-256, which also skip the
            // channel display check below.
            runLayerJob(layer, !layer.getModelName().matches("AI-25[456]"));
            // AI-208 is left out of the generic round trip, and its excitation setting is checked
            // on its own at the end.
            if (!layer.getModelName().equals("AI-208"))
                assertConfigRoundTrip(layer);
            if (!layer.getModelName().matches("AI-25[456]"))
                assertChannelsShowWhole(layer);
        }
        for (AnalogInputLayer.InputValue value : ((AnalogInputLayer) iom().getDeviceLayers()[13]).getInputData())
            assertTrue(Double.isFinite(value.getValue()), "AI-228 " + value.getValue());

        AnalogIn208Layer ai208 = (AnalogIn208Layer) iom().getDeviceLayers()[2];
        select(ai208);
        onEdt(() -> {
            ai208.setExcitationAValue(3.25f);
            return null;
        });
        // Store then Reload must bring back the value set on the EDT, within 0.005.
        menu("Store Config");
        menu("Reload Config");
        assertEquals(3.25f, ai208.getExcitationAValue(), 0.005f);
    }
}
