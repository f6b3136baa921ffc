/*
 * Parses a block of key=value text lines into a case-insensitive lookup, then exposes typed
 * readers that parse the stored strings as integers, hex numbers, dates, IP addresses and
 * per-subsystem analog ranges. Every typed reader goes through get, so a missing key always
 * surfaces as KeyNotFoundException, while a malformed number surfaces as the parser's own
 * exception unless noted. Per-subsystem keys are built as "SS<n>." plus a suffix.
 */
package com.branorio.daqlib;

import com.branorio.util.KeyNotFoundException;

import java.math.BigInteger;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayerCapabilities {
    public static final String DEVNAME   = "DevName";
    public static final String NAMELEN   = "NameLen";
    public static final String CHANNELS  = "Chnls";
    public static final String RANGES    = "Ranges";
    public static final String MIN       = "min";
    public static final String MAX       = "max";
    public static final String UNITS     = "units";
    public static final String CODING    = "Coding";
    public static final String RESOLUTION = "Res";
    public static final String SERIALNUM = "Serial";
    public static final String FWREV     = "FwRev";
    public static final String FWBUILD   = "FwBuild";
    public static final String BASEADDR  = "BaseAddr";
    public static final String LOGICREV  = "LogicRev";
    public static final String FWCT      = "FWCT";
    public static final String UBOOTVER  = "UBoot";
    public static final String SDTYPE    = "SdType";
    public static final String NUMBERSS  = "NumberSS";
    public static final String IRQ       = "Irq";
    public static final String OPTION    = "Option";
    public static final String CALDATE   = "CalDate";
    public static final String CALEXP    = "CalExp";
    public static final String MFGDATE   = "MfgDate";
    public static final String MAC       = "MAC";
    public static final String IP        = "ip";
    public static final String IP2       = "ip2";
    public static final String UEIPACREV = "UEIPACRev";

    /**
     * Keys are stored upper-cased so lookups ignore case; a repeated key keeps its last value.
     */
    private Map<String, String> mCapabilityMap = new HashMap<String, String>();
    /**
     * Keys in their original case and input order, including repeats, for getAllKeys.
     */
    private List<String> mKeys = new ArrayList<String>();

    public LayerCapabilities(String capsText) {
        // Accepts LF or CRLF line endings; lines without '=' are skipped.
        String[] lines = capsText.split("\r?\n");

        for (int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            int pos = line.indexOf("=");

            if (pos > -1) {
                // Splits at the first '=', so a value may itself contain '='; a line starting with
                // '=' gives an empty key.
                String key = line.substring(0, pos);
                String value = line.substring(pos + 1);
                mCapabilityMap.put(key.toUpperCase(), value);
                mKeys.add(key);
            }
        }
    }

    public String get(String key) throws KeyNotFoundException {
        String value = mCapabilityMap.get(key.toUpperCase());

        if (value == null) {
            throw new KeyNotFoundException(key);
        }

        return value;
    }

    public String[] getAllKeys() {
        return mKeys.toArray(new String[0]);
    }

    public String getDevName() throws KeyNotFoundException {
        return get(DEVNAME);
    }

    public String getSerialNum() throws KeyNotFoundException {
        return get(SERIALNUM);
    }

    public long getBaseAddress() throws KeyNotFoundException {
        String key = BASEADDR;
        String value = get(key);
        // The greedy pattern drops everything up to the last 'x', so "0x1A" becomes "1A" and
        // parses to 26; a value with no 'x' is parsed as hex unchanged.
        value = value.replaceFirst(".*x", "");
        return Long.parseLong(value, 16);
    }

    public List<AnalogValueRange> getAnalogValueRanges(int ss) throws KeyNotFoundException {
        String baseKey = "SS" + ss + ".";
        // With ss = 1 and SS1.Ranges=2, the loop reads SS1.R0.min, SS1.R0.max and SS1.R0.units,
        // then the R1 keys; any missing key aborts the whole call.
        int rangeCount = Integer.parseInt(get(baseKey + RANGES));
        List<AnalogValueRange> ranges = new ArrayList<AnalogValueRange>();

        for (int i = 0; i < rangeCount; i++) {
            baseKey = "SS" + ss + ".R" + i + ".";
            float min = Float.parseFloat(get(baseKey + MIN));
            float max = Float.parseFloat(get(baseKey + MAX));
            String units = get(baseKey + UNITS);

            ranges.add(new AnalogValueRange(min, max, units));
        }

        return ranges;
    }

    public int getIntValue(int ss, String key) throws KeyNotFoundException {
        String baseKey = "SS" + ss + ".";
        return Integer.parseInt(get(baseKey + key));
    }

    /**
     * Only a missing key falls back to defaultValue; a present but non-numeric value still throws
     * NumberFormatException.
     */
    public int getIntValue(int ss, String key, int defaultValue) {
        try {
            return getIntValue(ss, key);
        } catch(KeyNotFoundException e) {
            return defaultValue;
        }
    }

    public int getIntValue(String key) throws KeyNotFoundException {
        return Integer.parseInt(get(key));
    }

    public int getIntValue(String key, int defaultValue) {
        try {
            return getIntValue(key);
        } catch(KeyNotFoundException e) {
            return defaultValue;
        }
    }

    public int getHexIntValue(String key) throws KeyNotFoundException {
        // BigInteger accepts values wider than 32 bits and intValue keeps the low 32, so
        // "FFFFFFFF" yields -1.
        return new BigInteger(get(key), 16).intValue();
    }

    public Date getDateValue(String key) throws ParseException, KeyNotFoundException {
        // Expects month-day-year separated by dashes; a new formatter is created on each call.
        return new SimpleDateFormat("MM-dd-yyyy").parse(get(key));
    }

    public InetAddress getInetAddressValue(String key) throws KeyNotFoundException, ParseException {
        String value = get(key);

        try {
            // Each dotted part fills one byte in order; a fifth part overflows the four-byte
            // array, and that or a non-numeric part is reported as ParseException at offset 0.
            String[] parts = value.split("\\.");
            byte[] bytes = new byte[4];

            for (int i = 0; i < parts.length; ++i) {
                bytes[i] = (byte) Integer.parseInt(parts[i]);
            }

            return InetAddress.getByAddress(bytes);
        } catch(Exception e) {
            throw new ParseException(value + " is not a valid IP address", 0);
        }
    }
}
