package app.core;

/**
 * A virtual top folder of the drive ("Shared with me", "Shared drives"...) as a path names it: an
 * item in it has the path "/<space>:<name>".
 */
public final class Space {
    public static final SpaceResolver RESOLVER = new SpaceResolver();

    /** The folder's name as the paths give it, "" for My Drive. */
    public final String displayName;

    /**
     * Package-private, so Spaces come from code in app.core such as SpaceResolver.
     */
    Space(String displayName) {
        this.displayName = displayName;
    }
}
