/*
 * Starts one program for all three tests against a device with nine layer entries: 601, 602 with
 * option 804, 604, 608, 650, 651, 911, a slot that reports id 403 with a 201's capabilities, and
 * an unknown id. The first test checks the layer class each entry becomes, then runs each layer's
 * job and a configuration round trip. The second writes the IRIG timekeeper time and waits until
 * it reads back. The third starts and stops each layer that can run.
 */
package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.countertimer.CounterTimerLayer;
import com.branorio.pdnaex.hwmodel.countertimer.IrigLayer;
import com.branorio.pdnaex.hwmodel.countertimer.PrecisionTimingLayer;
import com.branorio.pdnaex.hwmodel.countertimer.Quad604Layer;
import com.branorio.pdnaex.hwmodel.countertimer.Vr608Layer;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Layer jobs of the counter, timing, power, defective and unknown layers against the stand-in. */
class TimingLayersStandInTest {

    @BeforeAll
    static void startProgram() throws Exception {
        useStandIn("powerdna", false, "601", "602-804", "604", "608", "650", "651", "911", "403:201", "777");
        start();
    }

    @Test
    void eachLayerRunsItsJob() throws Exception {
        assertEquals(List.of("CounterTimerLayer", "CounterTimer602_804Layer", "Quad604Layer", "Vr608Layer",
                "IrigLayer", "PrecisionTimingLayer", "PowerConverter91XLayer", "DefectiveLayer", "UnknownLayer"),
                layerClasses());
        for (DeviceLayer layer : iom().getDeviceLayers()) {
            runLayerJob(layer, false);
            assertConfigRoundTrip(layer);
            if (layer instanceof CounterTimerLayer || layer instanceof Quad604Layer)
                assertChannelsShowWhole(layer);
        }

        // Index 5 is the 651 entry, which the list above expects to be a PrecisionTimingLayer.
        PrecisionTimingLayer pt651 = (PrecisionTimingLayer) iom().getDeviceLayers()[5];
        select(pt651);
        onEdt(() -> {
            pt651.setRateIs160(true);
            pt651.setTerminated(true);
            return null;
        });
        // Storing and then reloading means the check below sees the values read back from the
        // device, not just the settings set above.
        menu("Store Config");
        menu("Reload Config");
        assertEquals(List.of(true, true), List.of(pt651.isRate160(), pt651.isTerminated()));
    }

    @Test
    void timekeeperTimeIsSetAndReadBack() throws Exception {
        IrigLayer irig = (IrigLayer) iom().getDeviceLayers()[4];
        select(irig);
        Date time = new GregorianCalendar(2025, 6, 4, 12, 30, 15).getTime();
        onEdt(() -> {
            irig.writeTimekeeperTime(time);
            return null;
        });
        // The null check covers a time that has not been read yet; the wait ends only when the
        // time read back equals the one written.
        waitFor(() -> irig.getCurrentTimekeeperTime() != null && time.equals(irig.getCurrentTimekeeperTime().toDate()));
        assertEquals(List.of(), sMessages);
    }

    @Test
    void countersAndTimecodeStartAndStop() throws Exception {
        for (DeviceLayer layer : iom().getDeviceLayers()) {
            // Only RunnableBusDevice layers are started here; each kind starts its first counter
            // or channel, or its input, through its own method.
            if (!(layer instanceof RunnableBusDevice))
                continue;
            select(layer);
            onEdt(() -> {
                if (layer instanceof CounterTimerLayer)
                    ((CounterTimerLayer) layer).setCounterRunning(0, true);
                else if (layer instanceof Quad604Layer)
                    ((Quad604Layer) layer).setChannelRunning(0, true);
                else if (layer instanceof Vr608Layer)
                    ((Vr608Layer) layer).toggleStartStop();
                else if (layer instanceof IrigLayer)
                    ((IrigLayer) layer).setInputRunning(true);
                return null;
            });
            assertRunsThenStops((RunnableBusDevice) layer);
        }
        assertEquals(List.of(), sMessages);
        assertEquals(List.of(), sErrors);
    }
}
