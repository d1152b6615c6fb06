package app.core;

/** Where one synced item is on each side, as the pair's sync database recorded it. */
public final class ResolvedPath {
    public String localParent;
    public String localName;
    public String remoteParent;
    public String remoteName;
}
