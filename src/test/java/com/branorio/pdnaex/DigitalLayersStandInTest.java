package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO449Layer;
import com.branorio.pdnaex.hwmodel.digital.DigitalInOutLayer;
import com.branorio.pdnaex.hwmodel.digital.RelayOutputLayer;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

/** Layer jobs of the digital I/O and relay layers against the stand-in. */
class DigitalLayersStandInTest {

    @Test
    void eachLayerRunsItsJob() throws Exception {
        useStandIn("powerdna", false, "401", "470", "403", "404", "416", "432", "448", "449", "430", "462", "405");
        start();
        // Models 401, 470 and 405 share DigitalInOutLayer, and 430 and 462 share RelayOutputLayer.
        assertEquals(List.of("DigitalInOutLayer", "DigitalInOutLayer", "DigitalIO403Layer", "DigitalIO404Layer", "DigitalIO416Layer", "DigitalIO43XLayer", "DigitalIO448Layer", "DigitalIO449Layer", "RelayOutputLayer", "RelayOutputLayer", "DigitalInOutLayer"), layerClasses());
        for (DeviceLayer layer : iom().getDeviceLayers()) {
            runLayerJob(layer, true);
            assertConfigRoundTrip(layer);
        }

        // Indices follow the order passed to useStandIn: 449 at 7, 462 at 9 and 405 at 10.
        DigitalIO449Layer dio449 = (DigitalIO449Layer) iom().getDeviceLayers()[7];
        RelayOutputLayer dio462 = (RelayOutputLayer) iom().getDeviceLayers()[9];
        DigitalInOutLayer dio405 = (DigitalInOutLayer) iom().getDeviceLayers()[10];
        // Relays 0 and 5 are on and the rest stay off, in an array sized to the layer's channel
        // count.
        boolean[] relays = new boolean[dio462.getChannelCount()];
        relays[0] = relays[5] = true;
        onEdt(() -> {
            // The threshold is written and then read back from the layer, so the assertion below
            // checks the stored value and not just the local setter.
            dio449.setHighThreshold(DigitalIO449Layer.IMMD, 1, 20f);
            dio449.writeImmediateConfig();
            dio449.readImmediateConfigParameters();
            dio462.setImmediateOutputValues(relays);
            dio462.readConfig();
            dio405.setChannelImmediateValue(2, true);
            dio405.setChannelImmediateValue(9, true);
            dio405.readInputData();
            return null;
        });
        assertEquals(20f, dio449.getHighThresholdParameters(DigitalIO449Layer.IMMD)[1], 0.01f);
        assertArrayEquals(relays, dio462.getImmediateOutputValues());
        // Of inputs 0 to 11, exactly 2 and 9 read 1 after outputs 2 and 9 were set.
        assertEquals(List.of(2, 9), IntStream.range(0, 12).filter(i -> dio405.getInputData()[i] == 1).boxed().toList());
    }
}
