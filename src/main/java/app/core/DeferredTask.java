package app.core;

/** Work put off until a later turn of the main loop. */
public interface DeferredTask {
    void execute();
}
