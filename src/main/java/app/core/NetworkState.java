package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

/** Whether an automatic pass can run now: the phone is online and not dozing (unless the app is exempt). */
public final class NetworkState {
    private NetworkState() {
    }

    public static boolean canSync() {
        Context context = AppContext.context;
        // getActiveNetworkInfo gives null when no network is active.
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return false;
        }
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Dozing stops a pass only when the app isn't exempt from battery optimizations.
        return !power.isDeviceIdleMode() || power.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
