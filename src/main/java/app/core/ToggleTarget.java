package app.core;

/** Something that can be switched active. */
public interface ToggleTarget {
    /**
     * Switches the target on when the argument is true and off when it is false.
     */
    void setActive(boolean active);
}
