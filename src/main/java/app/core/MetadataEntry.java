package app.core;

/** One name and value of an event's stored metadata. */
public final class MetadataEntry {
    /**
     * Both fields are final, so an entry never changes once built.
     */
    public final String key;
    public final String value;

    public MetadataEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
