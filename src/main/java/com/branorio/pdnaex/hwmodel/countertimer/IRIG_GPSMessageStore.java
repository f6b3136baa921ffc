/*
 * Collects GPS sentences that arrive in arbitrary chunks and keeps the latest complete sentence of
 * each type. addData puts any leftover partial text in front of the new data, then splits the text
 * at each '$'. It stores each complete piece that matches the pattern and carries an unterminated
 * final piece into the next call. getMessages lists the kept sentences sorted by type.
 */
package com.branorio.pdnaex.hwmodel.countertimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class IRIG_GPSMessageStore {

    /**
     * A sentence must start with "$GP" and three capital letters and end in CRLF. It can hold no
     * other line break, since '.' matches neither CR nor LF.
     */
    private static final Pattern sMessagePattern = Pattern.compile("\\A\\$GP[A-Z][A-Z][A-Z].*\r\n");

    Set<String> mMessageTypes = new TreeSet<String>();
    Map<String, String> mMessages = new HashMap<String, String>();

    String mRemainder = "";


    public void addData(String data) {
        String combinedData = mRemainder + data;
        mRemainder = "";
        List<String> messages = splitData(combinedData);
        for (int i = 0; i < messages.size(); i++) {
            String message = messages.get(i);
            // Only the last piece can be partial. "$GPGGA,1\r\n$GPR" stores the GGA sentence and
            // keeps "$GPR", which a later "MC,2\r\n" completes; earlier pieces that fail the
            // pattern are dropped.
            if (i == messages.size() - 1 && !message.endsWith("\r\n")) {
                // Message is not complete.  store the remainder for next time.
                mRemainder = message;
            } else {
                // Make sure the message is valid before doing anything with it.
                try {
                    storeMessage(message);
                } catch (IllegalArgumentException e) {
                    // Discard poorly formatted messages.
                }
            }
        }
    }


    private List<String> splitData(String data) {
        List<String> result = new ArrayList<String>();

        // Cheat and do the easy case.
        if (data.indexOf('$') == -1) {
            // With no '$', the whole text is one piece: addData keeps it as the remainder unless
            // it ends in CRLF, in which case it fails the pattern and is dropped.
            result.add(data);
            return result;
        }

        List<Integer> indexes = new ArrayList<Integer>();
        int pos = -1;
        while ((pos = data.indexOf('$', pos + 1)) != -1) {
            indexes.add(pos);
        }

        // Make sure the beginning of the data is at the head of the list.
        if (indexes.get(0) != 0) {
            // Text before the first '$' becomes a piece of its own, which fails the pattern and is
            // discarded unless it is the final piece.
            indexes.add(0, 0);
        }

        for (int i = 0; i < indexes.size(); i++) {
            int index = indexes.get(i);
            int end = data.length();
            if (i < indexes.size() - 1) {
                end = indexes.get(i + 1);
            }

            result.add(data.substring(index, end));
        }

        return result;
    }


    private void storeMessage(String message) {
        if (!sMessagePattern.matcher(message).matches()) {
            throw new IllegalArgumentException("Bad message");
        }
        // The key is the first six characters, such as "$GPGGA". A newer sentence of that type
        // replaces the stored one, and trim removes its CRLF.
        String messageType = message.substring(0, 6);
        mMessageTypes.add(messageType);
        mMessages.put(messageType, message.trim());
    }


    public List<String> getMessages() {
        List<String> result = new ArrayList<String>();

        // Iterating the TreeSet gives sentences ordered by type; every key in it was also put into
        // the map, so no lookup is null.
        for (String key : mMessageTypes) {
            result.add(mMessages.get(key));
        }

        return result;
    }
}
