package com.branorio.daqlib.drv2XX;

/**
 * Static helpers only; the private constructor blocks instantiation.
 */
public class RtdConverter {

	/**
	 * Only A and B are used and C is ignored, so negative temperatures also follow the quadratic
	 * form. A negative discriminant returns NEGATIVE_INFINITY. Ohms and Raw units throw
	 * IllegalArgumentException. For example, a type-3850 element with rZero 100 at 138.5055 ohms
	 * gives about 100 degrees C.
	 */
	public static double ConvertRTDResistance(double resistance, RtdType type, RtdUnit unit, double rZero) throws IllegalArgumentException {
		// Convert a resistance value to a Temperature value base on the Callendar-Van Dusen equations. The
		// RTD Resistance -vs- Temperature relationships uses the following three equations:
		//
		//     RT     = Ro  ( 1 + (A * TC) + (B * TC2) + (C * (TC - 100) * TC3)  for TC < 0 degree C
		//     RT     = Ro  ( 1 + (A * TC) + (B * TC2)                           for 0 < TC < to 500 degree C
		//     RT     = Ro  ( 1 + (A * TC) + (B * TC2) + (C * TC^3)              for 0 < TC < to 500 degree C
		// Where:
		//	RT 		is the actual resistance of the RTD element at TC
		//	Ro 		is the resistance of the RTD element at 0 degree C; try 100 ohms
		//	TC 		is temperature in degree C
		//  A  =   3.9083E-3
		//  B  =  -5.775E-7
		//  C  =  -4.183E-12 (below 0 C); =  0 (above 0 C).
		// This code is based on a solution to the quaradic equation
		//
		//    ax^2 + bx + c = 0
		//    (-b +/- Sqrt( b^2 - 4ac )) / 2a
		// 
		//  Where:
		//
		//    a = Ro * B
		//    b = Ro * A
		//    c = Ro - Rt
		//
		//  The root is computed as c / q with q = -(b + Sqrt( b^2 - 4ac )) / 2.
		double a = 0.0, b = 0.0, c = 0.0, q = 0.0, temperature = 0.0;
		a = rZero * type.getB();
		b = rZero * type.getA();
		c = rZero - resistance;
		if ((b * b - 4 * (a * c)) < 0) {
			return Double.NEGATIVE_INFINITY;
		}
		// Because b is positive, q is negative. Taking c / q avoids subtracting two nearly equal
		// numbers, and when c is near 0 the result goes cleanly to about 0 degrees C.
		q = -0.5 * (b + Math.sqrt(b * b - 4 * (a * c)));
		temperature = c / q;
		switch (unit) {
			case Celsius:
				break;
			case Kelvin:
				temperature = temperature + 273.15;
				break;
			case Fahrenheit:
				temperature = temperature * 1.8 + 32;
				break;
			case Rankine:
				// Rankine equals Fahrenheit + 459.67, which is Celsius * 1.8 + 491.67.
				temperature = temperature * 1.8 + 491.67;
				break;
			default:
				throw new IllegalArgumentException("Unrecognized unit of conversion.");
		}
		return temperature;
	}
	public enum RtdType {
		UeiRTDType3750(0.00381, -0.000000602, -6.0E-12, "3750", "Low-cost Platinum RTD 3750."),
		UeiRTDType3850(3.9083E-3, -5.775E-7, -4.183E-12, "3850", "IEC-751 European standard Platinum RTD 3850."),
		UeiRTDType3902(0.00396, -0.00000059300000000000, -4.3E-12, "3902", "US Industrial standard Platinum RTD 3902."),
		UeiRTDType3911(0.0039692, -5.8495E-7, -4.233E-12, "3911", "ASTM 1137 American standard Platinum RTD 3911."),
		UeiRTDType3916(0.0039739, -0.000000587, -4.4E-12, "3916", "JISC-1604 Japanese standard Platinum RTD 3916."),
		UeiRTDType3920(0.0039787, -5.8686E-7, -4.167E-12, "3920", "Old American standard Platinum RTD 3920."),
		UeiRTDType3926(0.0039848, -0.000000587, -4.0E-12, "3926", "ITS-90 standard Platinum RTD 3926."),
		UeiRTDType3928(0.0039888, -0.0000005915, -3.85E-12, "3928", "ITS-90 standard Platinum RTD 3928.");
		private final String mDesc;
		private final String mName;
		private final double mA;
		private final double mB;
		private final double mC;

		RtdType(double a, double b, double c, String name, String desc) {
			mDesc = desc;
			mName = name;
			mA = a;
			mB = b;
			mC = c;
		}

		/**
		 * Names are returned in declaration order.
		 */
		public static String[] getNames() {
			RtdType[] instances = values();
			String[] ret = new String[instances.length];
			for (int i = 0; i < instances.length; i++) {
				ret[i] = instances[i].getName();
			}
			return ret;
		}

		public String getName() {
			return mName;
		}

		public String getDescription() {
			return mDesc;
		}

		public double getA() {
			return mA;
		}

		public double getB() {
			return mB;
		}

		public double getC() {
			return mC;
		}

		/**
		 * Matching is case-insensitive on the code, such as "3850". A null or unknown name throws
		 * IllegalArgumentException.
		 */
		public static RtdType instanceFromName(String name) {
			RtdType ret = null;
			for (RtdType t : values()) {
				if (t.getName().equalsIgnoreCase(name)) {
					ret = t;
					break;
				}
			}

			if (ret == null) {
				throw new IllegalArgumentException("No such RtdType instance exists.");
			}

			return ret;
		}
	}

	public enum RtdUnit {
		Ohms("Ω"),
		Celsius("°C"),
		Fahrenheit("°F"),
		Kelvin("°K"),
		Rankine("°R"),
		Raw("Raw");

		private final String mName;

		RtdUnit(String name) {
			mName = name;
		}

		public static String[] getNames() {
			RtdUnit[] instances = values();
			String[] ret = new String[instances.length];
			for (int i = 0; i < instances.length; i++) {
				ret[i] = instances[i].getName();
			}
			return ret;
		}

		public String getName() {
			return mName;
		}

		/**
		 * Matching uses the unit symbol, such as "°C", not the constant name, so "Celsius" throws.
		 */
		public static RtdUnit instanceFromName(String name) {
			RtdUnit ret = null;
			for (RtdUnit u : values()) {
				if (u.getName().equalsIgnoreCase(name)) {
					ret = u;
					break;
				}
			}

			if (ret == null) {
				throw new IllegalArgumentException("No such RtdType instance exists.");
			}

			return ret;
		}
	}

	private RtdConverter() {

	}
}
