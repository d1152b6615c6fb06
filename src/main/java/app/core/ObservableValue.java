package app.core;

/** A value posted from any thread and set on the main thread; NOT_SET marks no pending post. */
public abstract class ObservableValue {
    public static final Object NOT_SET = new Object();
    public final Object dataLock = new Object();
    /**
     * volatile, so the main thread sees a post made on another thread; NOT_SET is compared by
     * identity, as no posted value can be that object.
     */
    public volatile Object pendingData = NOT_SET;

    public abstract void setValue(Object value);
}
