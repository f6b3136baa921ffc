/*
 * Holds a fixed table of connector pin labels for each device model and hands out copies of them
 * on request. A static initializer creates the HashMap and then fills it through initializeMap, so
 * the table is complete before any lookup can run. After that, getLabelsForDeviceModel only reads
 * the map. A lookup tries the exact model name first and, for names with two or more hyphens,
 * retries once with the final hyphen segment removed, throwing KeyNotFoundException when both
 * miss. Several model names share one array instance, and the copy made on return keeps callers
 * from changing the stored arrays.
 */
package com.branorio.pdnaex.hwmodel;

import com.branorio.util.KeyNotFoundException;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to store arrays that describe the pin layout of the devices.
 * Each label array is stored in a Map keyed by the device model name.
 */
public abstract class PinoutLabelKeeper
    {

    /**
     * Maps a model name to its label array, where position i holds the label of pin i. Only
     * initializeMap writes to it, during class initialization. Every stored value is a non-null
     * array, so a null from get always means the key is absent. Several keys point at the same
     * array instance (for example "AI-207" and "AI-217"), so an in-place change to a stored array
     * would show up under every key sharing it.
     */
    private static Map<String, String[]> sPinoutMap;

    /**
     * Runs once, when the class is initialized, which is before any call to
     * getLabelsForDeviceModel can read the map.
     */
    static
        {
        // Must come before initializeMap, because every put there dereferences sPinoutMap. With
        // the field still null, class initialization would fail with ExceptionInInitializerError
        // and leave the class unusable.
        sPinoutMap = new HashMap<>();
        // After this returns, the map holds every model entry, and nothing in this class adds,
        // removes or replaces entries again.
        initializeMap();
        }

    /**
     * Looks up the pin labels for a device model. If the model name contains more than one '-',
     * the name without its last '-' suffix is tried as a fallback.
     * The returned layout array is a separate copy.
     */
    public static String[] getLabelsForDeviceModel(String modelName) throws KeyNotFoundException
        {
        // Holds the stored array first and is then replaced by its copy, so the array object kept
        // in the map is never returned.
        String[] returnValue;
        // Stays null when the name has fewer than two hyphens, which skips the second map lookup
        // below.
        String alternateName = null;

        // indexOf and lastIndexOf differ only when at least two hyphens are present. For "AI-201"
        // both give 2, and with no hyphen both give -1, so there is no fallback in either case.
        // For "AI-208-5" they give 2 and 6, so the fallback key becomes substring(0, 6), "AI-208".
        // A null modelName throws NullPointerException here, before the try block.
        if (modelName.indexOf('-') != modelName.lastIndexOf('-'))
            {
            // Fallback key: the model name with its last '-' suffix removed
            alternateName = modelName.substring(0, modelName.lastIndexOf('-'));
            }

        // Only IndexOutOfBoundsException is caught and converted. The KeyNotFoundException thrown
        // inside the block passes straight out to the caller.
        try
            {
            // The exact name is tried first, so a hyphenated variant with its own entry wins over
            // its shorter base. "AI-201-801" returns its own array, whose index 20 is "+2.5V",
            // rather than the "AI-201" array, whose index 20 is "+18V".
            returnValue = sPinoutMap.get(modelName);
            // Only one level of suffix is stripped. "AI-208-5-1" falls back to "AI-208-5", which
            // has no entry, so the call fails instead of going on to "AI-208".
            if ((returnValue == null) && (alternateName != null))
                {
                returnValue = sPinoutMap.get(alternateName);
                }
            // Null here means neither the exact name nor the fallback name is a key, since no key
            // maps to null.
            if (returnValue == null)
                {
                // The exception carries no message, so the caller gets no record of which name
                // failed and must keep modelName itself if it needs to report it.
                throw new KeyNotFoundException();
                }
            // The copy is shallow, which is enough because String elements are immutable. The
            // caller can reorder, overwrite or null out entries without touching the map or the
            // other models that share the same array. For "AI-201" this allocates and fills 37
            // entries.
            final String[] buf = new String[returnValue.length];
            System.arraycopy(returnValue, 0, buf, 0, returnValue.length);
            // Swapping the reference keeps a single return point that always returns the copy.
            returnValue = buf;
            }
        catch (IndexOutOfBoundsException e)
            {
            // Gives callers one exception type for every failed lookup path in the block.
            throw new KeyNotFoundException();
            }

        // Never null. Every path that reaches here holds a freshly allocated array with the same
        // length and order as the stored one.
        return returnValue;
        }

    /**
     * Load/Create (in code) all of the strings that need to be displayed.
     * The index here is relevant to the position of the pin.
     */
    private static void initializeMap()
        {
        // One local is reused for every table. Assigning a new array literal to it does not change
        // arrays already put in the map, because each put keeps its own reference to the earlier
        // object.
        String[] labels;

        // The order inside each literal is the pin order. Inserting or removing one label shifts
        // every later pin by one position, so edits must keep the count and order matched to the
        // connector. This table has 37 entries in rows of 7, 8, 8, 6 and 8.
        labels = new String[]{
                "AGND", "AGND", "ExtClk", "Trig In", "AIn11", "AIn10", "AIn9",
                "TC+", "AIn8", "AIn7", "AIn6", "AGND", "AIn5", "AIn4", "AIn3",
                "AGND", "AIn2", "AIn1", "AIn0", "-18V", "+18V", "ClkOut", "AIn23",
                "AIn22", "AIn21", "TC-", "AIn20", "AIn19", "AIn18",
                "AGND", "AIn17", "AIn16", "AIn15", "AGND", "AIn14", "AIn13", "AIn12"};
        // HashMap compares keys with String.equals, so matching is exact and case-sensitive:
        // "ai-201" or "AI-201 " would miss.
        sPinoutMap.put("AI-201", labels);

        // Differs from the AI-201 table only at index 20, which is "+2.5V" here and "+18V" there.
        // It is a separate array, so the two keys share no storage.
        labels = new String[]{
                "AGND", "AGND", "ExtClk", "Trig In", "AIn11", "AIn10", "AIn9",
                "TC+", "AIn8", "AIn7", "AIn6", "AGND", "AIn5", "AIn4", "AIn3",
                "AGND", "AIn2", "AIn1", "AIn0", "-18V", "+2.5V", "ClkOut", "AIn23",
                "AIn22", "AIn21", "TC-", "AIn20", "AIn19", "AIn18",
                "AGND", "AIn17", "AIn16", "AIn15", "AGND", "AIn14", "AIn13", "AIn12"};
        // This key has two hyphens, but because it is found by exact match, the fallback to
        // "AI-201" is never used for this name.
        sPinoutMap.put("AI-201-801", labels);

        // Also 37 entries, but the channel labels come in paired + and - forms at their own
        // positions, so indices from AI-201 do not carry over.
        labels = new String[]{
                "AGND", "AGND", "ExtClk", "ExtGnd", "AIn11+", "AIn10+", "AIn9+",
                "Comp+", "AIn8+", "AIn7+", "AIn6+", "AGND", "AIn5+", "AIn4+", "AIn3+",
                "AGND", "AIn2+", "AIn1+", "AIn0+", "-18V", "+18V", "ClkOut", "AIn11-",
                "AIn10-", "AIn9-", "Comp-", "AIn8-", "AIn7-", "AIn6-",
                "AGND", "AIn5-", "AIn4-", "AIn3-", "AGND", "AIn2-", "AIn1-", "AIn0-"};
        sPinoutMap.put("AI-202", labels);

        // The blank lines inside the literal are formatting only. The array is one flat sequence,
        // and indices run straight across the visual groups.
        labels = new String[]{
                "Ch3 Shield", "Ch3 In-", "Ch3 AGND", "Ch3 DIO1", "NC",
                "Ch2 In+", "Ch2 AGND", "Ch2 DIO0", "Ch2 AGND",
                "Ch1 Shield", "Ch1 In-", "Ch1 AGND", "Ch1 DIO1", "NC",
                "Ch0 In+", "Ch0 AGND", "Ch0 DIO0", "Ch0 AGND",

                "NC", "Ch3 In+", "Ch3 AGND", "Ch3 DIO0", "Ch3 AGND",
                "Ch2 Shield", "Ch2 In-", "Ch2 AGND", "Ch2 DIO1", "NC",
                "Ch1 In+", "Ch1 AGND", "Ch1 DIO0", "Ch1 AGND",
                "Ch0 Shield", "Ch0 In-", "Ch0 AGND", "Ch0 DIO1", "NC"};
        // A later put with the same key would replace this entry, so every model name in this
        // method has to stay distinct.
        sPinoutMap.put("AI-205", labels);

        // Device AI-217 uses these labels as well
        labels = new String[]{
                "Ext Trig", "Ain15+", "Ain14+", "Ain13-",
                "Ain12-", "Ain11-", "Ain10-", "AGND",

                "Ain9+", "Ain8+", "Ain7+", "Ain6+",
                "Ain5-", "Ain4-", "Ain3-", "Ain2-",
                "AGND", "Ain1+", "Ain0+", "Ain15-",
                "Ain14-", "+13V 50mA", "Ain13+", "Ain12+",

                "Ain11+", "Ain10+", "Ain9-", "Ain8-",
                "Ain7-", "Ain6-", "CJC+", "Ain5+",
                "Ain4+", "Ain3+", "Ain2+", "Ain1-",
                "Ain0-"
        };
        // This array object is stored under two keys, and the next line adds the second one.
        sPinoutMap.put("AI-207", labels);
        // Same instance as "AI-207". Only the copy made in getLabelsForDeviceModel keeps a
        // caller's edits from leaking between the two models.
        sPinoutMap.put("AI-217", labels);


        // Entries such as "<7> S+;S7+" are stored verbatim. Nothing in this class splits them at
        // ';' or reads the angle-bracket prefix, so any such parsing happens in the code that
        // consumes the labels.
        labels = new String[]{
                "Ext Trig", "<7> S+;S7+", "<7> PS+;PS7+", "<6> S-;S6-",
                "<6> P+;P6+", "<5> S-;S5-", "<5> P+;P5+", "AGND",

                "<4> S+;S4+", "<4> PS+;PS4+", "<3> S+;S3+", "<3> PS+;PS3+",
                "<2> S-;S2-", "<2> P+;P2+", "<1> S-;S1-", "<1> P+;P1+",
                "AGND", "<0> S+;S0+", "<0> PS+;PS0+", "<7> S-;S7-",

                "<7> P+;P7+", "AGND", "<6> S+;S6+", "<6> PS+;PS6+",
                "<5> S+;S5+", "<5> PS+;PS5+", "<4> S-;S4-", "<4> P+;P4+",
                "<3> S-;S3-", "<3> P+;P3+", "AGND", "<2> S+;S2+",
                "<2> PS+;PS2+", "<1> S+;S1+", 	"<1> PS+;PS1+", "<0> S-;S0-",
                "<0> P+;P0+"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("AI-208", labels);

        // "N/C" entries are ordinary labels, and each still holds its pin's position in the
        // sequence.
        labels = new String[]{
                "N/C", "CH-3 Low", "CH-3 LED ret", "CH-3 LED ret",
                "N/C", "CH-2 Low", "CH-2 LED ret", "CH-2 LED ret",
                "N/C", "N/C", "CH-1 Low", "CH-1 LED ret",
                "CH-1 LED ret", "N/C", "CH-0 Low", "CH-0 LED ret",
                "CH-0 LED ret", "N/C",

                "N/C", "N/C", "CH-3 Hi", "CH-3 Green LED+",
                "CH-3 Red LED+", "N/C", "CH-2 Hi", "CH-2 Green LED+",
                "CH-2 Red LED+", "N/C", "N/C", "CH-1 Hi",
                "CH-1 Green LED+", "CH-1 Red LED+", "N/C", "CH-0 Hi",
                "CH-0 Green LED+", "CH-0 Red LED+", "N/C"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("AI-211", labels);

        // The three visual groups hold 21, 21 and 20 entries, so the third group starts at index
        // 42 and the array has 62 entries.
        labels = new String[]{
                "CJC I2C 3", "CJC I2C 0", "5 VDC (50 mA Max)", "CJC Ain",
                "CH 11-", "Rsvd", "CH 9 Gnd", "CH 9+",
                "CH 8-", "Rsvd", "CH 6 Gnd", "CH 6+",
                "CH 5-", "Rsvd", "CH 3 Gnd", "CH 3+",
                "CH 2-", "Rsvd", "CH 0 Gnd", "CH 0+",
                "DIO 0",

                "CJC I2C 4", "CJC I2C 1", "CJC Gnd", "CJC I2C 5",
                "Rsvd", "CH 10 Gnd", "CH 10+", "CH 9-",
                "Rsvd", "CH 7 Gnd", "CH 7+", "CH 6-",
                "Rsvd", "CH 4 Gnd", "CH 4+", "CH 3-",
                "Rsvd", "CH 1 Gnd", "CH 1+", "CH 0-",
                "DIO Gnd",

                "CJC I2C 2", "CJC I2C CLK", "CJC Gnd", "CH 11 Gnd",
                "CH 11+", "CH 10-", "Rsvd", "CH 8 Gnd",
                "CH 8+", "CH 7-", "Rsvd", "CH 5 Gnd",
                "CH 5+", "CH 4-", "Rsvd", "CH 2 Gnd",
                "CH 2+", "CH 1-", "Rsvd", "DIO 1"
        };

        // Built only in the block above, so lookups for this model get a copy of that 62-entry
        // array.
        sPinoutMap.put("AI-212", labels);

        // Empty strings are real entries. Each one takes a pin position and counts toward later
        // indices, and the lookup returns them unchanged rather than skipping them.
        labels = new String[]{
                "<7> N;AIN N7", "<7> GND;GND-CH7", "",

                "<6> N;AIN N6", "<6> GND;GND-CH6",
                "<5> N;AIN N5", "<5> GND;GND-CH5",
                "<4> N;AIN N4", "<4> GND;GND-CH4",
                "<3> N;AIN N3", "<3> GND;GND-CH3",
                "<2> N;AIN N2", "<2> GND;GND-CH2",
                "<1> N;AIN N1", "<1> GND;GND-CH1",
                "<0> N;AIN N0", "<0> GND;GND-CH0",

                "+5V DONGLE", "",

                "<7> P;AIN P7", "DIO  7", "",
                "<6> P;AIN P6", "DIO 6",
                "<5> P;AIN P5", "DIO 5",
                "<4> P;AIN P4", "DIO 4",
                "<3> P;AIN P3", "DIO 3",
                "<2> P;AIN P2", "DIO 2",
                "<1> P;AIN P1", "DIO 1",
                "<0> P;AIN P0", "DIO 0",

                "GND DONGLE"
        };
        // The same instance is stored again on the next line.
        sPinoutMap.put("AI-218", labels);
        // Shares its array with "AI-218", so both names return equal contents, each in its own
        // copy.
        sPinoutMap.put("AI-228", labels);


        // Ends with "DO 1" where the AI-212 table ends with "DIO 1", so the two tables are
        // separate arrays even though many positions line up.
        labels = new String[]{
                "Rsvd", "Rsvd", "5 VDC (50 mA Max)", "Rsvd", "CH 11.C",
                "CH 10.B", "CH 9.A", "CH 9.D", "CH 8.C",
                "CH 7.B", "CH 6.A", "CH 6.D", "CH 5.C",
                "CH 4.B", "CH 3.A", "CH 3.D", "CH 2.C",
                "CH 1.B", "CH 0.A", "CH 0.D", "DI 0",

                "Rsvd", "Rsvd", "Gnd for 5VDC", "Rsvd",
                "CH 11.B", "CH 10.A", "CH 10.D", "CH 9.C",
                "CH 8.B", "CH 7.A", "CH 7.D", "CH 6.C",
                "CH 5.B", "CH 4.A", "CH 4.D", "CH 3.C",
                "CH 2.B", "CH 1.A", "CH 1.D", "CH 0.C",
                "DIO Gnd",

                "Rsvd", "Rsvd", "Gnd for 5VDC", "CH 11.A",
                "CH 11.D", "CH 10.C", "CH 9.B", "CH 8.A",
                "CH 8.D", "CH 7.C", "CH 6.B", "CH 5.A",
                "CH 5.D", "CH 4.C", "CH 3.B", "CH 2.A",
                "CH 2.D", "CH 1.C", "CH 0.B", "DO 1"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("AI-222", labels);

        // Some labels repeat within this array ("Ch0 S-" appears more than once, and "Ch3 P+"
        // twice). Position, not text, identifies a pin, so searching the array for a label does
        // not yield a unique index.
        labels = new String[]{
                "Ch0 QB1K", "Ch0 PS+", "Ch0 S-", "Ch0 S+",
                "Ch0 P-", "Ch1 GND", "Ch1 P+", "Ch1 PS+",

                "Ch1 S+", "Ch1 P+", "Ch2 QB1K", "Ch2 PS+",
                "Ch2 QB350", "Ch2 S+", "Ch2 P+", "Ch3 GND",

                "Ch3 P+", "Ch3 PS+", "", "Ch3 P+",
                "Ch3 P-", "Ch0 GND", "Ch0 PS-", "Ch0 QB120",

                "Ch0 S-", "Ch0 S-", "", "Ch1 P-",
                "Ch1 PS-", "Ch1 S-", "Ch1 S-", "",

                "Ch2 PS-", "Ch2 GND", "Ch2 S-", "Ch2 S-",
                "Ch2 P-", "Ch3 P-", "Ch3 PS-", "Ch3 QB350",

                "Ch3 S-", "", "Ch0 P-", "Ch0 P+",
                "Ch0 QB350", "Ch0 P+", "", "Ch1 QB1K",

                "Ch1 QB120", "Ch1 S-", "Ch1 QB350", "Ch1 P-",
                "Ch2 P-", "Ch2 P+", "Ch2 QB120", "Ch2 S-",
                "",

                "Ch3 QB1K", "Ch3 QB120", "Ch3 S-", "Ch3 S-",
                "Ch3 S+"};

        // The array above is stored under this key only.
        sPinoutMap.put("AI-224", labels);

        // Some labels, such as "9V@20mA Out" and "Reserved", occur at more than one position. Each
        // occurrence is a separate pin entry.
        labels = new String[]{
                "Reserved", "DIO1", "9V@20mA Out", "AIn24+",
                "AIn22-", "AIn21+", "AIn19-", "AIn18+",
                "AIn16-", "AIn15+", "AIn13-", "AIn12+",
                "AIn10-", "AIn9+", "AIn7-", "AIn6+",
                "AIn4-", "AIn3+", "AIn1-", "AIn0+",
                "9V@20mA Out", "Reserved", "Reserved", "GND",

                "AIn24-", "AIn23+",
                "AIn21-", "AIn20+", "AIn18-", "AIn17+",
                "AIn15-", "AIn14+", "AIn12-", "AIn11+",
                "AIn9-", "AIn8+", "AIn6-", "AIn5+",
                "AIn3-", "AIn2+", "AIn0-", "AGND",
                "Reserved",
                "DIO2", "AGND",

                "AIn23-", "AIn22+",
                "AIn20-", "AIn19+", "AIn17-", "AIn16+",
                "AIn14-", "AIn13+", "AIn11-", "AIn10+",
                "AIn8-", "AIn7+", "AIn5-", "AIn4+",
                "AIn2-", "AIn1+", "DIO0"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("AI-225", labels);


        // Several "Gnd" entries sit next to each other. Removing one as an apparent duplicate
        // would shift every later pin label.
        labels = new String[]{
                "RsvdPwr", "DIO1", "Rsvd", "CJC In", "AIn 22-",
                "AIn 21+", "AIn 19-", "AIn 18+", "AIn 16-",
                "AIn 15+", "AIn 13-", "AIn 12+", "AIn 10-",
                "AIn 9+", "AIn 7-", "AIn 6+", "AIn 4-",
                "AIn 3+", "AIn 1-", "AIn 0+", "Rsvd+20V", "RsvdPwr",
                "Gnd",
                "Gnd",

                "CJC Ret", "AIn 23+", "AIn 21-", "AIn 20+",
                "AIn 18-", "AIn 17+", "AIn 15-", "AIn 14+",
                "AIn 12-", "AIn 11+", "AIn 9-", "AIn 8+",
                "AIn 6-", "AIn 5+", "AIn 3-", "AIn 2+",
                "AIn 0-",
                "RsvdGnd", "Gnd",
                "DIO2",

                "Gnd", "AIn 23-", "AIn 22+", "AIn 20-",
                "AIn 19+", "AIn 17-", "AIn 16+", "AIn 14-",
                "AIn 13+", "AIn 11-", "AIn 10+", "AIn 8-",
                "AIn 7+", "AIn 5-", "AIn 4+", "AIn 2-",
                "AIn 1+", "DIO0"
        };

        // The array above is stored under this key only.
        sPinoutMap.put("AI-248", labels);

        // The tab characters between some elements are outside the string literals and do not
        // change the array contents.
        labels = new String[]{
                "AIn0 Rsvd", "AIn0 P2+", 	"AIn0 Rsvd", "AIn0 S1+", "AIn0 S2+",
                "AIn1 Gnd", "AIn1 P1+", "AIn1 P2+", "AIn1 S1+", "AIn1 S2+",
                "AIn2 Rsvd", "AIn2 P2+", "AIn2 Rsvd", "AIn2 S1+", "AIn2 S2+",
                "AIn3 Gnd", "AIn3 P1+", "AIn3 P2+", "AIn3 Rsvd", "AIn3 S2+",

                "AIn3 Rsvd", "AIn0 Gnd", "AIn0 P2-", "AIn0 n/c", "AIn0 S1-",
                "AIn0 S2-", "AIn0 Rsvd", "AIn1 P1-", "AIn1 P2-", "AIn1 S1-",
                "AIn1 S2-", "AIn1 n/c", "AIn2 P2-", "AIn2 Gnd", "AIn2 S1-",
                "AIn2 S2-", "AIn2 Rsvd", "AIn3 P1-", "AIn3 P2-", "AIn3 Gnd",
                "AIn3 S2-", "AIn3 n/c",

                "AIn0 P1-", "AIn0 P1+", "AIn0 Gnd", "AIn0 Rsvd", "AIn0 n/c",
                "AIn1 Rsvd", "AIn1 Rsvd", "AIn1 Rsvd", "AIn1 Gnd", "AIn1 Rsvd",
                "AIn2 P1-", "AIn2 P1+", "AIn2 Gnd", "AIn2 Rsvd", "AIn2 n/c",
                "AIn3 Rsvd", "AIn3 n/c", "AIn3 Rsvd", "AIn3 S1-", "AIn3 S1+"
        };

        // The array above is stored under this key only.
        sPinoutMap.put("AI-254", labels);

        // The four groups are written in rows of five. The third group begins after 20 plus 22
        // entries, at index 42.
        labels = new String[]{
                "AIn0 Rsvd", "AIn0 Out B+", "AIn0 Rsvd", "AIn0 In A+", "AIn0 In B+",
                "AIn0 Gnd", "AIn0 Out C+", "AIn0 Out D+", "AIn0 In C+", "AIn0 In D+",
                "AIn1 Rsvd", "AIn1 Out B+", "AIn1 Rsvd", "AIn1 In A+", "AIn1 In B+",
                "AIn1 Gnd", "AIn1 Out C+", "AIn1 Out D+", "AIn1 Rsvd", "AIn1 In D+",

                "AIn1 Rsvd", "AIn0 Gnd", "AIn0 Out B-", "AIn0 n/c", "AIn0 In A-",
                "AIn0 In B-", "AIn0 Rsvd", "AIn0 Out C-", "AIn0 Out D-", "AIn0 In C-",
                "AIn0 In D-", "AIn1 n/c", "AIn1 Out B-", "AIn1 Gnd", "AIn1 In A-",
                "AIn1 In B-", "AIn1 Rsvd", "AIn1 Out C-", "AIn1 Out D-", "AIn1 Gnd",
                "AIn1 In D-", "AIn1 n/c",

                "AIn0 Out A-", "AIn0 Out A+", "AIn0 Gnd", "AIn0 Rsvd", "AIn0 n/c",
                "AIn0 Rsvd", "AIn0 Rsvd", "AIn0 Rsvd", "AIn0 Gnd", "AIn0 Rsvd",
                "AIn1 Out A-", "AIn1 Out A+", "AIn1 Gnd", "AIn1 Rsvd", "AIn1 n/c",
                "AIn1 Rsvd", "AIn1 n/c", "AIn1 Rsvd", "AIn1 In C-", "AIn1 In C+"
        };
        // The same instance is stored again on the next line.
        sPinoutMap.put("AI-255", labels);
        // Shares its array with "AI-255".
        sPinoutMap.put("AI-256", labels);

        // 37 entries in rows of nine plus one final entry, the same length as the AO-308 table
        // below.
        labels = new String[]{
                "AGND", "+15Vout", "Reserved", "AGND", "AGND", "-VExt", "AGND", "AOut7SN", "AOut6",
                "AGND", "AOut5SN", "AOut4", "AGND", "AOut3SN", "AOut2", "AGND", "AOut1SN", "AOut0",
                "AGND", "-15Vout", "AGND", "Reserved", "AGND", "AGND", "+VExt", "AOut7", "AGND",
                "AOut6SN", "AOut5", "AGND", "AOut4SN", "AOut3", "AGND", "AOut2SN", "AOut1", "AGND",
                "AOut0SN"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("AO-302", labels);

        // Also 37 entries, in rows of 7, 9, 8, 9 and 4, so the same position means the same pin as
        // in the AO-302 table.
        labels = new String[]{
                "AGND", "+15Vout", "Reserved", "AGND", "AGND", "-VExt", "AGND",
                "AGND", "AOut6", "AGND", "AGND", "AOut4", "AGND", "AGND", "AOut2", "AGND",
                "AGND", "AOut0", "AGND", "-15Vout", "AGND", "Reserved", "AGND", "AGND",
                "+VExt", "AOut7", "AGND", "AGND", "AOut5", "AGND", "AGND", "AOut3", "AGND",
                "AGND", "AOut1", "AGND", "AGND"
        };
        // Acts as the fallback for two-hyphen names such as "AO-308-999". The names "AO-308-350",
        // "AO-308-352" and "AO-308-353" have their own entries and are matched exactly instead.
        sPinoutMap.put("AO-308", labels);

        // Matches the AO-302 layout except for the supply labels at index 1 ("+12Vout") and index
        // 19 ("-12Vout").
        labels = new String[]{
                "AGND", "+12Vout", "Reserved", "AGND", "AGND", "-VExt", "AGND", "AOut7SN", "AOut6",
                "AGND", "AOut5SN", "AOut4", "AGND", "AOut3SN", "AOut2", "AGND", "AOut1SN", "AOut0",
                "AGND", "-12Vout", "AGND", "Reserved", "AGND", "AGND", "+VExt", "AOut7", "AGND",
                "AOut6SN", "AOut5", "AGND", "AOut4SN", "AOut3", "AGND", "AOut2SN", "AOut1", "AGND",
                "AOut0SN"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("AO-308-350", labels);

        labels = new String[]{
                "AGND", "+15V (20mA) OUT", "DIO0", "DIO1", "AGND", "\u00e2\u20ac\u201cVEXT (140mA fused)", "AGND", "AOUT7 GND", "AOUT6",
                "AGND", "AOUT5 GND", "AOUT4", "AGND", "AOUT3 GND", "AOUT2", "AGND", "AOUT1 GND", "AOUT0",
                "AGND", "\u00e2\u20ac\u201c15V (20mA) OUT", "AGND", "DIO2", "AGND", "AGND", "+VEXT (140mA fused)", "AOUT7", "AGND",
                "AOUT6 GND", "AOUT5", "AGND", "AOUT4 GND", "AOUT3", "AGND", "AOUT2 GND", "AOUT1", "AGND",
                "AOUT0 GND"
        };
        // The same instance is stored again on the next line.
        sPinoutMap.put("AO-308-352", labels);
        // Shares its array with "AO-308-352", so the two models can never differ without splitting
        // this into two literals.
        sPinoutMap.put("AO-308-353", labels);

        // The "Reserved" runs are separate entries. Each one fills one pin position, and the first
        // real channel label is at index 7.
        labels = new String[]{
                "Reserved", "Reserved", "Reserved", "Reserved",
                "Reserved", "Reserved", "Reserved", "AGnd7",

                "AOut6 A", "AOut6 B", "AGnd5", "AOut4 A",
                "AOut4 B", "AGnd3", "AOut2 A", "AOut2 B",
                "AGnd1", "AOut0 A", "AOut0 B", "Reserved",

                "Reserved", "Reserved", "Reserved", "Reserved",
                "Reserved", "AOut7 A", "AOut7 B", "AGnd6",

                "AOut5 A", "AOut5 B", "AGnd4", "AOut3 A",
                "AOut3 B", "AGnd2", "AOut1 A", "AOut1 B",
                "AGnd0"
        };
        // Acts as the fallback for two-hyphen names beginning "AO-318-", except "AO-318-20", which
        // has its own entry.
        sPinoutMap.put("AO-318", labels);

        // Keeps the AO-318 positions but replaces the second output label of each channel with
        // "Reserved", so indices line up between the two tables.
        labels = new String[]{
                "Reserved", "Reserved", "Reserved", "Reserved",
                "Reserved", "Reserved", "Reserved", "AGnd7",

                "AOut6", "Reserved", "AGnd5", "AOut4",
                "Reserved", "AGnd3", "AOut2", "Reserved",
                "AGnd1", "AOut0", "Reserved", "Reserved",

                "Reserved", "Reserved", "Reserved", "Reserved",
                "Reserved", "AOut7", "Reserved", "AGnd6",

                "AOut5", "Reserved", "AGnd4", "AOut3",
                "Reserved", "AGnd2", "AOut1", "Reserved",
                "AGnd0"
        };
        // Matched exactly, so it wins over the "AO-318" fallback for this name.
        sPinoutMap.put("AO-318-20", labels);

        // Rows of five with a two-entry tail. Ground and output labels alternate, and that
        // alternation breaks where "AOut 28" sits next to "AOut 25" and where "DIn 0" and "DOut 0"
        // appear.
        labels = new String[]{
                "Gnd", "AOut 1", "Gnd", "AOut 4", "Gnd",
                "AOut 7", "Gnd", "AOut 10", "Gnd", "AOut 13",
                "Gnd", "AOut 16", "Gnd", "AOut 19", "Gnd",
                "AOut 22", "Gnd", "AOut 25", "AOut 28", "DIn 0",
                "DOut 0", "AOut 0", "Gnd", "AOut 3", "Gnd",
                "AOut 6", "Gnd", "AOut 9", "Gnd", "AOut 12",
                "Gnd", "AOut 15", "Gnd", "AOut 18", "Gnd",
                "AOut 21", "Gnd", "AOut 24", "Gnd", "AOut 27",
                "Gnd", "AOut 31", "Gnd", "AOut 2", "Gnd",
                "AOut 5", "Gnd", "AOut 8", "Gnd", "AOut 11",
                "Gnd", "AOut 14", "Gnd", "AOut 17", "Gnd",
                "AOut 20", "Gnd", "AOut 23", "Gnd", "AOut 26",
                "AOut 29", "AOut 30"
        };
        // The same instance is stored again on the next line.
        sPinoutMap.put("AO-332", labels);
        // Shares its array with "AO-332".
        sPinoutMap.put("AO-333", labels);

        // Same length and order as the AO-332 table except at a few positions, such as "-12V" and
        // "+12 V". It is a separate array.
        labels = new String[]{
                "Gnd", "AOut 1", "Gnd", "AOut 4", "Gnd",
                "AOut 7", "Gnd", "AOut 10", "Gnd", "AOut 13",
                "Gnd", "AOut 16", "Gnd", "AOut 19", "Gnd",
                "AOut 22", "Gnd", "AOut 25", "Gnd", "DIn 0",
                "DOut 0", "AOut 0", "Gnd", "AOut 3", "Gnd",
                "AOut 6", "Gnd", "AOut 9", "Gnd", "AOut 12",
                "Gnd", "AOut 15", "Gnd", "AOut 18", "Gnd",
                "AOut 21", "Gnd", "AOut 24", "Gnd", "AOut 27",
                "Gnd", "-12V", "Gnd", "AOut 2", "Gnd",
                "AOut 5", "Gnd", "AOut 8", "Gnd", "AOut 11",
                "Gnd", "AOut 14", "Gnd", "AOut 17", "Gnd",
                "AOut 20", "Gnd", "AOut 23", "Gnd", "AOut 26",
                "Gnd", "+12 V"
        };
        // Matched exactly, so it never falls back to "AO-332".
        sPinoutMap.put("AO-332-828", labels);
        // Shares its array with "AO-332-828", but not with "AO-333".
        sPinoutMap.put("AO-333-828", labels);

        // Uses the same "<n> text;text" form as the AI-208 table, kept verbatim. The "n/c" entries
        // fill positions the same way as any other label.
        labels = new String[]{
                "<0> VB ex;VB ex 0", "<0> VA sense;VA sense 0", "n/c",
                "<1> S+;S+ 1", "<1> VA sense;VA sense 1", "<2> VQB ex;VQB ex 2",
                "<2> S+;S+ 2", "<2> VA sense;VA sense 2", "<3> S+;S+ 3",
                "<3> VA sense;VA sense 3", "<4> VQB ex;VQB ex 4", "<4> VA sense;VA sense 4",
                "<4> VB ex;VB ex 4", "<5> S+;S+ 5", "<5> VA sense;VA sense 5",
                "<6> VQB ex;VQB ex 6", "<6> S+;S+ 6", "<6> VA sense;VA sense 6",
                "<7> VB ex;VB ex 7", "<7> VA sense;VA sense 7", "<7> VA ex;VA ex 7",

                "<0> VQB ex;VQB ex 0", "<0> VB sense;VB sense 0", "<0> VA ex;VA ex 0",
                "<1> S\u00e2\u20ac\u201c;S\u00e2\u20ac\u201c 1", "<1> VB sense;VB sense 1", "<1> VA ex;VA ex 1",
                "<2> S\u00e2\u20ac\u201c;S\u00e2\u20ac\u201c 2", "<2> VB sense;VB sense 2", "<3> S\u00e2\u20ac\u201c;S\u00e2\u20ac\u201c 3",
                "<3> VB sense;VB sense 3", "<3> VA ex;VA ex 3", "<4> VB sense;VB sense 4",
                "<4> VA ex;VA ex 4", "<5> S\u00e2\u20ac\u201c;S\u00e2\u20ac\u201c 5", "<5> VB sense;VB sense 5",
                "<5> VA ex;VA ex 5", "<6> S\u00e2\u20ac\u201c;S\u00e2\u20ac\u201c 6", "<6> VB sense;VB sense 6",
                "<7> VQB ex;VQB ex 7", "<7> VB sense;VB sense 7", "n/c",

                "<0> S\u00e2\u20ac\u201c;S\u00e2\u20ac\u201c 0", "<0> S+;S+ 0", "<1> VQB ex;VQB ex 1",
                "n/c", "<1> VB ex;VB ex 1", "<2> VB ex;VB ex 2", "n/c", "<2> VA ex;VA ex 2",
                "<3> VQB ex;VQB ex 3", "<3> VB ex;VB ex 3", "<4> S\u00e2\u20ac\u201c;S\u00e2\u20ac\u201c 4",
                "<4> S+;S+ 4", "<5> VQB ex;VQB ex 5", "<5> VB ex;VB ex 5",
                "n/c", "<6> VB ex;VB ex 6", "n/c", "<6> VA ex;VA ex 6", "<7> S\u00e2\u20ac\u201c;S\u00e2\u20ac\u201c 7", "<7> S+;S+ 7"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("AO-358", labels);

        // Rows of ten with a two-entry tail. "GND n" labels repeat within the array, and the
        // entries are told apart only by position.
        labels = new String[]{
                "NC", "NC", "NC", "GND 0", "GND 0", "NC", "CLK 1", "NC", "GND 1", "GND 1",
                "NC", "NC", "NC", "GND 2", "GND 2", "NC", "CLK 3", "NC", "GND 3", "GND 3",
                "NC", "NC", "GND 0", "TRIG 0", "OUT 0", "RSVD", "NC", "GND 1", "GND 1", "OUT 1",
                "RSVD", "NC", "GND 2", "TRIG 2", "OUT 2", "RSVD", "NC", "GND 3", "GND 3", "GND 3",
                "RSVD", "NC", "GND 0", "CLK 0", "GND 0", "GND 0", "NC", "NC", "TRIG 1", "NC",
                "GND 1", "GND 1", "GND 2", "CLK 2", "GND 2", "GND 2", "NC", "NC", "TRIG 3", "NC", "GND 3", "OUT 3"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("AO-364", labels);


        // The first group has 19 entries and the second 18, so "DIn0" is at index 19.
        labels = new String[]{
                "DGND", "DIn1", "DGND", "DIn4", "DGND", "DIn7", "DGND", "DIn10",
                "DGND", "DIn13", "DGND", "DIn16", "DGND", "DIn19", "DGND",
                "DIn22", "DGND", "VCC", "VCC",

                "DIn0", "DIn2", "DIn3", "DIn5", "DIn6", "DIn8", "DIn9", "DIn11",
                "DIn12", "DIn14", "DIn15", "DIn17", "DIn18", "DIn20", "DIn21",
                "DIn23", "DGND", "VCC"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("DIO-401", labels);

        // Same shape as the DIO-401 table, with each input label replaced by the output label at
        // the same index.
        labels = new String[]{
                "DGND", "DOut1", "DGND", "DOut4", "DGND", "DOut7", "DGND", "DOut10", "DGND",
                "DOut13", "DGND", "DOut16", "DGND", "DOut19", "DGND", "DOut22",
                "DGND", "VCC", "VCC",
                
                "DOut0", "DOut2", "DOut3", "DOut5", "DOut6", "DOut8", "DOut9", "DOut11",
                "DOut12", "DOut14", "DOut15", "DOut17", "DOut18", "DOut20", "DOut21",
                "DOut23", "DGND", "VCC"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("DIO-402", labels);

        // Three groups of 21, 21 and 20 entries, so the third group starts at index 42.
        labels = new String[]{
                "DGND", "DGND", "N/C", "TRIG0", "DIO45", "DIO42", "DIO39", "DIO36", "DIO33",
                "DIO30", "DIO27", "DIO24", "DIO21", "DIO18", "DIO15", "DIO12", "DIO9", "DIO6", "DIO3",
                "DIO0", "+5V@140mA",
                
                "DGND", "DGND", "N/C", "TRIG2", "DIO46", "DIO43", "DIO40", "DIO37", "DIO34",
                "DIO31", "DIO28", "DIO25", "DIO22", "DIO19", "DIO16", "DIO13", "DIO10", "DIO7", "DIO4", "DIO1",
                "DGND",
                
                "DGND", "DGND", "TRIG1", "DIO47", "DIO44","DIO41", "DIO38", "DIO35",
                "DIO32", "DIO29", "DIO26", "DIO23", "DIO20", "DIO17", "DIO14", "DIO11", "DIO8",
                "DIO5", "DIO2", "N/C"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("DIO-403", labels);


        // Same 19 and 18 grouping as the DIO-401 table, with the upper half of each group given to
        // output labels.
        labels = new String[]{
                "DGND", "DIn1", "DGND", "DIn4", "DGND", "DIn7", "DGND", "DIn10",
                "DGND", "DOut1", "DGND", "DOut4", "DGND", "DOut7", "DGND", "DOut10",
                "DGND", "VCC", "VCC",

                "DIn0", "DIn2", "DIn3", "DIn5", "DIn6", "DIn8", "DIn9", "DIn11",
                "DOut0", "DOut2", "DOut3", "DOut5", "DOut6", "DOut8",
                "DOut9", "DOut11", "DGND", "VCC"
        };
        // The next two lines store this same instance again, so three model names share one array.
        sPinoutMap.put("DIO-404", labels);
        // Same array instance as "DIO-404".
        sPinoutMap.put("DIO-405", labels);
        // Same array instance as "DIO-404" and "DIO-405".
        sPinoutMap.put("DIO-406", labels);

        // Labels of the form "<n>;text" have no text before the angle bracket and one after the
        // semicolon, so they differ in shape from the "<n> text;text" entries elsewhere.
        labels = new String[]{
                "DGND", "<1>;D0 Lo", "DGND", "<4>;D2 Hi",
                "DGND", "<7>;D3 Lo", "DGND", "<10>;D5 Hi", "DGND", "<13>;D6 Lo", "DGND", "Rsvd",
                "DGND", "VCC", "DGND", "VCC", "DGND", "VCC", "VCC",

                "<0>;D0 Hi", "<2>;D1 Hi", "<3>;D1 Lo",
                "<5>;D2 Lo", "<6>;D3 Hi", "<8>;D4 Hi", "<9>;D4 Lo", "<11>;D5 Lo",
                "<12>;D6 Hi", "<14>;D7 Hi", "<15>;D7 Lo",
                "Rsvd", "VCC", "VCC", "VCC", "VCC", "DGND", "VCC"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("DIO-416", labels);

        // The hyphens inside labels such as "Relay 29-A" play no part in lookup. Only hyphens in
        // the model name passed to getLabelsForDeviceModel decide whether the fallback runs.
        labels = new String[]{
                "Rsvd-do not use", "Relay 29-A",
                "Relay 27-A", "Relay 26-A", "Relay 24-A",
                "Relay 23-A", "Relay 21-A", "Relay 20-A", "Relay 18-A",
                "Relay 17-A", "Relay 15-A", "Relay 14-A",
                "Relay 12-A", "Relay 11-A", "Relay 9-A",
                "Relay 8-A", "Relay 6-A", "Relay 5-A",
                "Relay 3-A", "Relay 2-A", "Relay 0-A",
                "Rsvd-do not use", "Relay 29-B",
                "Relay 27-B", "Relay 26-B", "Relay 24-B",
                "Relay 23-B", "Relay 21-B", "Relay 20-B",
                "Relay 18-B", "Relay 17-B", "Relay 15-B",
                "Relay 14-B", "Relay 12-B",  "Relay 11-B",
                "Relay 9-B", "Relay 8-B", "Relay 6-B", 
                "Relay 5-B", "Relay 3-B", "Relay 2-B", 
                "Relay 0-B", "Relay 28-B", "Relay 28-A",
                "Relay 25-B", "Relay 25-A", "Relay 22-B",
                "Relay 22-A", "Relay 19-B", "Relay 19-A",
                "Relay 16-B", "Relay 16-A", "Relay 13-B", 
                "Relay 13-A", "Relay 10-B", "Relay 10-A", 
                "Relay 7-B", "Relay 7-A", "Relay 4-B", 
                "Relay 4-A", "Relay 1-B",  "Relay 1-A"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("DIO-430", labels);

        // Three groups of 20, 21 and 21 entries. The final group ends in five "Rsvd" entries
        // before the last "Gnd".
        labels = new String[]{
                "Gnd", "Gnd", "DO 1", "DO 4", "Gnd", "DO 7", "DO 10", "Gnd",
                "DO 13", "DO 16", "Gnd", "DO 19", "DO 22", "Gnd",
                "DO 25", "DO 27", "Gnd", "DO 29", "DO 31", "Gnd",

                "Gnd", "Gnd", "Gnd", "DO 0", "DO 3", "Gnd", "DO 6", "DO 9", "Gnd",
                "DO 12", "DO 15", "Gnd", "DO 18", "DO 21", "Gnd",
                "DO 24", "DO 26", "Gnd", "DO 28", "DO 30", "Gnd",

                "Gnd", "Gnd", "Gnd", "DO 2", "DO 5", "Gnd", "DO 8", "DO 11", "Gnd",
                "DO 14", "DO 17", "Gnd", "DO 20", "DO 23", "Gnd",
                "Rsvd", "Rsvd", "Rsvd", "Rsvd", "Rsvd", "Gnd"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("DIO-432", labels);

        // Matches the DIO-432 table position for position, with "+Vcc" where that table has "Gnd".
        labels = new String[]{
                "+Vcc", "+Vcc", "DO 1", "DO 4", "+Vcc", "DO 7", "DO 10", "+Vcc",
                "DO 13", "DO 16", "+Vcc", "DO 19", "DO 22", "+Vcc",
                "DO 25", "DO 27", "+Vcc", "DO 29", "DO 31", "+Vcc",

                "+Vcc", "+Vcc", "+Vcc", "DO 0", "DO 3", "+Vcc", "DO 6", "DO 9", "+Vcc",
                "DO 12", "DO 15", "+Vcc", "DO 18", "DO 21", "+Vcc",
                "DO 24", "DO 26", "+Vcc", "DO 28", "DO 30", "+Vcc",

                "+Vcc", "+Vcc", "+Vcc", "DO 2", "DO 5", "+Vcc", "DO 8", "DO 11", "+Vcc",
                "DO 14", "DO 17", "+Vcc", "DO 20", "DO 23", "+Vcc",
                "Rsvd", "Rsvd", "Rsvd", "Rsvd", "Rsvd", "+Vcc"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("DIO-433", labels);

        // Input labels step down by three within each run (45, 42, 39, ...), so consecutive
        // indices do not hold consecutive input numbers.
        labels = new String[]{
                "PLEVEL 0-23", "Rsvd", "Rsvd", "Rsvd", "DIn 45", "DIn 42", "DIn 39", "DIn 36",
                "DIn 33", "DIn 30", "DIn 27", "DIn 24", "DIn 21", "DIn 18", "DIn 15",
                "DIn 12", "DIn 9", "DIn 6", "DIn 3", "DIn 0", "NC", "PLEVEL 24-47", "Gnd",
                "Gnd", "NC", "DIn 46", "DIn 43", "DIn 40", "DIn 37",
                "DIn 34", "DIn 31", "DIn 28", "DIn 25", "DIn 22", "DIn 19", "DIn 16",
                "DIn 13", "DIn 10", "DIn 7", "DIn 4", "DIn 1", "Gnd", "Gnd", "NC", "Gnd",
                "DIn 47", "DIn 44", "DIn 41", "DIn 38", "DIn 35", "DIn 32",
                "DIn 29", "DIn 26", "DIn 23", "DIn 20", "DIn 17", "DIn 14", "DIn 11",
                "DIn 8", "DIn 5", "DIn 2", "NC"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("DIO-448", labels);

        // Matches the DIO-448 table except for the first entry and index 21, which are "NC" here.
        labels = new String[]{
                "NC", "Rsvd", "Rsvd", "Rsvd", "DIn 45", "DIn 42", "DIn 39", "DIn 36", "DIn 33",
                "DIn 30", "DIn 27", "DIn 24", "DIn 21", "DIn 18", "DIn 15", "DIn 12",
                "DIn 9", "DIn 6", "DIn 3", "DIn 0", "NC", "NC",
                "Gnd", "Gnd", "NC", "DIn 46", "DIn 43", "DIn 40", "DIn 37",
                "DIn 34", "DIn 31", "DIn 28", "DIn 25", "DIn 22", "DIn 19",
                "DIn 16", "DIn 13", "DIn 10", "DIn 7", "DIn 4", "DIn 1", "Gnd", "Gnd", "NC", "Gnd",
                "DIn 47", "DIn 44", "DIn 41", "DIn 38", "DIn 35", "DIn 32",
                "DIn 29", "DIn 26", "DIn 23", "DIn 20", "DIn 17", "DIn 14", "DIn 11",
                "DIn 8", "DIn 5", "DIn 2", "NC"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("DIO-449", labels);

        // The first group has 19 entries ending in "Rsvd", so the second group's "DO0 NO" is at
        // index 19.
        labels = new String[]{
                "DO0 NC", "DO0 COM", "DO1 NO", "DO2 NC",
                "DO2 COM", "DO3 NO", "DO4 NC", "DO4 COM",
                "DO5 NO", "DO6 NC", "DO6 COM", "DO7 NO",
                "DO8 NC", "DO8 COM", "DO9 NO", "DO10 NC",
                "DO10 COM", "DO11 NO", "Rsvd",

                "DO0 NO", "DO1 NC", "DO1 COM", "DO2 NO",
                "DO3 NC", "DO3 COM", "DO4 NO", "DO5 NC",
                "DO5 COM", "DO6 NO", "DO7 NC",
                "DO7 COM", "DO8 NO", "DO9 NC", "DO9 COM",
                "DO10 NO", "DO11 NC", "DO11 COM"
        };
        // The same instance is stored again on the next line.
        sPinoutMap.put("DIO-452", labels);
        // Shares its array with "DIO-452".
        sPinoutMap.put("DIO-462", labels);

        // The empty strings between "COM" entries are positions with a blank label, and they keep
        // the later entries at their indices.
        labels = new String[]{
                "<0> NO;NO 0", "<0> NC;NC 0", "<1> COM;COM 1",
                "", "<2> COM;COM 2", "", "<3> COM;COM 3", "",
                "<4> COM;COM 4", "", "<5> COM;COM 5", "",
                "<6> COM;COM 6", "", "<7> COM;COM 7", "",
                "<8> COM;COM 8", "<9> NO;NO 9", "<9> NC;NC 9",

                "<0> COM;COM 0", "<1> NO;NO 1", "<1> NC;NC 1",
                "<2> NO;NO 2", "<2> NC;NC 2", "<3> NO;NO 3",
                "<3> NC;NC 3", "<4> NO;NO 4", "<4> NC;NC 4",
                "<5> NO;NO 5", "<5> NC;NC 5", "<6> NO;NO 6",
                "<6> NC;NC 6", "<7> NO;NO 7", "<7> NC;NC 7",
                "<8> NO;NO 8", "<8> NC;NC 8", "<9> COM;COM 9"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("DIO-470", labels);

        // Blank entries and signal labels are interleaved, so the label for a given port is found
        // by position, not by scanning for its name.
        labels = new String[]{
                "", "", "GND3", "CTS3", "RXD3", "", "", "", "RTS4", "TXD4",
                "", "GND2", "CTS2", "RXD2", "", "", "", "RTS1", "TXD1", "",
                "", "", "RTS3", "TXD3", "", "GND4", "CTS4", "RXD4", "", "", "", "RTS2", "TXD2", "",
                "GND1", "CTS1", "RXD1"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("SL-501", labels);

        // Written in rows of eight. The "RESERVEDnn" entries are plain text, and their numbers
        // have no link to their positions in this array.
        labels = new String[]{
                "RESERVED01", "TxC(b)-0", "DCD(a)-0", "RxD(b)-0", "TxD(b)-0", "GND-CH1", "RxC(b)-1", "TxC(b)-1",
                "RxD(b)-1", "TxD(b)-1", "RESERVED33", "TxC(b)-2", "DCD(b)-2", "RxD(b)-2", "TxD(b)-2", "GND-CH3",
                "RxC(b)-3", "TxC(b)-3", "DCD(a)-3", "TxD(b)-3", "CTS(a)-3", "GND-CH0", "TxC(a)-0", "DCD(b)-0",
                "RxD(a)-0", "TxD(a)-0", "CTS(a)-0", "RxC(a)-1", "TxC(a)-1", "RxD(a)-1", "TxD(a)-1", "CTS(b)-1",
                "TxC(a)-2", "GND-CH2", "RxD(a)-2", "TxD(a)-2", "CTS(a)-2", "RxC(a)-3", "TxC(a)-3", "GND-CH3",
                "TxD(a)-3", "CTS(b)-3", "RxC(a)-0", "RxC(b)-0", "GND-CH0", "RESERVED11", "CTS(b)-0", "RESERVED17",
                "DCD(b)-1", "DCD(a)-1", "GND-CH1", "CTS(a)-1", "RxC(a)-2", "RxC(b)-2", "GND-CH2", "DCD(a)-2",
                "CTS(b)-2", "RESERVED49", "DCD(b)-3", "RESERVED55", "RxD(a)-3", "RxD(b)-3"
        };

        // The array above is stored under this key only.
        sPinoutMap.put("SL-504", labels);

        // Contains long runs of empty strings, and each run still takes one index per pin.
        labels = new String[]{
                "", "RTS1", "", "RX2", "RTS2", "Gnd3", "RX3", "RTS3", "RX4", "RTS4", "",
                "RTS5", "", "RX6", "RTS6", "Gnd7", "RX7", "RTS7", "",
                "RTS8", "", "Gnd1", "TX1", "", "CTS2", "TX2", "", "CTS3", "TX3", "CTS4", "TX4",
                "", "TX5", "Gnd5", "CTS6", "TX6", "",
                "CTS7", "TX7", "Gnd8", "TX8", "", "CTS1", "RX1", "Gnd2", "",
                "", "", "", "", "Gnd4", "", "CTS5", "RX5", "Gnd6", "", "", "", "", "", "CTS8", "RX8"
        };

        // The array above is stored under this key only.
        sPinoutMap.put("SL-508", labels);
        
        // The blank line before the closing brace is formatting only and adds no element.
        labels = new String[]{
                "N/C", "N/C", "N/C", "N/C", "CAN-L-3", "N/C", "N/C", "GND-4", "CAN-H-4", "GND-4", "N/C",
                "N/C", "N/C", "CAN-L-2", "N/C", "N/C",
                "GND-1", "CAN-H-1", "N/C", "N/C", "N/C", "GND-3", "CAN-H-3", "GND-3",
                "N/C", "N/C", "N/C", "CAN-L-4", "N/C", "N/C", "GND-2", "CAN-H-2", "GND-2",
                "N/C", "N/C", "N/C", "CAN-L-1"

        };

        // The array above is stored under this key only.
        sPinoutMap.put("CAN-503", labels);

        // A key can start with digits, since keys are arbitrary strings. This one still has a
        // single hyphen, so it never gets a fallback.
        labels = new String[]{
                "<1> RX-A;RX-A-1", "<0> RX-A;RX-A-0", "<3> RX-A;RX-A-3", "<2> RX-A;RX-A-2", "Gnd",
                "<5> RX-A;RX-A-5", "<4> RX-A;RX-A-4", "<7> RX-A;RX-A-7", "Clk-Out", "<6> RX-A;RX-A-6",
                "<9> RX-A;RX-A-9", "<8> RX-A;RX-A-8", "<11> RX-A;RX-A-11", "Gnd", "<10> RX-A;RX-A-10", "Rsvd-Out", "Gnd",
                "+5Vdc", "NC",
                "<1> RX-B;RX-B-1", "<0> RX-B;RX-B-0", "<3> RX-B;RX-B-3", "<2> RX-B;RX-B-2", "Trig-In",
                "<5> RX-B;RX-B-5", "<4> RX-B;RX-B-4", "<7> RX-B;RX-B-7", "Gnd", "<6> RX-B;RX-B-6", "<9> RX-B;RX-B-9",
                "<8> RX-B;RX-B-8", "<11> RX-B;RX-B-11", "Rsvd-In", "<10> RX-B;RX-B-10", "Dout0", "Gnd", "Gnd"

        };

        // The array above is stored under this key only.
        sPinoutMap.put("429-512", labels);

        // Uses the "<n> text;text" form, stored verbatim like the other tables.
        labels = new String[]{
                "<0> TX-A;TX-A-0", "<0> RX-A;RX-A-0", "<1> TX-A;TX-A-1", "<1> RX-A;RX-A-1", "Gnd",
                "<2> TX-A;TX-A-2", "<2> RX-A;RX-A-2", "<3> TX-A;TX-A-3", "Clk-Out", "<3> RX-A;RX-A-3", "<4> TX-A;TX-A-4", "<4> RX-A;RX-A-4",
                "<5> TX-A;TX-A-5", "Gnd", "<5> RX-A;RX-A-5", "Rsvd-Out", "Dout1", "+5Vdc", "NC",
                "<0> TX-B;TX-B-0", "<0> RX-B;RX-B-0", "<1> TX-B;TX-B-1", "<1> RX-B;RX-B-1", "Trig-In", "<2> TX-B;TX-B-2",
                "<2> RX-B;RX-B-2", "<3> TX-B;TX-B-3", "Gnd", "<3> RX-B;RX-B-3", "<4> TX-B;TX-B-4", "<4> RX-B;RX-B-4",
                "<5> TX-B;TX-B-5", "Rsvd-In", "<5> RX-B;RX-B-5", "Dout0", "Dout2", "Gnd"

        };

        // The same instance is stored again on the next line.
        sPinoutMap.put("SL-566", labels);
        // Shares its array with "SL-566" under a key with a different prefix. Lookup compares only
        // the full string.
        sPinoutMap.put("429-566", labels);

        // Mostly empty strings, with the signal labels at scattered positions. Trimming the blanks
        // would move every named pin.
        labels = new String[]{
                "", "BUSA1-N", "", "", "", "GND-CH-1", "", "BUSB1-N", "", "", "", "BUSA2-N", "", "", "", "GND-CH-2",
                "", "BUSB2-N", "", "", "", "GND-CH-1", "BUSA1-P", "", "", "", "", "", "BUSB1-P", "", "", "", "BUSA2-P",
                "GND-CH-2", "", "", "", "", "BUSB2-P", "GND-CH-2", "", "", "", "", "GND-CH-1", "", "", "", "", "",
                "GND-CH-1", "", "", "", "GND-CH-2", "", "", "", "", "", "", ""

        };

        // The same instance is stored again on the next line.
        sPinoutMap.put("1553-553", labels);
        // Shares its array with "1553-553".
        sPinoutMap.put("708-453", labels);

        // 37 entries. The ground labels are repeated entries that are told apart by index.
        labels = new String[]{
                "UCT7 Gate", "UCT7 In", "UCT6 Gate", "UCT6 In", "IGND", "UCT5 Out", "IGND", "UCT4 Out", "IGND",
                "UCT3 Gate", "UCT3 In", "UCT2 Gate", "UCT2 In", "IGND", "UCT1 Out", "IGND", "UCT0 Out", "IGND", "NC",
                "UCT7 Out", "IGND", "UCT6 Out", "IGND", "UCT5 Gate", "UCT5 In", "UCT4 Gate", "UCT4 In", "IGND", "UCT3 Out",
                "IGND", "UCT2 Out", "IGND", "UCT1 Gate", "UCT1 In", "UCT0 Gate", "UCT0 In", "IGND"
        };
        // The same instance is stored again on the next line.
        sPinoutMap.put("PL-601", labels);
        // Shares its array with "PL-601".
        sPinoutMap.put("CT-601", labels);

        // The comma after the last element is allowed by Java and adds no element, so the array
        // ends with "CLKIN(3)-".
        labels = new String[]{
                "CLKOUT(0)+", "GATE(0)+", "TRIGOUT(0)+", "CLKIN(0)+", "GND(0)",
                "CLKOUT(1)+", "GATE(1)+", "TRIGOUT(1)+", "CLKIN(1)+",
                "CLKOUT(2)+", "GATE(2)+", "TRIGOUT(2)+", "CLKIN(2)+", "GND(2)",
                "CLKOUT(3)+", "GATE(3)+", "TRIGOUT(3)+", "CLKIN(3)+", "Rsvd",

                "CLKOUT(0)-", "GATE(0)-", "TRIGOUT(0)-", "CLKIN(0)-", "GND(1)",
                "CLKOUT(1)-", "GATE(1)-", "TRIGOUT(1)-", "CLKIN(1)-",
                "CLKOUT(2)-", "GATE(2)-", "TRIGOUT(2)-", "CLKIN(2)-", "GND(3)",
                "CLKOUT(3)-", "GATE(3)-", "TRIGOUT(3)-", "CLKIN(3)-",
        };
        // The array above is stored under this key only.
        sPinoutMap.put("CT-602", labels);

        // This initializer also ends with a trailing comma that adds no element.
        labels = new String[]{
                "Trig In 3 / DIN 3", "CH-3 INDEX (Z)", "CH-3 B", "CH-3 A", "GND",
                "Clk Out 2 / DOUT 5", "GND", "Trig Out 2 / DOUT 4", "GND",
                "Trig In 1 / DIN 1", "CH-1 INDEX (Z)", "CH-1 B", "CH-1 A", "GND",
                "Clk Out 0 / DOUT 1", "GND", "Trig Out 0 / DOUT 0", "GND", "N/C",

                "Clk Out 3 / DOUT 7", "GND", "Trig Out 3 / DOUT 6", "GND",
                "Trig In 2 / DIN 2", "CH-2 INDEX (Z)", "CH-2 B", "CH-2 A", "GND",
                "Clk Out 1 / DOUT 3", "GND", "Trig Out 1 / DOUT 2", "GND",
                "Trig In 0 / DIN 0", "CH-0 INDEX (Z)", "CH-0 B", "CH-0 A", "GND",
        };
        // The array above is stored under this key only.
        sPinoutMap.put("QUAD-604", labels);

        // The trailing comma here adds no element either. "N.C" and "N.C." are different strings
        // and are both kept as written.
        labels = new String[]{
                "N.C.", "IN 0+", "Dout 0/1", "IN 1+", "Gnd 0/1", "N.C.", "IN 2+", "Dout 2/3", "IN 3+", "N.C",
                "IN 4+", "Dout 4/5", "IN 5+", "Gnd 4/5", "N.C.", "IN 6+", "Dout 6/7", "IN 7+", "N.C",
                "N.C.", "IN 0-", "N.C.", "IN 1-", "Gnd 2/3", "N.C.", "IN 2-", "N.C.", "IN 3-", "N.C.", "IN 4-",
                "N.C.", "IN 5-", "Gnd 6/7", "N.C.", "IN 6-", "N.C.", "IN 7-",
        };
        // The array above is stored under this key only.
        sPinoutMap.put("VR-608", labels);

        // Blank entries mark unlabeled positions. The named signals keep their indices only as
        // long as those blanks stay in place.
        labels = new String[]{
                "", "GND", "GND", "GND", "GND", "", "ISGND", "ISGND", "TTL-IN3", "TTL-IN4",
                "ISGND", "ISGND", "TTL-OUT1", "AM-OUT", "ISGND", "ISGND", "",
                "", "", "", "", "", "", "GND", "GND", "GND", "GND", "ISGND",
                "TTL-IN1", "ISGND", "ISGND", "ISGND", "TTL-OUT0", "TTL-OUT2", "ISGND",
                "ISGND", "AM-IN", "", "", "", "", "", "", "GND", "GND", "GPS-IN", "GND",
                "", "TTL-IN0", "ISGND", "TTL-IN2", "EXTTRIG-IN", "EXTCLK-IN", "ISGND", "ISGND",
                "TTL-OUT3", "ISGND", "ISGND", "", "", "", ""
        };
        // The array above is stored under this key only.
        sPinoutMap.put("IRIG-650", labels);

        labels = new String[]{
                "Ext PWR+", "+15V", "+15V", "+15V", "+15V", "+15V", "+15V", "+15V",
                "N/C", "N/C", "N/C", "\u00e2\u20ac\u201c15V", "\u00e2\u20ac\u201c15V", "\u00e2\u20ac\u201c15V", "\u00e2\u20ac\u201c15V",
                "\u00e2\u20ac\u201c15V", "\u00e2\u20ac\u201c15V", "\u00e2\u20ac\u201c15V",
                "Ext PWR Ret", "Ext PWR+",

                "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND",
                "DGND", "DGND", "DGND", "DGND", "Ext PWR Ret"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("PC-911", labels);

        // Same length and order as the PC-911 table, with "DGND" in the positions that hold the
        // second supply label there.
        labels = new String[]{
                "Ext PWR+", "+24V", "+24V", "+24V", "+24V", "+24V", "+24V", "+24V",
                "N/C", "N/C", "N/C", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND",
                "Ext PWR Ret", "Ext PWR+",

                "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND",
                "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "Ext PWR Ret"
        };
        // The array above is stored under this key only.
        sPinoutMap.put("PC-912", labels);

        // Same layout as the PC-911 table, with different supply labels at the same indices.
        labels = new String[]{
                "Ext PWR+", "+45V", "+45V", "+45V", "+45V", "+45V", "+45V", "+45V",
                "N/C", "N/C", "N/C", "\u00e2\u20ac\u201c45V", "\u00e2\u20ac\u201c45V", "\u00e2\u20ac\u201c45V", "\u00e2\u20ac\u201c45V",
                "\u00e2\u20ac\u201c45V", "\u00e2\u20ac\u201c45V", "\u00e2\u20ac\u201c45V",
                "Ext PWR Ret", "Ext PWR+",

                "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND", "DGND",
                "DGND", "DGND", "DGND", "DGND", "Ext PWR Ret"
        };
        // This is the last entry added. Once this put returns, the map is complete and this class
        // does not write to it again.
        sPinoutMap.put("PC-913", labels);
        }

    }
