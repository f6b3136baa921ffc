package com.branorio.util;

/**
 * This interface specifies that implementations have dispose() method
 * to release any acquired resources immediately, which seems "heavy"
 * compared to the normal garbage collection.
 *
 */
public interface Disposable {

    /**
     * Instruct the object to release any acquired resources immediately,
     * which seems "heavy" compared to the normal garbage collection.
     */
    void dispose();
}
