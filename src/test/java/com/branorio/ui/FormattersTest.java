package com.branorio.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.text.ParseException;

import org.junit.jupiter.api.Test;

/** The rules of the formatters and the file filter that the panels and file choosers use. */
class FormattersTest {

    @Test
    void numberFormattersCheckTextAndRange() throws ParseException {
        DoubleFormatter volts = new DoubleFormatter(1, 3, -12.0, 12.0, false);
        assertEquals(1.25, volts.stringToValue(volts.valueToString(1.25)));
        assertThrows(ParseException.class, () -> volts.stringToValue("12.5"));
        assertThrows(ParseException.class, () -> volts.stringToValue("1.2x"));
        assertThrows(ParseException.class, () -> volts.stringToValue(""));

        FloatFormatter percent = new FloatFormatter(2, 2, 0f, 100f, true);
        assertEquals(37.5f, percent.stringToValue(" 37.5 "));
        assertNull(percent.stringToValue(""));
        assertEquals("", percent.valueToString(null));
        assertThrows(ParseException.class, () -> percent.stringToValue("-1"));
    }

    @Test
    void escapedStringsRoundTrip() throws ParseException {
        EscapedCharStringFormatter term = new EscapedCharStringFormatter(1, 8);
        assertEquals("AT\\r\\n\\t\\\\\\x01", EscapedCharStringFormatter.escapeString("AT\r\n\t\\\u0001"));
        assertEquals("AT\r\n\u0001", term.stringToValue("AT\\r\\n\\x01"));
        assertEquals("a\\x1Bb", term.valueToString("a\u001Bb"));
        assertThrows(ParseException.class, () -> term.stringToValue(""));
        assertThrows(ParseException.class, () -> term.stringToValue("123456789"));
        assertThrows(ParseException.class, () -> term.stringToValue("bad\\q"));
        assertThrows(ParseException.class, () -> term.stringToValue("bad\\x4"));
    }

    @Test
    void fileFilterAcceptsTheExtensionInAnyCase() {
        ExtensionBasedFileFilter filter = new ExtensionBasedFileFilter("YAML", "Layer Configuration Files");
        assertTrue(filter.accept(new File("AI-201 Config.yaml")));
        assertTrue(filter.accept(new File("b.YAML")));
        assertFalse(filter.accept(new File("b.yml")));
        assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
    }
}
