/*
 * Lock operations, each paired with the integer code that toInt returns.
 */
package com.branorio.daqlib;

public enum LockCommand {
    LOCK(0),
    UNLOCK(1),
    CHECK(2),
    DIAG(4);

    private final int mValue;

    LockCommand(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }
}
