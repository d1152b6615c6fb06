package app.core;

/** Names the step that boxes primitive arrays before they are stored. */
public final class ArrayBoxing {
    /**
     * Only a name; the private constructor stops instances.
     */
    public static final String NAME = "ArrayBoxing";

    private ArrayBoxing() {
    }
}
