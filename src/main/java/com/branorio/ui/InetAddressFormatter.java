package com.branorio.ui;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * A formatter class for managing input of an IPv4 address entered into a JFormattedTextField.
 */
public class InetAddressFormatter extends JFormattedTextField.AbstractFormatter {

    private boolean mAllowEmpty = false;

    /**
     * When allowEmpty is true, a null value shows as "", and "" converts back to null.
     */
    public InetAddressFormatter(boolean allowEmpty) {
        mAllowEmpty = allowEmpty;
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        // If empty strings are allowed and the value is null or an empty text field, we're done
        if (mAllowEmpty && (value == null || value.toString().equals(""))) {
            return "";
        }

        // If this not an InetAddress object, throw the exception
        if (!(value instanceof InetAddress)) {
            throw new ParseException("Object is not an InetAddress", 0);
        }

        // The address is shown as its numeric literal, never as a host name.
        return ((InetAddress)value).getHostAddress();
    }

    /**
     * Only dotted-quad digits reach getByName, so it is given a literal address rather than a name
     * to resolve.
     */
    @Override
    public Object stringToValue(String text) throws ParseException {
        // If empty strings are allowed and the text has a zero-length string, return null
        if (mAllowEmpty && (text.equals(""))) {
            return null;
        }
        // IPv4 address must be digits and periods only, with exactly 3 periods
        // separating 4 octets
        int num = 0;
        int numPeriods = 0;
        for (int i=0; i < text.length(); i++) {
            char nextChar = text.charAt(i);

            // Ensure the current octet is in the range [0 - 255]
            if (nextChar >= '0' && nextChar <= '9') {
                num = num * 10 + (nextChar - '0');
                // num restarts at each period, so every octet is checked on its own. Leading zeros
                // are accepted ("001" counts as 1), while "256" fails at its last digit.
                if (num > 255)
                    throw new ParseException("Malformed IP address", i);
            }
            else if (nextChar == '.') {
                // For every period, increment the total number of entered octets
                ++numPeriods;
                // Reset the octet number
                num = 0;
                // A period cannot be the first or the last character in the string,
                // and it must not follow another period
                if (i == 0 || (i == text.length()-1) || text.charAt(i-1) == '.')
                    throw new ParseException("Malformed IP address", i);
            }
            else
                throw new ParseException("Malformed IP address", i);
        }

        // If there were any periods other than 3, an exception must be thrown
        if (numPeriods != 3)
            throw new ParseException("Malformed IP address", 0);

        // Create the InetAddress object from the validated string; should not
        // fail here, but if it does, this means we fall through to the exception
        try {
            return InetAddress.getByName(text);
        }
        catch (UnknownHostException e) {}

        // This is reached only when getByName throws.
        throw new ParseException("Malformed IP address", 0);
    }
}
