package com.branorio.daqlib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.util.ByteConverter;
import com.branorio.util.KeyNotFoundException;

import java.nio.ByteBuffer;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The protocol rules every job rests on: packets, capabilities and the echo reply. */
class ProtocolRulesTest {

    /**
     * Builds a raw reply packet with the given command word and data bytes, so that each case
     * varies only the command word.
     */
    private static DqPacket reply(int commandWord, byte... data) {
        // Header layout: int at offset 0, short 7 at offset 4 (read back as the time stamp), short
        // 9 at 6, the command word at 8, and request ID 42 at 12.
        byte[] raw = ByteBuffer.allocate(16 + data.length).putInt(0xBABAFACA).putShort((short) 7)
                .putShort((short) 9).putInt(commandWord).putInt(42).put(data).array();
        return new DqPacket(raw, raw.length);
    }

    @Test
    void packetIsBuiltAndRecognised() {
        // Two data bytes plus the 16-byte header give 18 bytes, and the command word of RDNAME
        // sits at offset 8.
        byte[] bytes = new DqPacket(DqCommand.DQCMD_RDNAME, new byte[] {1, 2}).toByteArray();
        assertEquals(18, bytes.length);
        assertEquals(0xBABAFACA, ByteConverter.bytesToInt(bytes, 0));
        assertEquals(0x016C, ByteConverter.bytesToInt(bytes, 8));
        assertArrayEquals(new byte[] {1, 2}, new DqPacket(bytes, bytes.length).getData());

        // Reply word 0x116C answers request 0x016C but not 0x0104, so matching depends on the
        // request's command code.
        DqPacket ok = reply(0x116C, (byte) 5);
        assertTrue(ok.isResponseFor(0x016C));
        assertFalse(ok.isResponseFor(0x0104));
        assertTrue(ok.isValidResponse());
        assertFalse(ok.hasMoreData());
        assertEquals(42, ok.getRequestID());
        assertEquals(7, ok.getTimeStamp());

        // A more-data or no-more flag still counts as a valid response, and only the first sets
        // hasMoreData.
        DqPacket more = reply(DqPacket.DQERR_MOREDATA | 0x1190);
        assertTrue(more.isValidResponse());
        assertTrue(more.hasMoreData());
        assertTrue(reply(DqPacket.DQERR_NOMORE | 0x1190).isValidResponse());

        // An access error keeps the match to request 0x0184 but makes the response invalid.
        DqPacket refused = reply(DqPacket.DQERR_ACCESS | 0x1184);
        assertTrue(refused.isResponseFor(0x0184));
        assertFalse(refused.isValidResponse());
        assertEquals(0x90070000, refused.getErrorBits());
    }

    @Test
    void capabilitiesAreParsed() throws Exception {
        // The input mixes CRLF and LF line ends, a line without '=' and a value containing '='.
        // Keys differ in case, for example "ss0.r0.MIN", and hex values come with and without a 0x
        // prefix.
        LayerCapabilities caps = new LayerCapabilities("DevName=AI-201\r\nOption=100\nnoise\n"
                + "Formula=a=b\nSS0.Ranges=2\nss0.r0.MIN=-10\nSS0.R0.max=10\nSS0.R0.units=V\n"
                + "SS0.R1.min=-1\nSS0.R1.max=1\nSS0.R1.units=mV\nIrq=1F\nBaseAddr=0xA0010000\nCalDate=01-15-2024");
        // The lookup ignores case, and the value is split at the first '=' only.
        assertEquals("AI-201", caps.get("devname"));
        assertEquals("a=b", caps.get("Formula"));
        assertEquals(100, caps.getIntValue("Option"));
        assertEquals(0x1F, caps.getHexIntValue("Irq"));
        assertEquals(0xA0010000L, caps.getBaseAddress());
        // A subsystem key that is not present falls back to the given default of 7.
        assertEquals(7, caps.getIntValue(0, "Chnls", 7));

        List<AnalogValueRange> ranges = caps.getAnalogValueRanges(0);
        assertEquals(2, ranges.size());
        assertEquals(-10f, ranges.get(0).getMinimum());
        assertEquals(1f, ranges.get(1).getMaximum());

        // A missing key throws, and so do a subsystem with no ranges and a range that lacks its
        // max.
        assertThrows(KeyNotFoundException.class, () -> caps.get("Serial"));
        assertThrows(KeyNotFoundException.class, () -> caps.getAnalogValueRanges(1));
        assertThrows(KeyNotFoundException.class,
                () -> new LayerCapabilities("SS0.Ranges=1\nSS0.R0.min=0").getAnalogValueRanges(0));
    }

    @Test
    void echoReplyGivesTheLayerModels() {
        // Model 0x2008, IP bytes, serial 4321, two ints, then three layer shorts. The remaining
        // zero bytes add no layer models.
        byte[] data = ByteBuffer.allocate(60).putInt(0x2008).put(new byte[] {127, 0, 0, 1}).putInt(4321)
                .putInt(0x01152024).putInt(0x01022024).putShort((short) 0x201).putShort((short) 0x403)
                .putShort((short) 0x8501).array();
        DqRdCfg cfg = new DqRdCfg(data);
        assertEquals(0x2008, cfg.getModelNumber());
        assertEquals(4321, cfg.getSerialNumber());
        assertEquals("127.0.0.1", cfg.getIpAddress().getHostAddress());
        assertArrayEquals(new int[] {0x201, 0x403, 0x8501}, cfg.getLayerModels());

        // Calendar month 9 is zero-based, so it shows as 10 in the packed word, followed by the
        // day and the four-digit year, each written as hex digits.
        java.util.Date date = new GregorianCalendar(2026, 9, 15).getTime();
        assertEquals(0x10152026, DqDataConverter.dateToInt(date));
        assertEquals(date, DqDataConverter.intToDate(DqDataConverter.dateToInt(date)));
    }
}
