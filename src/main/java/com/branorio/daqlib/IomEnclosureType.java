/*
 * Lists enclosure kinds, with toString returning a readable name such as "Flat Rack" instead of
 * the constant name.
 */
package com.branorio.daqlib;

public enum IomEnclosureType
{
    CUBE ("Cube"),
    RACK ("Rack"),
    FLATRACK ("Flat Rack"),
    MILCUBE ("MIL Cube"),
    MILRACK ("MIL Rack");

    private final String mName;
    IomEnclosureType (String name)
    {
        mName = name;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
