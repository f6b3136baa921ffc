package com.branorio.daqlib.drv6XX;

// Definitions for com.branorio.daqlib.drv6XX.Drv651
public class Drv651
{
    /**
     * CT_651_CHAN_MASK is CT_651_CHAN - 1, so AND-ing with it wraps a channel number into 0–3.
     * This works only because 4 is a power of two.
     */
    public static final int CT_651_CHAN                 = 4;
    public static final int CT_651_CHAN_MASK            = 3;
    /**
     * Base clock frequencies, in Hz.
     */
    public static final int CT_651_BASE_66              = 66000000;
    public static final int CT_651_BASE_100             = 100000000;
    public static final int CT_651_BASE_160             = 160000000;

    //-- Options for FPGA_CONFIG register
    public static final int CT651_FWCFG_EIH             = 0x80000;  //<< B19 Enable interrupt after receiving sync header
    public static final int CT651_FWCFG_ACRFW           = 0x40000;  //<< B18 Enable TOD auto reframe after header detection
    public static final int CT651_FWCFG_ACFWDC          = 0x20000;  //<< B17 Enable duty auto correction
    public static final int CT651_FWCFG_ACFWDIV         = 0x10000;  //<< B16 Enable FW auto prescaler adjustment
    public static final int CT651_FWCFG_CH3_M3          = 0x8000;   //<< B15 Enable Flywheel on ch3 (applicable for MODE 3)
    public static final int CT651_FWCFG_CH3_M0          = 0x1000;   //<< B12 Enable Flywheel on ch3 (applicable for MODE 0)
    public static final int CT651_FWCFG_CH2_M3          = 0x800;    //<< B11 Enable Flywheel on ch2 (applicable for MODE 3)
    public static final int CT651_FWCFG_CH2_M0          = 0x100;    //<< B8  Enable Flywheel on ch2 (applicable for MODE 0)
    public static final int CT651_FWCFG_CH1_M3          = 0x80;     //<< B7  Enable Flywheel on ch1 (applicable for MODE 3)
    public static final int CT651_FWCFG_CH1_M0          = 0x10;     //<< B4  Enable Flywheel on ch1 (applicable for MODE 0)
    public static final int CT651_FWCFG_CH0_M3          = 0x8;      //<< B3  Enable Flywheel on ch0 (applicable for M = 3)
    public static final int CT651_FWCFG_CH0_M0          = 1;        //<< B0  Enable Flywheel on ch0 (applicable for M = 0)
    /**
     * Each CHn value is the bit offset of channel n's four-bit group. Shifting a ch0 bit by it
     * gives that channel's bit: CT651_FWCFG_CH0_M3 << CT651_FWCFG_CH2 = 0x800 =
     * CT651_FWCFG_CH2_M3.
     */
    public static final int CT651_FWCFG_CH0             = 0x00;     //<< setting for ch0
    public static final int CT651_FWCFG_CH1             = 0x04;     //<< setting for ch1
    public static final int CT651_FWCFG_CH2             = 0x08;     //<< setting for ch2
    public static final int CT651_FWCFG_CH3             = 0x0C;     //<< setting for ch3

    //-- Configuration of channels
    public static final int CT651_CH_M_DIS_BUF          = 0;    //<< Disabled, input signal on buffer
    public static final int CT651_CH_M_FOLLOW           = 1;    //<< Follow input signal
    public static final int CT651_CH_M_FLYWHEEL         = 2;    //<< Follow with flywheel
    public static final int CT651_CH_M_AUTO_FOL         = 3;    //<< Auto tracking (follow / flywheel)
    public static final int CT651_CH_M_OUT_0            = 4;    //<< Fixed 0
    public static final int CT651_CH_M_OUT_1            = 5;    //<< Fixed 1
    public static final int CT651_CH_M_FOL_DUTY         = 6;    //<< Follow input signal duty, use tracking frequency
    public static final int CT651_CH_M_AUTO_DUTY        = 7;    //<< Auto tracking duty (follow / fw), use tracking
    public static final int CT651_CH_M_SYNC_0           = 8;    //<< Sync to PPSa
    public static final int CT651_CH_M_SYNC_1           = 9;    //<< Sync to PPSp
    public static final int CT651_CH_M_SYNC_2           = 10;   //<< Sync to PPSs
    public static final int CT651_CH_M_SYNC_3           = 11;   //<< Sync to external 1pps

    public static final int LCR651_RXT                  = 0x10;
    public static final int LCR651_CLK_160MHZ           = 0x04;
    /**
     * This is 0, so 100 MHz applies whenever bit 2 is clear, and OR-ing it in changes nothing.
     */
    public static final int LCR651_CLK_100MHZ           = 0x00;
    public static final int LCR651_LED                  = 0x02;
    public static final int LCR651_DCEN                 = 0x01;

    //-- Defines for CT66x1_SET_PROP
    public static final int IOCTL651_SET_LCR         = 0x01;
    public static final int IOCTL651_SET_FWCFG       = 0x03;
    public static final int IOCTL651_SET_DW          = 0x04;
    public static final int IOCTL651_SET_FWDC        = 0x05;
    public static final int IOCTL651_SET_FWDIV       = 0x06;
    public static final int IOCTL651_SET_FWCLK_MIN   = 0x07;
    public static final int IOCTL651_SET_FWCLK_MAX   = 0x08;

    //-- Defines for CT651_GET_STATUS
    public static final int IOCTL651_GET_LCR         = 0x01;
    public static final int IOCTL651_GET_STS         = 0x02;
    public static final int IOCTL651_GET_FWCFG       = 0x03;
    public static final int IOCTL651_GET_FWDC        = 0x05;
    public static final int IOCTL651_GET_FWDIV       = 0x06;
    public static final int IOCTL651_GET_FWCLK_MIN   = 0x07;
    public static final int IOCTL651_GET_FWCLK_MAX   = 0x08;
    public static final int IOCTL651_GET_FWCRH       = 0x09;
    public static final int IOCTL651_GET_FWCRP       = 0x0A;
    public static final int IOCTL651_GET_FWCNT       = 0x0B;

    /**
     * Not instantiable; the class holds only constants.
     */
    private Drv651() {}
}
