/*
 * Models one channel's configuration as fifteen 32-bit words, either decoded from device bytes or
 * built from defaults plus caller overrides. Two masks travel with it. Decoding fills the received
 * mask from the third word, and toIntArray writes the changed mask back into that same slot.
 * isValid range-checks only the parameters whose bits appear in either mask. equals and hashCode
 * both ignore mode bit 0x40000000. toString prints labels for the frontend and mode bits and only
 * those values that differ from the build defaults.
 */
package com.branorio.daqlib.drv6XX;

/*
mFrontCfg

{ZC_F, ZC_C, ZC_L, APT_C = (0 << 4), APT_F = (1 << 4), APT_L = (2 << 4)

mFrontCfg | ZC_L of ZC_F | APT_X
*/

public final class ChanCfg608 {
    /**
     * Fifteen words, the same count as the RAW_SIZE / 4 words that toIntArray produces.
     */
    public static int[] DEMO_RESPONSE = {0, 0, 0xBFE00000, 0x41200000, 0x461C4000, 0x00000000, 0x00000003, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000, 0x00000000};

    /**
     * Size in bytes of the wire form: fifteen 4-byte words.
     */
    public static int RAW_SIZE = 60;

    private int mFrontCfg;
    private int mMode;
    /**
     * Bits here come only from decoded bytes; the building constructor sets it to 0.
     */
    private int mParamMaskReceived;
    /**
     * Bits mark parameters carried by this configuration; isValid checks the same bit positions
     * and toString names them.
     */
    private int mParamMaskChanged;
    private float mTbrPrescaler;
    private float mAinRate;
    private float mAptThreshold;
    private int mMvAverage;
    private float mZcLevel;
    private int mSyncIn;
    private int mSyncInPs;
    private int mSyncOut;
    private int mDigitalOut;
    private int mAptDivider;
    private int mNumTeethParameter;
    private int mZToothSizeParameter;


    /**
     * Decodes fifteen big-endian words at offsets 0 to 56, so raw needs at least 60 bytes or an
     * ArrayIndexOutOfBoundsException is thrown; extra bytes are ignored. Float fields take the raw
     * IEEE bits of their word. The changed mask keeps its default of 0, so a decoded object
     * reports only received bits.
     */
    public ChanCfg608(byte[] raw) {
        int i = 0;

        mFrontCfg = bytesToInt(raw, i);
        i += 4;

        mMode = bytesToInt(raw, i);
        i += 4;

        // The third word is the mask the device reports; toIntArray writes the changed mask into
        // this same slot.
        mParamMaskReceived = bytesToInt(raw, i);
        i += 4;

        mTbrPrescaler = Float.intBitsToFloat(bytesToInt(raw, i));
        i += 4;

        //NOTE: device much internal limit of sample rate to 200K
        mAinRate = Float.intBitsToFloat(bytesToInt(raw, i));
        i += 4;

        mAptThreshold = Float.intBitsToFloat(bytesToInt(raw, i));
        i += 4;

        mMvAverage = bytesToInt(raw, i);
        i += 4;

        mZcLevel = Float.intBitsToFloat(bytesToInt(raw, i));
        i += 4;

        mSyncIn = bytesToInt(raw, i);
        i += 4;

        mSyncInPs = bytesToInt(raw, i);
        i += 4;

        mSyncOut = bytesToInt(raw, i);
        i += 4;

        mDigitalOut = bytesToInt(raw, i);
        i += 4;

        mAptDivider = bytesToInt(raw, i);
        i += 4;

        mNumTeethParameter = bytesToInt(raw, i);
        i += 4;

        mZToothSizeParameter = bytesToInt(raw, i);
        i += 4;
    }

