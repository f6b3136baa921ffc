package com.branorio.pdnaex.hwmodel.arinc708;

/**
 *
 * Defines possible settings for the port selector on ARINC-708
 * 
 */
public enum AR708_PortSelection {
    
    
    /**
     * These display names feed toString and fromString. Stored config uses name() instead, so "A
     * and B" is saved as A_AND_B.
     */
    A("A"),
    B("B"),
    A_AND_B("A and B");

    
    private AR708_PortSelection(String name) { mName = name; }

    @Override
    public String toString() { return mName; }
    
    private final String mName;
    
    /**
     * Finds the enum equivalent of given name string
     * 
     * @param name the string enum constant to be found
     * @return the enum instance
     * 
     * @throws IllegalArgumentException if the given string is not a valid. 
     */
    public static AR708_PortSelection fromString(String name) {
        
        // Matching is case-sensitive against the display name, so "A and B" matches but "A_AND_B"
        // does not.
        for ( AR708_PortSelection value : AR708_PortSelection.values() )
            if ( value.toString().equals(name) )
                return value;
        
        // not found, so name is invalid.
        throw new IllegalArgumentException("\"" + name + "\" is not a valid ARINC 708 communication mode name");
    }
}
