package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branorio.pdnaex.hwmodel.DeviceLayer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Layer jobs of the digital I/O and relay layers against the stand-in. */
class DigitalLayersStandInTest {

    @Test
    void eachLayerRunsItsJob() throws Exception {
        useStandIn("powerdna", false, "401", "470", "403", "404", "416", "432", "448", "449", "430", "462");
        start();
        assertEquals(List.of("DigitalInOutLayer", "DigitalInOutLayer", "DigitalIO403Layer", "DigitalIO404Layer", "DigitalIO416Layer", "DigitalIO43XLayer", "DigitalIO448Layer", "DigitalIO449Layer", "RelayOutputLayer", "RelayOutputLayer"), layerClasses());
        for (DeviceLayer layer : iom().getDeviceLayers()) {
            runLayerJob(layer, true);
            assertConfigRoundTrip(layer);
        }
    }
}
