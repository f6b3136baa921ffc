package com.branorio.util;

/**
 * A class containing common methods used in library implementations.
 * 
 */
public class ClassUtils {

	private ClassUtils() {}

	/**
	 * Verify that a specified integer is in a valid range. If it's not, then
	 * either an exception is thrown or the value is clamped to fit in the
	 * range.
	 * 
	 * @param value The value to check
	 * @param minValue Minimum valid value
	 * @param maxValue Maximum valid value
	 * @param paramName Parameter name (shown in exception message)
	 * @param clamp If <code>true</code>, the value is clamped to the range
	 * [minValue,maxValue]
	 * @return The validated value (only returned if no exception was thrown)
	 * @throws IllegalArgumentException if the value is out of range and
	 * <code>clamp</code> is <code>false</code>
	 */
	public static int validateIntParam(int value, int minValue, int maxValue, String paramName, boolean clamp) {
		// Both bounds are inclusive, so a value equal to either bound is returned unchanged. When
		// clamping, the value is replaced by the nearer bound.
		if (value < minValue || value > maxValue) {
			if (clamp)
				return (value < minValue ? minValue : maxValue);
			else
				throw new IllegalArgumentException("Invalid \"" + paramName + "\" value (" + value + "); it must be between " + minValue + " and " + maxValue);
		}
		return value;
	}

	/**
	 * Verify that a specified double-precision value is in a valid range. If
	 * it's not, then either an exception is thrown or the value is clamped to
	 * fit in the range.
	 * 
	 * @param value The value to check
	 * @param minValue Minimum valid value
	 * @param maxValue Maximum valid value
	 * @param paramName Parameter name (shown in exception message)
	 * @param clamp If <code>true</code>, the value is clamped to the range
	 * [minValue,maxValue]
	 * @return The validated value (only returned if no exception was thrown)
	 * @throws IllegalArgumentException if the value is out of range and
	 * <code>clamp</code> is <code>false</code>
	 */
	public static double validateDoubleParam(double value, double minValue, double maxValue, String paramName, boolean clamp) {
		// Both bounds are inclusive. A NaN value fails both comparisons, so it is returned
		// unchanged, even when clamp is set.
		if (value < minValue || value > maxValue) {
			if (clamp)
				return (value < minValue ? minValue : maxValue);
			else
				throw new IllegalArgumentException("Invalid \"" + paramName + "\" value (" + value + "); it must be between " + minValue + " and " + maxValue);
		}
		return value;
	}

}
