/*
 * Describes one validity-table entry as four integers (command, bit, register and descriptor) and
 * packs them into an 8-byte record. Static factories build entries for the BCD, CF and SBS groups,
 * taking the bit, register and descriptor from matching Drv650 methods. The register-based
 * factories build a new entry on each call, while the NOP and position-ID factories return shared
 * instances made once at class load.
 */
package com.branorio.daqlib.drv6XX;

import com.branorio.util.ByteConverter;

public final class ValidTable650 {

    public static final int RAW_SIZE = 8;

    /**
     * These are built when the class initialises, so the Drv650 NoP methods run once and every
     * create*NopBit or create*PosIdBit call returns the same object. Sharing works because every
     * field is final and there are no setters.
     */
    private static final ValidTable650 BCD_NOP_BIT =
            new ValidTable650(0, Drv650.BCD_NoP_b(), Drv650.BCD_NoP_r(), Drv650.BCD_NoP_d());
    /**
     * Each position-ID entry takes the same bit, register and descriptor as the matching NOP
     * entry. It differs only in the command, which is 5 rather than 0.
     */
    private static final ValidTable650 BCD_POS_ID_BIT =
            new ValidTable650(5, Drv650.BCD_NoP_b(), Drv650.BCD_NoP_r(), Drv650.BCD_NoP_d());
    private static final ValidTable650 CF_NOP_BIT =
            new ValidTable650(0, Drv650.CF_NoP_b(), Drv650.CF_NoP_r(), Drv650.CF_NoP_d());
    private static final ValidTable650 CF_POS_ID_BIT =
            new ValidTable650(5, Drv650.CF_NoP_b(), Drv650.CF_NoP_r(), Drv650.CF_NoP_d());
    private static final ValidTable650 SBS_NOP_BIT =
            new ValidTable650(0, Drv650.SBS_NoP_b(), Drv650.SBS_NoP_r(), Drv650.SBS_NoP_d());
    private static final ValidTable650 SBS_POS_ID_BIT =
            new ValidTable650(5, Drv650.SBS_NoP_b(), Drv650.SBS_NoP_r(), Drv650.SBS_NoP_d());

    private final int mCmd;
    private final int mBit;
    private final int mReg;
    private final int mDesc;

    public ValidTable650(int cmd, int bit, int reg, int desc) {
        mCmd = cmd;
        mBit = bit;
        mReg = reg;
        mDesc = desc;
    }

    public static ValidTable650 createBcdNopBit() { return BCD_NOP_BIT; }
    public static ValidTable650 createBcdPosIdBit() { return BCD_POS_ID_BIT; }

    /**
     * The register-based factories all use command 4 and pass reg to three Drv650 lookups. The
     * entry therefore holds whatever bit, register and descriptor Drv650 returns for that
     * register.
     */
    public static ValidTable650 createBcdSecondsBit(int reg) {
        return new ValidTable650(4,
                Drv650.BCD_SEC_b(reg), Drv650.BCD_SEC_r(reg), Drv650.BCD_SEC_d(reg));
    }

    public static ValidTable650 createBcdMinutesBit(int reg) {
        return new ValidTable650(4,
                Drv650.BCD_MIN_b(reg), Drv650.BCD_MIN_r(reg), Drv650.BCD_MIN_d(reg));
    }

    public static ValidTable650 createBcdHoursBit(int reg) {
        return new ValidTable650(4,
                Drv650.BCD_HOUR_b(reg), Drv650.BCD_HOUR_r(reg), Drv650.BCD_HOUR_d(reg));
    }
    
    public static ValidTable650 createBcdDaysBit(int reg) {
        return new ValidTable650(4,
                Drv650.BCD_DAYS_b(reg), Drv650.BCD_DAYS_r(reg), Drv650.BCD_DAYS_d(reg));
    }

    public static ValidTable650 createBcdSecTenthsBit(int reg) {
        return new ValidTable650(4, 
                Drv650.BCD_SEC10_b(reg), Drv650.BCD_SEC10_r(reg), Drv650.BCD_SEC10_d(reg));
    }

    public static ValidTable650 createBcdSecHundsBit(int reg) {
        return new ValidTable650(4,
                Drv650.BCD_SEC100_b(reg), Drv650.BCD_SEC100_r(reg), Drv650.BCD_SEC100_d(reg));
    }

    public static ValidTable650 createCfNopBit() { return CF_NOP_BIT; }
    public static ValidTable650 createCfPosIdBit() { return CF_POS_ID_BIT; }

    public static ValidTable650 createCfYearBit(int reg) {
        return new ValidTable650(4, Drv650.BCD_YEAR_b(reg), Drv650.BCD_YEAR_r(reg),
                Drv650.BCD_YEAR_d(reg));
    }

    public static ValidTable650 createSbsNopBit() { return SBS_NOP_BIT; }
    public static ValidTable650 createSbsPosIdBit() { return SBS_POS_ID_BIT; }

    public static ValidTable650 createSbsSecsOfDayBit(int reg) {
        return new ValidTable650(4, Drv650.SBS_SEC_b(reg), Drv650.SBS_SEC_r(reg),
                Drv650.SBS_SEC_d(reg));
    }

    public int getCommand() { return mCmd; }
    public int getBitNum() { return mBit; }
    public int getTregNum() { return mReg; }
    public int getDataDesc() { return mDesc; }

    // Each field is packed as a 16-bit value.
    public byte[] toByteArray() {

        int offset = 0;
        byte[] buf = new byte[RAW_SIZE];

        // The mask and cast keep only the low 16 bits, so higher bits are lost. For example, 70000
        // (0x11170) is written as 0x1170, which is 4464, and 65535 becomes short -1.
        offset = ByteConverter.shortToBytes((short)(mCmd & 0xFFFF), buf, offset);
        offset = ByteConverter.shortToBytes((short)(mBit & 0xFFFF), buf, offset);
        offset = ByteConverter.shortToBytes((short)(mReg & 0xFFFF), buf, offset);
        ByteConverter.shortToBytes((short)(mDesc & 0xFFFF), buf, offset);

        return buf;
    }
}
