/*
 * Immutable float interval with an optional units label, used to map values to and from a 0...1
 * scale and to print compact range text; since the constructor orders the bounds, every method can
 * assume minimum <= maximum.
 */
package com.branorio.daqlib;

import java.text.NumberFormat;

// Class for holding a range of values. The values passed in are swapped if necessary
// so the the minimum value is always less than or equal to the maximum value
public final class AnalogValueRange
{
	/**
	 * One formatter is shared by all instances and set up once in the static block, limiting
	 * output to six decimal places.
	 */
	private static NumberFormat sFloatFormat = NumberFormat.getNumberInstance();

	static {
		sFloatFormat.setMaximumFractionDigits(6);
	}
	
	private final String mUnits;
	private final float mMinimumValue, mMaximumValue;
	
	public AnalogValueRange(float minimum, float maximum, String units )
	{
		if (minimum > maximum ) {
			// Oops; has to be swapped
			float temp = minimum;
			minimum = maximum;
			maximum = temp;
		}
		mMinimumValue = minimum;
		mMaximumValue = maximum;
		mUnits = units;
	}
	
	public AnalogValueRange(float minimum, float maximum )
	{
		this(minimum, maximum, "");
	}
	
	public float getMinimum()
	{
		return mMinimumValue;
	}
	
	public float getMaximum()
	{
		return mMaximumValue;
	}
	
	public float getDelta()
	{
		return mMaximumValue - mMinimumValue;
	}
	
	public boolean containsValue(float value )
	{
		if ( value < mMinimumValue || value > mMaximumValue ) {
			return false;
		} else {
			return true;
		}
	}
	
	// Converts scale to value over range (0...1.0 --> Minimum...Maximum)
	public float scaleToValue(float scale)
	{
		if ( scale < 0 || scale > 1 ) 
			throw new IllegalArgumentException("Invalid scale value");
		
		// Linear interpolation, so for -10...10 a scale of 0.25 gives -10 + 0.25 * 20 = -5.
		return getMinimum() + scale * getDelta();
	}
	
	// Converts value to scale over range (Minimum...Maximum --> 0...1.0)
	public float valueToScale(float value)
	{
		if ( !containsValue(value) )
			throw new IllegalArgumentException("Value falls outside of range");
		
		// The inverse of scaleToValue, so for -10...10 a value of 5 gives (5 + 10) / 20 = 0.75.
		return (value - getMinimum()) / getDelta();
	}
	
	public String toString()
	{
		String rangeString="";
		// A symmetric range prints as one plus-minus figure, so -10...10 becomes ±10; a range that
		// crosses zero gets an explicit + on its maximum, as in -5...+10.
		if ( mMinimumValue == -mMaximumValue ) {
			rangeString += "\u00B1" + sFloatFormat.format(mMaximumValue);
		} else {
			rangeString += sFloatFormat.format(mMinimumValue) + "...";
			if ( mMinimumValue < 0 && mMaximumValue > 0 )
				rangeString += "+";
			
			rangeString += sFloatFormat.format(mMaximumValue);
		}
		
		// Units shrink to their first character, so Volts prints as V; only mA is kept whole.
		if ( !mUnits.equals("")) {
			if ( mUnits.equals("mA") )
				rangeString += " " + mUnits;
			else
				rangeString += " " + mUnits.charAt(0);
		}
		
		return rangeString;
	}
	
	/**
	 * Equality and hashCode use only the two bounds, so ranges with different units compare equal.
	 */
	public boolean equals( Object rhs )
	{
		if ( !(rhs instanceof AnalogValueRange)) {
			return false;
		}
		
		AnalogValueRange range = (AnalogValueRange)rhs;
		return (Float.compare(range.mMinimumValue, mMinimumValue) == 0
				&& Float.compare(range.mMaximumValue, mMaximumValue) == 0 );
	}
	
	public int hashCode()
	{
		int hash = 7;
		hash = 29*hash + Float.floatToIntBits(mMinimumValue);
		hash = 29*hash + Float.floatToIntBits(mMaximumValue);
		return hash;
	}
}
