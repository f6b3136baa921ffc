/*
 * Collects status constants: four indices naming status words (state, POST, firmware, logic) and,
 * for each word, bit masks that are tested with a bitwise AND. The class holds only constants and
 * a private constructor.
 */
package com.branorio.daqlib;

public class ModIO
{
    /**
     * Plain indices 0 to 3 that select a status word, not bit masks.
     */
    public static final int STS_STATE=                      0;
    public static final int STS_POST=                       1;
    public static final int STS_FW=                         2;
    public static final int STS_LOGIC=                      3;

    /**
     * A plain count of 8 rather than a flag, unlike the logic, firmware and POST masks that
     * follow.
     */
    public static final int STS_STATE_TS_SH=                8;
    /**
     * Logic status bits 0 to 9 and 30 to 31 are defined; bits 10 to 29 have no name here.
     */
    public static final int STS_LOGIC_DC_OOR=               (1<<0);
    public static final int STS_LOGIC_DC_FAILED=            (1<<1);
    public static final int STS_LOGIC_TRIG_START=           (1<<2);
    public static final int STS_LOGIC_TRIG_STOP=            (1<<3);
    public static final int STS_LOGIC_CLO_NOT_RUNNING=      (1<<4);
    public static final int STS_LOGIC_CLI_NOT_RUNNING=      (1<<5);
    public static final int STS_LOGIC_CVCLK_CLO_ERR=        (1<<6);
    public static final int STS_LOGIC_CVCLK_CLI_ERR=        (1<<7);
    public static final int STS_LOGIC_CLCLK_CLO_ERR=        (1<<8);
    public static final int STS_LOGIC_CLCLK_CLI_ERR=        (1<<9);
    public static final int STS_LOGIC_CALIBRATING=          (1<<30);
    /**
     * Bit 31 gives Integer.MIN_VALUE, so a status word with this bit set is negative as an int.
     */
    public static final int STS_LOGIC_NO_REPORTING=         ((int)(1<<31));

    public static final int STS_FW_CLK_OOR=                 (1<<0);
    public static final int STS_FW_SYNC_ERR=                (1<<1);
    public static final int STS_FW_CHNL_ERR=                (1<<2);
    public static final int STS_FW_BUF_SCANS_PER_INT=       (1<<3);
    public static final int STS_FW_BUF_SAMPS_PER_PKT=       (1<<4);
    public static final int STS_FW_BUF_RING_SZ=             (1<<5);
    public static final int STS_FW_BUF_PREBUF_SZ=           (1<<6);
    public static final int STS_FW_BAD_CONFIG=              (1<<7);
    public static final int STS_FW_BUF_OVER=                (1<<8);
    public static final int STS_FW_BUF_UNDER=               (1<<9);
    public static final int STS_FW_LYR_FIFO_OVER=           (1<<10);
    public static final int STS_FW_LYR_FIFO_UNDER=          (1<<11);
    public static final int STS_FW_EEPROM_FAIL=             (1<<12);
    public static final int STS_FW_GENERAL_FAIL=            (1<<13);
    public static final int STS_FW_ISO_TIMEOUT=             (1<<14);
    public static final int STS_FW_CLIO_FAIL=               (1<<15);
    public static final int STS_FW_OUT_FAIL=                (1<<16);
    public static final int STS_FW_IO_FAIL=                 (1<<17);
    public static final int STS_FW_NO_MEMORY=               (1<<18);
    public static final int STS_FW_BAD_OPER=                (1<<19);
    public static final int STS_FW_LAYER_ERR=               (1<<20);
    public static final int STS_FW_OVERLOAD=                (1<<21);
    /**
     * STS_FW_DIAG_0 and STS_FW_DIAG_1 use the same bits 3 and 4 as STS_FW_BUF_SCANS_PER_INT and
     * STS_FW_BUF_SAMPS_PER_PKT, so a bitwise test for either name in a pair matches the same
     * status bit.
     */
    public static final int STS_FW_DIAG_0=                  (1<<3);
    public static final int STS_FW_DIAG_1=                  (1<<4);
    /**
     * Bits 30 and 31 follow the same top-bit layout as the logic word, and bit 31 again makes the
     * int negative.
     */
    public static final int STS_FW_CONFIG_DONE=             (1<<30);
    public static final int STS_FW_OPER_MODE=               ((int)(1<<31));

    /**
     * POST bits run contiguously from 0 to 13, one condition per bit, so several can be set at
     * once.
     */
    public static final int STS_POST_MEM_FAIL=              (1<<0);
    public static final int STS_POST_EEPROM_FAIL=           (1<<1);
    public static final int STS_POST_LAYER_FAILED=          (1<<2);
    public static final int STS_POST_FLASH_FAILED=          (1<<3);
    public static final int STS_POST_SDCARD_FAILED=         (1<<4);
    public static final int STS_POST_DC24=                  (1<<5);
    public static final int STS_POST_DCCORE=                (1<<6);
    public static final int STS_POST_BUSTEST_FAILED=        (1<<7);
    public static final int STS_POST_BUSFAIL_DATA=          (1<<8);
    public static final int STS_POST_BUSFAIL_ADDR=          (1<<9);
    public static final int STS_POST_OVERHEAT=              (1<<10);
    public static final int STS_POST_OVERCURRENT=           (1<<11);
    public static final int STS_POST_RESET_FAILED=          (1<<12);
    public static final int STS_POST_UNRECOG_LAYER=         (1<<13);

    private ModIO() {}
};
