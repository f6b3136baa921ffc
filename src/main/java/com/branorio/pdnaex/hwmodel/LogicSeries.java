/*
 * Enumerates the logic series values; toString returns each value's readable label instead of its
 * constant name.
 */
package com.branorio.pdnaex.hwmodel;

public enum LogicSeries {
    REVISION_1("Revision 1"), REVISION_2("Revision 2"), MIXED("Mixed"), UNKNOWN("Unknown");

    private LogicSeries(String name) {
        mName = name;
    }

    public String toString() {
        return mName;
    }

    private final String mName;
}
