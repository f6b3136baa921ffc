/*
 * Builds and sends requests for the 364 device. Each public static method packs its arguments into
 * a DqIoctl and passes it to the given DqCommandSender for one address and port, and no state is
 * kept between calls. writeData turns voltages into 16-bit codes and delegates to writeRawData,
 * which checks the channel/code pairs and packs each into one word; clearChannelList sends a
 * one-word list through the same request. setWaveform and setWaveformSweep serialize clock, mode
 * and parameter objects into a fixed-size byte buffer. When bit 0x1000000 of the waveform mode is
 * set, setWaveform also derives PLL settings in three steps: calcQuantSwf364 brings the frequency
 * into range by powers of two, calculateC3Divider364 multiplies it by small primes toward
 * 6e8..1.3e9, and calcPllVars364 splits that multiplier and asks calculatePq for the nearest ratio
 * p/q times 264e6.
 */
package com.branorio.daqlib.drv3XX.adv;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.daqlib.DqIoctl;
import com.branorio.daqlib.drv3XX.Drv364;
import com.branorio.daqlib.drv3XX.Pll364;
import com.branorio.daqlib.drv3XX.WaveformParam364;
import com.branorio.daqlib.drv3XX.WaveformShape364;
import com.branorio.daqlib.drv3XX.WaveformSweep364;
import com.branorio.util.ByteConverter;

import java.net.InetAddress;

/**
 * Class contains method to communicate with 364 advanced functions.
 *
 */
public class Adv364 {
    
    /**
     * Private, so the class is used only through its static methods.
     */
    private Adv364() {
        //
        // Empty
        //
    }
    
    /**
     * Channel, gain code and both voltage bounds go out as integer arguments of a single request;
     * nothing is checked here, so values are sent exactly as given.
     */
    public static void writeChannelConfig(DqCommandSender commandSender, InetAddress ipAddress, int port, int deviceType, int channel, int gainCode, int bsMinVoltage, int bsMaxVoltage) throws DqCmdException {
        DqIoctl ioctl = new DqIoctl(deviceType, 0, 8, channel, gainCode, bsMinVoltage, bsMaxVoltage);
        commandSender.sendIoctlCommand(ioctl, ipAddress, port);
    }
    
    /**
     * Every entry is checked before anything is sent, so a bad channel or a length mismatch throws
     * IllegalArgumentException and no request goes out. With both arrays empty, both checks pass
     * and an empty word list is sent.
     */
    public static void writeRawData(DqCommandSender commandSender, InetAddress ipAddress, int port, int deviceType, int channels[], int levelPoints[]) throws DqCmdException {
        // Error checks
        // Checks for bad channel numbers
        for (int channel : channels) {
            // Only the low byte of the channel is tested and later packed, so the accepted values
            // are 0..19 within that byte.
            if ((channel & 0xFF) >= 20) {
                throw new IllegalArgumentException("Bad 364 channel number: " + channel);
            }
        }
        if (levelPoints.length != channels.length) {
            throw new IllegalArgumentException("The channel list has " + channels.length + " entries, but the data array has " + levelPoints.length + " values");
        }
        
        // Pack the channel number and the value into one word per entry
        int channelValue[] = new int[levelPoints.length];
        
        for (int i = 0; i < channelValue.length; i++) {
            // The channel's low byte lands in bits 16..23 and the level is ORed into the low bits
            // without masking, so levels must lie in 0..65535 to leave the channel byte intact;
            // channel 3 with level 0x1234 gives 0x00031234.
            channelValue[i] = (((channels[i] & 0xFF) << 16) | levelPoints[i]);
            
            // All except the last one must have the MSB set
            if (i != (channelValue.length - 1)) {
                channelValue[i] |= 0x80000000;
            }
        }
        
        DqIoctl ioctl = new DqIoctl(deviceType, 1, 1, channelValue);
        commandSender.sendIoctlCommand(ioctl, ipAddress, port);
    }
    
