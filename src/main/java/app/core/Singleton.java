/*
 * Single shared instance of a BaseMarker subclass with no state of its own.
 */
package app.core;

public final class Singleton extends BaseMarker {
    public static final Singleton INSTANCE = new Singleton();
}
