package com.branorio.pdnaex;

import static com.branorio.pdnaex.ProgramDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.firmware.FirmwareSRecordFile;
import com.branorio.pdnaex.hwmodel.IOModule;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** P11, P12 against the stand-in (a PowerPC 5200 cube): reset, and firmware update. */
class FirmwareResetStandInTest {

    @BeforeAll
    static void startProgram() throws Exception {
        useStandIn("powerdna", false, "201");
        start();
    }

    @Test
    void resetIomFinishesWithTheIomAnswering() throws Exception {
        IOModule iom = iom();
        select(iom);
        menu("Reset IOM...");
        assertTrue(sMessages.get(0).startsWith("Are you sure you want to reset IO module"), sMessages.toString());
        assertEquals(1, sMessages.size(), sMessages.toString());
        assertSame(iom, iom());
        assertEquals("IOM_StandIn", network().getCommandSender().sendRdNameCommand(iom.getIpAddress(), iom.getPort()));
        // Test order is not fixed, and the firmware test counts its panes from an empty list.
        sMessages.clear();
    }

    @Test
    void firmwareImageIsFlashedWithMatchingCrcs(@TempDir Path dir) throws Exception {
        List<String> records = new ArrayList<>();
        // This gives 75 records at 0, 16, …, 1184, each with 16 data bytes, which make one
        // contiguous 1200-byte image. The 15th byte of each record is the low byte of its address,
        // e.g. 0x10 for 0x110.
        for (int address = 0; address < 1200; address += 16)
            records.add(ProgramRulesTest.s1(address, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, address & 0xFF, 0x5A));
        records.add("S9030000FC");
        Path mot = dir.resolve("DNA-PPC5200 4.9.0.mot");
        Files.write(mot, records);
        // The .S19 file holds exactly the same records as the .mot file, so only the file name and
        // extension differ between the two runs.
        Path s19 = dir.resolve("DNA-CF 1.9.0.S19");
        Files.write(s19, records);

        IOModule iom = iom();
        select(iom);
        sFile = s19.toFile();
        menu("Update Firmware...");
        assertEquals(2, sMessages.size(), sMessages.toString());
        assertTrue(sMessages.get(1).contains("IOM_StandIn"), sMessages.get(1));

        sMessages.clear();
        Path notImage = dir.resolve("notes.mot");
        Files.writeString(notImage, "not an image\n");
        sFile = notImage.toFile();
        menu("Update Firmware...");
        // A file of plain text is refused, and the error is the second pane shown.
        assertEquals("Error reading firmware file", sMessages.get(1));

        sMessages.clear();
        sFile = mot.toFile();
        menu("Update Firmware...");
        // With the .mot file only the confirmation pane appears, and the default OK_OPTION lets
        // the update go ahead.
        assertEquals(1, sMessages.size(), sMessages.toString());
        assertTrue(sMessages.get(0).startsWith("Are you sure you want to update firmware"));
        CRC32 image = new CRC32();
        image.update(new FirmwareSRecordFile(mot.toFile()).getData());
        assertEquals((int) image.getValue(), (int) network().getCommandSender()
                .sendUpdFlashCommand(8, 0, 0, iom.getIpAddress(), iom.getPort()));
        assertEquals(List.of(), sErrors);
    }
}
