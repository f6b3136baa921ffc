package com.branorio.pdnaex.hwmodel.milstd1553;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RT and SA selection held as bit masks. Bit n of mSelectedRTs selects RT n, and bit n of
 * mSelectedSAs[rt] selects SA n for that RT.
 */
public class MS1553_RemoteTerminalChanConfig
{
    private int mSelectedRTs;
    private int[] mSelectedSAs;

    private String mSummaryStr;


    // Constructors


    public MS1553_RemoteTerminalChanConfig()
    {
        // Select RT 0, with every SA except 0 and 31 selected
        mSelectedRTs = 1;
        // One SA mask for each RT address from 0 to 31.
        mSelectedSAs = new int[32];
        // 0x7FFFFFFE sets bits 1 to 30 and leaves SA 0 and SA 31 clear.
        Arrays.fill(mSelectedSAs, 0x7FFFFFFE);
    }

    /**
     * selectedRTs is taken as given. selectedSAs must have exactly 32 entries and is copied, so
     * later changes to the caller's array have no effect.
     */
    public MS1553_RemoteTerminalChanConfig(int selectedRTs, int[] selectedSAs)
    {
        // Set selected RTs to input value
        mSelectedRTs = selectedRTs;

        // Make sure selected SA list has 32 elements
        if (selectedSAs.length != 32)
            throw new IllegalArgumentException("Selected SA list must have 32 elements; " + selectedSAs.length + " elements were found");

        // Set selected SA to copy of input array
        mSelectedSAs = new int[selectedSAs.length];
        System.arraycopy(selectedSAs, 0, mSelectedSAs, 0, selectedSAs.length);
    }


    // Public methods


    public int getSelectedRTs()
    {
        return mSelectedRTs;
    }

    public List<Integer> getSelectedRtList()
    {
        // Build list of selected RTs
        List<Integer> rtList = new ArrayList<>();
        for (int i = 0; i < 32; i++)
        {
            // Check if RT is selected, and add to list
            if ((mSelectedRTs >> i & 1) == 1)
                rtList.add(i);
        }

        return rtList;
    }

    public int[] getSelectedSAs()
    {
        // Return a copy of the selected SA array
        int[] selectedSas = new int[mSelectedSAs.length];
        System.arraycopy(mSelectedSAs, 0, selectedSas, 0, mSelectedSAs.length);
        return selectedSas;
    }

    /**
     * Throws for an RT outside 0 to 31 or one that is not selected. Only SAs 1 to 30 are listed;
     * mask bits 0 and 31 are ignored.
     */
    public List<Integer> getSelectedSaList(int rt)
    {
        // Check RT value
        if (rt < 0 || rt > 31 || (1 << rt & mSelectedRTs) == 0)
            throw new IllegalArgumentException("Invalid rt value: " + rt);

        // Build list of selected SAs
        List<Integer> saList = new ArrayList<>();
        for (int i = 1; i < 31; i++)
        {
            // Check if SA is selected, and add to list
            if ((mSelectedSAs[rt] >> i & 1) == 1)
                saList.add(i);
        }

        return saList;
    }

    /**
     * Every selected RT gets a key, even when its SA list is empty.
     */
    public Map<Integer, List<Integer>> getSelectedRtSaMap()
    {
        Map<Integer, List<Integer>> rtSaMap = new HashMap<>();

        // Go through each RT
        for (int rt = 0; rt < 32; rt++)
        {
            // Check if the RT is selected
            if ((mSelectedRTs >> rt & 1) == 1)
            {
                // Create empty list of selected SAs for this RT
                List<Integer> saList = new ArrayList<>();
                rtSaMap.put(rt, saList);

                // Go through each SA
                for (int sa = 1; sa < 31; sa++)
                {
                    // Check if the SA is selected, and add to list
                    if ((mSelectedSAs[rt] >> sa & 1) == 1)
                        saList.add(sa);
                }
            }
        }

        return rtSaMap;
    }

    @Override
    public String toString()
    {
        // Computed once and cached. No method changes the masks after construction.
        if (mSummaryStr == null)
        {
            int numRTs;
            // 0 and -1 (all 32 bits set) read as "No" and "All". For example, 0b101 gives "2
            // Remote Terminal addresses enabled".
            if (mSelectedRTs == 0)
            {
                numRTs = 0;
                mSummaryStr = "No";
            }
            else if (mSelectedRTs == -1)
            {
                numRTs = 32;
                mSummaryStr = "All";
            }
            else
            {
                numRTs = 0;
                for (int rt = 0; rt < 32; rt++)
                {
                    if (((mSelectedRTs >> rt) & 1) == 1)
                        ++numRTs;
                }
                mSummaryStr = Integer.toString(numRTs);
            }

            mSummaryStr += " Remote Terminal address" + (numRTs == 1 ? "" : "es") + " enabled";
        }

        return mSummaryStr;
    }
}
