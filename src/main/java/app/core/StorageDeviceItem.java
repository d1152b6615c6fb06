package app.core;

/** The row of a storage device in the local folder chooser (StorageDeviceBinding's variable). */
public final class StorageDeviceItem {
    public final StorageDevice device;

    public StorageDeviceItem(StorageDevice device) {
        // Gives the binding one object per row.
        this.device = device;
    }
}
