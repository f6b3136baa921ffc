package com.branorio.util;

/**
 * A class for managing a byte-based circular buffer.
 * <p>
 * This class is thread-safe.
 */
public class CircularBuffer {

	/**
	 * mHead is the next index to write and mTail the next index to read. When they are equal, the
	 * buffer is either empty or full, and mWrapped tells which.
	 */
	private byte[] mBuffer;
	private int mHead;
	private int mTail;
	/**
	 * mWrapped is set when the head passes the end of the array and cleared when the tail does. It
	 * is true while the head is one lap ahead of the tail.
	 */
	private boolean mWrapped;

	/**
	 * Creates a circular buffer for storing bytes.
	 * 
	 * @param bufferSize Maximum buffer size (must be greater than zero)
	 * @throws IllegalArgumentException if the buffer size is less than one
	 */
	public CircularBuffer(int bufferSize) {
		if (bufferSize < 1)
			throw new IllegalArgumentException("Buffer size must be greater than zero.");

		mBuffer = new byte[bufferSize];
		mHead = 0;
		mTail = 0;
		mWrapped = false;
	}

	public int getBufferSize() {
		return mBuffer.length;
	}

	public synchronized boolean hasData() {
		return ((mTail != mHead) || mWrapped);
	}

	/**
	 * Resets the buffer to an empty state.
	 */
	public synchronized void empty() {
		mHead = 0;
		mTail = 0;
		mWrapped = false;
	}

	/**
	 * Returns the current number of bytes in the buffer.
	 */
	public synchronized int getDataSize() {
		int size = 0;
		// Example with size 8: head 2 and tail 6 holds 8 - (6 - 2) = 4 bytes.
		if (mHead == mTail)
			size = (mWrapped ? mBuffer.length : 0);
		else if (mHead > mTail)
			size = mHead - mTail;
		else
			size = mBuffer.length - (mTail - mHead);
		return size;
	}

	/**
	 * Writes the specified bytes into the buffer.
	 * 
	 * @param bytes An array of bytes to write into the buffer. No more than the
	 * maximum buffer size should be written at one time.
	 * @return If the write overwrites data in the buffer, the function returns
	 * the number of bytes overwritten (starting from the first byte in the
	 * buffer). Otherwise, it returns zero.
	 */
	public synchronized int write(byte[] bytes) {
		int i = 0;
		int numOverwritten = 0;
		boolean thisOverwrote = false;

		while (i < bytes.length) {
			int dataSize = Math.min(mBuffer.length - mHead, bytes.length - i);
			System.arraycopy(bytes, i, mBuffer, mHead, dataSize);

			// This runs at most once per write. The count covers the bytes overrun in this pass
			// plus all bytes still to come. Example with size 8, head 6, tail 2, and 6 bytes
			// written: the count is 2.
			if (!thisOverwrote && (((mHead == mTail) && mWrapped) || ((mHead < mTail) && (mHead + dataSize > mTail)))) {
				numOverwritten = (mHead + dataSize - mTail) + (bytes.length - (i + dataSize));
				thisOverwrote = true;
			}

			mHead += dataSize;
			if (mHead == mBuffer.length) {
				mHead = 0;
				mWrapped = true;
			}
			i += dataSize;

			// Once data is overwritten, the tail moves with the head so the buffer stays full and
			// the oldest surviving byte is read first.
			if (thisOverwrote)
				mTail = mHead;
		}

		return numOverwritten;
	}

	/**
	 * Reads the specified number of bytes from the buffer and removes them from
	 * the buffer.
	 * 
	 * @param numbytes The number of bytes to read
	 * @return The data bytes read
     */
	public synchronized byte[] read(int numbytes) {
		byte[] bytes = null;
		// A request for more than is stored returns a shorter array, which is empty when the
		// buffer is empty.
		int bytesToRead = Math.min(getDataSize(), numbytes);
		bytes = new byte[bytesToRead];
		for (int i = 0; i < bytesToRead; i++) {
			bytes[i] = mBuffer[mTail];
			mTail++;
			if (mTail == mBuffer.length) {
				mTail = 0;
				mWrapped = false;
			}
		}
		return bytes;
	}
}
