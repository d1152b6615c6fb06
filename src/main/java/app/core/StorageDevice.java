package app.core;

/** A storage device the local folder chooser offers: the phone's own storage, an SD card or a USB drive. */
public final class StorageDevice {
    public final String path;
    public final boolean isInternal;
    public final VolumeInfo volumeInfo;
    private final String name;

    public StorageDevice(String path, String name, boolean isInternal, VolumeInfo volumeInfo) {
        this.path = path;
        this.name = name;
        this.isInternal = isInternal;
        this.volumeInfo = volumeInfo;
    }

    /**
     * Use getName for display text; toString gives the path, which the listing depends on.
     */
    public String getName() {
        return name;
    }

    /** The listing opens a device by its root path. */
    @Override
    public String toString() {
        return path;
    }
}
