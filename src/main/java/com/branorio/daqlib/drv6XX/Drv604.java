package com.branorio.daqlib.drv6XX;

/**
 * Константы для драйвера модулей C6XX:604
 */
public class Drv604 {
    private Drv604() { } // Предотвращает создание экземпляров

    // Значения адресов регистров I/O и PL, относительно начала QDU
    public static final int PL_604_BASE = 66000000;
    /**
     * 16,500,000 is PL_604_BASE / 4, i.e. 66,000,000 / 4.
     */
    public static final int PL_604_PLL = 16500000;
    /**
     * These two addresses lie above the QDU register block, which ends at 0x4C.
     */
    public static final int QD604_DIN_604 = 0x2000;         // битовое
    public static final int QD604_DOUT_604 = 0x2004;        // битовое

    /**
     * These are bit numbers in DIN. Channel n has A, B, Z and T at bits 4n, 4n+1, 4n+2 and 4n+3,
     * so INT3 = 4*3 + 3 = 15.
     */
    public static final int QD604_DIN_604_INT3 = 0x0F;
    public static final int QD604_DIN_604_INZ3 = 0x0E;
    public static final int QD604_DIN_604_INB3 = 0x0D;
    public static final int QD604_DIN_604_INA3 = 0x0C;
    public static final int QD604_DIN_604_INT2 = 0x0B;
    public static final int QD604_DIN_604_INZ2 = 0x0A;
    public static final int QD604_DIN_604_INB2 = 0x09;
    public static final int QD604_DIN_604_INA2 = 0x08;
    public static final int QD604_DIN_604_INT1 = 0x07;
    public static final int QD604_DIN_604_INZ1 = 0x06;
    public static final int QD604_DIN_604_INB1 = 0x05;
    public static final int QD604_DIN_604_INA1 = 0x04;
    public static final int QD604_DIN_604_INT0 = 0x03;
    public static final int QD604_DIN_604_INZ0 = 0x02;
    public static final int QD604_DIN_604_INB0 = 0x01;
    public static final int QD604_DIN_604_INA0 = 0x00;

    /**
     * These are bit numbers in DOUT. Channel n has TRIG at bit 2n and CLK at bit 2n+1, so CLK2 =
     * 5.
     */
    public static final int QD604_DOUT_604_CLK3 = 7;
    public static final int QD604_DOUT_604_TRIG3 = 6;
    public static final int QD604_DOUT_604_CLK2 = 5;
    public static final int QD604_DOUT_604_TRIG2 = 4;
    public static final int QD604_DOUT_604_CLK1 = 3;
    public static final int QD604_DOUT_604_TRIG1 = 2;
    public static final int QD604_DOUT_604_CLK0 = 1;
    public static final int QD604_DOUT_604_TRIG0 = 0;

    // Значения адресов регистров QDU
    // ПРИМЕЧАНИЕ: все регистры QDU имеют тип toLong - формат L
    public static final int QD604_QDU_STR = 0x0000;     // Status Register
    /**
     * Offsets step by 4 bytes, from 0x00 to 0x4C.
     */
    public static final int QD604_QDU_CTR = 0x0004;     // Control Register
    public static final int QD604_QDU_CCR = 0x0008;     // Channel Configuration Register
    public static final int QD604_QDU_CR = 0x000C;      // Counter Register
    public static final int QD604_QDU_LR = 0x0010;      // Latch Register
    public static final int QD604_QDU_IDBA = 0x0014;    // Index Bus A
    public static final int QD604_QDU_IDBB = 0x0018;    // Index Bus B
    public static final int QD604_QDU_IDBZ = 0x001C;    // Index Bus Z
    public static final int QD604_QDU_IDBT = 0x0020;    // Index Bus Trigger
    public static final int QD604_QDU_CR0 = 0x0024;     // Compare Register 0
    public static final int QD604_QDU_CR1 = 0x0028;     // Compare Register 1
    public static final int QD604_QDU_TBR = 0x002C;     // Timebase Register
    public static final int QD604_QDU_QED = 0x0030;     // Quadrature Error Detection Mask
    public static final int QD604_QDU_OW = 0x0034;      // Oversampling Width
    public static final int QD604_QDU_INC = 0x0038;     // Initialization Count Register
    public static final int QD604_QDU_FCNTI = 0x003C;   // FIFO Counter In
    public static final int QD604_QDU_IFWR = 0x0040;    // Input FIFO Watermark Register
    public static final int QD604_QDU_FDTI = 0x0044;    // FIFO Data In
    public static final int QD604_QDU_IER = 0x0048;     // Interrupt Enable Register
    public static final int QD604_QDU_ISR = 0x004C;     // Interrupt Status Register
    /**
     * ISR and ICR share offset 0x4C, so both names give the same address.
     */
    public static final int QD604_QDU_ICR = 0x004C;     // Interrupt Clear Register

