package app.core;

import java.util.Iterator;

/** Builds exceptions for callers to throw. */
public final class Errors {
    private Errors() {
    }

    /** The error for a collection that still has an element where none was expected; names that element. */
    public static IllegalArgumentException unexpectedElement(Iterator iterator) {
        // Calls next, so the iterator must still have an element. The call consumes it.
        return new IllegalArgumentException("Unexpected element: " + iterator.next());
    }
}
