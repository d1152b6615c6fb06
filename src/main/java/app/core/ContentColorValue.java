package app.core;

/** The content colour in effect, as a packed colour. */
public class ContentColorValue {
    /**
     * Compose's packed colour bits, not an ARGB int; read them through ColorValue.
     */
    public final long color;

    public ContentColorValue(long color) {
        this.color = color;
    }
}
