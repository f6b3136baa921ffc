package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.analog.AO318_AdcSubchannel;
import com.branorio.pdnaex.hwmodel.analog.AO318_RangeLimit;
import com.branorio.pdnaex.hwmodel.analog.AnalogOut318Layer;
import com.branorio.pdnaex.hwmodel.analog.AnalogOut364Layer;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Layer jobs of the analog output layers against the stand-in. */
class AnalogOutLayersStandInTest {

    /**
     * Runs once for the class, so every test acts on the same program and layer state.
     */
    @BeforeAll
    static void startProgram() throws Exception {
        useStandIn("powerdna", false, "302", "333", "318", "358", "364");
        start();
    }

    @Test
    void eachLayerRunsItsJob() throws Exception {
        assertEquals(List.of("AnalogOutputLayer", "AnalogOutputLayer", "AnalogOut318Layer", "AnalogOut358Layer", "AnalogOut364Layer"), layerClasses());
        for (DeviceLayer layer : iom().getDeviceLayers()) {
            // The job flag is false for AO-358 and AO-364 only.
            runLayerJob(layer, !layer.getModelName().matches("AO-3(58|64)"));
            assertConfigRoundTrip(layer);
        }
    }

    @Test
    void circuitBreakerAndOutputAreStoredAndReloaded() throws Exception {
        AnalogOut318Layer ao318 = (AnalogOut318Layer) iom().getDeviceLayers()[2];
        select(ao318);
        // The first limit is replaced with a new object built from cloned arrays, so the edits
        // reach the layer only through setRangeLimits.
        AO318_RangeLimit[] limits = ao318.getRangeLimits();
        AO318_RangeLimit first = limits[0];
        int[] subchannels = first.getSubchannels().clone();
        // Subchannel 0 is set from the ADC index of AB_VOLTAGE, and after reload it must read back
        // as that same virtual subchannel.
        subchannels[0] = AO318_AdcSubchannel.AB_VOLTAGE.getAdcIndex();
        double[] over = first.getOverLimits().clone();
        over[0] = 5.5;
        limits[0] = new AO318_RangeLimit(first.getUnderLimits().clone(), over, subchannels,
                first.getIsCbAutoReset(), first.getCbRetryCount(), first.getCbReenableRate(), first.getAdcRate(),
                first.getEnabledDac());
        onEdt(() -> {
            ao318.setChannelImmediateRelativeValue(1, 0.625f);
            ao318.setRangeLimits(limits, -1, -1);
            return null;
        });
        // Store then Reload must keep the edited subchannel, the 5.5 over-limit (within 0.01) and
        // the 0.625 relative output.
        menu("Store Config");
        menu("Reload Config");
        assertEquals(AO318_AdcSubchannel.AB_VOLTAGE, ao318.getRangeLimits()[0].getVirtualSubchannels()[0]);
        assertEquals(5.5, ao318.getRangeLimits()[0].getOverLimits()[0], 0.01);
        assertEquals(0.625f, ao318.getChannelImmediateRelativeValue(1), 0.001f);
        assertEquals(List.of(), sMessages);
    }

    @Test
    void waveformChannelStartsAndStops() throws Exception {
        AnalogOut364Layer ao364 = (AnalogOut364Layer) iom().getDeviceLayers()[4];
        select(ao364);
        onEdt(() -> {
            // Starting channel 1 marks the bus running, and toggling that channel off again leaves
            // the bus stopped.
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
