package com.branorio.pdnaex.hwmodel.milstd1553;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the configuration for a channel set to
 * {@link MS1553_ChannelMode#BUS_MONITOR}. Each of the 32 RTs can have tracking
 * enabled or disabled.
 */
public class MS1553_BusMonitorChanConfig
{
    private int mSelectedRTs;
    private String mSummaryStr;

    /**
     * Constructor. Initialize a configuration with all RTs disabled.
     */
    public MS1553_BusMonitorChanConfig()
    {
        this.mSelectedRTs = 0;
    }

    /**
     * Constructor.
     *
     * @param selectedRTs bit mask indicating the RTs to monitor. The low order
     * bit (bit 0) corresponds to the RT with value 0, the next bit (bit 1) for
     * the RT with value 1, etc.
     */
    public MS1553_BusMonitorChanConfig(int selectedRTs)
    {
        // All 32 bits are used, so RT 31 lands in the sign bit and a mask of -1 selects every RT.
        this.mSelectedRTs = selectedRTs;
    }

    /**
     * Get the selected RTs as a bit mask. The low order bit (bit 0) corresponds
     * to the RT with value 0, the next bit (bit 1) for the RT with value 1,
     * etc. A bit value of 1 indicates that the corresponding RT is monitored;
     * otherwise it isn't.
     *
     * @return value indicating the selected RTs as a bit mask
     */
    public int getSelectedRtBits()
    {
        return this.mSelectedRTs;
    }

    /**
     * Get the selected RTs as a List of Integer values, each in the range 0 to
     * 31 inclusive.
     *
     * @return the list of selected RT values.
     */
    public List<Integer> getSelectedRtList()
    {
        List<Integer> result = new ArrayList<>();

        // Arithmetic shift copies the sign bit, but "& 1" keeps only the bit under test, so bit 31
        // is read correctly. Example: mask 0b101 gives [0, 2].
        for (int bitIdx = 0; bitIdx < 32; bitIdx++)
        {
            // if this RT is selected, add its value to the list
            if (((this.mSelectedRTs >> bitIdx) & 1) == 1)
            {
                result.add(bitIdx);
            }
        }

        return result;
    }

    @Override
    public String toString()
    {
        if (this.mSummaryStr == null)
        {
            String text = null;
            int rtValuesCount = 0;

            if (mSelectedRTs == 0)
            {
                // quick check for the common case of none selected
                text = "No";
            }
            else if (mSelectedRTs == -1)
            {
                // quick check for the common case of all selected
                text = "All";
                rtValuesCount = 32;
            }
            else
            {
                // count the bits set
                int mask = 1;
                for (int rtVal = 0; rtVal < 32; rtVal++)
                {
                    // mask is always 1, so this is the same single-bit test used in
                    // getSelectedRtList().
                    if (((mSelectedRTs >> rtVal) & mask) == 1)
                    {
                        ++rtValuesCount;
                    }
                }

                text = Integer.toString(rtValuesCount);
            }

            // Example: mask 0x6 gives "2 Remote Terminals selected", and mask 0 gives "No Remote
            // Terminals selected".
            text = text
                    + " Remote Terminal"
                    + ((rtValuesCount == 1) ? "" : "s")
                    + " selected";

            this.mSummaryStr = text;
        }

        return this.mSummaryStr;
    }
}
