package com.branorio.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A class providing static methods for converting between bytes and basic data
 * types in both directions.
 * 
 * <p>Unless otherwise specified, all functions work with bytes in big-endian
 * order.</p>
 * 
 */
public class ByteConverter {

	/**
	 * Only static methods are offered, so no instances are made.
	 */
	private ByteConverter() {}

	/**
	 * Converts four bytes into an <code>int</code>.
	 * 
	 * @param bytes An array of bytes
	 * @param pos The starting position in the array
	 * @return The <code>int</code>
	 */
	public static int bytesToInt(byte[] bytes, int pos) {
		// Each byte is masked with 0xFF because Java bytes are signed: without the mask 0x80
		// widens to 0xFFFFFF80 and its high bits would wipe out the bytes OR'ed in before it.
		return ((bytes[pos] & 0xFF) <<  24 |
				(bytes[pos+1] & 0xFF) <<  16 |
				(bytes[pos+2] & 0xFF) <<  8 |
				(bytes[pos+3] & 0xFF));
	}

	/**
	 * Converts two bytes into a <code>short</code>.
	 * 
	 * @param bytes An array of bytes
	 * @param pos The starting position in the array
	 * @return The <code>short</code>
	 */
	public static short bytesToShort(byte[] bytes, int pos) {
		// The cast keeps the low 16 bits, so bytes 0xFF, 0xFE give 0xFFFE, which is -2.
		return (short)((bytes[pos] & 0xFF) <<  8 |
				(bytes[pos+1] & 0xFF));
	}

	/**
	 * Converts eight bytes into a <code>long</code>.
	 * 
	 * @param bytes An array of bytes
	 * @param pos The starting position in the array
	 * @return The <code>long</code>
	 */
	public static long bytesToLong(byte[] bytes, int pos) {
		// Each byte is widened to long before shifting. An int shift uses only the low five bits
		// of the distance, so "<< 56" on an int would act as "<< 24".
		return (((long)bytes[pos] & 0xFF) <<  56 |
				((long)bytes[pos+1] & 0xFF) <<  48 |
				((long)bytes[pos+2] & 0xFF) <<  40 |
				((long)bytes[pos+3] & 0xFF) <<  32 |
				((long)bytes[pos+4] & 0xFF) <<  24 |
				((long)bytes[pos+5] & 0xFF) <<  16 |
				((long)bytes[pos+6] & 0xFF) <<  8 |
				((long)bytes[pos+7] & 0xFF));
	}

	/**
	 * Converts four bytes into a <code>float</code>.
	 * 
	 * @param bytes An array of bytes
	 * @param pos The starting position in the array
	 * @return The <code>float</code>
	 */
	public static float bytesToFloat(byte[] bytes, int pos) {
		// The four bytes are taken as raw IEEE 754 bits, not as a number to convert; 0x3F800000
		// gives 1.0f.
		return Float.intBitsToFloat(bytesToInt(bytes, pos));
	}

	/**
	 * Converts eight bytes into a <code>double</code>.
	 * 
	 * @param bytes An array of bytes
	 * @param pos The starting position in the array
	 * @return The <code>double</code>
	 */
	public static double bytesToDouble(byte[] bytes, int pos) {
		// The eight bytes are taken as raw IEEE 754 bits; 0x3FF0000000000000 gives 1.0.
		return Double.longBitsToDouble(bytesToLong(bytes, pos));
	}

	/**
	 * Converts an array of bytes into an array of <code>int</code>s.
	 * 
	 * @param bytes An array of bytes
	 * @return An array of <code>int</code>s
	 * @throws IllegalArgumentException If the number of bytes is not divisible
	 * by 4
	 */
	public static int[] byteArrayToIntArray(byte[] bytes) {
		// The length check comes first, so the division below is exact and no partial value is
		// read. An empty array gives an empty result.
		if (bytes.length % 4 != 0)
			throw new IllegalArgumentException("number of bytes to convert must be a multiple of 4");
		int[] intVals = new int[bytes.length/4];
		for (int i = 0; i < intVals.length; i++)
			intVals[i] = bytesToInt(bytes, i*4);
		return intVals;
	}

