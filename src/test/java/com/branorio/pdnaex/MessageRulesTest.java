/*
 * Checks, without the GUI, that each bus message type encodes to its wire layout and decodes back.
 * It covers ARINC 429 words in two layouts and as text, MIL-STD-1553 command and status words, CAN
 * messages as bytes, and serial messages with trailing CRC bytes.
 */
package com.branorio.pdnaex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.pdnaex.hwmodel.arinc429.AR429_Message;
import com.branorio.pdnaex.hwmodel.can.CAN_Message;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_CommandWord;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_ModeCodeCommand;
import com.branorio.pdnaex.hwmodel.milstd1553.MS1553_StatusWord;
import com.branorio.pdnaex.hwmodel.serial.SL_Message;

import org.junit.jupiter.api.Test;

/** The message words that the bus layers send and receive. */
class MessageRulesTest {

    @Test
    void arinc429WordsConvertBetweenLayouts() {
        AR429_Message message = new AR429_Message(1, 0x12, 2, 3, 1);
        // 0xE0000612 is made of 0x12 in bits 0–7, 0x200 for the 2 in bits 8–9, 0x400 for a 1 at
        // bit 10, 0x60000000 for the 3 in bits 29–30 and 0x80000000 for a 1 at bit 31.
        assertEquals(0xE0000612, message.toArincWord());
        int holt = message.toHoltWord();
        assertEquals(0x12, holt & 0xFF);
        assertEquals(1, (holt >>> 8) & 1);
        assertEquals(message, new AR429_Message(holt, true));
        // 0x7FFFF, the largest 19-bit value, survives the Holt round trip; one more, 0x80000, is
        // rejected below.
        assertEquals(0x7FFFF, new AR429_Message(new AR429_Message(0x7FFFF, 0xFF, 3, 0, 0).toHoltWord(), true).getData());
        // The fields are separated by dashes, with the data as five hex digits; a string with
        // three fields is rejected.
        assertEquals("12-00001-2-3-1", message.asString());
        assertEquals(message, AR429_Message.newFromString("12-00001-2-3-1"));
        assertThrows(IllegalArgumentException.class, () -> AR429_Message.newFromString("12-1-2"));
        assertThrows(IllegalArgumentException.class, () -> new AR429_Message(0x80000, 0, 0, 0, 0));
    }

    @Test
    void milStd1553CommandAndStatusWords() {
        MS1553_CommandWord transmit = new MS1553_CommandWord(5, 3, true, 32);
        // 0x2C60 is 5 << 11 (0x2800), plus the transmit bit 0x400, plus 3 << 5 (0x60), plus a
        // count field of 0 that reads back as 32 words.
        assertEquals((short) 0x2C60, transmit.getCommandBits());
        assertEquals(32, transmit.getActualDataWordCount());
        MS1553_CommandWord back = new MS1553_CommandWord(transmit.getCommandBits());
        assertEquals(5, back.getRemoteTerminal());
        assertEquals(3, back.getSubaddress());
        assertTrue(back.isTransmit());

        MS1553_CommandWord modeCode = new MS1553_CommandWord(31, 31, false, 17);
        assertTrue(modeCode.isBroadcastCommand() && modeCode.isModeCodeCommand());
        assertEquals(17, modeCode.getModeCode());
        assertEquals(1, modeCode.getActualDataWordCount());
        // Terminal 31 makes a command broadcast, as above; with the transmit flag set, the
        // constructor rejects it.
        assertThrows(IllegalArgumentException.class, () -> new MS1553_CommandWord(31, 1, true, 1));
        assertThrows(IllegalStateException.class, () -> transmit.getModeCode());
        assertTrue(new MS1553_ModeCodeCommand(5, true, 1, false).isBroadcastCommand());

        // 0xF808 puts 31 in the top five bits (0xF800) and leaves only 0x0008 below them, the bit
        // that reads as busy.
        MS1553_StatusWord status = new MS1553_StatusWord((short) 0xF808);
        assertEquals(31, status.getRemoteTerminal());
        assertTrue(status.isBitSet(MS1553_StatusWord.BIT_BUSY));
        assertFalse(status.isBitSet(MS1553_StatusWord.BIT_MESSAGE_ERROR));
    }

    @Test
    void canMessagesCarryPortIdAndData() {
        CAN_Message message = new CAN_Message(1, 0x1ABCDEF0, new byte[] {9, 8});
        byte[] bytes = message.toByteArray();
        // The port byte comes first, then the ID in four bytes with the high byte first, then the
        // data.
        assertArrayEquals(new byte[] {1, 0x1A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0, 9, 8}, bytes);
        CAN_Message back = new CAN_Message(bytes);
        assertEquals(0x1ABCDEF0, back.getID());
        assertArrayEquals(new byte[] {9, 8}, back.getData());
        assertThrows(IllegalArgumentException.class, () -> new CAN_Message(0, 1, new byte[9]));
    }

    @Test
    void serialMessageShowsItsCrcApart() {
        // The last two bytes, 0x12 then 0x34, are split off and printed as 3412, later byte first.
        assertEquals("AB CRC: 3412", new SL_Message(new byte[] {'A', 'B', 0x12, 0x34}).toAsciiStringWithCrc(2));
    }
}