    // Числовые параметры (не побитовые)
    // Энумераторы перечней для программируемых настроек канала QDU
    public static final int QDU_EM_CR0 = 0x0;       // Измерение нулевой ступени (раздельно)
    /**
     * These are enumerated values for multi-bit fields, not bit flags. OR-ing two of them yields
     * another code: CR1 | CR01 = 0x3 = QDU_EM_IE.
     */
    public static final int QDU_EM_CR1 = 0x1;       // Измерение периодов (раздельно)
    public static final int QDU_EM_CR01 = 0x2;      // Измерение частоты и периода (раздельно)
    public static final int QDU_EM_IE = 0x3;        // Событийные часы (раздельно)
    public static final int QDU_EM_TBR = 0x4;       // Опорная TBR (общие настройки)
    public static final int QDU_EM_INC = 0x5;       // INC_MODE(общие настройки)
    public static final int QDU_EM_INF = 0x6;       // INF_MODE(общие настройки)

    /**
     * Codes 0..5 fit the three-bit TOM2..TOM0 field at CTR bits 22..20. Values 6 and 7 have no
     * name.
     */
    public static final int QDU_TOM_CR0L = 0x0;     // Очистка внутреннего инкрементного счетчика по условию CR00
    public static final int QDU_TOM_CR0E = 0x1;     // Очистка внутреннего инкрементного счетчика через CR0E
    public static final int QDU_TOM_GTS = 0x2;      // Пропускное измерение (раздельно)
    public static final int QDU_TOM_STD = 0x3;      // 2-х канальная Time Stamp (раздельно)
    public static final int QDU_TOM_DIR = 0x4;      // 2-х канальная Time Stamp с фиксированным направлением счета(раздельно)
    public static final int QDU_TOM_EM = 0x5;       // Режим измерений (раздельно)

    /**
     * Codes 0..0xB fit the four-bit CM3..CM0 field at CCR bits 27..24. Adding 0x4 gives the TSM
     * variant and adding 0x8 the RTS one: TQE = QE | 0x4 = 7, RTQE = QE | 0x8 = 0xB. Shifted to
     * the field's low bit, QDU_CM_QE gives 3 << 24 = 0x03000000.
     */
    public static final int QDU_CM_CDU = 0x0;       // Инкр. счетчик - обратный счет (общие настройки)
    public static final int QDU_CM_CDN = 0x1;       // Инкр. счетчик - прямой счет (общие настройки)
    public static final int QDU_CM_DC = 0x2;        // Инкр. счетчик с внешним направлением счета (общие настройки)
    public static final int QDU_CM_QE = 0x3;        // Энкодер (общие настройки)
    public static final int QDU_CM_TCDU = 0x4;      // TSM инкр. счетчик - обратный счет (общие настройки)
    public static final int QDU_CM_TCDN = 0x5;      // TSM инкр. счетчик - прямой счет (общие настройки)
    public static final int QDU_CM_TDC = 0x6;       // Инкр. счетчик с внешним направлением счета и TSM (общие настройки)
    public static final int QDU_CM_TQE = 0x7;       // TSM энкодер (общие настройки)
    public static final int QDU_CM_RTCDU = 0x8;     // RTS инкр. счетчик - обратный счет (общие настройки)
    public static final int QDU_CM_RTCDN = 0x9;     // RTS инкр. счетчик - прямой счет (общие настройки)
    public static final int QDU_CM_RTDC = 0xA;      // RTS Инкр. счетчик с внешним направлением счета (общие настройки)
    public static final int QDU_CM_RTQE = 0xB;      // RTS энкодер (общие настройки)

    /**
     * Codes 0..6 fit the three-bit COM2..COM0 field at CTR bits 18..16.
     */
    public static final int QDU_COM_CR1G = 0x0;     // Настройка для CR0<=CR1 (общие настройки)
    public static final int QDU_COM_CR1E = 0x1;     // Настройка для CR0==CR1 (общие настройки)
    public static final int QDU_COM_1X = 0x2;       // Настройка 1-кратной передискретизации
    public static final int QDU_COM_2X = 0x3;       // Настройка 2-кратной передискретизации
    public static final int QDU_COM_4X = 0x4;       // Настройка 4-кратной передискретизации
    public static final int QDU_COM_IE = 0x5;       // Контрольный ток
    public static final int QDU_COM_N = 0x6;        // Не настраивтаь компаратор (общие настройки)

