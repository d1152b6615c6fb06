package app.core;

import java.util.ArrayList;

/** Entries that DeferredValue groups by key. */
public final class EntryGroupSource {
    /**
     * Untyped list; its elements are what DeferredValue groups by key.
     */
    public final ArrayList entries = new ArrayList();
}
