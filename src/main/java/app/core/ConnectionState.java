package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State of a service connection: whether setup has succeeded, whether the connection is active,
 * and the work to resume once it is.
 */
public abstract class ConnectionState {
    public final AtomicBoolean setUp = new AtomicBoolean(false);
    public final AtomicBoolean active = new AtomicBoolean(false);

    /** Called after setup succeeds, to carry on with the work that waited for the connection. */
    public abstract void resume();
}
