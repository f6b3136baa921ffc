/*
 * Starts the program against a locked device whose password is "secret", queues that password for
 * the prompt and unlocks the IOM through the menu.
 */
package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.hwmodel.IOModule;

import java.util.List;

import org.junit.jupiter.api.Test;

/** P10 against a locked stand-in: Unlock IOM with its password. */
class UnlockStandInTest {

    @Test
    void lockedIomIsUnlockedWithItsPassword() throws Exception {
        useStandIn("secret", true, "201");
        start();
        IOModule iom = iom();
        select(iom);
        assertTrue(iom.isLocked());

        sPasswords.add("secret");
        menu("Unlock IOM");
        assertFalse(iom.isLocked());
        // The menu item's state is read through onEdt; once the IOM is unlocked the item must be
        // disabled.
        assertFalse(onEdt(() -> menuItem("Unlock IOM").isEnabled()));
        assertEquals(List.of(), sMessages);
    }
}
