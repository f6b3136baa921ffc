/*
 * Tests the program's non-GUI rules directly. Typed values in config documents must survive
 * writing to YAML and reading back. S-record files are either assembled into one byte image or
 * refused. The layer factory picks a class from a model number and a set of capabilities. The s1
 * helper builds well-formed records for this class and for the firmware test.
 */
package com.branorio.pdnaex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.daqlib.FirmwareType;
import com.branorio.pdnaex.firmware.FirmwareSRecordFile;
import com.branorio.pdnaex.hwmodel.ConfigMap;
import com.branorio.pdnaex.hwmodel.DefectiveLayer;
import com.branorio.pdnaex.hwmodel.DemoLayerCapabilitiesKeeper;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwmodel.UnknownLayer;
import com.branorio.daqlib.LayerCapabilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules the jobs rest on: config documents, S-record images and the choice of layer class. */
class ProgramRulesTest {

    /** An S1 record at the address with the data bytes, its count and checksum worked out. */
    static String s1(int address, int... data) {
        // The count byte covers the two address bytes, the data and the checksum, hence the data
        // length plus 3.
        int count = data.length + 3;
        int sum = count + (address >> 8) + (address & 0xFF);
        StringBuilder record = new StringBuilder(String.format("S1%02X%04X", count, address));
        for (int b : data) {
            record.append(String.format("%02X", b));
            sum += b;
        }
        // The checksum is the one's complement of the sum's low byte. For s1(0x1005, 9) the sum is
        // 4 + 0x10 + 0x05 + 9 = 0x22, so the record ends in DD: S104100509DD.
        return record.append(String.format("%02X", ~sum & 0xFF)).toString();
    }

    @Test
    void configDocumentsRoundTripThroughYaml() {
        StorableConfig doc = new StorableConfig("Test-Doc");
        // A negative hex int and a long beyond the int range check that both sign and width
        // survive the round trip.
        doc.putHexInt("Mask", -2);
        doc.putLong("Period", 5000000000L);
        doc.putFloatList("Levels", List.of(1.5f, -2f));
        doc.putHexIntList("Words", List.of(0x8000, 0));
        ConfigMap channel = new ConfigMap();
        channel.putBoolean("On", true);
        channel.putDouble("Gain", 0.25);
        doc.putMapList("ChanConfigs", List.of(channel));
        doc.putMap("Info", channel);

        // Two documents are written into one multi-document string, and the first one is read
        // back.
        StorableConfig back = StorableConfig.newFromMultiYamlStr(
                StorableConfig.writeAllToYamlStr(List.of(doc, new StorableConfig("Other")))).get(0);
        assertEquals("Test-Doc", back.getDocType());
        assertEquals(-2, back.getHexInt("Mask"));
        assertEquals(5000000000L, back.getLong("Period"));
        assertEquals(List.of(1.5f, -2f), back.getFloatList("Levels"));
        assertEquals(List.of(0x8000, 0), back.getHexIntList("Words"));
        assertTrue(back.getMapList("ChanConfigs").get(0).getBoolean("On"));
        assertEquals(0.25, back.getMap("Info").getDouble("Gain"));
        // A missing key throws instead of giving a default.
        assertThrows(NullPointerException.class, () -> back.getInteger("Missing"));
        assertThrows(IllegalArgumentException.class, () -> StorableConfig.newFromYamlStr("Model: AI-201"));
    }

    @Test
    void sRecordFileGivesTheImage(@TempDir Path dir) throws IOException {
        File mot = dir.resolve("DNA-PPC5200 3.2.1.mot").toFile();
        Files.write(mot.toPath(), List.of("S00600004844521B", s1(0x1000, 1, 2, 3), s1(0x1005, 9), "S9030000FC"));
        FirmwareSRecordFile image = new FirmwareSRecordFile(mot);
        // The image starts at the lowest address, 0x1000. The unwritten bytes at 0x1003 and 0x1004
        // read as 0xFF (-1), which puts the byte from the second record at index 5.
        assertArrayEquals(new byte[] {1, 2, 3, -1, -1, 9}, image.getData());
        assertEquals(FirmwareType.PPC_5200, image.getFirmwareType());

        File bad = dir.resolve("bad.S19").toFile();
        // The last two hex digits are the checksum E7, since 5 + 0x10 + 1 + 2 = 0x18. Replacing
        // them with 00 makes the record fail its check.
        Files.write(bad.toPath(), List.of(s1(0x1000, 1, 2).replaceFirst("..$", "00")));
        assertThrows(IOException.class, () -> new FirmwareSRecordFile(bad));
        Files.write(bad.toPath(), List.of("hello world"));
        assertThrows(IOException.class, () -> new FirmwareSRecordFile(bad));
    }

    @Test
    void layerClassFollowsTheSlotAndTheCapabilities() throws Exception {
        LayerCapabilities ai201 = DemoLayerCapabilitiesKeeper.AI_201_CAPS;
        // Given 0x403 and the AI-201 capabilities, the factory returns a DefectiveLayer. It keeps
        // 0x403 as its actual model but takes its name from the capabilities.
        DeviceLayer defective = DeviceLayer.getNewLayerForModel(2, 0x403, ai201);
        assertEquals(DefectiveLayer.class, defective.getClass());
        assertEquals(0x403, ((DefectiveLayer) defective).getActualModelNumber());
        assertEquals("AI-201-100", defective.getModelName());

        DeviceLayer unknown = DeviceLayer.getNewLayerForModel(1, 0x777,
                new LayerCapabilities("DevName=XX-777\nOption=0\nSerial=1\nBaseAddr=0xA0010000\nIrq=1"));
        assertEquals(UnknownLayer.class, unknown.getClass());
    }
}
