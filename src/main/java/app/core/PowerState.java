package app.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery state that the autosync power conditions read; refresh() reads it again from the
 * sticky battery broadcast.
 */
public final class PowerState {
    public static volatile boolean charging;
    /** Percent; 0 when the level could not be read. */
    public static volatile int batteryLevel;

    private PowerState() {
    }

    public static void refresh() {
        Intent battery = AppContext.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            charging = false;
            batteryLevel = 0;
            return;
        }
        charging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        batteryLevel = level >= 0 && scale > 0 ? level * 100 / scale : 0;
    }
}
