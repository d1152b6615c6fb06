package app.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** List sorting, as Kotlin's sort() and sortWith() do it. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T extends Comparable<? super T>> void sort(List<T> list) {
        Collections.sort(list);
    }

    public static <T> void sortWith(List<T> list, Comparator<? super T> comparator) {
        Collections.sort(list, comparator);
    }

    /** The name of the Wi-Fi network the phone is on, in quotes, or "<unknown ssid>". */
    public static String getCurrentSsid() {
        WifiManager wifi = (WifiManager) AppContext.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info != null && info.getSSID() != null ? info.getSSID() : "<unknown ssid>";
    }
}