    /**
     * Validates exactly as writeRawData does before converting, so bad input fails before any
     * arithmetic; the converted codes then pass through writeRawData's checks a second time.
     */
    public static void writeData(DqCommandSender commandSender, InetAddress ipAddress, int port, int deviceType, int channels[], double[] levelPoints) throws DqCmdException {
        
        // Error checks
        // Checks for bad channel numbers
        for (int channel : channels) {
            if ((channel & 0xFF) >= 20) {
                throw new IllegalArgumentException("Bad 364 channel number: " + channel);
            }
        }
        
        if (levelPoints.length != channels.length) {
            throw new IllegalArgumentException("The channel list has " + channels.length + " entries, but the data array has " + levelPoints.length + " values");
        }
        
        // Convert the voltages into raw output codes
        int channelValue[] = new int[levelPoints.length];
        
        for (int i = 0; i < levelPoints.length; i++) {
            // Bit 0x10 selects the constants: channels 0..15 use the AO364 offset and step, and
            // 16..19 use the ODAC offset and 16-bit step.
            if ((channels[i] & 0x10) == 0) {    // First group of outputs
                // Both groups use the same scale here: -14.3 V maps to 0, 0 V to 32767 and +14.3 V
                // to about 65535. The cast truncates toward zero, and codes outside 0..65535 are
                // clamped to that range.
                channelValue[i] = (int) ((levelPoints[i] + Drv364.AO364_OFFSET) / Drv364.AO364_STEP);
            } else {
                channelValue[i] = (int) ((levelPoints[i] + Drv364.AO364_ODAC_OFFSET) / Drv364.AO364_ODAC_STEP16);
            }
            channelValue[i] = Math.max(0, Math.min(65535, channelValue[i]));
        }
        
        writeRawData(commandSender, ipAddress, port, deviceType, channels, channelValue);
    }
    
    /**
     * Sends a single all-ones word (-1) with the same request arguments that writeRawData uses for
     * a channel list.
     */
    public static void clearChannelList(DqCommandSender commandSender, InetAddress ipAddress, int port, int deviceType) throws DqCmdException {
        DqIoctl ioctl = new DqIoctl(deviceType, 1, 1, new int[]{-1});
        commandSender.sendIoctlCommand(ioctl, ipAddress, port);
    }
    
    /**
     * Mode and clock source are passed unchanged as the two arguments of one request.
     */
    public static void enable(DqCommandSender commandSender, InetAddress ipAddress, int port, int deviceType, int mode, int clockSource) throws DqCmdException {
        DqIoctl ioctl = new DqIoctl(deviceType, 1, 11, mode, clockSource);
        commandSender.sendIoctlCommand(ioctl, ipAddress, port);
    }
    
    public static void setWaveformSweep(DqCommandSender commandSender, InetAddress ipAddress, int port, int deviceType, int refClock, int mode, WaveformSweep364 params) throws DqCmdException {
        
        // The payload has a fixed size of 96 bytes: 8 bytes for refClock and mode, then the sweep
        // parameters. Unused tail bytes stay zero, and sweep bytes longer than 88 make
        // System.arraycopy throw IndexOutOfBoundsException.
        byte[] byteArray = new byte[96];
        int offset = 0;
        // intToBytes returns the advanced offset, which chains the writes so that mode follows
        // refClock directly.
        offset = ByteConverter.intToBytes(refClock, byteArray, offset);
        offset = ByteConverter.intToBytes(mode, byteArray, offset);
        
        byte[] sweepParams = params.toByteArray();
        System.arraycopy(sweepParams, 0, byteArray, offset, sweepParams.length);
        offset += sweepParams.length;
        
        DqIoctl ioctl = new DqIoctl(deviceType, 1, 4101, byteArray);
        commandSender.sendIoctlCommand(ioctl, ipAddress, port);
    }
    
