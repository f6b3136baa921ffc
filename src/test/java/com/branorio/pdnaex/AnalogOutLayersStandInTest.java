package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branorio.pdnaex.hwmodel.DeviceLayer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Layer jobs of the analog output layers against the stand-in. */
class AnalogOutLayersStandInTest {

    @Test
    void eachLayerRunsItsJob() throws Exception {
        useStandIn("powerdna", false, "302", "333", "318", "358", "364");
        start();
        assertEquals(List.of("AnalogOutputLayer", "AnalogOutputLayer", "AnalogOut318Layer", "AnalogOut358Layer", "AnalogOut364Layer"), layerClasses());
        for (DeviceLayer layer : iom().getDeviceLayers())
            runLayerJob(layer, !layer.getModelName().matches("AO-3(58|64)"));
    }
}
