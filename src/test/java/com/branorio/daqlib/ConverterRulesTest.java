/*
 * Checks the library's numeric conversions against known values: value-to-code scaling, RTD
 * resistance to temperature, DAC hysteresis lookup, synchro voltages and angles, statistics keys,
 * gain scaling, time fields and clock dividers, and power converter samples. Tests that read from
 * a layer pass an anonymous DqCommandSender whose sendIoctlCommand builds a canned reply, so each
 * expected value follows from that reply alone. The tests share no state.
 */
package com.branorio.daqlib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.daqlib.drv2XX.RtdConverter;
import com.branorio.daqlib.drv2XX.adv.AI255_Mode;
import com.branorio.daqlib.drv2XX.adv.Adv255;
import com.branorio.daqlib.drv4XX.DacHysteresisMapping;
import com.branorio.daqlib.drv4XX.DacHysteresisRecord;
import com.branorio.daqlib.drv4XX.adv.Adv449;
import com.branorio.daqlib.drv6XX.adv.Adv664;
import com.branorio.daqlib.drv9XX.CalSet91X;
import com.branorio.daqlib.drv9XX.Drv91X;

import com.branorio.util.ByteConverter;

import java.net.InetAddress;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The conversions that layer reads and writes rest on. */
class ConverterRulesTest {

    @Test
    void valuesAndCodesConvertBothWays() {
        DqDataConverter twos = new DqDataConverter(16, new AnalogValueRange(-10f, 10f), true);
        assertEquals(0x8000, twos.floatToHex(-10f));
        assertEquals(0x7FFF, twos.floatToHex(10f));
        // Zero lands on 0xFFFF, which is -1 in 16-bit two's complement, not on 0x0000.
        assertEquals(0xFFFF, twos.floatToHex(0f));
        // Values beyond the range clamp to the end codes rather than wrapping.
        assertEquals(0x8000, twos.floatToHex(-11f));
        assertEquals(0x7FFF, twos.floatToHex(11f));
        assertEquals(-10f, twos.hexToFloat(0x8000));
        assertEquals(10f, twos.hexToFloat(0x7FFF));
        assertEquals(2.5f, twos.hexToFloat(twos.floatToHex(2.5f)), 0.001f);

        // The limits are given high first, yet 10 V still maps to the full 24-bit code.
        DqDataConverter plain = new DqDataConverter(24, new AnalogValueRange(10f, 0f, "V"), false);
        assertEquals(0xFFFFFF, plain.floatToHex(10f));
        assertEquals(5f, plain.hexToFloat(plain.floatToHex(5f)), 0.0001f);
        // A scale of 0.25 across -10..10 gives -10 + 0.25 * 20 = -5.
        assertEquals(-5f, new AnalogValueRange(-10f, 10f).scaleToValue(0.25f));
        assertThrows(IllegalArgumentException.class, () -> new DqDataConverter(33, new AnalogValueRange(0f, 1f), false));
    }

    @Test
    void rtdResistanceGivesTemperature() {
        RtdConverter.RtdType pt = RtdConverter.RtdType.UeiRTDType3850;
        // With R0 of 100 ohms, 100 ohms reads 0 °C and 138.5055 ohms reads 100 °C; the other units
        // follow: 100 + 273.15 = 373.15 K, 100 * 9/5 + 32 = 212 °F, 373.15 * 9/5 = 671.67 °R.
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
        // The mapping text must carry the decimal point; "28 V" is rejected.
        assertThrows(IllegalArgumentException.class, () -> DacHysteresisMapping.fromString("28 V"));
    }

    @Test
    void synchroAnglesAndVoltagesOfThe255() throws Exception {
        // 10 Vpp gives 10 / (2 * sqrt 2) = 3.5355 line-to-ground and 3.5355 * sqrt 3 = 6.1237
        // line-to-line; the next two lines check that each inverse restores 10.
        assertEquals(3.5355f, Adv255.convVppToVlg(10f), 0.0001f);
        assertEquals(6.1237f, Adv255.convVppToVll(10f), 0.0001f);
        assertEquals(10f, Adv255.convVllToVpp(Adv255.convVppToVll(10f)), 0.0001f);
        assertEquals(10f, Adv255.convVlgToVpp(Adv255.convVppToVlg(10f)), 0.0001f);

        // a quarter turn (25738 counts) for each channel, read in each mode
        DqCommandSender quarterTurns = new DqCommandSender() {
            @Override
            public DqIoctl sendIoctlCommand(DqIoctl command, InetAddress address, int port) {
                byte[] counts = new byte[command.getData().length];
                // The reply has the request's length; only whole 4-byte slots get the count, so a
                // trailing partial slot stays zero.
                for (int i = 0; i + 4 <= counts.length; i += 4)
                    ByteConverter.intToBytes(25738, counts, i);
                return new DqIoctl(command.getDevice(), 0, command.getCommand(), counts);
            }
        };
        double[] angles = Adv255.readData(quarterTurns, InetAddress.getLoopbackAddress(), 0, 1,
                new int[] {0, 1, 2, 3}, List.of(AI255_Mode.MODE_SI_INT, AI255_Mode.MODE_SI_INTZ,
                        AI255_Mode.MODE_RI_INT, AI255_Mode.MODE_SS_INT));
        // The same count reads π/3 in MODE_SI_INT, π/2 − π/3 in MODE_SI_INTZ, and π/2 in
        // MODE_RI_INT and MODE_SS_INT.
        assertEquals(Math.PI / 3, angles[0], 1e-4);
        assertEquals(Math.PI / 2 - Math.PI / 3, angles[1], 1e-4);
        assertEquals(Math.PI / 2, angles[2], 1e-4);
        assertEquals(Math.PI / 2, angles[3], 1e-4);
        quarterTurns.dispose();
    }

