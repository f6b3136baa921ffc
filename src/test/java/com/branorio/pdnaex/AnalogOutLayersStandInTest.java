package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.analog.AnalogOut364Layer;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Layer jobs of the analog output layers against the stand-in. */
class AnalogOutLayersStandInTest {

    @BeforeAll
    static void startProgram() throws Exception {
        useStandIn("powerdna", false, "302", "333", "318", "358", "364");
        start();
    }

    @Test
    void eachLayerRunsItsJob() throws Exception {
        assertEquals(List.of("AnalogOutputLayer", "AnalogOutputLayer", "AnalogOut318Layer", "AnalogOut358Layer", "AnalogOut364Layer"), layerClasses());
        for (DeviceLayer layer : iom().getDeviceLayers()) {
            runLayerJob(layer, !layer.getModelName().matches("AO-3(58|64)"));
            assertConfigRoundTrip(layer);
        }
    }

    @Test
    void waveformChannelStartsAndStops() throws Exception {
        AnalogOut364Layer ao364 = (AnalogOut364Layer) iom().getDeviceLayers()[4];
        select(ao364);
        onEdt(() -> {
            ao364.setChannelRunning(1, true);
            return null;
        });
        assertTrue(ao364.isBusRunning());
        onEdt(() -> {
            ao364.toggleChannelRunning(1);
            return null;
        });
        assertFalse(ao364.isBusRunning());
        assertEquals(List.of(), sMessages);
        assertEquals(List.of(), sErrors);
    }
}