    /**
     * Returns false for any bit outside the allowed sets in the frontend or mode word. It then
     * range-checks each parameter whose bit is set in either mask; parameters whose bit is clear
     * in both are not checked.
     */
    public boolean isValid() {
        // Only bits 0, 1, 4 and 5 may be set: 0x21 passes, while 0x41 fails because bit 6 is
        // outside 0x33.
        if (mFrontCfg != (mFrontCfg & 0x33)) return false;
        // Mode may use only bits inside 0x40000391, so 0x40000011 passes and 0x2 fails.
        if (mMode != (mMode & 0x40000391)) {
            return false;
        }

        if ((mParamMaskReceived | mParamMaskChanged) != 0x00) {
            if (((mParamMaskReceived | mParamMaskChanged) & 0x80000000) != 0) {
                if (mTbrPrescaler < 0) return false;
            }

            if (((mParamMaskReceived | mParamMaskChanged) & 0x200000) != 0) {
                // With bit 0x200000 set, a rate of 250000 fails and 200000 passes, since both
                // bounds are inclusive.
                if (mAinRate < 0 || mAinRate > 200000) return false;
            }

            if (((mParamMaskReceived | mParamMaskChanged) & 0x20000000) != 0) {
                if (mAptThreshold < 0 || mAptThreshold > 5) return false;
            }

            if (((mParamMaskReceived | mParamMaskChanged) & 0x2000000) != 0) {
                if (mMvAverage < 0 || mMvAverage > 3) return false;
            }
            if (((mParamMaskReceived | mParamMaskChanged) & 0x10000000) != 0) {
                if (mZcLevel < -5 || mZcLevel > 5) return false;
            }
            if (((mParamMaskReceived | mParamMaskChanged) & 0x1000000) != 0) {
            }
            if (((mParamMaskReceived | mParamMaskChanged) & 0x800000) != 0) {
            }
            if (((mParamMaskReceived | mParamMaskChanged) & 0x400000) != 0) {
                if (mDigitalOut < 0) return false;
            }
            if (((mParamMaskReceived | mParamMaskChanged) & 0x8000000) != 0) {
                if (mAptDivider < 0 || mAptDivider > 4) {
                    return false;
                }
            }
            if (((mParamMaskReceived | mParamMaskChanged) & 0x4000000) != 0) {
                if (mNumTeethParameter < 0 || mNumTeethParameter > 0x7fffffff)
                    return false;
                if (mZToothSizeParameter > 0x7fffffff)
                    return false;
            }
        }

        return true;
    }

    /**
     * Builds a configuration from frontend and mode words plus optional overrides; any null
     * argument keeps the default assigned just below.
     */
    public ChanCfg608(final int frnCfg,
                      final int mode,
                      final Float tbrPrescaler,
                      final Float ainRate,
                      final Float aptThreshold,
                      final Integer mvAverage,
                      final Float zcLevel,
                      final Integer syncIn,
                      final Integer syncInPs,
                      final Integer syncOut,
                      final Integer digitalOut,
                      final Integer aptDivider,
                      final Integer numTeeth,
                      final Integer zToothSize) {
        mFrontCfg = 1;
        mMode = 0;
        mParamMaskReceived = 0;
        // This starting mask already holds every bit that setChannelConfiguration can OR in, so a
        // configuration built here always ends with exactly 0xBFE00001, and isValid checks every
        // guarded range for it.
        mParamMaskChanged = 0xBFE00001;
        mTbrPrescaler = 10f;
        mAinRate = 10000f;
        mAptThreshold = 1f;
        mMvAverage = 1;
        mZcLevel = 0f;
        mSyncIn = 0;
        mSyncInPs = 0x0;
        mSyncOut = 0;
        mDigitalOut = 0x0;
        mAptDivider = 2;
        mNumTeethParameter = 0;
        mZToothSizeParameter = 0;
        setChannelConfiguration(frnCfg, mode, tbrPrescaler, ainRate, aptThreshold, mvAverage, zcLevel, syncIn, syncInPs, syncOut, digitalOut, aptDivider, numTeeth, zToothSize);
    }

