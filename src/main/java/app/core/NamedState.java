package app.core;

/** A state known by its name. */
public final class NamedState {
    public final String name;

    public NamedState(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The name itself, so a shown state reads as its name.
        return name;
    }
}