    @Test
    void shortStatisticsLayoutOfThe664GivesTheKeysOfTheFullOne() throws Exception {
        // one bus in the 35-word layout, each word its own index
        DqCommandSender shortLayout = new DqCommandSender() {
            @Override
            public DqIoctl sendIoctlCommand(DqIoctl command, InetAddress address, int port) {
                // The reply is a 12-byte header followed by the 35 words.
                byte[] reply = new byte[12 + 35 * 4];
                for (int word = 0; word < 35; word++)
                    ByteConverter.intToBytes(word, reply, 12 + word * 4);
                return new DqIoctl(command.getDevice(), 0, command.getCommand(), reply);
            }
        };
        HashMap<String, Integer> bus = Adv664.getStatistics(shortLayout, InetAddress.getLoopbackAddress(), 0, 0, 1, false)[0];
        // Since each word holds its index, these show that pkts_rcv_s is read from word 2 and
        // msgs_icmp from word 10.
        assertEquals(2, bus.get("pkts_rcv_s"));
        assertEquals(10, bus.get("msgs_icmp"));
        shortLayout.dispose();
    }

    @Test
    void levelsOfThe449AreScaledByTheirGain() {
        assertEquals(0.0033, Adv449.convertAnalogRawToFloat(0x100000 | 32768), 0.0001);
        assertEquals(0.656748, Adv449.convertAnalogRawToFloat(0xC0000 | 1000), 0.00001);
        // Each supported gain factor survives a round trip through its index; a factor of 3 has no
        // index and throws.
        for (int factor : new int[] {1, 2, 5, 10})
            assertEquals(factor, Adv449.convertGainIndexToFactor(Adv449.convertGainFactorToIndex(factor)));
        assertThrows(IllegalArgumentException.class, () -> Adv449.convertGainFactorToIndex(3));
    }

    @Test
    void timekeeperTimeAndClockDividers() {
        // The calendar month argument is zero-based; the expected values count the year from 1900
        // and the day of the year from zero.
        AnsiTime time = new AnsiTime(new GregorianCalendar(2024, 1, 29, 13, 45, 30).getTime());
        assertEquals(124, time.getYear());
        assertEquals(59, time.getYearDay());
        assertEquals(4, time.getWeekDay());
        AnsiTime back = new AnsiTime(time.toByteArray());
        assertArrayEquals(time.toByteArray(), back.toByteArray());
        assertEquals(time.toDate(), back.toDate());
        // A first field of 60 is out of range and throws.
        assertThrows(IllegalArgumentException.class, () -> new AnsiTime(60, 0, 0, 1, 0, 124, 0, 0, false));

        PllUtils.CalcDivRes div = PllUtils.calculateDivider(0.05, 1000000);
        assertEquals(22, div.getPllDiv());
        assertTrue(div.getRealFreq() >= ModDef.CY22150_MIN_VCO && div.getRealFreq() <= ModDef.CY22150_MAX_VCO);
        // Dividing the real VCO frequency by both dividers must give back exactly the requested
        // 0.05.
        assertEquals(0.05, div.getRealFreq() / div.getPllDiv() / div.getMainDiv(), 1e-9);
        PllUtils.CalcPqRes pq = PllUtils.calculatePQ(200e6, 1, 100, 1, 100, 100e6, 365e6, 10e6);
        assertEquals(200e6, pq.getFReal());
        assertEquals(0.0, pq.getMinDelta());
        // With the same P and Q limits, a 50e6 target yields -1 for Pt.
        assertEquals(-1, PllUtils.calculatePQ(50e6, 1, 100, 1, 100, 100e6, 365e6, 10e6).getPt());
    }

    @Test
    void powerConverterRejectsOutOfRangeSamples() {
        int sig = Drv91X.PC91X_ADC_SIG, msb = Drv91X.PC91X_ADC_MSB;
        // A word with both the SIG and MSB bits converts to 0, while the word with SIG alone gives
        // a nonzero value.
        float[] volts = new CalSet91X().convertData(new int[] {sig | msb | 0x10, sig | 0x10, 0, 0, 0, 0}, 0x911);
        assertEquals(0f, volts[0]);
        assertTrue(volts[1] != 0f);
        // For model 0x926 a word with only the SIG bit set converts to 0 at index 4.
        assertEquals(0f, new CalSet91X().convertData(new int[] {sig | 0x10, 0, 0, 0, sig | 0x10, 0}, 0x926)[4]);
    }
}
