/*
 * Plain mutable holder of width, height and two flags, all starting at zero or false.
 */
package app.core;

public final class SizeState {
    public int width = 0;
    public int height = 0;
    public boolean visible = false;
    public boolean dirty = false;
}
