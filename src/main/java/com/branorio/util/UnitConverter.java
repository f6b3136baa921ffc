package com.branorio.util;

/**
 * A class containing methods for converting between units of measure.
 * 
 */
public abstract class UnitConverter {
	/**
	 * Convert temperature from Kelvins to Celsius.
	 */
    public static double kelvinToCelsius(double kelvin) {
    	// The two scales share a degree size and differ only by an offset: 0 K is -273.15 °C.
    	return kelvin - 273.15;
    }

    /**
	 * Convert temperature from Celsius to Kelvins.
	 */
    public static double celsiusToKelvin(double celsius) {
    	return celsius + 273.15;
    }

    /**
	 * Convert radians to degrees.
	 */
	public static double radiansToDegrees(double radians) {
		// π radians equals 180 degrees, so π/2 gives 90.
		return radians*180/Math.PI;
	}

	/**
	 * Convert degrees to radians.
	 */
	public static double degreesToRadians(double degrees) {
		return degrees*Math.PI/180;
	}
}
