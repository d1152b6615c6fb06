package app.core;

/** Takes each event it is given. */
public interface EventConsumer<T> {
    /**
     * Handles one event; called once for each event given.
     */
    void accept(T t);
}
