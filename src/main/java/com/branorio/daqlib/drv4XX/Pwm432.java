/*
 * Holds one immutable PWM channel setting and packs it into the 4-byte record that
 * Adv43X.setPwmMode concatenates into its request.
 */
package com.branorio.daqlib.drv4XX;

import com.branorio.util.ByteConverter;

public class Pwm432 {
    private final int mChannel;
    private final int mMode;
    private final int mDutyCycle;

    public static final int RAW_SIZE = 4;

    public Pwm432(int channel, int mode, int dutyCycle) {
        mChannel = channel;
        mMode = mode;
        mDutyCycle = dutyCycle;
    }

    public int getChannel() {
        return mChannel;
    }

    public int getMode() {
        return mMode;
    }

    public int getDutyCycle() {
        return mDutyCycle;
    }

    public byte[] toByteArray() {
        byte[] result = new byte[RAW_SIZE];
        // The casts keep only the low 8 bits, so a channel of 300 is stored as 44.
        result[0] = (byte) mChannel;
        result[1] = (byte) mMode;

        // duty cycle is stored as a 16-bit value
        ByteConverter.shortToBytes((short) mDutyCycle, result, 2);
        return result;
    }
}
