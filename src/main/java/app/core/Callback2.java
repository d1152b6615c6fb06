package app.core;

/**
 * Declares no methods; any class may implement it without obligations.
 */
public interface Callback2 {
}
