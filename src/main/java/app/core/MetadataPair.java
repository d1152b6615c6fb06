package app.core;

/** A key and its value. */
public final class MetadataPair {
    /**
     * Both fields are final, so a pair never changes once built.
     */
    public final String key;
    public final String value;

    public MetadataPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
