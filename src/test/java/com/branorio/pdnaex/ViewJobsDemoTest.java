/*
 * Starts one demo program for three tests of view-only menu jobs. The hardware report is saved
 * through its dialog to a temporary file and checked for the IOM name and each layer's model. The
 * wiring diagram window is checked against the pin names of two selected layers and then hidden.
 * The About box's label text must carry the version followed by the demo mark.
 */
package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.pinout.PinoutDiagramWindow;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** P13, P14 and P17 in demo mode: hardware report, wiring diagram and About. */
class ViewJobsDemoTest {

    @BeforeAll
    static void startProgram() throws Exception {
        useDemoMode();
        start();
    }

    @Test
    void hardwareReportListsEachLayerAndIsSaved(@TempDir Path dir) throws Exception {
        // The target file and the dialog handler are set before the menu runs, and the handler
        // clicks Save As before Done, so the file read below holds the saved report.
        sFile = dir.resolve("report.txt").toFile();
        sDialogHandler = d -> {
            if (d instanceof HardwareReportWindow) {
                button(d, "Save As...").doClick(0);
                button(d, "Done").doClick(0);
            }
        };
        menu("Show Hardware Report");
        String report = Files.readString(sFile.toPath());
        assertTrue(report.contains("IOM_10238 (Demo)"), report);
        for (DeviceLayer layer : iom().getDeviceLayers())
            assertTrue(report.contains("Model: " + layer.getModelName()), layer.getModelName());
        assertEquals(List.of(), sMessages);
    }

    @Test
    void wiringDiagramFollowsTheSelectedLayer() throws Exception {
        DeviceLayer[] layers = iom().getDeviceLayers();
        PinoutDiagramWindow window = (PinoutDiagramWindow) field(PdxMainFrame.getInstance(), "mPinoutWindow");
        JTable table = (JTable) field(window, "mPinoutTable");
        // Layers 0 and 4 of the demo IOM are the AI-201-100 and the DIO-403, so the window has to
        // follow a change between two layer kinds.
        for (DeviceLayer layer : new DeviceLayer[] {layers[0], layers[4]}) {
            select(layer);
            // The menu is used only while the window is hidden; for the second layer it is already
            // showing and only the selection changes.
            if (!window.isShowing())
                menu("Show Wiring Diagram");
            assertTrue(((JLabel) field(window, "mLayerLabel")).getText().startsWith(layer.getModelName()));
            // Every cell is joined with '|' into one string, so each pin name only has to appear
            // in some cell.
            String shown = onEdt(() -> {
                StringBuilder cells = new StringBuilder();
                for (int r = 0; r < table.getRowCount(); r++)
                    for (int c = 0; c < table.getColumnCount(); c++)
                        cells.append(table.getValueAt(r, c)).append('|');
                return cells.toString();
            });
            for (String pin : layer.getPinNames())
                assertTrue(shown.contains(pin), pin);
        }
        menu("Hide Wiring Diagram");
        assertFalse(window.isShowing());
        // After hiding, the same item reads Show Wiring Diagram again.
        assertEquals("Show Wiring Diagram", onEdt(() -> menuItem("Show Wiring Diagram").getText()));
    }

    @Test
    void aboutShowsTheVersionAndDemo() throws Exception {
        // The AtomicReference carries the collected text out of the dialog handler's lambda to the
        // assertion.
        AtomicReference<String> shown = new AtomicReference<>();
        sDialogHandler = d -> {
            if (d instanceof AboutBox) {
                StringBuilder text = new StringBuilder();
                for (java.awt.Component c : ((java.awt.Container) d.getContentPane()).getComponents())
                    collectText(c, text);
                shown.set(text.toString());
                button(d, "OK").doClick(0);
            }
        };
        menu("About PowerDNA Explorer");
        // The version is followed by "</b> (Demo)", so the label's bold version must be followed
        // directly by the demo mark.
        assertTrue(shown.get().contains(AboutBox.getVersionString() + "</b> (Demo)"), shown.get());
    }

    /**
     * Walks the component tree depth first, adding each JLabel's text and a newline; a JLabel is
     * also a Container, so its children are searched as well.
     */
    static void collectText(java.awt.Component c, StringBuilder text) {
        if (c instanceof JLabel)
            text.append(((JLabel) c).getText()).append('\n');
        if (c instanceof java.awt.Container)
            Arrays.stream(((java.awt.Container) c).getComponents()).forEach(child -> collectText(child, text));
    }
}
