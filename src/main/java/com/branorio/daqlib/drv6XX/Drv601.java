package com.branorio.daqlib.drv6XX;

/**
 * Константы для драйвера модулей C6XX:601
 */

public class Drv601 {
    private Drv601(){}   // Предотвращает создание экземпляров

    // Константы преобразования оборотов в параметры
    public static final int PL601_BASE = 66000000;
    // Значения адресов регистров CTU
    public static final int CLI_CTU0S = 0x2000;
    /**
     * Each CTU block spans 0x80 bytes. The E address is S + 0x7C, the start of its last 32-bit
     * register. Block n starts at 0x2000 + n*0x80, so CTU3 starts at 0x2180.
     */
    public static final int CLI_CTU0E = 0x207C;
    public static final int CLI_CTU1S = 0x2080;
    public static final int CLI_CTU1E = 0x20FC;
    public static final int CLI_CTU2S = 0x2100;
    public static final int CLI_CTU2E = 0x217C;
    public static final int CLI_CTU3S = 0x2180;
    public static final int CLI_CTU3E = 0x21FC;
    public static final int CLI_CTU4S = 0x2200;
    public static final int CLI_CTU4E = 0x227C;
    public static final int CLI_CTU5S = 0x2280;
    public static final int CLI_CTU5E = 0x22FC;
    public static final int CLI_CTU6S = 0x2300;
    public static final int CLI_CTU6E = 0x237C;
    public static final int CLI_CTU7S = 0x2380;
    public static final int CLI_CTU7E = 0x23FC;

    // Значения смещений регистров CTU
    public static final int CTU_STR = 0x0000;
    /**
     * Offsets step by 4 bytes within a block. Some names share an offset: STR/CTR at 0x00, CR/LR
     * at 0x0C, CRH/CR0 at 0x1C, CRL/CR1 at 0x20 and ISR/IER at 0x40.
     */
    public static final int CTU_CTR = 0x0000;
    public static final int CTU_CCR = 0x0004;
    public static final int CTU_PS = 0x0008;
    public static final int CTU_CR = 0x000C;
    public static final int CTU_LR = 0x000C;
    public static final int CTU_IDBC = 0x0010;
    public static final int CTU_IDBG = 0x0014;
    public static final int CTU_PC = 0x0018;
    public static final int CTU_CRH = 0x001C;
    public static final int CTU_CR0 = 0x001C;
    public static final int CTU_CRL = 0x0020;
    public static final int CTU_CR1 = 0x0020;
    public static final int CTU_TBR = 0x0024;
    public static final int CTU_FCNTI = 0x0028;
    public static final int CTU_FIRQI = 0x002C;
    public static final int CTU_FDTI = 0x0030;
    public static final int CTU_FCNTO = 0x0034;
    public static final int CTU_FIRQO = 0x0038;
    public static final int CTU_FDTO = 0x003C;
    public static final int CTU_ISR = 0x0040;
    public static final int CTU_IER = 0x0040;
    public static final int CTU_ICR = 0x0044;
    public static final int CTU_FDDO = 0x0048;
    public static final int CTU_TEST0 = 0x004C;
    public static final int CTU_TEST1 = 0x0050;

    /**
     * These are bit positions, not masks, so build a mask as 1 << CTR_EN. Bit 31 gives 0x80000000,
     * which is a negative int, so mask with 0xFFFFFFFFL when widening to an unsigned long.
     */
    public static final int CTR_EN = 31;
    public static final int CTR_IFE = 30;
    public static final int CTR_IFS = 29;
    public static final int CTR_IIE = 28;
    public static final int CTR_GIE = 27;
    public static final int CTR_OIE = 26;
    public static final int CTR_OU = 25;
    public static final int CTR_OFE = 24;
    public static final int CTR_CLFI = 23;
    public static final int CTR_CLFO = 22;
    public static final int CTR_CLR = 21;

    public static final int CCR_RE = 31;
    public static final int CCR_EC2 = 30;
    public static final int CCR_EC1 = 29;
    public static final int CCR_EC0 = 28;
    public static final int CCR_CRM3 = 27;
    public static final int CCR_CRM2 = 26;
    public static final int CCR_CRM1 = 25;
    public static final int CCR_CRM0 = 24;
    public static final int CCR_PSG = 23;
    public static final int CCR_TRS = 22;
    public static final int CCR_ENC = 21;

    public static final int TBR_EN = 31;

    // Константы для программируемых настроек клиента
    // Режимы измерений
    public static final int EM_CR0 = 0x0;    // Измерение нулевой ступени (раздельно)
    /**
     * These are enumerated codes, not bit flags, so OR-ing two of them gives a different code.
     */
    public static final int EM_CR1 = 0x1;    // Измерение периодов (раздельно)
    public static final int EM_FFF = 0x2;    // Измерение частоты или периода (раздельно)
    public static final int EM_PC = 0x3;     // Работа в режиме счетчика импульсов (общие настройки)
    public static final int EM_TBR = 0x4;    // Опорная TBR (общие настройки)

    // Сдвиги полей конфигурации регистра CCR
    public static final int CM_CT = 0x0;     // Режим счетчика
    /**
     * Mode codes fit in 4 bits. Each T variant is its base code plus 0x4: TCT = CT | 0x4, TECT 0xC
     * = ECT | 0x4, THP 0xD = HP | 0x4, TNP 0xE = NP | 0x4.
     */
    public static final int CM_ECT = 0x8;    // Режим счетчика О.Е.
    public static final int CM_HP = 0x9;     // Измерение высоких периодов
    public static final int CM_NP = 0xA;     // Измерение низких периодов
    public static final int CM_QE = 0xB;     // Обработка квадратурных сигналов
    public static final int CM_TCT = 0x4;    // Тактовый счетчика
    public static final int CM_TECT = 0xC;   // Тактовый счетчика О.Е.
    public static final int CM_THP = 0xD;    // Тактовое измерение высоких периодов
    public static final int CM_TNP = 0xE;    // Тактовое измерение низких периодов


    /**
     * Command codes are numbered per driver. Here 9 is IOCTL_WRITECHNL and counter clear is 10,
     * while Drv604 uses 9 for counter clear, so codes cannot be reused across driver classes.
     */
    public static final int IOCTL_SETCHNL_CFG=1;
    // Установка/получение значения регистра
    public static final int IOCTL_SET_REG=2;
    public static final int IOCTL_GET_REG=3;
    // Управление состоянием прибора
    public static final int IOCTL_CTR_EN=4;
    public static final int IOCTL_CTR_DIS=5;
    // Вкл/Откл всех каналов модуля
    public static final int IOCTL_ENALL=6;
    public static final int IOCTL_DISALL=7;

    // Чтение/запись значения текущего канала
    public static final int IOCTL_READCHNL=8;
    public static final int IOCTL_WRITECHNL=9;
    // Сброс счетчиков
    public static final int IOCTL_CTR_CLR=10;



}
