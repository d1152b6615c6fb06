/*
 * Provides fail, which throws IllegalArgumentException carrying the given message.
 */
package app.core;

public abstract class ErrorUtils {

    public static final void fail(String error) {
        throw new IllegalArgumentException(error);
    }
}
