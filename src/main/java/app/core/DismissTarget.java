package app.core;

/** Something that can be dismissed, told why by an event code (0 is a swipe). */
public interface DismissTarget {
    /**
     * Codes other than 0 are left to the implementation.
     */
    void dismiss(int event);
}
