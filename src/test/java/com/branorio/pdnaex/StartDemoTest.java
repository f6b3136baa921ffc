/*
 * Starts the program once in demo mode for both tests, so they share one running program and its
 * IOM. The first test checks the titles and the five demo layers in slot order. It then checks
 * that selecting the IOM and then each layer reads that item's configuration and shows a panel of
 * the layer's settings-panel class on the right of the main splitter. The second test reads input
 * data from the first layer until a value changes.
 */
package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.pdnaex.hwmodel.analog.AnalogInputLayer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** P1-P3 in demo mode: the program starts, scans and shows each device's panel. */
class StartDemoTest {

    @BeforeAll
    static void startProgram() throws Exception {
        useDemoMode();
        start();
    }

    @Test
    void startScansAndShowsEachDevicePanel() throws Exception {
        PdxMainFrame frame = PdxMainFrame.getInstance();
        assertEquals("PowerDNA Explorer (Demo)", onEdt(frame::getTitle));
        IOModule iom = iom();
        assertEquals("IOM_10238 (Demo)", iom.getName());
        List<String> models = new ArrayList<>();
        for (DeviceLayer layer : iom.getDeviceLayers())
            models.add(layer.getModelName());
        assertEquals(List.of("AI-201-100", "AI-225", "AI-205", "AO-318", "DIO-403"), models);

        JSplitPane splitter = (JSplitPane) field(frame, "mMainSplitter");
        select(iom);
        assertTrue(iom.wasConfigRead());
        for (DeviceLayer layer : iom.getDeviceLayers()) {
            select(layer);
            assertTrue(layer.wasConfigRead());
            // Classes are compared, not instances, so only the kind of panel on the right is
            // checked.
            assertSame(layer.getSettingsPanel().getClass(), onEdt(splitter::getRightComponent).getClass());
        }
        // Empty error and message lists mean the selections raised no error and showed no message.
        assertEquals(List.of(), sErrors);
        assertEquals(List.of(), sMessages);
    }

    @Test
    void toggledReadOfTheDemoLayerChangesItsValues() throws Exception {
        AnalogInputLayer ai201 = (AnalogInputLayer) iom().getDeviceLayers()[0];
        select(ai201);
        menu("Start Reading Input Data");
        // The first value is taken only after data exists; the next wait passes only once a later
        // reading differs from it.
        waitFor(ai201::hasInputData);
        double first = ai201.getInputData().get(0).getValue();
        waitFor(() -> ai201.getInputData().get(0).getValue() != first);
        menu("Stop Reading Input Data");
        assertEquals(List.of(), sMessages);
    }
}