    /**
     * The buffer holds refClock, mode, shape and params in that order and, when the PLL is
     * requested, the adjusted PLL block; the whole buffer goes out in one request.
     */
    public static void setWaveform(DqCommandSender commandSender, InetAddress ipAddress, int port, int deviceType, int refClock, int mode, WaveformParam364 params, WaveformShape364 shape) throws DqCmdException {
        
        CalcQuantSwfResult calcResult = null;
        Pll364 pll = null;
        boolean pllPresent = false;
        
        // Only this bit decides whether PLL values are computed and appended; the mode word itself
        // is still sent unchanged.
        if ((mode & 0x1000000) != 0) {
            pllPresent = true;
        }
        
        // Calculate the PLL settings if they are requested
        if (pllPresent) {
            // The PLL is derived from the quantized frequency, not the requested one, and
            // calcResult's power-of-two factors are applied to it later, when the buffer is
            // filled.
            calcResult = calcQuantSwf364(params.getFrequency());
            pll = calcPllVars364(calcResult.getQuantFreq());
        }
        
        // Use dummy waveform shape if it has not been supplied
        if (shape == null) {
            // A null shape is replaced by an all-zero one, so the byte layout stays the same.
            shape = new WaveformShape364(0f, 0f, 0f);
        }
        
        // The first 64 bytes hold refClock, mode, shape and params, and a second 64 bytes are
        // reserved for the PLL block; serialized objects longer than that make System.arraycopy
        // throw.
        int byteArraySize = 64;
        byteArraySize += pllPresent ? 64 : 0;
        
        // Create byte array and fill it in
        byte[] byteArray = new byte[byteArraySize];
        
        int offset = 0;
        offset = ByteConverter.intToBytes(refClock, byteArray, offset);
        offset = ByteConverter.intToBytes(mode, byteArray, offset);
        
        byte[] waveformShape = shape.toByteArray();
        System.arraycopy(waveformShape, 0, byteArray, offset, waveformShape.length);
        offset += waveformShape.length;
        
        byte[] waveformParam = params.toByteArray();
        System.arraycopy(waveformParam, 0, byteArray, offset, waveformParam.length);
        offset += waveformParam.length;
        
        if (pllPresent) {
            // changeFactorValues receives the multiplier, its power of two, the divider and its
            // power, in that order, and the Pll364 it returns is what gets serialized.
            Pll364 pllRev = pll.changeFactorValues(calcResult.getMultFactor(), calcResult.getMultPower(), calcResult.getDivFactor(), calcResult.getDivPower());
            byte[] pllBytes = pllRev.toByteArray();
            System.arraycopy(pllBytes, 0, byteArray, offset, pllBytes.length);
            offset += pllBytes.length;
        }
        
        DqIoctl ioctl = new DqIoctl(deviceType, 1, 4097, byteArray);
        commandSender.sendIoctlCommand(ioctl, ipAddress, port);
    }
    
    /**
     * freq*4096 is halved or doubled until it lies strictly inside 1e6..16.5e6, counting the
     * steps; mult or div ends as 2 to that count while the other stays 1. For freq 10000, 40.96e6
     * is halved twice to 10.24e6, giving div 4 and finDiv 2; for freq 100, 409600 is doubled twice
     * to 1638400, giving mult 4 and finMult 2.
     */
    private static CalcQuantSwfResult calcQuantSwf364(double freq) {
        int mult = 1;
        int div = 1;
        int finMult = 0;
        int finDiv = 0;
        
        double quantFreq = freq * 4096;
        
        // Calculates how many divisions and multiplications by 2
        // must be done with the quantized frequency
        if (!((quantFreq > (1.0E6)) && (quantFreq < (16.5E6)))) {
            if (quantFreq > (16.5E6)) {
                while (quantFreq > (16.5E6)) {
                    quantFreq /= 2;
                    div *= 2;
                    finDiv++;
                }
            } else {
                if (quantFreq < (1.0E6)) {
                    while (quantFreq < (1.0E6)) {
                        quantFreq *= 2;
                        mult *= 2;
                        finMult++;
                    }
                }
            }
        }
        
        return new CalcQuantSwfResult(mult, div, finMult, finDiv, quantFreq);
    }
    
