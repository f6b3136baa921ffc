package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO403Layer;
import com.branorio.stubs.IomStandIn;

import java.util.List;

import org.junit.jupiter.api.Test;

/** P6 against the stand-in: SINGLE, TOGGLE and AUTO reads, and a failed read. */
class ReadInputsStandInTest {

    static String readItemText() throws Exception {
        return onEdt(() -> ((javax.swing.JMenuItem) field(PdxMainFrame.getInstance(), "mReadDataMenuItem")).getText());
    }

    @Test
    void inputsAreReadOnceToggledAndAutomatically() throws Exception {
        IomStandIn standIn = useStandIn("powerdna", false, "40", "201", "403", "604");
        start();
        IOModule iom = iom();
        DeviceLayer[] layers = iom.getDeviceLayers();
        InputDevice ai201 = (InputDevice) layers[0];
        DigitalIO403Layer dio = (DigitalIO403Layer) layers[1];
        InputDevice quad = (InputDevice) layers[2];

        select(iom);
        // Selecting the IOM alone brings input data, with no menu pick.
        waitFor(iom::hasInputData);

        select(layers[2]);
        menu("Read Input Data");
        assertTrue(quad.hasInputData());

        select(layers[0]);
        menu("Start Reading Input Data");
        assertEquals("Stop Reading Input Data", readItemText());
        waitFor(ai201::hasInputData);
        select(dio);
        // The label follows the selected layer: dio shows Start even though layer 0 is still
        // reading.
        assertEquals("Start Reading Input Data", readItemText());
        onEdt(() -> {
            dio.setPortImmediateValues(0, 0x5A);
            return null;
        });
        menu("Start Reading Input Data");
        // The wait lasts until the first input value equals 0x5A, the value just set on port 0.
        waitFor(() -> dio.hasInputData() && dio.getInputData()[0] == 0x5A);
        select(layers[0]);
        assertEquals("Stop Reading Input Data", readItemText());
        menu("Stop Reading Input Data");
        assertEquals("Start Reading Input Data", readItemText());
        assertEquals(List.of(), sMessages);

        standIn.close();
        select(layers[2]);
        menu("Read Input Data");
        // The sleep gives the failed read time to show its pane, which names the loopback address.
        Thread.sleep(1200);
        assertEquals(1, sMessages.size(), sMessages.toString());
        assertTrue(sMessages.get(0).contains("127.0.0.1"), sMessages.get(0));
        assertEquals(List.of(), sErrors);
    }
}
