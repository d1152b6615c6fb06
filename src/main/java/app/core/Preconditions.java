package app.core;

/** Argument checks of the library leftovers that fail with a message built around a key. */
public final class Preconditions {
    private Preconditions() {
    }

    /** Always throws IllegalArgumentException with prefix, key and suffix as its message. */
    public static void failWithKey(Object key, String prefix, String suffix) {
        // Prefix "Key ", key 5 and suffix " missing" give "Key 5 missing"; a null key reads
        // "null".
        throw new IllegalArgumentException(prefix + key + suffix);
    }
}