    /**
     * Codes 0..4 fit CRM2..CRM0 at CCR bits 18..16. These are the same bit positions as COM in
     * CTR, so the shift must be paired with the right register.
     */
    public static final int QDU_CRM_LR = 0x0;       // CR0 и CR1 защелкиваются в LR и сбрасываются
    public static final int QDU_CRM_CR01 = 0x1;     // Содержимое CR0 защелкивается в CR1
    public static final int QDU_CRM_CR10 = 0x2;     // Содержимое CR1 защелкиваются в CR1
    public static final int QDU_CRM_NR = 0x3;       // CR0 и CR1 не изменяются
    public static final int QDU_CRM_OTR = 0x4;      // Время от момента последнего триггера (общие настройки)
    // Значения полей Control Register
    public static final int QDU_TRS_SW = 0x0;       // Программный триггер
    /**
     * TRS is the one-bit field at CCR bit 23, so only 0 and 1 fit.
     */
    public static final int QDU_TRS_HW = 0x1;       // Аппаратный триггер

    /**
     * TBS codes fit the three-bit TBS2..TBS0 field at CCR bits 21..19, and codes 2 and 3 have no
     * name. SYNC2 placed there gives 6 << 19 = 0x00300000.
     */
    public static final int QDU_TBS_66M = 0x0;      // 66 MHz -1
    public static final int QDU_TBS_TRIG = 0x1;     // Trigger
    public static final int QDU_TBS_SYNC0 = 0x4;    // SYNC0 as the source of the time base
    public static final int QDU_TBS_SYNC1 = 0x5;    // SYNC1 as the source of the time base
    public static final int QDU_TBS_SYNC2 = 0x6;    // SYNC2 as the source of the time base
    public static final int QDU_TBS_SYNC3 = 0x7;    // SYNC3 as the source of the time base

    /**
     * Codes 0..2 fit the two-bit TSM1..TSM0 field at CTR bits 12..11, and 3 has no name.
     */
    public static final int QDU_TSM_NOTS = 0x0;     // CR0, CR1 не изменяются
    public static final int QDU_TSM_TSADD = 0x1;    // Добавить Trigger Stamp в существующую конф-цию
    public static final int QDU_TSM_TSONLY = 0x2;   // Сохранить только Trigger Stamp (вместо CR0)

    /**
     * Codes 0..5 fit the three-bit EB2..EB0 field at CCR bits 14..12.
     */
    public static final int QDU_EB_NO = 0x0;        // Без дебаунсинга
    public static final int QDU_EB_RE = 0x1;        // 1-тактный дебаунсинг по фронту
    public static final int QDU_EB_RE_LL = 0x2;     // 2-тактный дебаунсинг по фронту, 2 Low
    public static final int QDU_EB_RE_LH = 0x3;     // 2-тактный дебаунсинг по фронту, 1Low 1 High
    public static final int QDU_EB_RE_HL = 0x4;     // 2-тактный дебаунсинг по фронту, 1 High 1 Low
    public static final int QDU_EB_RE_HH = 0x5;     // 2-тактный дебаунсинг по фронту, 2 High

    /**
     * ES is the single bit at CCR bit 15.
     */
    public static final int QDU_ES_Z = 0x0;         // Очистка по сигналу Z
    public static final int QDU_ES_T = 0x1;         // Очистка по сигналу T

    /**
     * Codes 0..2 fit QEM1..QEM0 at CCR bits 11..10, and 3 has no name.
     */
    public static final int QDU_QEM_1X = 0x0;       // 1-кратное измерение квадратурных сигналов
    public static final int QDU_QEM_2X = 0x1;       // 2-кратное измерение квадратурных сигналов
    public static final int QDU_QEM_4X = 0x2;       // 4-кратное измерение квадратурных сигналов

    // Информация о сдвигах битовых полей, управляющих параметрами канала QDU
    public static final int QD604_QDU_CTR_EN = 31;      // Global Enable (1:en, 0:dis)
    /**
     * This list and the CCR list below hold bit positions, so build masks as 1 << position.
     * Position 31 gives 0x80000000, which is a negative int.
     */
    public static final int QD604_QDU_CTR_AIE = 30;     // Interrupt Enable on A Edge interrupt (1:en, 0:dis)
    public static final int QD604_QDU_CTR_BIE = 29;     // Interrupt Enable on B Edge interrupt (1:en, 0:dis)
    public static final int QD604_QDU_CTR_ZIE = 28;     // Interrupt Enable on Z pulse interrupt (1:en, 0:dis)
    public static final int QD604_QDU_CTR_TIE = 27;     // Interrupt Enable on Trigger interrupt (1:en, 0:dis)
    public static final int QD604_QDU_CTR_DO0IE = 26;   // Digital Output 0 Interrupt Enable
    public static final int QD604_QDU_CTR_DO1IE = 25;   // Digital Output 1 Interrupt Enable
    public static final int QD604_QDU_CTR_CLR = 24;     // Instantaneous Counter Clear
    public static final int QD604_QDU_CTR_TOE = 23;     // Trigger Output Enable
    public static final int QD604_QDU_CTR_TOM2 = 22;    // Trigger Output Mode bit 2
    public static final int QD604_QDU_CTR_TOM1 = 21;    // Trigger Output Mode bit 1
    public static final int QD604_QDU_CTR_TOM0 = 20;    // Trigger Output Mode bit 0
    public static final int QD604_QDU_CTR_COE = 19;     // Comparator 0 Output Pulse Stretching Enable
    public static final int QD604_QDU_CTR_COM2 = 18;    // Comparator Output Mode bit 2
    public static final int QD604_QDU_CTR_COM1 = 17;    // Comparator Output Mode bit 1
    public static final int QD604_QDU_CTR_COM0 = 16;    // Comparator Output Mode bit 0
    public static final int QD604_QDU_CTR_GTSE = 15;    // Gate Validity Enable
    public static final int QD604_QDU_CTR_GTPE = 14;    // Gate Polarity Enable
    public static final int QD604_QDU_CTR_IFE = 13;     // Input FIFO Enable
    public static final int QD604_QDU_CTR_TSM1 = 12;    // Trigger Stamp Mode bit 1
    public static final int QD604_QDU_CTR_TSM0 = 11;    // Trigger Stamp Mode bit 0

