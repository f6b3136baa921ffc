/*
 * Runs the program against a device whose password is "secret" and whose layers are a 201 and a
 * 403 at index 1. The test edits the IOM name and the 403's channel names and port direction, then
 * stores all configurations twice. The first store has a wrong password queued in sPasswords and
 * must leave both the device and the modified flags unchanged; the second uses the right password.
 * It ends by reloading the 403 over unsaved edits.
 */
package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.daqlib.DqCommandSender;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.pdnaex.hwmodel.digital.DigitalIO403Layer;

import java.util.List;

import org.junit.jupiter.api.Test;

/** P4, P5 against the stand-in with a password of its own: store all, refusals, reload. */
class StoreConfigStandInTest {

    /**
     * Builds six names, the prefix followed by 0 to 5, so names("Line") gives Line0 through Line5.
     */
    static String[] names(String prefix) {
        String[] names = new String[6];
        for (int i = 0; i < names.length; i++)
            names[i] = prefix + i;
        return names;
    }

    @Test
    void storeAllAsksThePasswordAndTheDeviceKeepsTheSettings() throws Exception {
        useStandIn("secret", false, "201", "403");
        start();
        IOModule iom = iom();
        DigitalIO403Layer dio = (DigitalIO403Layer) iom.getDeviceLayers()[1];
        DqCommandSender device = network().getCommandSender();
        assertTrue(iom.needsPassword(false));

        select(iom);
        onEdt(() -> {
            iom.setName("Renamed");
            dio.setChannelNames(names("Line"));
            dio.setPortIsInput(1, true);
            return null;
        });
        assertTrue(iom.isModified() && dio.isModified());

        sPasswords.add("wrong");
        menu("Store All Configs");
        assertEquals(List.of("Incorrect password"), sMessages);
        // The name is read straight from the device through the command sender, not from the
        // model, to show that the refused store wrote nothing.
        assertEquals("IOM_StandIn", device.sendRdNameCommand(iom.getIpAddress(), iom.getPort()));
        assertTrue(iom.isModified() && dio.isModified());

        sPasswords.add("secret");
        menu("Store All Configs");
        assertEquals("Renamed", device.sendRdNameCommand(iom.getIpAddress(), iom.getPort()));
        assertFalse(iom.isModified() || dio.isModified());

        onEdt(() -> {
            dio.setChannelNames(names("Unsaved"));
            return null;
        });
        select(dio);
        menu("Reload Config");
        assertArrayEquals(names("Line"), dio.getChannelNames());
        assertFalse(dio.isModified());
        // The only message is still the one from the refused store, so the accepted store and the
        // reload added none.
        assertEquals(List.of("Incorrect password"), sMessages);
        assertEquals(List.of(), sErrors);
    }
}
