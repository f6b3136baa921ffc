package com.branorio.daqlib;

import com.branorio.util.PrimeFactors;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PllUtils {
    /**
     * Can be used to calculate the divider as well as the real frequency from the
     * given configFrequency.
     *
     * @param configFrequency Requested target frequency.
     * @param mainFactor      The main factor whose prime factors are used for the divider.
     * @return Returns a CalcDivRes class
     */
    public static CalcDivRes calculateDivider(final double configFrequency,
            final int mainFactor) {
        final int[] divider = {1, 2, 5, 10};
        int divIndex = 0;
        int multiplier = 1;

        // Every loop test uses 11 times the frequency times the divider, matching pllDiv.
        // If 11 * frequency is at least 1, the divider stays 1 and
        // pllDiv is 11.
        double baseFreq = 11 * configFrequency;

        // Step through the 1, 2, 5 sequence (times powers of ten) until the base frequency reaches 1
        while (baseFreq < 1.0) {
            if (1 == divider[divIndex]) {
                divIndex = 1;
            } else if (2 == divider[divIndex]) {
                divIndex = 2;
            } else if (5 == divider[divIndex]) {
                divIndex = 0;
                multiplier *= 10;
            }

            baseFreq = 11 * configFrequency * multiplier * divider[divIndex];
            // For example, 0.05 steps from 0.55 to 1.1, so multiplier * divider = 2
            // and pllDiv = 22. Products past 127 throw, so frequencies below about 0.0009, zero or
            // negative end in ArithmeticException.
            if (multiplier * divider[divIndex] > 127) {
                throw new ArithmeticException("Bad base result from calculation");
            }
        }

        BigDecimal bd = new BigDecimal(baseFreq);
        bd = bd.setScale(5, RoundingMode.HALF_EVEN);
        baseFreq = bd.doubleValue();

        int pllDiv = 11 * multiplier * divider[divIndex];
        int mainDiv = 1;

        // Multiply by the prime factors of mainFactor while staying below MAX_VCO;
        // when no prime factor fits, double instead, until MIN_VCO is reached.
        PrimeFactors pf = new PrimeFactors(mainFactor);
        int[] primFactors = pf.getPrimesAsArray();
        int[] exponentials = pf.getExponentsAsArray();
        double realFreq = baseFreq;

        while (realFreq < ModDef.CY22150_MIN_VCO) {
            boolean divWork = false;

            // Each pass applies each prime at most once, and only if the product stays at or below
            // MAX_VCO. The exponents count the remaining uses of each prime.
            for (int i = pf.getCount() - 1; i >= 0; i--) {
                if (0 < exponentials[i]) {
                    if (!(((double) realFreq * primFactors[i]) > (double) ModDef.CY22150_MAX_VCO)) {
                        realFreq *= (double) primFactors[i];
                        mainDiv *= primFactors[i];
                        exponentials[i]--;
                        divWork = true;
                    }
                }
            }

            // Below MIN_VCO, twice the value is under 200 MHz, which is below MAX_VCO. So doubling
            // always applies when no prime fits, the loop always ends, and the result lies between
            // MIN_VCO and MAX_VCO.
            if (!divWork && ((double) realFreq * 2.0 < (double) ModDef.CY22150_MAX_VCO)) {
                realFreq *= 2.0;
                mainDiv *= 2.0;
            }
        }

        return new CalcDivRes(realFreq, pllDiv, mainDiv);
    }

    /**
     * Calculates P and Q that fits the real frequency best. It takes the P/Q combination
     * with the smallest deviation.
     *
     * @param realFreq      The real frequency, normally returned by calculateDivider().getRealFreq()
     * @param minP          Minimum number for p
     * @param maxP          Maximum number for p
     * @param minQ          Minimum number for q
     * @param maxQ          Maximum number for q
     * @param minVco        Minimum number for the VCO
     * @param maxVco        Maximum number for the VCO
     * @param mainFactor    The main factor the P/Q ratio is applied to.
     * @return Returns a CalcPqRes class
     */
    public static CalcPqRes calculatePQ(
            final double realFreq,
            final int minP,
            final int maxP,
            final int minQ,
            final int maxQ,
            final double minVco,
            final double maxVco,
            final double mainFactor) {
        double fReal = 0.0;
        int pt = 0;
        int qt = 0;
        double minDelta = realFreq;

        if (!(realFreq < minVco) && !(realFreq > maxVco)) {
            boolean exactMatch = false;

            // Upper bounds are exclusive: p runs from minP to maxP-1 and q from minQ to maxQ-1.
            // Strict < keeps the first pair found on ties, and an exact match stops both loops.
            for (int p = minP; p < maxP && !exactMatch; p++) {
                for (int q = minQ; q < maxQ && !exactMatch; q++) {
                    double curFreq = (p / (double) q) * (double) mainFactor;

                    if ((curFreq < minVco) || (curFreq > maxVco)) {
                        continue;
                    }

                    double delta = (realFreq - curFreq > 0.0) ? realFreq - curFreq : curFreq
                            - realFreq;

                    if (delta < minDelta) {
                        minDelta = delta;
                        pt = p;
                        qt = q;
                        fReal = curFreq;

                        if (minDelta == 0.0) {
                            exactMatch = true;
                        }
                    }
                }
            }

            // If no candidate lies in the VCO range, p and q stay 0 and fReal stays 0.0.
            return new CalcPqRes(fReal, pt, qt, minDelta);
        } else {
            // Frequency is out of [min, max] range
            return new CalcPqRes(0.0, -1, -1, realFreq);
        }
    }

    public static class CalcPqRes {
        private final double mFReal;
        private final int mPt;
        private final int mQt;
        private final double mMinDelta;

        public CalcPqRes(final double fReal, final int pt, final int qt, final double minDelta) {
            mFReal = fReal;
            mPt = pt;
            mQt = qt;
            mMinDelta = minDelta;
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

        public double getMinDelta() {
            return mMinDelta;
        }
    }

    public static class CalcDivRes {
        private final double mRealFreq;
        private final int mPllDiv;
        private final int mMainDiv;


        public CalcDivRes(final double realFreq, final int pllDiv, final int mainDiv) {
            mRealFreq = realFreq;
            mPllDiv = pllDiv;
            mMainDiv = mainDiv;
        }

        public double getRealFreq() {
            return mRealFreq;
        }

        public int getPllDiv() {
            return mPllDiv;
        }

        public int getMainDiv() {
            return mMainDiv;
        }
    }

    private PllUtils() {
    }
}
