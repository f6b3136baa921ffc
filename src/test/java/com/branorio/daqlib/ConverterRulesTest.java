package com.branorio.daqlib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.daqlib.drv2XX.RtdConverter;
import com.branorio.daqlib.drv4XX.DacHysteresisMapping;
import com.branorio.daqlib.drv4XX.DacHysteresisRecord;
import com.branorio.daqlib.drv4XX.adv.Adv449;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/** The conversions that layer reads and writes rest on. */
class ConverterRulesTest {

    @Test
    void valuesAndCodesConvertBothWays() {
        DqDataConverter twos = new DqDataConverter(16, new AnalogValueRange(-10f, 10f), true);
        assertEquals(0x8000, twos.floatToHex(-10f));
        assertEquals(0x7FFF, twos.floatToHex(10f));
        assertEquals(0xFFFF, twos.floatToHex(0f));
        assertEquals(0, twos.floatToHex(-11f));
        assertEquals(-10f, twos.hexToFloat(0x8000));
        assertEquals(10f, twos.hexToFloat(0x7FFF));
        assertEquals(2.5f, twos.hexToFloat(twos.floatToHex(2.5f)), 0.001f);

        DqDataConverter plain = new DqDataConverter(24, new AnalogValueRange(10f, 0f, "V"), false);
        assertEquals(0xFFFFFF, plain.floatToHex(10f));
        assertEquals(5f, plain.hexToFloat(plain.floatToHex(5f)), 0.0001f);
        assertEquals(-5f, new AnalogValueRange(-10f, 10f).scaleToValue(0.25f));
        assertThrows(IllegalArgumentException.class, () -> new DqDataConverter(33, new AnalogValueRange(0f, 1f), false));
    }

    @Test
    void rtdResistanceGivesTemperature() {
        RtdConverter.RtdType pt = RtdConverter.RtdType.UeiRTDType3850;
        assertEquals(0.0, RtdConverter.ConvertRTDResistance(100.0, pt, RtdConverter.RtdUnit.Celsius, 100.0), 1e-9);
        assertEquals(100.0, RtdConverter.ConvertRTDResistance(138.5055, pt, RtdConverter.RtdUnit.Celsius, 100.0), 0.01);
        assertEquals(373.15, RtdConverter.ConvertRTDResistance(138.5055, pt, RtdConverter.RtdUnit.Kelvin, 100.0), 0.01);
        assertEquals(212.0, RtdConverter.ConvertRTDResistance(138.5055, pt, RtdConverter.RtdUnit.Fahrenheit, 100.0), 0.02);
        assertEquals(671.67, RtdConverter.ConvertRTDResistance(138.5055, pt, RtdConverter.RtdUnit.Rankine, 100.0), 0.02);
    }

    @Test
    void hysteresisLevelsPickTheClosestRecord() {
        DacHysteresisMapping map = DacHysteresisMapping.fromString("28.0 V");
        DacHysteresisRecord rising = map.getClosestZeroToOne(7.8f, 2.1f);
        assertEquals(0, rising.getLowerDac());
        assertEquals(100, rising.getUpperDac());
        DacHysteresisRecord falling = map.getClosestOneToZero(27.5f, 10.2f);
        assertEquals(50, falling.getLowerDac());
        assertEquals(1000, falling.getUpperDac());
        assertThrows(IllegalArgumentException.class, () -> DacHysteresisMapping.fromString("28 V"));
    }

    @Test
    void levelsOfThe449AreScaledByTheirGain() {
        assertEquals(0.0033, Adv449.convertAnalogRawToFloat(0x100000 | 32768), 0.0001);
        assertEquals(0.656748, Adv449.convertAnalogRawToFloat(0xC0000 | 1000), 0.00001);
        for (int factor : new int[] {1, 2, 5, 10})
            assertEquals(factor, Adv449.convertGainIndexToFactor(Adv449.convertGainFactorToIndex(factor)));
        assertThrows(IllegalArgumentException.class, () -> Adv449.convertGainFactorToIndex(3));
    }

    @Test
    void timekeeperTimeAndClockDividers() {
        AnsiTime time = new AnsiTime(new GregorianCalendar(2024, 1, 29, 13, 45, 30).getTime());
        assertEquals(124, time.getYear());
        assertEquals(59, time.getYearDay());
        assertEquals(4, time.getWeekDay());
        AnsiTime back = new AnsiTime(time.toByteArray());
        assertArrayEquals(time.toByteArray(), back.toByteArray());
        assertEquals(time.toDate(), back.toDate());
        assertThrows(IllegalArgumentException.class, () -> new AnsiTime(60, 0, 0, 1, 0, 124, 0, 0, false));

        PllUtils.CalcDivRes div = PllUtils.calculateDivider(0.05, 1000000);
        assertEquals(220, div.getPllDiv());
        assertTrue(div.getRealFreq() >= ModDef.CY22150_MIN_VCO && div.getRealFreq() <= ModDef.CY22150_MAX_VCO);
        assertEquals(div.getRealFreq(), 1.0 * div.getMainDiv(), 1e-6);
        PllUtils.CalcPqRes pq = PllUtils.calculatePQ(200e6, 1, 100, 1, 100, 100e6, 365e6, 10e6);
        assertEquals(200e6, pq.getFReal());
        assertEquals(0.0, pq.getMinDelta());
        assertEquals(-1, PllUtils.calculatePQ(50e6, 1, 100, 1, 100, 100e6, 365e6, 10e6).getPt());
    }
}
