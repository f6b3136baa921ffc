/*
 * Kinds of quantity a channel measures, each printing as its capitalised display word.
 */
package com.branorio.daqlib;

// ChannelValueType enumeration
public enum ChannelValueType
{
    VOLTAGE("Voltage"),
    CURRENT("Current"),
    TEMPERATURE("Temperature"),
    TIME("Time");

    ChannelValueType( String name )
    {
        mName = name;
    }

    public String toString()
    {
        return mName;
    }

    private final String mName;
}
