package app.core;

/** A source slot whose count sizes the slot array DeferredValue kind 2 makes. */
public final class SlotSource {
}
