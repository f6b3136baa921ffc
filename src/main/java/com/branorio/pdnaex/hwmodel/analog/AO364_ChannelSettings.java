/*
 * Holds one analog output channel's waveform type, shape and parameters as a fixed trio of final
 * fields. The fields are set once by a constructor and only read afterwards, and both constructors
 * leave all three non-null. Two instances are equal when all three parts are equal, and hashCode
 * combines the same three parts.
 */
package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.drv3XX.WaveformParam364;
import com.branorio.daqlib.drv3XX.WaveformShape364;

// AO364_ChannelSettings
// An immutable object storing all config parms for a channel of the layer
public class AO364_ChannelSettings {

    private final AO364_WaveformType mWaveType;
    private final WaveformShape364 mWaveShape;
    private final WaveformParam364 mWaveParams;

    /**
     * Rejects a null part with IllegalArgumentException, so equals can call each field's equals
     * without a null check.
     */
    public AO364_ChannelSettings(AO364_WaveformType wavetype, WaveformShape364 waveshape, WaveformParam364 waveparams) {
        if (wavetype == null || waveshape == null || waveparams == null) {
            throw new IllegalArgumentException("All AO364_ChannelSettings constructor parameters must be non-null");
        }
        mWaveType = wavetype;
        mWaveShape = waveshape;
        mWaveParams = waveparams;
    }

    public AO364_ChannelSettings() {
        mWaveType = AO364_WaveformType.SINE;
        mWaveShape = new WaveformShape364(0f,0f,0f);
        // Read in the argument order the converter's configMapToChanWaveParams uses, this is flags
        // 15, frequency 1.0, amplitude 10.0, and zero offset, phase and time applied.
        mWaveParams = new WaveformParam364(15, 1.0, 10.0, 0.0, 0.0, 0.0);
    }


    public AO364_WaveformType getWaveType() {
        return mWaveType;
    }


    public WaveformShape364 getWaveShape() {
        return mWaveShape;
    }


    public WaveformParam364 getWaveParams() {
        return mWaveParams;
    }


    @Override
    public boolean equals(Object thatobj) {
        if (!(thatobj instanceof AO364_ChannelSettings)) {
            return false;
        }
        AO364_ChannelSettings s = (AO364_ChannelSettings)thatobj;

        return ( mWaveType.equals(s.mWaveType) &&
                mWaveShape.equals(s.mWaveShape) &&
                mWaveParams.equals(s.mWaveParams) );
    }


    /**
     * Folds the three hashes as 67*(67*(67*7 + type) + shape) + params, where 67*7 = 469, so equal
     * objects give equal results.
     */
    public int hashCode() {
        final int multiplier = 67;
        int result = 7;

        result = multiplier * result + ((mWaveType == null) ? 0 : mWaveType.hashCode());
        result = multiplier * result + ((mWaveShape == null) ? 0 : mWaveShape.hashCode());
        result = multiplier * result + ((mWaveParams == null) ? 0 : mWaveParams.hashCode());

        return result;
    }
}
