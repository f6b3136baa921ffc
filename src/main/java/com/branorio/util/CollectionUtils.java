package com.branorio.util;

import java.util.List;

/**
 * Static helpers that turn lists of boxed numbers into primitive arrays.
 */
public class CollectionUtils
{
    private CollectionUtils()
    {
        // prevent class construction
    }

    public static int[] intArrayFromList(List<Integer> list)
    {
        return list.stream().mapToInt(Integer::intValue).toArray();
    }

    public static double[] doubleArrayFromList(List<Double> list)
    {
        return list.stream().mapToDouble(Double::doubleValue).toArray();
    }
}
