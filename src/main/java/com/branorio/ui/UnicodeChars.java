/*
 * Holds symbol characters as one-character String constants, so they can be concatenated directly
 * into labels and text without converting a char.
 */
package com.branorio.ui;

//------------------------------------------------------------------------------
//
// Constants representing specific Unicode characters.
//
//------------------------------------------------------------------------------

public class UnicodeChars
{
    public static final String BULLET      = "\u2022";
    public static final String DEGREES     = "\u00B0";
    public static final String PLUS_MINUS  = "\u00B1";
    public static final String OMEGA_UPPER = "\u03A9";
    public static final String MU_LOWER    = "\u03BC";
    public static final String LEFT_ARROW  = "\u2190";
    public static final String RIGHT_ARROW = "\u2192";
    
    public static final String CHECKMARK   = "\u2713";
    
    
    /**
     * The private constructor keeps the class a holder of static constants only, so no instance
     * can be created from outside.
     */
    private UnicodeChars()  // prevent construction of objects from this class
    {
    }
}