    // Each supplied value also sets its bit in the parameter mask sent to the device
    private void setChannelConfiguration(final int frnCfg,
                                         final int mode,
                                         final Float tbrPrescaler,
                                         final Float ainRate,
                                         final Float aptThreshold,
                                         final Integer mvAverage,
                                         final Float zcLevel,
                                         final Integer syncIn,
                                         final Integer syncInPs,
                                         final Integer syncOut,
                                         final Integer digitalOut,
                                         final Integer aptDivider,
                                         final Integer numTeeth,
                                         final Integer zToothSize) {
        // Frontend and mode are always overwritten; every other parameter changes only when its
        // argument is non-null.
        mFrontCfg = frnCfg;
        mMode = mode;

        if (tbrPrescaler != null) {
            // Auto-unboxing assigns the wrapped value, and the null test above keeps the unboxing
            // from throwing NullPointerException.
            mTbrPrescaler = tbrPrescaler;
            mParamMaskChanged |= 0x80000000;
        }
        if (ainRate != null) {
            mAinRate = ainRate;
            mParamMaskChanged |= 0x200000;
        }
        if (aptThreshold != null) {
            mAptThreshold = aptThreshold;
            mParamMaskChanged |= 0x20000000;
        }
        if (mvAverage != null) {
            mMvAverage = mvAverage;
            mParamMaskChanged |= 0x2000000;
        }
        if (zcLevel != null) {
            mZcLevel = zcLevel;
            mParamMaskChanged |= 0x10000000;
        }
        if (syncIn != null) {
            mSyncIn = syncIn;
            mParamMaskChanged |= 0x1000000;
        }
        if (syncInPs != null) {
            mSyncInPs = syncInPs;
            mParamMaskChanged |= 0;
        }
        if (syncOut != null) {
            mSyncOut = syncOut;
            mParamMaskChanged |= 0x800000;
        }
        if (digitalOut != null) {
            mDigitalOut = digitalOut;
            mParamMaskChanged |= 0x400000;
        }
        if (aptDivider != null) {
            mAptDivider = aptDivider;
            mParamMaskChanged |= 0x8000000;
        }

        if (numTeeth != null) {
            mNumTeethParameter = numTeeth;
            mParamMaskChanged |= 0x4000000;
        }
        if (zToothSize != null) {
            mZToothSizeParameter = zToothSize;
        }
    }

    /**
     * Big-endian read: bytes 0x00 0x00 0x01 0x02 give 258. Masking each byte with 0xFF stops sign
     * extension, so byte 0xFF adds 255 rather than -1.
     */
    private static int bytesToInt(byte[] b, int i) {
        return (0xFF & b[i]) << 24 | (0xFF & b[i + 1]) << 16 | (0xFF & b[i + 2]) << 8 | (0xFF & b[i + 3]);
    }

    /**
     * Encodes the fields in decoding order, with floats as their IEEE bits via floatToIntBits.
     * Sent back as big-endian bytes, these words decode to the same field values, except that the
     * changed mask lands in the received mask.
     */
    public int[] toIntArray() {
        int[] raw = new int[RAW_SIZE / 4];
        int i = 0;

        raw[i++] = mFrontCfg;
        raw[i++] = mMode;
        raw[i++] = mParamMaskChanged;
        raw[i++] = Float.floatToIntBits(mTbrPrescaler);
        raw[i++] = Float.floatToIntBits(mAinRate);
        raw[i++] = Float.floatToIntBits(mAptThreshold);
        raw[i++] = mMvAverage;
        raw[i++] = Float.floatToIntBits(mZcLevel);
        raw[i++] = mSyncIn;
        raw[i++] = mSyncInPs;
        raw[i++] = mSyncOut;
        raw[i++] = mDigitalOut;
        raw[i++] = mAptDivider;
        raw[i++] = mNumTeethParameter;
        raw[i++] = mZToothSizeParameter;

        return raw;
    }

    public int getParamMaskReceived() {
        return mParamMaskReceived;
    }

    public int getModeFlags() {
        return mMode;
    }

    /**
     * True when mode bit 0x40000000 is set, which is the bit that equals and hashCode ignore.
     */
    public boolean getModeChValidFlag() {
        return (mMode & 0x40000000) == 0x40000000;
    }

    public int getFrontCfg() {
        return mFrontCfg;
    }

