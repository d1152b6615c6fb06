package app.core;

import java.util.Map;

/** A map entry together with the transformer applied to it. */
public final class TransformedEntry {
    /**
     * Holds the entry as given; only the transformer is kept beside it.
     */
    public final Map.Entry entry;
    public final EntryTransformer transformer;

    public TransformedEntry(Map.Entry entry, EntryTransformer transformer) {
        this.entry = entry;
        this.transformer = transformer;
    }
}
