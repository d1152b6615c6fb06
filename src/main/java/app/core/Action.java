/*
 * Declares a single callback with no arguments and no result, run through perform.
 */
package app.core;

public interface Action {
    void perform();
}
