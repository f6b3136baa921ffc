package com.branorio.daqlib.drv6XX;

import com.branorio.util.ByteConverter;

/**
 * Описатель конфигурации модуля Uei-664
 */
public class Config664 {

    public static final int RAW_SIZE = 8;   // Размер сырых данных

    private final int mBusCfg;              // Настройки шины
    private final int mSpeedFlags;          // Настройки скорости

    /**
     * Конструктор описателя конфигурации модуля
     * @param busCfg - настройки шины
     * @param speed  - настройки скорости
     */
    public Config664(int busCfg, int speed){
        mBusCfg=busCfg;
        mSpeedFlags=speed;
    }

    /**
     * Получает значение регистра конфигурации шины
     * @return - значение регистра
     */
    public int getBusCfg(){
        return mBusCfg;
    }

    /**
     * Получает значение регистра флагов скорости
     * @return - значение регистра
     */
    public int getSpeedFlags(){
        return mSpeedFlags;
    }

    /**
     * Конвертирует данные в сырой массив байт
     * @return - массив байт
     */
    public byte[] toByteArray(){
        // Bus config is written first at offset 0, and speed flags start at the offset intToBytes
        // returns. This order is the raw byte layout, and RAW_SIZE must hold both values.
        byte [] raw = new byte[RAW_SIZE];
        int offs = ByteConverter.intToBytes(mBusCfg, raw, 0);
        ByteConverter.intToBytes(mSpeedFlags, raw, offs);
        return raw;
    }
}