    private static CalcPqResult calculatePq(double pDefault, double qDefault, int pt, int qt, int minPValue, int maxPValue, int minQValue, int maxQValue, double minShown, double maxShown, double fFactor) {
        double fPQ = 0.0;
        int newPt = 0;
        int newQt = 0;
        
        // If the field matches the frequency range ...
        if (!((pDefault < minShown) || (pDefault > maxShown))) {
            // minDelta starts at pDefault, so a pair is kept only when it is closer than that; if
            // none qualifies, fPQ, pt and qt stay 0.
            double minDelta = pDefault;
            boolean exactMatch = false;
            
            // Ties keep the first pair found, because only a strictly smaller delta replaces it,
            // and an exact hit ends both loops. For pDefault 792e6 with fFactor 264e6 and bounds
            // 600e6..1300e6, j=5,i=2 first gives 660e6, then j=6,i=2 gives 792e6 exactly, which
            // stops the search with pt 6, qt 2.
            for (int j = minPValue; (j < maxPValue) && !exactMatch; j++) {
                for (int i = minQValue; (i < maxQValue) && !exactMatch; i++) {
                    double fReal = (((double) j) / i) * fFactor;
                    
                    // Check if fReal is in the range that the user can
                    // choose (Between MINSHOWN and MAXSHOWN)
                    if (!((fReal < minShown) || (fReal > maxShown))) {
                        
                        // Calculate the difference between the real value
                        // and the desired frequency
                        double delta = ((pDefault - fReal) > 0) ? (pDefault - fReal) : (fReal - pDefault);
                        
                        // If the difference has decreased, save the pair (p,q)
                        if (delta < minDelta) {
                            newPt = j;
                            newQt = i;
                            fPQ = fReal;
                            minDelta = delta;
                            
                            if (delta == 0) {
                                exactMatch = true;
                            }
                        }
                    }
                }
            }
            
            return new CalcPqResult(minDelta, fPQ, newPt, newQt);
        }
        
        // When pDefault lies outside the shown range no search runs: the result carries pDefault
        // as minDelta, qDefault in the fReal slot and -1 for both p and q.
        return new CalcPqResult(pDefault, qDefault, -1, -1);
    }
    
    /**
     * Multiplies the given frequency by small prime factors until it reaches
     * the working range of the internal PLL.
     *
     * @param pin The given frequency
     * @param baseFreq The reference clock frequency (not used)
     * @return The resulting frequency and the total multiplier
     */
    private static CalcC3DividerResult calculateC3Divider364(double pin, int baseFreq) {
        // Primes are tried largest first in each pass, and several can be applied in one pass, as
        // long as each product stays at or below 1.3e9.
        int[] lowestMultiplierC3 = {31, 29, 23, 19, 17, 13, 11, 7, 5, 3, 2};
        double fin = 6.0E8;
        int finMult = 11;
        
        // Calculate the divider for the PLL
        double fReal = pin * 11;
        // Passes start from 11 times the input and repeat until it reaches 6e8. For pin 10.24e6,
        // 112.64e6 times each prime from 31 down to 13 exceeds 1.3e9, while times 11 gives
        // 1239.04e6, so the result is 1239.04e6 with finMult 121.
        while (fReal < fin) {
            for (int i = 0; i < lowestMultiplierC3.length; i++) {
                if (!((fReal * lowestMultiplierC3[i]) > (13.0E8))) {
                    fReal *= (double) lowestMultiplierC3[i];
                    finMult *= lowestMultiplierC3[i];
                }
            }
        }
        
        // Check for minimum value of internal pll
        while (fReal <= 6.5E8) {
            // Each doubling is also recorded in finMult, so fReal stays pin times finMult.
            fReal = fReal * 2;
            finMult *= 2;
        }
        
        return new CalcC3DividerResult(fReal, finMult);
    }
    
