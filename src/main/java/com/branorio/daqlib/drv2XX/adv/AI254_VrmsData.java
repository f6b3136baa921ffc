/*
 * Immutable value holding a position and two readings, vrmsA and vrmsB, fixed by the constructor
 * and only read back through getters.
 */
package com.branorio.daqlib.drv2XX.adv;

public class AI254_VrmsData
{
	private final double mPosition;
	private final double mVrmsA;
	private final double mVrmsB;
	
	// ===========================================================//
	// c'tor
	// ===========================================================//
	public AI254_VrmsData(double position, double vrmsA, double vrmsB)
	{
		// Values are stored exactly as passed, with no range check.
		mPosition = position;
		mVrmsA = vrmsA;
		mVrmsB = vrmsB;
	}
	
	// ===========================================================//
	// getters
	// ===========================================================//
	public double getPosition()  { return mPosition; }
	public double getVrmsA()  { return mVrmsA; }
	public double getVrmsB()  { return mVrmsB; }
}
