package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branorio.pdnaex.hwmodel.DeviceLayer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Layer jobs of the serial, CAN and avionics bus layers against the stand-in. */
class BusLayersStandInTest {

    @Test
    void eachLayerRunsItsJob() throws Exception {
        useStandIn("powerdna", false, "501", "504", "503", "512", "453", "664", "553");
        start();
        assertEquals(List.of("SerialPortLayer", "Serial504Layer", "CanLayer", "Arinc429Layer", "Arinc708Layer", "Arinc664Layer", "MilStd1553Layer"), layerClasses());
        for (DeviceLayer layer : iom().getDeviceLayers())
            runLayerJob(layer, layer.getModelName().startsWith("SL-512"));
    }
}
