package app.core;

/** A slot of the arrays DeferredValue kind 2 makes, one per source slot. */
public final class ValueSlot {
}
