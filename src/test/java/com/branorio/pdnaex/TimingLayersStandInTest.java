package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branorio.pdnaex.hwmodel.DeviceLayer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Layer jobs of the counter, timing, power, defective and unknown layers against the stand-in. */
class TimingLayersStandInTest {

    @Test
    void eachLayerRunsItsJob() throws Exception {
        useStandIn("powerdna", false, "601", "602-804", "604", "608", "650", "651", "911", "403:201", "777");
        start();
        assertEquals(List.of("CounterTimerLayer", "CounterTimer602_804Layer", "Quad604Layer", "Vr608Layer", "IrigLayer", "PrecisionTimingLayer", "PowerConverter91XLayer", "DefectiveLayer", "UnknownLayer"), layerClasses());
        for (DeviceLayer layer : iom().getDeviceLayers())
            runLayerJob(layer, false);
    }
}
