/*
 * Password actions whose codes are distinct single bits, 1 through 16, returned by toInt.
 */
package com.branorio.daqlib;

public enum PasswordAction {
    SUPASS(1),
    USRPASS(2),
    SETSU(4),
    SETUSR(8),
    CLEAR(16);

    private final int mValue;

    PasswordAction(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }
}
