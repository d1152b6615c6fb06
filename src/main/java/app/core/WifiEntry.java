package app.core;

/** A row of the Wi-Fi selector: a network name, or "all Wi-Fi networks" when the name is null. */
public final class WifiEntry implements Comparable<WifiEntry> {
    public String ssid;
    public boolean selected;
    public boolean configured;
    public boolean connected;

    /** "All Wi-Fi networks" first, then the networks by name. */
    @Override
    public int compareTo(WifiEntry other) {
        if (ssid == null || other.ssid == null) {
            // A null ssid sorts before every name; two nulls are equal.
            return ssid == null ? (other.ssid == null ? 0 : -1) : 1;
        }
        // Names compare without case, so "Home" and "home" are equal.
        return ssid.compareToIgnoreCase(other.ssid);
    }
}