    /**
     * Scales the quantized frequency with calculateC3Divider364, splits the resulting multiplier
     * finDiv into l*j with l at most 512 where possible, then picks p/q through calculatePq and
     * packs everything into a Pll364.
     */
    private static Pll364 calcPllVars364(double freq) {
        // Primes up to 251, used as candidate second factors when finDiv exceeds 512.
        int[] Qvalues = {
            2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41, 43, 47, 53, 59, 61, 67, 71,
            73, 79, 83, 89, 97, 101, 103, 107, 109, 113, 127, 131, 137, 139, 149, 151,
            157, 163, 167, 173, 179, 181, 191, 193, 197, 199, 211, 223, 227, 229, 233,
            239, 241, 251};
        
        int finDiv;
        int k = 0;
        long l;
        long j;
        double g;
        double fReal;
        double fp;
        // err starts at 512 and k at 0, so if no prime qualifies in the remainder search, the
        // first prime, 2, is used.
        int err = 512;
        int ec;
        
        // Amount of elements in the Q array
        int qSize = Qvalues.length;
        
        // Calculation of final divider
        CalcC3DividerResult c3Result = calculateC3Divider364(freq, 264000000);
        
        freq = c3Result.getRealFrq();
        fReal = freq;
        finDiv = c3Result.getPllDiv();
        
        // Calculation of N and M
        l = finDiv;
        j = 1;
        // Up to 512 the whole multiplier stays in l with j equal to 1, as in the 121 example.
        // Above that, the first listed prime that divides l exactly with a quotient of at most 512
        // is taken: 682 = 2*341 gives l 341 and j 2.
        if (finDiv > (int) (512)) {
            // Split the divider into two factors, keeping the first one at most 512
            for (int i = 0; i < qSize; i++) {
                if (0 == ((int) (l % Qvalues[i]))) {
                    if ((l / Qvalues[i]) <= ((int) (512))) {
                        l /= Qvalues[i];
                        j = Qvalues[i];
                        break;
                    }
                }
                
                // Failing an exact divisor, the prime with the smallest remainder whose quotient
                // still fits is remembered, and the integer division after the loop drops that
                // remainder.
                ec = (int)(Math.abs(l - (l / Qvalues[i]) * Qvalues[i]));
                if ((ec < err) && ((l / Qvalues[i]) <= ((int) (512)))) {
                    err = ec;
                    k = i;
                }
            }
            
            if (1 == j) {
                l /= Qvalues[k];
                j = Qvalues[k];
            }
        }
        
        g = fReal / l / j;
        
        // Calculation of pt and qt. Pulse period when it is minimum
        // (p/q) in the PLL. They must be chosen so that the frequency
        // remains between 600 and 1.3GHz and without fractions if possible
        CalcPqResult pq = calculatePq(fReal, freq, 0, 0, 2, 510, 2, 510, 600.0E6, 1300.0E6, 264.0E6);
        fReal = pq.getFReal();
        int pt = pq.getPt();
        int qt = pq.getQt();
        // fp is the achieved p/q frequency divided back by the full multiplier; if the search hits
        // 1239.04e6 exactly with finDiv 121, it is 10.24e6.
        fp = fReal / finDiv;
        
        // Returns the results of p/q and N/M
        Pll364 pll = new Pll364((float) fp, (float) fp, 264000000L, pt, qt, l, j, 1L, 27L, 0L, 1L, (long) (fReal / finDiv), 0L, 0L, 0L, 0L);
        return pll;
    }
    
    /**
     * Immutable result of calculatePq: the remaining distance, the achieved frequency, and the
     * chosen numerator and denominator.
     */
    static class CalcPqResult {
        private final double mMinDelta;
        private final double mFReal;
        private final int mPt;
        private final int mQt;
        
        public CalcPqResult(double minDelta, double fReal, int pt, int qt) {
            this.mMinDelta = minDelta;
            this.mFReal = fReal;
            this.mPt = pt;
            this.mQt = qt;
        }
        
        public double getMinDelta() {
            return mMinDelta;
        }
        
        public double getFReal() {
            return mFReal;
        }
        
        public int getPt() {
            return mPt;
        }
        
        public int getQt() {
            return mQt;
        }
        
    }
    
    /**
     * Immutable result of calcQuantSwf364; the constructor takes both factors before both powers,
     * while changeFactorValues is called with each factor next to its power.
     */
    static class CalcQuantSwfResult {
        
        private final int mMultFactor;
        private final int mDivFactor;
        private final int mMultPower;
        private final int mDivPower;
        private final double mQuantFreq;
        
        public CalcQuantSwfResult(int multFactor, int divFactor, int multPower, int divPower, double quantFreq) {
            this.mMultFactor = multFactor;
            this.mDivFactor = divFactor;
            this.mMultPower = multPower;
            this.mDivPower = divPower;
            this.mQuantFreq = quantFreq;
        }
        
        public int getDivFactor() {
            return mDivFactor;
        }
        
        public int getDivPower() {
            return mDivPower;
        }
        
        public int getMultFactor() {
            return mMultFactor;
        }
        
        public int getMultPower() {
            return mMultPower;
        }
        
        public double getQuantFreq() {
            return mQuantFreq;
        }
        
    }
    
    /**
     * Immutable result of calculateC3Divider364; pllDiv is the accumulated product of 11, the
     * primes and the doublings, which calcPllVars364 uses as its total divider.
     */
    static class CalcC3DividerResult {
        private final double mRealFrq;
        private final int mPllDiv;
        
        public CalcC3DividerResult(double realFrq, int pllDiv) {
            this.mRealFrq = realFrq;
            this.mPllDiv = pllDiv;
        }
        
        public double getRealFrq() {
            return mRealFrq;
        }
        
        public int getPllDiv() {
            return mPllDiv;
        }
    }
    
}