    public static final int QD604_QDU_CCR_EC3 = 31;     // Event Counter enable 3
    public static final int QD604_QDU_CCR_EC2 = 30;     // Event Counter enable 2
    public static final int QD604_QDU_CCR_EC1 = 29;     // Event Counter enable 1
    public static final int QD604_QDU_CCR_EC0 = 28;     // Event Counter enable 0
    public static final int QD604_QDU_CCR_CM3 = 27;     // Counter Mode 3
    public static final int QD604_QDU_CCR_CM2 = 26;     // Counter Mode 2
    public static final int QD604_QDU_CCR_CM1 = 25;     // Counter Mode 1
    public static final int QD604_QDU_CCR_CM0 = 24;     // Counter Mode 0
    public static final int QD604_QDU_CCR_TRS = 23;     // Trigger Source
    public static final int QD604_QDU_CCR_ENC = 22;     // Gate Source
    public static final int QD604_QDU_CCR_TBS2 = 21;    // Time Base Source 2
    public static final int QD604_QDU_CCR_TBS1 = 20;    // Time Base Source 1
    public static final int QD604_QDU_CCR_TBS0 = 19;    // Time Base Source 0
    public static final int QD604_QDU_CCR_CRM2 = 18;    // Compare Register Load Mode 2
    public static final int QD604_QDU_CCR_CRM1 = 17;    // Compare Register Load Mode 1
    public static final int QD604_QDU_CCR_CRM0 = 16;    // Compare Register Load Mode 0
    public static final int QD604_QDU_CCR_ES = 15;      // Counter Clear Source between Z and T
    public static final int QD604_QDU_CCR_EB2 = 14;     // Counter Edge Debounce bit 2
    public static final int QD604_QDU_CCR_EB1 = 13;     //  Counter Edge Debounce bit 1
    public static final int QD604_QDU_CCR_EB0 = 12;     //  Counter Edge Debounce bit 0
    public static final int QD604_QDU_CCR_QEM1 = 11;    // Quadrature Encoder Multiplier bit 1
    public static final int QD604_QDU_CCR_QEM0 = 10;    // Quadrature Encoder Multiplier bit 0
    public static final int QD604_QDU_CCR_QED = 9;      // Quadrature Error Detection
    public static final int QD604_QDU_CCR_QESWAP = 8;   // Quadrature Encoder Signal Swap

    // Дополнительные настройки канала QDU
    public static final int IOCTL_SETCHNL_CFG=1;
    // Установка/получение значения регистра QDU
    public static final int IOCTL_SET_REG=2;
    /**
     * Codes 1..13 are distinct within this class. Counter clear is 9 here but 10 in Drv601 and
     * Drv608, so codes cannot be shared across driver classes.
     */
    public static final int IOCTL_GET_REG=3;
    // Управление состоянием счетчиков QDU
    public static final int IOCTL_CTR_EN=4;
    public static final int IOCTL_CTR_DIS=5;
    // Вкл/Откл всех каналов (CH0:CH1)
    public static final int IOCTL_ENALL=6;
    public static final int IOCTL_DISALL=7;

    // Чтение значения текущего канала
    public static final int IOCTL_READCHNL=8;
    // Сброс значения счетчика
    public static final int IOCTL_CTR_CLR=9;
    // Установка порогов записи в FIFO (в системных отсчетах, не байтах)
    public static final int IOCTL_SET_WM=10;

    public static final int IOCTL_GET_DIN=11;
    public static final int IOCTL_GET_DOUT=12;
    public static final int IOCTL_SET_DOUT=13;

}
