package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.hwmodel.digital.DigitalIO403Layer;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** P8 against the stand-in: a multi-layer file gives two layers of one model their own settings. */
class ConfigFilesStandInTest {

    @Test
    void multiLayerFileKeepsTwoLayersOfOneModelApart(@TempDir Path dir) throws Exception {
        useStandIn("powerdna", false, "403", "403");
        start();
        DigitalIO403Layer first = (DigitalIO403Layer) iom().getDeviceLayers()[0];
        DigitalIO403Layer second = (DigitalIO403Layer) iom().getDeviceLayers()[1];
        // Different ports per layer reveal any mix-up, such as the second layer's config landing
        // on the first.
        onEdt(() -> {
            first.setPortIsInput(0, true);
            second.setPortIsInput(1, true);
            return null;
        });
        select(iom());
        sFile = dir.resolve("two.yaml").toFile();
        menu("Save Multi-Layer Config File...");
        onEdt(() -> {
            first.setPortIsInput(0, false);
            second.setPortIsInput(1, false);
            return null;
        });
        menu("Open Multi-Layer Config File...");
        // Each layer has exactly its own port set as input after the reload.
        assertTrue(first.isPortInput(0) && !first.isPortInput(1));
        assertTrue(second.isPortInput(1) && !second.isPortInput(0));
        assertFalse(first.isPortInput(2) || second.isPortInput(2));
        assertEquals(List.of(), sMessages);
    }
}
