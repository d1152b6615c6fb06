package app.core;

/** What the system tells of a storage volume: a detail line, and whether it is a USB drive. */
public final class VolumeInfo {
    public final String detail;
    public final boolean isUsb;

    /**
     * Both values are kept as given; isUsb is not derived from detail.
     */
    public VolumeInfo(String detail, boolean isUsb) {
        this.detail = detail;
        this.isUsb = isUsb;
    }
}
