package app.core;

/** Something with a measured size, width and height packed into one long. */
public interface SizedItem {
    /**
     * Width and height share the long, as Compose's IntSize packs them.
     */
    long packedSize();
}
