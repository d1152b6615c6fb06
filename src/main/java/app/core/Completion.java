/*
 * Callback interface with one no-argument method, onFinished, that returns nothing.
 */
package app.core;

public interface Completion {
    void onFinished();
}
