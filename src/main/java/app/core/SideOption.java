package app.core;

/** A side of the layout: 1 left, 2 right. */
public final class SideOption {
    /**
     * Only 1 and 2 have a meaning; the constructor accepts any value.
     */
    public final int value;

    public SideOption(int value) {
        this.value = value;
    }
}