	/**
	 * Converts an array of bytes into an array of <code>short</code>s.
	 * 
	 * @param bytes An array of bytes
	 * @return An array of <code>short</code>s
	 * @throws IllegalArgumentException If the number of bytes is not divisible
	 * by 2
	 */
	public static short[] byteArrayToShortArray(byte[] bytes) {
		if (bytes.length % 2 != 0)
			throw new IllegalArgumentException("number of bytes to convert must be a multiple of 2");
		short[] shortVals = new short[bytes.length/2];
		for (int i = 0; i < shortVals.length; i++)
			shortVals[i] = bytesToShort(bytes, i*2);
		return shortVals;
	}

	/**
	 * Converts an array of bytes into an array of <code>long</code>s.
	 * 
	 * @param bytes An array of bytes
	 * @return An array of <code>long</code>s
	 * @throws IllegalArgumentException If the number of bytes is not divisible
	 * by 8
	 */
	public static long[] byteArrayToLongArray(byte[] bytes) {
		if (bytes.length % 8 != 0)
			throw new IllegalArgumentException("number of bytes to convert must be a multiple of 8");
		long[] longVals = new long[bytes.length/8];
		for (int i = 0; i < longVals.length; i++)
			longVals[i] = bytesToLong(bytes, i*8);
		return longVals;
	}

	/**
	 * Converts an array of bytes into an array of <code>float</code>s.
	 * 
	 * @param bytes An array of bytes
	 * @return An array of <code>float</code>s
	 * @throws IllegalArgumentException If the number of bytes is not divisible
	 * by 4
	 */
	public static float[] byteArrayToFloatArray(byte[] bytes) {
		if (bytes.length % 4 != 0)
			throw new IllegalArgumentException("number of bytes to convert must be a multiple of 4");
		float[] floatVals = new float[bytes.length/4];
		for (int i = 0; i < floatVals.length; i++)
			floatVals[i] = bytesToFloat(bytes, i*4);
		return floatVals;
	}

	/**
	 * Converts an array of bytes into an array of <code>double</code>s.
	 * 
	 * @param bytes An array of bytes
	 * @return An array of <code>double</code>s
	 * @throws IllegalArgumentException If the number of bytes is not divisible
	 * by 8
	 */
	public static double[] byteArrayToDoubleArray(byte[] bytes) {
		if (bytes.length % 8 != 0)
			throw new IllegalArgumentException("number of bytes to convert must be a multiple of 8");
		double[] doubleVals = new double[bytes.length/8];
		for (int i = 0; i < doubleVals.length; i++)
			doubleVals[i] = bytesToDouble(bytes, i*8);
		return doubleVals;
	}

	/**
	 * Converts an array of <code>int</code>s into an array of bytes.
	 * 
	 * @param intVals An array of <code>int</code>s
	 * @return An array of bytes
	 */
	public static byte[] intArrayToByteArray(int[] intVals) {
		// Each call returns the next free offset, so the values are packed back to back with no
		// gaps.
		byte[] bytes = new byte[intVals.length*4];
		int pos = 0;
		for (int intVal : intVals)
			pos = intToBytes(intVal, bytes, pos);
		return bytes;
	}

	/**
	 * Converts an array of <code>short</code>s into an array of bytes.
	 * 
	 * @param shortVals An array of <code>short</code>s
	 * @return An array of bytes
	 */
	public static byte[] shortArrayToByteArray(short[] shortVals) {
		byte[] bytes = new byte[shortVals.length*2];
		int pos = 0;
		for (short shortVal : shortVals)
			pos = shortToBytes(shortVal, bytes, pos);
		return bytes;
	}

	/**
	 * Converts an array of <code>long</code>s into an array of bytes.
	 * 
	 * @param longVals An array of <code>long</code>s
	 * @return An array of bytes
	 */
	public static byte[] longArrayToByteArray(long[] longVals) {
		byte[] bytes = new byte[longVals.length*8];
		int pos = 0;
		for (long longVal : longVals)
			pos = longToBytes(longVal, bytes, pos);
		return bytes;
	}

	/**
	 * Converts an array of <code>float</code>s into an array of bytes.
	 * 
	 * @param floatVals An array of <code>float</code>s
	 * @return An array of bytes
	 */
	public static byte[] floatArrayToByteArray(float[] floatVals) {
		byte[] bytes = new byte[floatVals.length*4];
		int pos = 0;
		for (float floatVal : floatVals)
			pos = floatToBytes(floatVal, bytes, pos);
		return bytes;
	}

