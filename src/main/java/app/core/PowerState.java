package app.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery as last read: its level in percent and whether it charges. A level of 0 means it
 * could not be read, and the sync conditions then let the pass run.
 */
public final class PowerState {
    /**
     * Starts at 0, the unread value, until refresh finds a battery intent; with none, the last
     * values stay.
     */
    public static volatile int level = 0;
    public static volatile boolean charging;

    private PowerState() {
    }

    public static void refresh() {
        Intent battery = AppContext.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Scaled to percent with truncation: a level of 45 on a scale of 50 gives 90, and 1 of
            // 3 gives 33.
            level = scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
            charging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        }
    }
}
