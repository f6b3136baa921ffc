package com.branorio.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class to find the prime factors and exponents of an integer greater than
 * one.
 * 
 */
public class PrimeFactors {
	
	private final List<Factor> mFactors;

	/**
	 * Creates a new PrimeFactors object for the given number.
	 */
	public PrimeFactors(int n) {
		if (n <= 1)
			throw new IllegalArgumentException("Bad number: " + n);

		List<Factor> factors = new ArrayList<>();
		int prime = 2;
		// Each prime is divided out completely before moving on, so a composite such as 9 never
		// divides the remaining n. Example: 360 gives 2^3, 3^2, 5^1. For a prime n, every odd
		// number up to n is tried.
		while (n != 1) {
			// Is this prime a factor?
			if (n % prime == 0) {
				int exp = 0;
				while (n % prime == 0) {
					n /= prime;
					exp++;
				}
				factors.add(new Factor(prime, exp));
			}

			// First prime factor was 2. Now check only odd primes (3, 5, 7, ...)
			prime += (prime == 2 ? 1 : 2);
		}

		// The list is unmodifiable, so getFactors callers cannot change it.
		mFactors = Collections.unmodifiableList(factors);
	}

	public List<Factor> getFactors() {
		return mFactors;
	}

	/**
	 * Returns the number of factors.
	 */
	public int getCount() {
		// This counts distinct primes, not repeats: 360 gives 3.
		return mFactors.size();
	}

	/**
	 * Returns an array of the prime factors, in order from smallest to
	 * greatest.
	 */
	public int[] getPrimesAsArray() {
		int[] ary = new int[mFactors.size()];
		for (int i = 0; i < ary.length; i++) {
			ary[i] = mFactors.get(i).getPrime();
		}
		return ary;
	}

	/**
	 * Returns an array of the prime factor exponents, in order from smallest
	 * prime to greatest.
	 */
	public int[] getExponentsAsArray() {
		int[] ary = new int[mFactors.size()];
		for (int i = 0; i < ary.length; i++) {
			ary[i] = mFactors.get(i).getExponent();
		}
		return ary;
	}

    /**
     * A class to hold information about a prime factor and its exponent.
     */
    public static class Factor {

    	private final int mPrime;
    	private final int mExponent;
    	
    	public Factor(int prime, int exp) {
    		mPrime = prime;
    		mExponent = exp;
    	}
    	
    	/**
    	 * Returns the prime number.
    	 */
    	public int getPrime() {
    		return mPrime;
    	}

    	/**
    	 * Returns the prime factor's exponent.
    	 */
    	public int getExponent() {
    		return mExponent;
    	}
    }

}
