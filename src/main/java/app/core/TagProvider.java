package app.core;

/** Gives the tags an object is known by. */
public interface TagProvider {
    /**
     * Returns the tags the implementing object is known by.
     */
    String[] getTags();
}