	/**
	 * Converts an array of <code>double</code>s into an array of bytes.
	 * 
	 * @param doubleVals An array of <code>double</code>s
	 * @return An array of bytes
	 */
	public static byte[] doubleArrayToByteArray(double[] doubleVals) {
		byte[] bytes = new byte[doubleVals.length*8];
		int pos = 0;
		for (double doubleVal : doubleVals)
			pos = doubleToBytes(doubleVal, bytes, pos);
		return bytes;
	}

	/**
	 * Converts an <code>int</code> into bytes.
	 * 
	 * @param val The <code>int</code> to convert
	 * @param bytes The array in which to store the resulting bytes
	 * @param pos The starting position in the array
	 * @return The position after the converted value
	 */
	public static int intToBytes(int val, byte[] bytes, int pos) {
		// The byte cast keeps only the low eight bits, so the sign bits that ">>" shifts in for
		// negative values never reach the output.
		bytes[pos] = (byte)((val >> 24) & 0xFF);
		bytes[pos+1] = (byte)((val >> 16) & 0xFF);
		bytes[pos+2] = (byte)((val >> 8) & 0xFF);
		bytes[pos+3] = (byte)(val & 0xFF);
		return pos + 4;
	}

	/**
	 * Converts a <code>short</code> into bytes.
	 * 
	 * @param val The <code>short</code> to convert
	 * @param bytes The array in which to store the resulting bytes
	 * @param pos The starting position in the array
	 * @return The position after the converted value
	 */
	public static int shortToBytes(short val, byte[] bytes, int pos) {
		bytes[pos] = (byte)((val >> 8) & 0xFF);
		bytes[pos+1] = (byte)(val & 0xFF);
		return pos + 2;
	}

	/**
	 * Converts a <code>long</code> into bytes.
	 * 
	 * @param val The <code>long</code> to convert
	 * @param bytes The array in which to store the resulting bytes
	 * @param pos The starting position in the array
	 * @return The position after the converted value
	 */
	public static int longToBytes(long val, byte[] bytes, int pos) {
		bytes[pos] = (byte)((val >> 56) & 0xFF);
		bytes[pos+1] = (byte)((val >> 48) & 0xFF);
		bytes[pos+2] = (byte)((val >> 40) & 0xFF);
		bytes[pos+3] = (byte)((val >> 32) & 0xFF);
		bytes[pos+4] = (byte)((val >> 24) & 0xFF);
		bytes[pos+5] = (byte)((val >> 16) & 0xFF);
		bytes[pos+6] = (byte)((val >> 8) & 0xFF);
		bytes[pos+7] = (byte)(val & 0xFF);
		return pos + 8;
	}

	/**
	 * Converts a <code>float</code> into bytes.
	 * 
	 * @param val The <code>float</code> to convert
	 * @param bytes The array in which to store the resulting bytes
	 * @param pos The starting position in the array
	 * @return The position after the converted value
	 */
	public static int floatToBytes(float val, byte[] bytes, int pos) {
		// Float.floatToIntBits maps every NaN to one standard NaN pattern, so NaN payloads are not
		// kept through a round trip.
		return intToBytes(Float.floatToIntBits(val), bytes, pos);
	}

	/**
	 * Converts a <code>double</code> into bytes.
	 * 
	 * @param val The <code>double</code> to convert
	 * @param bytes The array in which to store the resulting bytes
	 * @param pos The starting position in the array
	 * @return The position after the converted value
	 */
	public static int doubleToBytes(double val, byte[] bytes, int pos) {
		// Double.doubleToLongBits maps every NaN to one standard pattern, so NaN payloads are not
		// kept.
		return longToBytes(Double.doubleToLongBits(val), bytes, pos);
	}

	/**
	 * Toggles the endianness of an <code>int</code>.
	 * 
	 * @param val The <code>int</code>
	 * @return The endian-swapped <code>int</code>
	 */
	public static int swapIntEndian(int val) {
		// The last term uses ">>>" so the sign bit of a negative value is not copied into the low
		// byte. Example: 0x11223344 becomes 0x44332211.
		return ((val & 0x000000FF) << 24) |
				((val & 0x0000FF00) << 8) |
				((val & 0x00FF0000) >> 8) |
				((val & 0xFF000000) >>> 24);
	}

