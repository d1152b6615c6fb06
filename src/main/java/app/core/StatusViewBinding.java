/*
 * Holds the status page's views, handed in already found, so the page's code can fill them in
 * without looking them up again. They come as cards and panes with their contents: the news text
 * and its card, the battery-optimisation card with its close, more-info and disable links, the two
 * message lines and their pane, and the start and end times, duration, last result and next sync
 * time.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

/** The views of the status page (layout sync_status_view) that its code fills in. */
public final class StatusViewBinding {
    public final View root;
    public final TextView appNews;
    public final MaterialCardView appNewsPane;
    public final LinearLayout autosyncDisabledMessagePane;
    public final TextView batteryOptimizationClose;
    public final MaterialCardView batteryOptimizationMessagePane;
    public final TextView batteryOptimizationMoreInfo;
    public final TextView disableBatteryOptimization;
    public final TextView duration;
    public final TextView endTime;
    public final TextView lastResult;
    public final TextView nextSyncAt;
    public final TextView nextSyncAtLabel;
    public final TextView startTime;
    public final TextView syncMessageLine1;
    public final TextView syncMessageLine2;
    public final LinearLayout syncMessagePane;
    public final LinearLayout syncProgressPane;

    /**
     * Every argument is stored as given, with no lookup or null check, so the caller must pass the
     * views that belong to this one root.
     */
    public StatusViewBinding(View root,
            TextView appNews,
            MaterialCardView appNewsPane,
            LinearLayout autosyncDisabledMessagePane,
            TextView batteryOptimizationClose,
            MaterialCardView batteryOptimizationMessagePane,
            TextView batteryOptimizationMoreInfo,
            TextView disableBatteryOptimization,
            TextView duration,
            TextView endTime,
            TextView lastResult,
            TextView nextSyncAt,
            TextView nextSyncAtLabel,
            TextView startTime,
            TextView syncMessageLine1,
            TextView syncMessageLine2,
            LinearLayout syncMessagePane,
            LinearLayout syncProgressPane) {
        // After root, the parameters and fields run in alphabetical order, and most are TextViews,
        // so swapped arguments still compile; callers must keep this exact order.
        this.root = root;
        this.appNews = appNews;
        this.appNewsPane = appNewsPane;
        this.autosyncDisabledMessagePane = autosyncDisabledMessagePane;
        this.batteryOptimizationClose = batteryOptimizationClose;
        this.batteryOptimizationMessagePane = batteryOptimizationMessagePane;
        this.batteryOptimizationMoreInfo = batteryOptimizationMoreInfo;
        this.disableBatteryOptimization = disableBatteryOptimization;
        this.duration = duration;
        this.endTime = endTime;
        this.lastResult = lastResult;
        this.nextSyncAt = nextSyncAt;
        this.nextSyncAtLabel = nextSyncAtLabel;
        this.startTime = startTime;
        this.syncMessageLine1 = syncMessageLine1;
        this.syncMessageLine2 = syncMessageLine2;
        this.syncMessagePane = syncMessagePane;
        this.syncProgressPane = syncProgressPane;
    }
}
