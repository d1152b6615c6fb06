/*
 * Swaps an AbstractFuture's object field at an Unsafe offset, retrying while it still holds the
 * expected value, and returns false once another value appears.
 */
package app.core;

import com.google.common.util.concurrent.AbstractFuture;

import sun.misc.Unsafe;

public abstract class UnsafeCas {
    public static boolean compareAndSwapField(Unsafe unsafe, AbstractFuture owner, long offset, Object expected, Object update) {
        do {
            if (unsafe.compareAndSwapObject(owner, offset, expected, update)) {
                return true;
            }
        } while (unsafe.getObject(owner, offset) == expected);
        return false;
    }
}