	/**
	 * Toggles the endianness of a <code>short</code>.
	 * 
	 * @param val The <code>short</code>
	 * @return The endian-swapped <code>short</code>
	 */
	public static short swapShortEndian(short val) {
		// The short is widened to int with sign extension first; the masks remove the extended
		// bits. Example: 0x1234 becomes 0x3412.
		return (short)(((val & 0x000000FF) << 8) |
				((val & 0x0000FF00) >>> 8));
	}

	/**
	 * Splits an array of bytes into chunks of a specified size. The last chunk
	 * is smaller if the array size is not an even multiple of the chunk size.
	 * 
	 * @param chunkSize The maximum size of each chunk
	 * @param bytes The array to split
	 * @return A list of byte-array chunks
	 */
	public static List<byte[]> splitByteArray(int chunkSize, byte[] bytes) {
		// A chunk size of zero fails with ArithmeticException on the division. Example: 10 bytes
		// in chunks of 4 gives 3 chunks of 4, 4 and 2. An empty array gives an empty list.
		int lastChunkSz = chunkSize;
		int numChunks = bytes.length/chunkSize;
		if (bytes.length % chunkSize != 0) {
			numChunks++;
			lastChunkSz = bytes.length % chunkSize;
		}

		List<byte[]> chunks = new ArrayList<byte[]>(numChunks);
		for (int c = 0; c < numChunks; c++) {
			// Only the final chunk can be short. When the length divides evenly, lastChunkSz stays
			// equal to chunkSize.
			int chunkSz = (c < numChunks-1) ? chunkSize : lastChunkSz;
			byte[] chunk = new byte[chunkSz];
			for (int i = 0; i < chunkSz; i++)
				chunk[i] = bytes[c*chunkSize + i];
			chunks.add(chunk);
		}
		return chunks;
	}

	/**
	 * Joins a list of byte arrays into a single, larger array.
	 * 
	 * @param arrays A list of byte arrays
	 * @return A byte array
	 */
	public static byte[] joinByteArrays(List<byte[]> arrays) {
		// The total size is found first so the result is allocated once. An empty list gives an
		// empty array.
		int totalSize = 0;
		for (byte[] array : arrays)
			totalSize += array.length;

		byte[] joined = new byte[totalSize];
		int offset = 0;
		for (int a = 0; a < arrays.size(); a++) {
			byte[] array = arrays.get(a);
			System.arraycopy(array, 0, joined, offset, array.length);
			offset += array.length;
		}
		return joined;
	}

	/**
	 * Converts a boolean array into an integer value, where the least
	 * significant bit corresponds to the boolean value at position zero in the
	 * array.
	 * 
	 * @param a The boolean array
	 * @return An 32-bit encoding of the elements
	 * @throws IllegalArgumentException If the boolean array contains more than
	 * 32 elements
	 */
	public static int booleanArrayToInt(boolean[] a) {
		// Element i sets bit i, so element 31 sets the sign bit and the result can be negative.
		if (a.length > 32)
			throw new IllegalArgumentException("The boolean array contains more than 32 elements");

		int n = 0;
		for (int i = 0; i < a.length; i++) {
			if (a[i])
				n |= 1 << i;
		}
		return n;
	}

	/**
	 * Converts an 32-bit integer value into a boolean array containing up to 32
	 * elements.
	 * 
	 * @param n The integer to convert
	 * @param len The length of the boolean array (must be 32 or less)
	 * @return The boolean array
	 * @throws IllegalArgumentException If <code>len</code> is greater than 32
	 */
	public static boolean[] intToBooleanArray(int n, int len) {
		// A negative length fails when the array is allocated, with NegativeArraySizeException.
		// Bits at len and above are ignored.
		if (len > 32)
			throw new IllegalArgumentException("The specified length (" + len + ") is greater than 32");

		boolean[] a = new boolean[len];
		for (int i = 0; i < len; i++)
			a[i] = (n & (1 << i)) != 0;
		return a;
	}

}
