/*
 * Exercises the layer config file, multi-layer config file and copy/paste menu items in demo mode.
 * The program is started once, and the AI-201 layer (index 0) and DIO-403 layer (index 4) are kept
 * in static fields shared by all tests. Each test changes channel names or port directions, saves
 * or copies them, changes them again, and then opens or pastes to check that the first values
 * return. Before each file menu item, sFile is set to a file in a temporary directory.
 */
package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO403Layer;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** P7-P9 in demo mode: layer and multi-layer config files, copy and paste. */
class ConfigFilesDemoTest {
    /**
     * Set once in startProgram and shared by every test, so a test sees the settings left by
     * earlier ones.
     */
    static DeviceLayer sAi201;
    static DigitalIO403Layer sDio403;

    @BeforeAll
    static void startProgram() throws Exception {
        useDemoMode();
        start();
        DeviceLayer[] layers = iom().getDeviceLayers();
        sAi201 = layers[0];
        sDio403 = (DigitalIO403Layer) layers[4];
        select(sAi201);
        select(sDio403);
    }

    /**
     * Builds one name per current AI channel, for example prefix "Saved" gives "Saved0", "Saved1"
     * and so on, so the array always matches the channel count.
     */
    static String[] names(String prefix) {
        String[] names = new String[sAi201.getChannelNames().length];
        for (int i = 0; i < names.length; i++)
            names[i] = prefix + i;
        return names;
    }

    /**
     * Sets port i to input when inputs[i] is true, on the EDT. Ports past the array's length keep
     * their direction.
     */
    static void setDirections(boolean... inputs) throws Exception {
        onEdt(() -> {
            for (int port = 0; port < inputs.length; port++)
                sDio403.setPortIsInput(port, inputs[port]);
            return null;
        });
    }

    @Test
    void layerFileSavedAndOpenedGivesTheSettingsBack(@TempDir Path dir) throws Exception {
        sAi201.setChannelNames(names("Saved"));
        select(sAi201);
        // The file chosen here is the one the next Save or Open menu item works on.
        sFile = dir.resolve("ai.yaml").toFile();
        menu("Save Layer Config File...");
        assertTrue(sFile.length() > 0);

        sAi201.setChannelNames(names("Changed"));
        menu("Open Layer Config File...");
        assertArrayEquals(names("Saved"), sAi201.getChannelNames());
        // Loading a file restores the names and also marks the layer as modified.
        assertTrue(sAi201.isModified());

        setDirections(true, false, true);
        select(sDio403);
        sFile = dir.resolve("dio.yaml").toFile();
        menu("Save Layer Config File...");
        setDirections(false, true, false);
        menu("Open Layer Config File...");
        assertTrue(sDio403.isPortInput(0) && !sDio403.isPortInput(1) && sDio403.isPortInput(2));

        // Opening the AI file while the DIO layer is selected must report a model mismatch. The
        // wait covers the message arriving after the menu returns, and the DIO ports must stay as
        // they were.
        sMessages.clear();
        sFile = dir.resolve("ai.yaml").toFile();
        menu("Open Layer Config File...");
        waitFor(() -> !sMessages.isEmpty());
        assertEquals("Error loading configuration: Incorrect layer model found", sMessages.get(0));
        assertTrue(sDio403.isPortInput(0) && !sDio403.isPortInput(1));
    }

    @Test
    void multiLayerFileIsAppliedToTheIom(@TempDir Path dir) throws Exception {
        IOModule iom = iom();
        sAi201.setChannelNames(names("Multi"));
        setDirections(false, false, true);
        select(iom);
        sFile = dir.resolve("iom.yaml").toFile();
        menu("Save Multi-Layer Config File...");
        // The saved multi-layer file holds six layer configs for the demo IOM.
        assertEquals(6, com.branorio.pdnaex.hwmodel.StorableConfig.newFromMultiYamlFile(sFile).size());

        sAi201.setChannelNames(names("Other"));
        setDirections(true, true, true);
        sMessages.clear();
        // Opening the file must restore both the AI names and the DIO port directions without any
        // message.
        menu("Open Multi-Layer Config File...");
        assertEquals(List.of(), sMessages);
        assertArrayEquals(names("Multi"), sAi201.getChannelNames());
        assertFalse(sDio403.isPortInput(0));
        assertTrue(sDio403.isPortInput(2));
    }

    @Test
    void layerConfigIsCopiedAndPasted() throws Exception {
        setDirections(true, true, false);
        select(sDio403);
        menu("Copy Layer Config");
        setDirections(false, false, false);
        menu("Paste Layer Config");
        assertTrue(sDio403.isPortInput(0) && sDio403.isPortInput(1) && !sDio403.isPortInput(2));

        select(sAi201);
        // A DIO config on the clipboard cannot be pasted onto the AI layer, so the menu item is
        // disabled.
        assertFalse(onEdt(() -> menuItem("Paste Layer Config").isEnabled()));
    }
}
