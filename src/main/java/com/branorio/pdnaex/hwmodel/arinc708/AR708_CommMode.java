package com.branorio.pdnaex.hwmodel.arinc708;

/**
 *
 * Defines modes of an ARINC-708 channel
 * 
 */
public enum AR708_CommMode {
    
    
    /**
     * The display names are used by toString and fromString only. Stored config saves name()
     * ("SEND"), not these strings.
     */
    SEND("Send"),
    RECEIVE("Receive");

    
    private AR708_CommMode(String name) { mName = name; }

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
    public static AR708_CommMode fromString(String name) {
        
        // Matching is case-sensitive against the display name. A null name matches nothing and
        // throws IllegalArgumentException.
        for ( AR708_CommMode value : AR708_CommMode.values() )
            if ( value.toString().equals(name) )
                return value;
        
        // not found, so name is invalid.
        throw new IllegalArgumentException("\"" + name + "\" is not a valid ARINC 708 communication mode name");
    }
}
