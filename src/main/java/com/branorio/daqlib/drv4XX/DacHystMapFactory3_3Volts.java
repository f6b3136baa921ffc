/*
 * Builds the table behind DacHysteresisMapping.MAP_3_3V: DacHysteresisRecord rows of two integer
 * DAC bounds and two floats, wrapped in a mapping tagged 3.3 that the mapping's nearest-value
 * searches scan in array order.
 */
package com.branorio.daqlib.drv4XX;

class DacHystMapFactory3_3Volts
{
    static DacHysteresisMapping createMapping()
    {
        // Groups start at 0, 100, 200 and 300, and no upper bound exceeds 550. Only (100, 150) and
        // (100, 200) carry 0.0 as their fourth argument, so getClosestOneToZero with 0.0 gets a
        // zero delta on both, and their zero-to-one distance then picks between them.
        DacHysteresisRecord[] records =
        {
            new DacHysteresisRecord(0, 50, 1.1f, 0.4f),
            new DacHysteresisRecord(0, 100, 1.3f, 0.6f),
            new DacHysteresisRecord(0, 150, 1.3f, 0.7f),
            new DacHysteresisRecord(0, 200, 1.3f, 1.1f),
            new DacHysteresisRecord(0, 250, 1.5f, 1.3f),
            new DacHysteresisRecord(0, 300, 1.6f, 1.5f),
            new DacHysteresisRecord(0, 350, 1.8f, 1.6f),
            new DacHysteresisRecord(0, 400, 2.2f, 1.7f),
            new DacHysteresisRecord(0, 450, 2.3f, 1.9f),
            new DacHysteresisRecord(0, 500, 2.4f, 2.2f),
            new DacHysteresisRecord(0, 550, 3.0f, 2.6f),

            new DacHysteresisRecord(100, 150, 0.9f, 0.0f),
            new DacHysteresisRecord(100, 200, 1.1f, 0.0f),
            new DacHysteresisRecord(100, 250, 1.5f, 1.3f),
            new DacHysteresisRecord(100, 300, 1.6f, 1.5f),
            new DacHysteresisRecord(100, 350, 2.1f, 1.7f),
            new DacHysteresisRecord(100, 400, 2.2f, 1.9f),
            new DacHysteresisRecord(100, 450, 3.0f, 2.5f),
            new DacHysteresisRecord(100, 500, 2.9f, 2.8f),
            new DacHysteresisRecord(100, 550, 3.2f, 3.0f),

            new DacHysteresisRecord(200, 250, 1.7f, 1.4f),
            new DacHysteresisRecord(200, 300, 1.8f, 1.7f),
            new DacHysteresisRecord(200, 350, 2.3f, 1.9f),
            new DacHysteresisRecord(200, 400, 2.5f, 2.4f),
            new DacHysteresisRecord(200, 450, 2.8f, 2.4f),
            new DacHysteresisRecord(200, 500, 3.1f, 2.9f),

            new DacHysteresisRecord(300, 350, 2.5f, 2.2f),
            new DacHysteresisRecord(300, 400, 2.9f, 2.7f),
            new DacHysteresisRecord(300, 450, 3.1f, 2.9f)
        };

        // Float.toString(3.3f) gives "3.3", so fromString needs exactly "3.3 V" to return this
        // mapping.
        return new DacHysteresisMapping(3.3f, records);
    }
}
