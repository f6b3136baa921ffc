package com.branorio.daqlib.highlevel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branorio.stubs.IomStandIn;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/** L1: a caller streams the FIFO of a 2XX layer of the stand-in. */
class FifoReaderStandInTest {

    @Test
    void scansAreStreamedAndTheReaderStopsAndStartsAgain() throws Exception {
        try (IomStandIn standIn = new IomStandIn(InetAddress.getLoopbackAddress(), 0, 0x2008, 1, "Fifo",
                new String[] {"201"}, "powerdna", false)) {
            FifoReader2XX reader = new FifoReader2XX(InetAddress.getLoopbackAddress(), standIn.getPort(), 1000,
                    0, 0, 0, 0, 1000f, 1000f, new int[] {0, 1, 2, 3}, 1000);
            assertEquals(1000f, reader.getCvFrequency());
            // The second pass checks that start works again after stop on the same reader.
            for (int run = 0; run < 2; run++) {
                reader.start();
                float[] scans = new float[0];
                // Polls for up to 100 × 20 ms, about two seconds, until the first non-empty batch
                // arrives.
                for (int tries = 0; tries < 100 && scans.length == 0; tries++) {
                    Thread.sleep(20);
                    scans = reader.retrieveFloatDataScans(10);
                }
                reader.stop();
                // Ten scans of four channels give 40 values.
                assertEquals(40, scans.length);
                for (float value : scans)
                    assertEquals(scans[0], value);
                // Every value equals the first one, is non-zero and lies within ±10.
                assertTrue(scans[0] != 0f && scans[0] >= -10f && scans[0] <= 10f, Float.toString(scans[0]));
            }
        }
    }
}
