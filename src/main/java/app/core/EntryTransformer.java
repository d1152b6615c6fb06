package app.core;

/** Transforms the entries of a map. */
public interface EntryTransformer {
}
