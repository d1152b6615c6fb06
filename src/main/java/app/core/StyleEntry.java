package app.core;

/**
 * One style that a StyleProvider hands out.
 */
public interface StyleEntry {
}
