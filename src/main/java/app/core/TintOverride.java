package app.core;

/** A tint colour provided from higher up the composition; a packed colour, 16 for unspecified. */
public class TintOverride {
    public final long color;

    /**
     * The packed colour is stored as given, with no check on it.
     */
    public TintOverride(long color) {
        this.color = color;
    }
}