    /**
     * Low two bits of the frontend word, 0 to 3; a frontend word of 0x21 gives 1.
     */
    public int getFrontCfgZcFlag() {
        return (mFrontCfg & 3);
    }

    /**
     * Bits 4 and 5 of the frontend word shifted down, 0 to 3; a frontend word of 0x21 gives 2.
     */
    public int getFrontCfgAptFlag() {
        return ((mFrontCfg >> 4) & 3);
    }

    public float getTbrPrescaler() {
        return mTbrPrescaler;
    }

    public float getAinRate() {
        return mAinRate;
    }

    public float getAptThresholdLevel() {
        return mAptThreshold;
    }

    public int getMovingAverageExponent() {
        return mMvAverage;
    }

    public float getZeroCrossLevel() {
        return mZcLevel;
    }

    public int getSyncInLine() {
        return mSyncIn;
    }

    public int getSyncInPrescaler() {
        return mSyncInPs;
    }

    public int getSyncOutLine() {
        return mSyncOut;
    }

    public int getDigitalOutLine() {
        return mDigitalOut;
    }

    public int getAptThresholdDivider() {
        return mAptDivider;
    }

    public int getNumberOfTeethParameter() {
        return mNumTeethParameter;
    }

    public int getZToothSizeParameter() {
        return mZToothSizeParameter;
    }

