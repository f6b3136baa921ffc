package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branorio.pdnaex.hwmodel.DeviceLayer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Layer jobs of the analog input layers against the stand-in. */
class AnalogInLayersStandInTest {

    @Test
    void eachAnalogInputLayerRunsItsJob() throws Exception {
        useStandIn("powerdna", false, "201", "225", "208", "211", "212", "222", "224", "254", "255", "256", "204", "207", "248");
        start();
        assertEquals(List.of("AnalogInputLayer", "AnalogInputLayer", "AnalogIn208Layer", "AnalogIn211Layer",
                "AnalogIn212Layer", "AnalogIn222Layer", "AnalogIn224Layer", "AnalogIn254Layer", "AnalogIn255Layer",
                "AnalogIn255Layer", "AnalogInputLayer", "AnalogInputLayer", "AnalogInputLayer"), layerClasses());
        for (DeviceLayer layer : iom().getDeviceLayers()) {
            runLayerJob(layer, !layer.getModelName().matches("AI-25[456]"));
            if (!layer.getModelName().equals("AI-208"))
                assertConfigRoundTrip(layer);
            if (!layer.getModelName().matches("AI-25[456]"))
                assertChannelsShowWhole(layer);
        }
    }
}
