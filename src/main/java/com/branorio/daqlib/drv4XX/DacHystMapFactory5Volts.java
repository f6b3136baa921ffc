/*
 * Builds the table behind DacHysteresisMapping.MAP_5V. Each DacHysteresisRecord pairs a lower and
 * an upper integer DAC value with a zero-to-one and a one-to-zero float, and the rows are wrapped
 * in a mapping tagged 5. The mapping's two searches scan these rows in array order and return the
 * record whose float is nearest the query, so this order matters whenever two rows tie.
 */
package com.branorio.daqlib.drv4XX;

/**
 * Package-private and reached only through its single static method.
 */
class DacHystMapFactory5Volts
{
    /**
     * Each call returns a new mapping around a new array. The caller in DacHysteresisMapping calls
     * it once, while its static fields are set up.
     */
    static DacHysteresisMapping createMapping()
    {
        // Groups start at 0 through 700 in steps of 100. Group 400 has a single row, and groups
        // 500 to 700 run their upper bound up to 950 or 850. (500, 950) and (600, 850) share 4.8
        // and 4.4, so getClosestZeroToOne(4.8f, 4.4f) returns (500, 950) because it comes first.
        DacHysteresisRecord[] records =
        {
            new DacHysteresisRecord(0, 50, 0.8f, 0.4f),
            new DacHysteresisRecord(0, 100, 0.9f, 0.7f),
            new DacHysteresisRecord(0, 150, 1.0f, 0.8f),
            new DacHysteresisRecord(0, 200, 1.6f, 1.2f),
            new DacHysteresisRecord(0, 250, 2.0f, 1.8f),
            new DacHysteresisRecord(0, 300, 2.8f, 1.9f),
            new DacHysteresisRecord(0, 350, 3.4f, 2.0f),
            new DacHysteresisRecord(0, 400, 4.0f, 2.1f),
            new DacHysteresisRecord(0, 450, 4.4f, 2.2f),
            new DacHysteresisRecord(0, 500, 4.8f, 2.4f),
            new DacHysteresisRecord(0, 550, 5.0f, 2.6f),
            
            new DacHysteresisRecord(100, 150, 1.4f, 1.1f),
            new DacHysteresisRecord(100, 200, 2.0f, 1.7f),
            new DacHysteresisRecord(100, 250, 2.7f, 2.3f),
            new DacHysteresisRecord(100, 300, 3.4f, 2.4f),
            new DacHysteresisRecord(100, 350, 3.9f, 2.5f),
            new DacHysteresisRecord(100, 400, 4.4f, 2.7f),
            new DacHysteresisRecord(100, 450, 4.8f, 2.9f),
            
            new DacHysteresisRecord(200, 250, 3.1f, 2.8f),
            new DacHysteresisRecord(200, 300, 3.6f, 3.3f),
            new DacHysteresisRecord(200, 350, 4.1f, 3.5f),
            new DacHysteresisRecord(200, 400, 4.5f, 3.6f),
            new DacHysteresisRecord(200, 450, 4.8f, 3.8f),
            new DacHysteresisRecord(200, 500, 5.0f, 3.7f),
            
            new DacHysteresisRecord(300, 350, 4.4f, 4.1f),
            new DacHysteresisRecord(300, 400, 4.5f, 4.2f),
            new DacHysteresisRecord(300, 450, 4.8f, 4.0f),
            new DacHysteresisRecord(300, 500, 5.0f, 3.9f),
            
            new DacHysteresisRecord(400, 450, 4.2f, 4.1f),
            
            new DacHysteresisRecord(500, 550, 3.5f, 3.1f),
            new DacHysteresisRecord(500, 600, 3.7f, 3.4f),
            new DacHysteresisRecord(500, 650, 3.8f, 3.5f),
            new DacHysteresisRecord(500, 700, 4.1f, 3.8f),
            new DacHysteresisRecord(500, 750, 4.1f, 3.9f),
            new DacHysteresisRecord(500, 800, 4.3f, 4.0f),
            new DacHysteresisRecord(500, 850, 4.5f, 4.3f),
            new DacHysteresisRecord(500, 900, 4.7f, 4.3f),
            new DacHysteresisRecord(500, 950, 4.8f, 4.4f),
            
            new DacHysteresisRecord(600, 650, 4.1f, 3.8f),
            new DacHysteresisRecord(600, 700, 4.3f, 4.0f),
            new DacHysteresisRecord(600, 750, 4.5f, 4.1f),
            new DacHysteresisRecord(600, 800, 4.6f, 4.3f),
            new DacHysteresisRecord(600, 850, 4.8f, 4.4f),
            new DacHysteresisRecord(600, 900, 5.0f, 4.6f),
            new DacHysteresisRecord(600, 950, 4.9f, 4.8f),
            
            new DacHysteresisRecord(700, 750, 4.7f, 4.4f),
            new DacHysteresisRecord(700, 800, 4.8f, 4.5f),
            new DacHysteresisRecord(700, 850, 5.0f, 4.8f)
        };

        // 5f prints as "5.0", so toString and fromString use "5.0 V", not "5 V".
        return new DacHysteresisMapping(5f, records);
    }
}