    /**
     * Rebuilds the object through the building constructor with every field boxed, so every
     * override is non-null. The copy does not carry the source's masks: its received mask is 0 and
     * its changed mask is 0xBFE00001. So equals is false between a source and its clone whenever
     * the source's masks differ from those values.
     */
    @Override
    public ChanCfg608 clone() {
        return new ChanCfg608(mFrontCfg,
                mMode,
                mTbrPrescaler,
                mAinRate,
                mAptThreshold,
                mMvAverage,
                mZcLevel,
                mSyncIn,
                mSyncInPs,
                mSyncOut,
                mDigitalOut,
                mAptDivider,
                mNumTeethParameter,
                mZToothSizeParameter);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // At most one label prints per part: 0x21 renders as Frontend:ZC_C|APT_L, while a value of
        // 3 in the low bits, or 0x30 in bits 4 and 5, prints no label for that part.
        sb.append(" Frontend:").
                append(((mFrontCfg & 3) == 2) ? "ZC_L" : "").
                append(((mFrontCfg & 3) == 1) ? "ZC_C" : "").
                append(((mFrontCfg & 3) == 0) ? "ZC_F" : "").
                append("|").
                append(((mFrontCfg & 0x30) == 0) ? "APT_C" : "").
                append(((mFrontCfg & 0x30) == 0x10) ? "APT_F" : "").
                append(((mFrontCfg & 0x30) == 0x20) ? "APT_L" : "");

        // Each nibble is tested on its own, and the labels are joined with no separators: mode
        // 0x40000111 prints ON DECODERFIFO_POSNPULSE.
        sb.append(" Mode:").
                append(((mMode & 0x40000000) != 0) ?
                        " ON " : "OFF ").
                append(((mMode & 0xF) == 0) ?
                        "CTR-" : "").
                append(((mMode & 0xF) == 1) ?
                        "DECODER" : "").
                append(((mMode & 0xF0) == 0x10) ?
                        "FIFO_POS" : "").
                append(((mMode & 0xF0) == 0x80) ?
                        "FIFO_TS" : "").
                append(((mMode & 0xF00) == 0) ?
                        "TIMED" : "").
                append(((mMode & 0xF00) == 0x100) ?
                        "NPULSE" : "").
                append(((mMode & 0xF00) == 0x200) ?
                        "ZPULSE" : "");


        // The first pass prints the received mask and the second the changed mask; a mask of
        // 0x80200000 prints as [ t r].
        for (int idx = 0; idx <= 1; idx++) {
            int mask = (idx == 0 ? mParamMaskReceived : mParamMaskChanged);
            sb.append(idx == 0 ? " Rcv:[" : " Snd:[").
                    append(((mask & 0x80000000) != 0) ? " t" : "").
                    append(((mask & 0x200000) != 0) ? " r" : "").
                    append(((mask & 0x20000000) != 0) ? " ath" : "").
                    append(((mask & 0x10000000) != 0) ? " zc" : "").
                    append(((mask & 0x4000000) != 0) ? " ps" : "").
                    append(((mask & 0x2000000) != 0) ? " mv" : "").
                    append(((mask & 0x400000) != 0) ? " do" : "").
                    append(((mask & 1) != 0) ? " clr" : "").
                    append("]");
        }

        // A value prints only when it differs from the default the building constructor starts
        // with, so a build with all overrides null prints no values.
        if (mTbrPrescaler != 10.f)
            sb.append(" mTbrPs:").append(mTbrPrescaler);

        if (mAinRate != 10000.f)
            sb.append(" mAinRate:").append(mAinRate);

        if (mAptThreshold != 1)
            sb.append(" mAptThreshold:").append(mAptThreshold);

        if (mMvAverage != 1)
            sb.append(" mMvAverage:").append(mMvAverage);

        if (mZcLevel != 0.0f)
            sb.append(" mZcLevel:").append(mZcLevel);

        if (mSyncIn != 0)
            sb.append(" mSyncIn:").append(mSyncIn);

        if (mSyncInPs != 0)
            sb.append(" mSyncInPs:").append(mSyncInPs);

        if (mSyncOut != 0)
            sb.append(" mSyncOut:").append(mSyncOut);

        if (mDigitalOut != 0)
            sb.append(" mDOut:").append(mDigitalOut);

        if (mAptDivider != 2)
            sb.append(" mAptDivider:").append(mAptDivider);

        if (mNumTeethParameter != 0)
            sb.append(" mNumTeethParameter:").append(mNumTeethParameter);
        if (mZToothSizeParameter != 0)
            sb.append(" mZToothSizeParameter:").append(mZToothSizeParameter);
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Float fields are compared with ==, so 0.0f equals -0.0f, and a NaN field makes two
        // otherwise identical objects unequal; only the identity check below makes an object with
        // a NaN field equal to itself.
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof ChanCfg608))
            return false;
        ChanCfg608 t = (ChanCfg608) obj;
        // The channel-enabled bit of the mode is ignored
        return mFrontCfg == t.mFrontCfg &&
                ((mMode & 0xBFFFFFFF) == (t.mMode & 0xBFFFFFFF)) &&
                mParamMaskReceived == t.mParamMaskReceived &&
                mParamMaskChanged == t.mParamMaskChanged &&
                mTbrPrescaler == t.mTbrPrescaler &&
                mAinRate == t.mAinRate &&
                mAptThreshold == t.mAptThreshold &&
                mMvAverage == t.mMvAverage &&
                mZcLevel == t.mZcLevel &&
                mSyncIn == t.mSyncIn &&
                mSyncInPs == t.mSyncInPs &&
                mSyncOut == t.mSyncOut &&
                mDigitalOut == t.mDigitalOut &&
                mAptDivider == t.mAptDivider &&
                mNumTeethParameter == t.mNumTeethParameter &&
                mZToothSizeParameter == t.mZToothSizeParameter;
    }

    @Override
    public int hashCode() {
        // Float fields are left out so that values equal under == always hash alike.
        int h = mFrontCfg;
        // Uses the same 0xBFFFFFFF mask as equals, so configurations that differ only in bit
        // 0x40000000 share a hash.
        h = 31 * h + (mMode & 0xBFFFFFFF);
        h = 31 * h + mParamMaskReceived;
        h = 31 * h + mParamMaskChanged;
        h = 31 * h + mMvAverage;
        h = 31 * h + mSyncIn;
        h = 31 * h + mSyncInPs;
        h = 31 * h + mSyncOut;
        h = 31 * h + mDigitalOut;
        h = 31 * h + mAptDivider;
        h = 31 * h + mNumTeethParameter;
        h = 31 * h + mZToothSizeParameter;
        return h;
    }
}
