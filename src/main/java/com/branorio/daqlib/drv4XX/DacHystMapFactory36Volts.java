/*
 * Builds the lookup table that DacHysteresisMapping.MAP_36V holds. The table is a fixed array of
 * DacHysteresisRecord rows, each with a lower and an upper integer DAC value followed by a
 * zero-to-one float and a one-to-zero float, wrapped in a mapping tagged with 36.
 * DacHysteresisMapping calls createMapping while it initialises its static fields. After that, its
 * searches measure distance to the two float columns only, so the integers are carried along
 * unchanged and come back inside whichever record wins.
 */
package com.branorio.daqlib.drv4XX;

/**
 * Package-private holder whose only member is static, so only code in this package, such as
 * DacHysteresisMapping, can reach it.
 */
class DacHystMapFactory36Volts
{
    /**
     * Builds a fresh array and a fresh mapping on every call, with nothing cached. The rows are
     * not sorted by either float column, and the searches do not need them to be: they scan every
     * row and keep the earliest one on an exact tie.
     */
    static DacHysteresisMapping createMapping()
    {
        // Rows are grouped by the first argument, 0 through 900 in steps of 100. Within a group
        // the second argument starts 50 above the first and rises by 50, up to 1000 (950 for group
        // 0). In every row the third argument is larger than the fourth. Row order decides ties.
        // For example, (100, 650) and (200, 500) both carry 13.25 and 12.25, so
        // getClosestZeroToOne(13.25f, 12.25f) finds a zero delta on both and returns (100, 650)
        // because it comes first.
        DacHysteresisRecord[] records =
        {
            new DacHysteresisRecord(0, 50, 5.5f, 1.25f),
            new DacHysteresisRecord(0, 100, 9.25f, 2.5f),
            new DacHysteresisRecord(0, 150, 11.75f, 3.25f),
            new DacHysteresisRecord(0, 200, 13.75f, 12.25f),
            new DacHysteresisRecord(0, 250, 15.25f, 12.25f),
            new DacHysteresisRecord(0, 300, 16.5f, 12.25f),
            new DacHysteresisRecord(0, 350, 17.25f, 12.25f),
            new DacHysteresisRecord(0, 400, 18.0f, 12.25f),
            new DacHysteresisRecord(0, 450, 19.0f, 12.25f),
            new DacHysteresisRecord(0, 500, 20.0f, 12.25f),
            new DacHysteresisRecord(0, 550, 21.75f, 12.25f),
            new DacHysteresisRecord(0, 600, 23.5f, 12.25f),
            new DacHysteresisRecord(0, 650, 25.0f, 12.25f),
            new DacHysteresisRecord(0, 700, 26.75f, 12.25f),
            new DacHysteresisRecord(0, 750, 28.25f, 12.25f),
            new DacHysteresisRecord(0, 800, 30.0f, 12.25f),
            new DacHysteresisRecord(0, 850, 31.5f, 12.25f),
            new DacHysteresisRecord(0, 900, 33.0f, 12.25f),
            new DacHysteresisRecord(0, 950, 34.5f, 12.25f),

            new DacHysteresisRecord(100, 150, 6.0f, 4.5f),
            new DacHysteresisRecord(100, 200, 7.5f, 4.75f),
            new DacHysteresisRecord(100, 250, 8.75f, 4.75f),
            new DacHysteresisRecord(100, 300, 9.75f, 5.25f),
            new DacHysteresisRecord(100, 350, 10.0f, 5.5f),
            new DacHysteresisRecord(100, 400, 10.25f, 6.0f),
            new DacHysteresisRecord(100, 450, 10.5f, 6.5f),
            new DacHysteresisRecord(100, 500, 11.0f, 7.0f),
            new DacHysteresisRecord(100, 550, 11.5f, 8.25f),
            new DacHysteresisRecord(100, 600, 12.25f, 9.75f),
            new DacHysteresisRecord(100, 650, 13.25f, 12.25f),
            new DacHysteresisRecord(100, 700, 14.75f, 12.75f),
            new DacHysteresisRecord(100, 750, 16.0f, 14.5f),
            new DacHysteresisRecord(100, 800, 17.0f, 16.0f),
            new DacHysteresisRecord(100, 850, 17.75f, 17.0f),
            new DacHysteresisRecord(100, 900, 19.25f, 17.75f),
            new DacHysteresisRecord(100, 950, 21.0f, 18.25f),
            new DacHysteresisRecord(100, 1000, 23.25f, 18.75f),

            new DacHysteresisRecord(200, 250, 9.5f, 8.25f),
            new DacHysteresisRecord(200, 300, 11.0f, 8.25f),
            new DacHysteresisRecord(200, 350, 12.25f, 8.25f),
            new DacHysteresisRecord(200, 400, 12.75f, 8.25f),
            new DacHysteresisRecord(200, 450, 13.0f, 8.5f),
            new DacHysteresisRecord(200, 500, 13.25f, 12.25f),
            new DacHysteresisRecord(200, 550, 13.50f, 12.25f),
            new DacHysteresisRecord(200, 600, 14.25f, 12.25f),
            new DacHysteresisRecord(200, 650, 14.75f, 12.25f),
            new DacHysteresisRecord(200, 700, 15.5f, 13.0f),
            new DacHysteresisRecord(200, 750, 16.75f, 14.75f),
            new DacHysteresisRecord(200, 800, 18.25f, 16.25f),
            new DacHysteresisRecord(200, 850, 19.25f, 18.0f),
            new DacHysteresisRecord(200, 900, 20.25f, 19.5f),
            new DacHysteresisRecord(200, 950, 21.5f, 20.25f),
            new DacHysteresisRecord(200, 1000, 23.5f, 21.0f),

            new DacHysteresisRecord(300, 350, 13.0f, 11.75f),
            new DacHysteresisRecord(300, 400, 14.5f, 12.25f),
            new DacHysteresisRecord(300, 450, 15.75f, 12.25f),
            new DacHysteresisRecord(300, 500, 16.25f, 12.25f),
            new DacHysteresisRecord(300, 550, 16.5f, 12.25f),
            new DacHysteresisRecord(300, 600, 16.75f, 12.25f),
            new DacHysteresisRecord(300, 650, 17.0f, 12.5f),
            new DacHysteresisRecord(300, 700, 17.5f, 13.5f),
            new DacHysteresisRecord(300, 750, 18.0f, 15.0f),
            new DacHysteresisRecord(300, 800, 19.0f, 16.5f),
            new DacHysteresisRecord(300, 850, 20.5f, 18.25f),
            new DacHysteresisRecord(300, 900, 21.75f, 19.75f),
            new DacHysteresisRecord(300, 950, 22.5f, 21.5f),
            new DacHysteresisRecord(300, 1000, 23.75f, 22.75f),

            new DacHysteresisRecord(400, 450, 16.5f, 15.25f),
            new DacHysteresisRecord(400, 500, 18.0f, 15.5f),
            new DacHysteresisRecord(400, 550, 19.25f, 15.5f),
            new DacHysteresisRecord(400, 600, 19.75f, 15.5f),
            new DacHysteresisRecord(400, 650, 20.0f, 15.5f),
            new DacHysteresisRecord(400, 700, 20.0f, 15.5f),
            new DacHysteresisRecord(400, 750, 20.25f, 15.75f),
            new DacHysteresisRecord(400, 800, 20.75f, 17.0f),
            new DacHysteresisRecord(400, 850, 21.5f, 18.5f),
            new DacHysteresisRecord(400, 900, 22.5f, 20.0f),
            new DacHysteresisRecord(400, 950, 24.0f, 21.75f),
            new DacHysteresisRecord(400, 1000, 25.25f, 23.75f),

            new DacHysteresisRecord(500, 550, 20.0f, 18.75f),
            new DacHysteresisRecord(500, 600, 21.25f, 19.0f),
            new DacHysteresisRecord(500, 650, 22.25f, 19.0f),
            new DacHysteresisRecord(500, 700, 23.0f, 19.0f),
            new DacHysteresisRecord(500, 750, 23.25f, 19.0f),
            new DacHysteresisRecord(500, 800, 23.5f, 19.0f),
            new DacHysteresisRecord(500, 850, 23.75f, 19.25f),
            new DacHysteresisRecord(500, 900, 24.0f, 20.5f),
            new DacHysteresisRecord(500, 950, 24.75f, 22.0f),
            new DacHysteresisRecord(500, 1000, 26.5f, 24.0f),

            new DacHysteresisRecord(600, 650, 23.25f, 22.25f),
            new DacHysteresisRecord(600, 700, 24.5f, 22.5f),
            new DacHysteresisRecord(600, 750, 25.5f, 22.5f),
            new DacHysteresisRecord(600, 800, 26.25f, 22.75f),
            new DacHysteresisRecord(600, 850, 26.75f, 22.75f),
            new DacHysteresisRecord(600, 900, 27.0f, 22.75f),
            new DacHysteresisRecord(600, 950, 27.25f, 23.25f),
            new DacHysteresisRecord(600, 1000, 27.75f, 24.25f),

            new DacHysteresisRecord(700, 750, 26.5f, 25.5f),
            new DacHysteresisRecord(700, 800, 27.75f, 26.25f),
            new DacHysteresisRecord(700, 850, 28.5f, 26.5f),
            new DacHysteresisRecord(700, 900, 29.5f, 26.5f),
            new DacHysteresisRecord(700, 950, 30.0f, 26.5f),
            new DacHysteresisRecord(700, 1000, 30.5f, 26.75f),

            new DacHysteresisRecord(800, 850, 29.75f, 28.75f),
            new DacHysteresisRecord(800, 900, 30.75f, 29.75f),
            new DacHysteresisRecord(800, 950, 32.0f, 30.25f),
            new DacHysteresisRecord(800, 1000, 32.75f, 30.25f),

            new DacHysteresisRecord(900, 950, 32.75f, 32.0f),
            new DacHysteresisRecord(900, 1000, 34.0f, 33.25f)
        };

        // The array is stored by reference, not copied. Passing 36f makes getVoltage return 36.0
        // and toString give "36.0 V", which is the exact text fromString must receive to find this
        // mapping.
        return new DacHysteresisMapping(36f, records);
    }
}
