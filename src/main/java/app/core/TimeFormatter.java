package app.core;

import android.text.format.DateUtils;

/** A moment for the status page, such as "Mar 3, 10:02"; a dash when there is none (0 or less). */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String format(long time) {
        // Zero and negative times both mean no moment, and both show the dash string.
        if (time <= 0) {
            return AppContext.context.getString(com.cylenex.drivesync.R.string.dash);
        }
        return DateUtils.formatDateTime(AppContext.context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }
}
