package app.core;

/** A resource held for a scope, released when the scope ends. */
public interface ScopedResource {
    /**
     * Called when the scope ends; the resource is not to be used after this.
     */
    void release();
}
