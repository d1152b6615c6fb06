package app.core;

/** Supplies a packed colour; 16 means unspecified. */
public interface ColorSource {
    /**
     * 16 is how Compose packs Color.Unspecified; it is not a real colour.
     */
    long color();
}
