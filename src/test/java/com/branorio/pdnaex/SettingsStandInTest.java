/*
 * Runs three ordered tests against one started program: the first starts it, the second reuses it
 * and the third exits it. The program's own dialogs are answered through sDialogHandler, which
 * each test sets before picking the menu item that opens them. Results are checked both on the
 * live network object and in the stored preferences.
 */
package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.network.NetworkRangeEditDialog;
import com.branorio.pdnaex.network.NetworkRangesDialog;
import com.branorio.stubs.IomStandIn;

import java.net.InetAddress;
import java.text.ParseException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JList;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** P15, P16 and P19 against the stand-in: preferences, address ranges, exit. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsStandInTest {
    static final Preferences FRAME_PREFS = Preferences.userNodeForPackage(PdxMainFrame.class);

    /**
     * commitEdit makes the field's formatter parse the text right away. Text it rejects throws a
     * ParseException, which comes out wrapped in a RuntimeException, as the range test relies on.
     */
    static void type(JDialog dialog, String field, String text) {
        try {
            JFormattedTextField f = (JFormattedTextField) field(dialog, field);
            f.setText(text);
            f.commitEdit();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    @Order(1)
    void preferencesAreAppliedAndKept() throws Exception {
        useStandIn("powerdna", false, "201");
        start();
        sDialogHandler = d -> {
            if (d instanceof PreferencesDialog) {
                type(d, "mGeneralTimeoutField", "500");
                // 999 is typed here, yet the asserts below expect 300, both in effect and in the
                // stored preference.
                type(d, "mFirmwareTimeoutField", "999");
                button(d, "Done").doClick(0);
            }
        };
        menu("Preferences");
        // The new timeout takes effect on the command sender at once and is also stored in the
        // frame package's preferences.
        assertEquals(500, network().getCommandSender().getTimeout());
        assertEquals(300, network().getFirmwareUpdateTimeout());
        assertEquals(500, FRAME_PREFS.getInt("AppPrefs_NetworkTimeout", 0));
        assertEquals(300, FRAME_PREFS.getInt("AppPrefs_FirmwareUpdateTimeout", 0));
    }

    @Test
    @Order(2)
    void addressRangeIsAddedKeptAndScanned() throws Exception {
        IomStandIn second = new IomStandIn(InetAddress.getLoopbackAddress(), 0, 0x2008, 777, "Second",
                new String[] {"403"}, "powerdna", false);
        // Add... opens the range edit dialog, and the dialog answerer passes that dialog to this
        // same handler, so both dialogs are filled from here.
        sDialogHandler = d -> {
            if (d instanceof NetworkRangeEditDialog) {
                assertThrows(RuntimeException.class, () -> type(d, "mStartAddressField", "999.1.2.3"));
                type(d, "mStartAddressField", "127.0.0.1");
                type(d, "mStopSuffixField", "1");
                type(d, "mPortField", Integer.toString(second.getPort()));
                button(d, "OK").doClick(0);
            } else if (d instanceof NetworkRangesDialog) {
                try {
                    ((JList<?>) field(d, "mRangeListbox")).setSelectedIndex(0);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                button(d, "Delete").doClick(0);
                button(d, "Add...").doClick(0);
                button(d, "Done").doClick(0);
            }
        };
        menu("Address Ranges");
        String range = "127.0.0.1 : " + second.getPort();
        assertEquals(List.of(range), network().getAddressRanges().stream().map(Object::toString).toList());
        // NetworkRangesDialog and NetworkAddressRange are in the same package, so this reads the
        // node that useStandIn wrote.
        assertEquals(range, Preferences.userNodeForPackage(NetworkRangesDialog.class).get("Address_Range_0", ""));

        menu("Scan Network");
        waitFor(() -> onEdt(() -> host().getIOModules().length == 1 && host().getIOModules()[0].getName().equals("Second")));
        assertEquals(List.of(), sMessages);
    }

    @Test
    @Order(3)
    void exitKeepsTheWindowGeometry() throws Exception {
        PdxMainFrame frame = PdxMainFrame.getInstance();
        onEdt(() -> {
            frame.setBounds(40, 50, 700, 500);
            return null;
        });
        // System.exit is turned into a SecurityException, so the exit path runs without ending the
        // test JVM. checkPermission allows everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // onEdt rethrows the exception raised by the menu click, so it reaches assertThrows
            // here.
            assertThrows(SecurityException.class, () -> menu("Exit"));
        } finally {
            System.setSecurityManager(null);
        }
        // The bounds set above have been stored by the time exit is called.
        assertEquals(700, FRAME_PREFS.getInt("MainFrame_Width", 0));
        assertEquals(40, FRAME_PREFS.getInt("MainFrame_X", 0));
        // The command sender has been released by the time exit is called.
        assertEquals(null, network().getCommandSender());
    }
}
