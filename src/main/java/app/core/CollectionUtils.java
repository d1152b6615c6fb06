package app.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.internal.concurrent.Task;
import okhttp3.internal.concurrent.TaskQueue;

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

    /** Logs a task's progress at FINE as OkHttp's task runner does: queue, padded message, task. */
    public static void log(java.util.logging.Logger logger, Task task, TaskQueue queue, String message) {
        logger.fine(queue.getName$okhttp() + " " + String.format("%-22s", message) + ": " + task.getName());
    }
}
