package app.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;

import okhttp3.internal.concurrent.Task;
import okhttp3.internal.concurrent.TaskQueue;

/** Small helpers: a ring buffer write, the bindings' icons and visibility, the current Wi-Fi name, and OkHttp's task log line. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** Stores the value in a power-of-two ring buffer at the index wrapped by its length. */
    public static void writeAt(Object[] buffer, long index, Object value) {
        // The mask wraps correctly only when the length is a power of two. For example, with
        // length 8, index 13 gives 13 & 7 = 5. The long is cut to an int before masking.
        buffer[(int) index & (buffer.length - 1)] = value;
    }

    /** As the bindings put an icon before a label: tinted with the colour; 0 takes it away. */
    public static void setTextIcon(android.widget.TextView view, int iconRes, int color) {
        android.graphics.drawable.Drawable icon = iconRes != 0
                ? androidx.appcompat.content.res.AppCompatResources.getDrawable(view.getContext(), iconRes) : null;
        if (icon != null) {
            // mutate() keeps the tint off the drawable shared by other users of the same resource.
            icon = icon.mutate();
            icon.setTint(color);
        }
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
    }

    /** The name of the Wi-Fi network the phone is on, in quotes, or "<unknown ssid>". */
    public static String getCurrentSsid() {
        WifiManager wifi = (WifiManager) AppContext.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Falls back to the same text the platform reports when it withholds the network name.
        return info != null && info.getSSID() != null ? info.getSSID() : "<unknown ssid>";
    }

    /** As the bindings show a view: visible or gone. */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** As the bindings show an icon: the drawable, tinted unless the colour is 0. */
    public static void setIcon(ImageView view, int resId, int tintColor) {
        view.setImageResource(resId);
        // A tint of 0 leaves any colour filter already set on the view in place.
        if (tintColor != 0) {
            view.setColorFilter(tintColor);
        }
    }

    /** Logs a task's progress at FINE as OkHttp's task runner does: queue, padded message, task. */
    public static void log(java.util.logging.Logger logger, Task task, TaskQueue queue, String message) {
        // %-22s left-aligns the message in 22 columns so the task names line up.
        logger.fine(queue.getName$okhttp() + " " + String.format("%-22s", message) + ": " + task.getName());
    }
}
