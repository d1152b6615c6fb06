/*
 * Renders the sync status screen as a vertical layout. Construction inflates a fixed layout,
 * checks that each required child view exists, wraps them in a binding and sets up the battery
 * notice links. Each call to refreshStatus then reads the SyncState singleton along with power,
 * network, storage, folder pair and update data, and decides which panes show and what text they
 * hold. refreshStatus depends on the binding and the main-thread handler created during
 * construction. While a retry countdown is shown, refreshStatus reposts itself on that handler,
 * and detaching from the window cancels those pending refreshes.
 */
package com.cylenex.autosync.status;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.squareup.phrase.Phrase;
import com.cylenex.autosync.sync.FolderPair;
import com.cylenex.autosync.sync.SyncFolderPairRegistry;
import com.cylenex.drivesync.R;

import java.util.ArrayList;
import java.util.List;

import app.core.Analytics;
import app.core.AppContext;
import app.core.AppLog;
import app.core.AppState;
import app.core.AutomationState;
import app.core.HtmlTextHelper;
import app.core.LinkClickAction;
import app.core.Logger;
import app.core.AppSettings;
import app.core.NetworkPolicy;
import app.core.NewsClickListener;
import app.core.PowerState;
import app.core.SyncState;
import app.core.SyncStateCompanion;
import app.core.StatusViewBinding;
import app.core.StatusViewCallback;
import app.core.SyncTask;
import app.core.TimeFormatter;
import app.core.TransferProgressView;
import app.core.UpdateInfo;
import app.core.UpdateInfoProvider;
import app.core.VersionComparator;
import app.core.ViewIdErrorReporter;

/**
 * Both constructors call bindViews, so inflation from XML and creation in code produce the same
 * child hierarchy and link setup.
 */
public final class SyncStatusView extends LinearLayout {

    /**
     * Holds one progress row per entry of the shared transfer list, in the same order;
     * refreshStatus rebuilds it whenever the two sizes differ and otherwise reuses rows by index.
     */
    public final ArrayList transferProgressViews = new ArrayList();

    /**
     * Stays unassigned if any required child view is missing, because bindViews leaves its labeled
     * block before the binding is built.
     */
    public StatusViewBinding binding;

    /**
     * Bound to the main looper so the countdown refreshes run on the UI thread, where the views
     * may be touched.
     */
    public Handler timeUpdaterHandler;
    /**
     * Tags every countdown refresh so refreshStatus can cancel just its own pending refresh before
     * scheduling the next one; the token is static and shared, but each instance removes it only
     * from its own handler.
     */
    public static final Object callbackToken = new Object();

    /**
     * Static, so the value is shared by all instances for the life of the process; while it is
     * true, refreshStatus hides the battery optimization pane whatever the power manager reports.
     */
    public static boolean batteryOptimizationDismissed = false;

    public SyncStatusView(Context context) {
        super(context);
        bindViews(context);
    }

    public SyncStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindViews(context);
    }

    /**
     * Each lookup first stores its resource ID in id, so when a lookup fails and the labeled block
     * is left, the error report names exactly the missing view. Captions, labels and the guide are
     * only checked for presence and are not kept, since the binding has no field for them. After
     * binding, three text views become single links, each paired with its own StatusViewCallback
     * tag, and only the close link may be skipped.
     */
    public final void bindViews(Context context) {
        // Inflate and bind child views
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this layout, which
        // is why the lookups below search this view.
        inflater.inflate(R.layout.sync_status_view, this);

        int id;
        bind:
        {
            id = R.id.appNews;
            TextView appNews = ViewBindings.findChildViewById(this, id);
            if (appNews == null) break bind;
            id = R.id.appNewsPane;
            MaterialCardView appNewsPane = ViewBindings.findChildViewById(this, id);
            if (appNewsPane == null) break bind;
            id = R.id.autosyncDisabledMessagePane;
            LinearLayout autosyncDisabledMessagePane = ViewBindings.findChildViewById(this, id);
            if (autosyncDisabledMessagePane == null) break bind;
            id = R.id.batteryOptimizationCaption;
            if (ViewBindings.findChildViewById(this, id) == null) break bind;
            id = R.id.batteryOptimizationClose;
            TextView batteryOptimizationClose = ViewBindings.findChildViewById(this, id);
            if (batteryOptimizationClose == null) break bind;
            id = R.id.batteryOptimizationMessage;
            if (ViewBindings.findChildViewById(this, id) == null) break bind;
            id = R.id.batteryOptimizationMessagePane;
            MaterialCardView batteryOptimizationMessagePane = ViewBindings.findChildViewById(this, id);
            if (batteryOptimizationMessagePane == null) break bind;
            id = R.id.batteryOptimizationMoreInfo;
            TextView batteryOptimizationMoreInfo = ViewBindings.findChildViewById(this, id);
            if (batteryOptimizationMoreInfo == null) break bind;
            id = R.id.centerGuide;
            if (ViewBindings.findChildViewById(this, id) == null) break bind;
            id = R.id.disableBatteryOptimization;
            TextView disableBatteryOptimization = ViewBindings.findChildViewById(this, id);
            if (disableBatteryOptimization == null) break bind;
            id = R.id.duration;
            TextView duration = ViewBindings.findChildViewById(this, id);
            if (duration == null) break bind;
            id = R.id.durationLabel;
            if (ViewBindings.findChildViewById(this, id) == null) break bind;
            id = R.id.endTime;
            TextView endTime = ViewBindings.findChildViewById(this, id);
            if (endTime == null) break bind;
            id = R.id.endTimeLabel;
            if (ViewBindings.findChildViewById(this, id) == null) break bind;
            id = R.id.lastResult;
            TextView lastResult = ViewBindings.findChildViewById(this, id);
            if (lastResult == null) break bind;
            id = R.id.lastResultLabel;
            if (ViewBindings.findChildViewById(this, id) == null) break bind;
            id = R.id.nextSyncAt;
            TextView nextSyncAt = ViewBindings.findChildViewById(this, id);
            if (nextSyncAt == null) break bind;
            id = R.id.nextSyncAtLabel;
            TextView nextSyncAtLabel = ViewBindings.findChildViewById(this, id);
            if (nextSyncAtLabel == null) break bind;
            id = R.id.startTime;
            TextView startTime = ViewBindings.findChildViewById(this, id);
            if (startTime == null) break bind;
            id = R.id.startTimeLabel;
            if (ViewBindings.findChildViewById(this, id) == null) break bind;
            id = R.id.statusCard;
            if (ViewBindings.findChildViewById(this, id) == null) break bind;
            id = R.id.syncMessageLine1;
            TextView syncMessageLine1 = ViewBindings.findChildViewById(this, id);
            if (syncMessageLine1 == null) break bind;
            id = R.id.syncMessageLine2;
            TextView syncMessageLine2 = ViewBindings.findChildViewById(this, id);
            if (syncMessageLine2 == null) break bind;
            id = R.id.syncMessagePane;
            LinearLayout syncMessagePane = ViewBindings.findChildViewById(this, id);
            if (syncMessagePane == null) break bind;
            id = R.id.syncProgressPane;
            LinearLayout syncProgressPane = ViewBindings.findChildViewById(this, id);
            if (syncProgressPane == null) break bind;

            // Reached only when every lookup succeeded; the binding receives the kept views in
            // this fixed order.
            binding = new StatusViewBinding(this, appNews, appNewsPane, autosyncDisabledMessagePane,
                    batteryOptimizationClose, batteryOptimizationMessagePane, batteryOptimizationMoreInfo,
                    disableBatteryOptimization, duration, endTime, lastResult, nextSyncAt, nextSyncAtLabel,
                    startTime, syncMessageLine1, syncMessageLine2, syncMessagePane, syncProgressPane);

            timeUpdaterHandler = new Handler(Looper.getMainLooper());

            // Link for disabling battery optimization
            String buttonHtml = "<a href=\"#\">" + context.getString(R.string.label_disable_battery_optimization) + "</a>";
            // Each link gets a StatusViewCallback bound to this view, told apart only by its
            // integer tag.
            HtmlTextHelper.setHtmlText(binding.disableBatteryOptimization, buttonHtml, new StatusViewCallback(this, 2));

            // Link for more info on battery optimization
            String moreInfoButtonHtml = "<a href=\"#\">" + context.getString(R.string.label_more_info) + "</a>";
            HtmlTextHelper.setHtmlText(binding.batteryOptimizationMoreInfo, moreInfoButtonHtml, new StatusViewCallback(this, 3));

            // On Android 12 and later, when either autosync (default shared preferences) or
            // automation (the app settings preferences) is on, the close link is hidden and never
            // wired up; both flags read as false when absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Context appContext = AppContext.get();
                // Returning here after logging leaves the close link without its HTML and click
                // handler.
                if (appContext == null) {
                    AppLog.logError("AppContext.get() should never return null");
                    return;
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                if (prefs.getBoolean("PREF_AUTOSYNC_ENABLED", false) || AppSettings.getInstance().preferences.getBoolean("PREF_AUTOMATION_ENABLED", false)) {
                    // While autosync or automation is enabled, the notice can't be closed
                    binding.batteryOptimizationClose.setVisibility(View.GONE);
                    return;
                }
            }

            // The "close" link
            String closeButtonHtml = "<a href=\"#\">" + context.getString(R.string.label_close) + "</a>";
            // Reached before Android 12, or when neither autosync nor automation is enabled.
            HtmlTextHelper.setHtmlText(binding.batteryOptimizationClose, closeButtonHtml, new StatusViewCallback(this, 4));
            // Returning here skips the error report below, which runs only when a lookup broke out
            // of the block.
            return;
        }
        // getResourceName turns the failing ID into its full resource name so the report
        // identifies the view.
        ViewIdErrorReporter.report("Missing required view with ID: ".concat(getResources().getResourceName(id)));
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view off the screen stops its countdown refresh; the status page refreshes the view it
        // shows when it starts again.
        if (timeUpdaterHandler != null) timeUpdaterHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds the display from current state in four stages: the battery optimization notice, the
     * last run times and result, the next sync line, and one of three message areas chosen by
     * whether there is a status message and whether transfers are running. It needs bindViews to
     * have completed and must run on the main thread, since it touches views and is reposted on
     * the main-looper handler. Several branches return early after logging when the application
     * context is null, leaving the later stages as the previous refresh left them.
     */
    public final void refreshStatus() {
        // Show, hide or update on-screen items.

        if (!AppState.current().isFirstRun() || Build.VERSION.SDK_INT >= 33) {
            if (!batteryOptimizationDismissed) {
                Context context = AppContext.get();
                if (context == null) {
                    AppLog.logError("AppContext.get() should never return null");
                    return;
                }

                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // isIgnoringBatteryOptimizations is true once the app has been exempted, and then
                // the notice is hidden.
                if (!pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
                    binding.batteryOptimizationMessagePane.setVisibility(View.VISIBLE);
                } else {
                    binding.batteryOptimizationMessagePane.setVisibility(View.GONE);
                }
            } else {
                binding.batteryOptimizationMessagePane.setVisibility(View.GONE);
            }
        } else {
            binding.batteryOptimizationMessagePane.setVisibility(View.GONE);
        }

        // Cancels any countdown refresh still queued from an earlier call, so each call leaves at
        // most one pending refresh instead of stacking them.
        timeUpdaterHandler.removeCallbacksAndMessages(callbackToken);
        SyncState syncState = SyncStateCompanion.getInstance();
        String message = syncState.statusMessage;
        // Holds the state's status path and is shown later as the second message line.
        String errorMessage = syncState.statusPath;
        // Captured once so the running duration uses a single clock reading.
        long now = System.currentTimeMillis();

        // Last run status
        binding.startTime.setText(TimeFormatter.format(syncState.startTime));
        // syncState.endTime encodes the run state: a negative value means no run has happened yet,
        // 0 means a run is in progress, and a positive value is the finish timestamp of the last
        // run.
        if (syncState.endTime < 0) {
            // Sync service not started yet
            binding.endTime.setText(R.string.dash);
            binding.duration.setText(R.string.dash);
        } else if (syncState.endTime == 0) {
            // Sync service is running
            if (syncState.startTime > 0) {
                binding.endTime.setText(R.string.dash);
                // While running, the duration is elapsed time since start; for example, a start
                // 75,000 ms ago gives 75, shown with the seconds plural.
                int seconds = (int) (now - syncState.startTime) / 1000;
                binding.duration.setText(getContext().getResources().getQuantityString(R.plurals.number_of_seconds, seconds, seconds));
            } else {
                binding.endTime.setText(R.string.dash);
                binding.duration.setText(R.string.dash);
            }
        } else {
            binding.endTime.setText(TimeFormatter.format(syncState.endTime));
            // For a finished run the duration is the span from start to finish in whole seconds,
            // with the remainder dropped.
            int seconds = (int) (syncState.endTime - syncState.startTime) / 1000;
            binding.duration.setText(getContext().getResources().getQuantityString(R.plurals.number_of_seconds, seconds, seconds));
        }

        // Uses the same three-way reading of endTime as above, so the result line and the times
        // agree about whether a run is in progress.
        if (syncState.endTime < 0) {
            // Sync service not started yet
            binding.lastResult.setText(getContext().getString(R.string.dash));
        } else if (syncState.endTime == 0) {
            // Sync service is running
            if (syncState.stopRequested)
                binding.lastResult.setText(R.string.label_status_canceling);
            else
                binding.lastResult.setText(syncState.startTime > 0 ? R.string.label_status_running : R.string.dash);
        } else {
            // Only status values 0 to 3 map to a label; any other value keeps resultString null
            // and falls back to a dash with no details link.
            String resultString = null;
            switch (syncState.status) {
                case 0:
                    resultString = getContext().getString(R.string.label_status_ready);
                    break;
                case 1:
                    resultString = getContext().getString(R.string.label_status_error);
                    break;
                case 2:
                    resultString = getContext().getString(R.string.label_status_canceled);
                    break;
                case 3:
                    resultString = getContext().getString(R.string.label_status_network_error);
                    break;
            }
            if (resultString == null) {
                binding.lastResult.setText(getContext().getString(R.string.dash));
            } else {
                // The label is followed by a bold details anchor, and LinkClickAction tag 2 is
                // attached to the whole text.
                String html = String.format("%s <a href=\"#\"><b>(%s)</b></a>", resultString, getContext().getString(R.string.label_details));
                HtmlTextHelper.setHtmlText(binding.lastResult, html, new LinkClickAction(2));
            }
        }

        // Next sync time
        binding.nextSyncAtLabel.setText(R.string.label_next_sync_scheduled);
        // A non-positive next sync time means nothing is scheduled; the line then shows a dash
        // while busy or paused, and otherwise explains why autosync is not scheduled.
        if (syncState.nextSyncTime <= 0) {
            if (syncState.isBusy()) {
                binding.nextSyncAt.setText(R.string.dash);
            } else if (NetworkPolicy.isPaused()) {
                binding.nextSyncAt.setText(R.string.dash);
            } else {
                String errorMsg = null;

                // Checks run in order and the first failure wins: the global autosync switch, then
                // battery, then network; if none finds a reason, the generic unallowed message is
                // shown.
                if (!NetworkPolicy.isAutosyncEnabledGlobally()) {
                    Context context = AppContext.get();
                    if (context == null) {
                        AppLog.logError("AppContext.get() should never return null");
                        return;
                    }

                    errorMsg = context.getString(R.string.message_autosync_disabled);
                } else {
                    Context context = AppContext.get();
                    if (context == null) {
                        AppLog.logError("AppContext.get() should never return null");
                        return;
                    }

                    // Battery conditions
                    if (!PowerState.charging && PowerState.level != 0) {
                        // Lowest minimum battery level over the enabled folder pairs
                        int minMinBat = 101;
                        List<FolderPair> folderPairs = SyncFolderPairRegistry.getFolderPairs();
                        for (FolderPair p : folderPairs) {
                            if (!p.isEnabled() || !p.isAutosyncEnabled())
                                continue;
                            if (p.isAutosyncChargingOnly())
                                continue;
                            if (p.getAutosyncMinBat() < minMinBat) {
                                minMinBat = p.getAutosyncMinBat();
                            }
                        }
                        // Example: enabled autosync pairs with minimums 30 and 50 that are not
                        // charging-only give minMinBat 30; at level 40 no message is set, at level
                        // 20 the low battery message is. If every enabled autosync pair is
                        // charging-only, or there are none, minMinBat stays 101 and the
                        // not-charging message is used.
                        if (PowerState.level < minMinBat || minMinBat == 101) {
                            errorMsg = context.getString(minMinBat == 101 ? R.string.message_autosync_not_charging : R.string.message_autosync_low_battery);
                        }
                    }

                    if (errorMsg == null) {
                        // Network conditions
                        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = null;
                        // A failing connectivity query is logged and then treated like having no
                        // active network.
                        try {
                            networkInfo = connManager.getActiveNetworkInfo();
                        } catch (Exception e) {
                            Logger.warn("Unexpected exception", e);
                        }
                        if (networkInfo == null) {
                            errorMsg = context.getString(R.string.message_autosync_no_internet);
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                            errorMsg = null;
                        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !connManager.isActiveNetworkMetered())) {
                            if (!NetworkPolicy.isOnAllowedWifi(null)) {
                                errorMsg = context.getString(R.string.message_autosync_not_on_this_wifi);
                            }
                        } else {

                            // Each flag starts strict and is relaxed by any enabled autosync pair
                            // that allows the looser condition; with no such pair, all four remain
                            // true.
                            boolean requiresNotCellularRoaming = true;
                            boolean requiresWifiAnyNetwork = true;
                            boolean requiresWifiNonMetered = true;
                            boolean ignoreSlowNetworks = true;

                            List<FolderPair> folderPairs = SyncFolderPairRegistry.getFolderPairs();
                            for (FolderPair p : folderPairs) {
                                if (!p.isEnabled() || !p.isAutosyncEnabled())
                                    continue;

                                // Only pairs with network type 1 relax the roaming, any-network
                                // and slow-network flags; the slow-network flag follows the shared
                                // PREF_AUTOSYNC_SLOW_2G preference, which reads as true when
                                // absent.
                                if (p.getAutosyncNetworkType() == 1) {
                                    if (p.isAutosync3gRoamingAllowed())
                                        requiresNotCellularRoaming = false;
                                    Context appContext = AppContext.get();
                                    if (appContext == null) {
                                        AppLog.logError("AppContext.get() should never return null");
                                        return;
                                    }
                                    boolean slow2gAllowed = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("PREF_AUTOSYNC_SLOW_2G", true);
                                    requiresWifiAnyNetwork = false;
                                    if (slow2gAllowed)
                                        ignoreSlowNetworks = false;
                                }
                                // The metered Wi-Fi preference is global and reads as true when
                                // absent, so once any enabled autosync pair exists it alone
                                // decides requiresWifiNonMetered.
                                Context appContext = AppContext.get();
                                if (appContext == null) {
                                    AppLog.logError("AppContext.get() should never return null");
                                    return;
                                }
                                if (PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("PREF_AUTOSYNC_METERED_WIFI", true))
                                    requiresWifiNonMetered = false;
                            }
                            // The conditions are tried in order and only the first match sets a
                            // message; for example, a roaming mobile connection with no type 1
                            // pair reports no Wi-Fi before roaming is considered, since
                            // requiresWifiAnyNetwork is still true.
                            if (requiresWifiNonMetered && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && connManager.isActiveNetworkMetered()) {
                                errorMsg = context.getString(R.string.message_autosync_not_on_metered_wifi);
                            } else if (requiresWifiAnyNetwork && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                                errorMsg = context.getString(R.string.message_autosync_no_wifi);
                            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isRoaming() && requiresNotCellularRoaming) {
                                errorMsg = context.getString(R.string.message_autosync_not_on_mobile_roaming);
                            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && !NetworkPolicy.isFastSubtype(networkInfo.getSubtype()) && ignoreSlowNetworks) {
                                errorMsg = context.getString(R.string.message_autosync_not_on_slow_2g);
                            }
                        }
                    }
                }

                if (errorMsg != null) {
                    binding.nextSyncAt.setText(errorMsg);
                } else {
                    binding.nextSyncAt.setText(R.string.message_autosync_unallowed);
                }
                // Italic marks the line as an explanation rather than a time; the other branches
                // set normal style back because the TextView keeps its last typeface between
                // refreshes.
                binding.nextSyncAt.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            }
        } else {
            // With a retry pending, the label changes and the line shows a countdown followed by a
            // cancel link tagged 3.
            if (NetworkPolicy.isRetryScheduled()) {
                binding.nextSyncAtLabel.setText(R.string.label_try_again);
                binding.nextSyncAt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                int seconds = (int) (syncState.nextSyncTime - System.currentTimeMillis()) / 1000;
                // Clamped to at least 1 so a deadline already passed shows one second rather than
                // zero or a negative count.
                if (1 >= seconds) seconds = 1;
                // Adding 9 before dividing rounds up when within nine seconds of the next whole
                // minute: 50 seconds gives 0 minutes and a seconds countdown, 51 gives 1 minute,
                // 111 gives 2 minutes.
                int nrMinutes = ((9 + seconds) / 60);
                String countdown = "";
                if (nrMinutes > 0) {
                    countdown = getContext().getResources().getQuantityString(R.plurals.in_number_of_minutes, nrMinutes, nrMinutes);

                    // Update the time every ten seconds
                    timeUpdaterHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            refreshStatus();
                        }
                    }, callbackToken, SystemClock.uptimeMillis() + 10000);
                } else {
                    countdown = getContext().getResources().getQuantityString(R.plurals.in_number_of_seconds, seconds, seconds);

                    // Update the time every second
                    timeUpdaterHandler.postAtTime(new Runnable() {
                        @Override
                        public void run() {
                            refreshStatus();
                        }
                    }, callbackToken, SystemClock.uptimeMillis() + 1000);
                }
                String html = String.format("%s <a href=\"#\"><b>(%s)</b></a>", countdown, getContext().getString(R.string.label_cancel));
                HtmlTextHelper.setHtmlText(binding.nextSyncAt, html, new LinkClickAction(3));
            } else {
                // Without a retry, the scheduled time is shown as a formatted time in normal
                // style.
                binding.nextSyncAt.setText(TimeFormatter.format(syncState.nextSyncTime));
                binding.nextSyncAt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

        // Message Line 1
        if (message == null && syncState.transfers.isEmpty()) {
            binding.syncMessagePane.setVisibility(View.GONE);
            binding.syncProgressPane.setVisibility(View.GONE);

            String errorMessageNote = null;

            boolean externalStorageReady;
            // An unwritable storage root counts as not ready without checking free space.
            if (Environment.getExternalStorageDirectory().canWrite()) {
                externalStorageReady = true;
                try {
                    // Treat little free space as full
                    long freeBytes = Analytics.getFreeSpace(Environment.getExternalStorageDirectory().getPath());
                    // 256 * 1024 * 1024 is 268,435,456 bytes; 256 MiB or less counts as full,
                    // while a negative result is not treated as full.
                    if (freeBytes >= 0 && freeBytes <= 256 * 1024 * 1024) {
                        externalStorageReady = false;
                    }
                } catch (IllegalArgumentException e) {
                    Logger.warn("Unexpected exception", e);
                }
            } else {
                externalStorageReady = false;
            }

            if (!externalStorageReady) {
                String format = getContext().getString(R.string.message_sdcard_not_writeable_or_full);
                errorMessageNote = String.format(format, Environment.getExternalStorageDirectory().getAbsolutePath());
            } else {
                // Make sure there's at least one enabled folder pair
                boolean ok = false;
                // Any enabled pair is enough here; autosync settings are not considered.
                List<FolderPair> folderPairs = SyncFolderPairRegistry.getFolderPairs();
                for (FolderPair p : folderPairs) {
                    if (p.isEnabled()) {
                        ok = true;
                        break;
                    }
                }

                if (!ok) {
                    errorMessageNote = getContext().getString(R.string.message_warn_no_folder_pair_enabled);
                }
            }

            UpdateInfo updateInfo = UpdateInfoProvider.getUpdateInfo();

            // errorMessageNote is shown at lower priority than the update message
            if ((updateInfo == null || updateInfo.getMessage() == null) && errorMessageNote != null) {
                binding.autosyncDisabledMessagePane.setVisibility(View.GONE);
                binding.appNewsPane.setVisibility(View.VISIBLE);
                binding.appNews.setOnClickListener(null);
                binding.appNews.setText(errorMessageNote);
            } else {
                // Both panes are hidden first so a stale message disappears when none of the
                // conditions below shows one.
                binding.autosyncDisabledMessagePane.setVisibility(View.GONE);
                binding.appNewsPane.setVisibility(View.GONE);

                if (updateInfo != null) {
                    AutomationState auto = AppState.current();
                    binding.appNews.setOnClickListener(null);
                    if (updateInfo.getMessage() != null) {
                        long messageTime = System.currentTimeMillis();
                        // A message shows only after validFrom and, when validUntil is positive,
                        // before validUntil; a validUntil of zero or less means no end.
                        if (messageTime > updateInfo.getValidFrom() && (updateInfo.getValidUntil() <= 0 || messageTime < updateInfo.getValidUntil())) {
                            // A dismissible message is hidden while automation is paused; a
                            // non-dismissible one shows regardless.
                            if (!updateInfo.isDismissible() || !auto.isAutomationPaused()) {
                                binding.appNewsPane.setVisibility(View.VISIBLE);
                                binding.appNews.setText(updateInfo.getMessage());
                                if (updateInfo.hasAction()) {
                                    // The click handler is attached only when the update has an
                                    // action; it was cleared above so an earlier handler does not
                                    // linger.
                                    binding.appNews.setOnClickListener(new NewsClickListener(3));
                                }
                            }
                        }
                    } else {
                        UpdateInfo ui = UpdateInfoProvider.getUpdateInfo();
                        String apkVersion = ui != null ? ui.getVersion() : null;
                        // Reached only when the update info has no message; an equal version
                        // string skips the comparison, and a missing installed version is compared
                        // as an empty string.
                        if (apkVersion != null && !apkVersion.equals(auto.version)) {
                            VersionComparator installedVersion = new VersionComparator(auto.version != null ? auto.version : "");
                            VersionComparator apkVersionComparator = new VersionComparator(apkVersion);
                            // The prompt shows only when the installed version sorts strictly
                            // below the offered one, so an equal or newer installed build gets no
                            // prompt.
                            if (installedVersion.compareTo(apkVersionComparator) < 0) {
                                // A newer version is available
                                Phrase msg = Phrase.from(getResources(), R.string.message_new_version_available_please_update);
                                msg.put("app_name", getContext().getString(R.string.app_name));
                                UpdateInfo updateInfo2 = UpdateInfoProvider.getUpdateInfo();
                                // putOptional fills app_version only when the pattern contains
                                // that key, so the string resource may leave the version out.
                                msg.putOptional("app_version", updateInfo2 != null ? updateInfo2.getVersion() : null);
                                CharSequence message2 = msg.format();
                                binding.appNewsPane.setVisibility(View.VISIBLE);
                                binding.appNews.setText(message2);
                                binding.appNews.setOnClickListener(new NewsClickListener(4));
                            }
                        }
                    }
                }
            }
        } else if (syncState.transfers.isEmpty()) {
            // Show Message Line 1
            binding.syncMessagePane.setVisibility(View.VISIBLE);
            binding.autosyncDisabledMessagePane.setVisibility(View.GONE);
            binding.appNewsPane.setVisibility(View.GONE);
            binding.syncProgressPane.setVisibility(View.GONE);
            binding.syncMessageLine1.setText(message);
            binding.syncMessageLine2.setText(errorMessage);
        } else {
            // show a progress bar for every upload / download going on
            binding.syncMessagePane.setVisibility(View.GONE);
            binding.autosyncDisabledMessagePane.setVisibility(View.GONE);
            binding.appNewsPane.setVisibility(View.GONE);
            binding.syncProgressPane.setVisibility(View.VISIBLE);
            // Holding the transfer list's monitor keeps its size and order fixed, against other
            // code locking the same list, while rows are resized and filled.
            synchronized (syncState.transfers) {
                // Rows are recreated only when the count changes; with the same count, existing
                // rows are reused and refilled, even if the transfers themselves differ.
                if (syncState.transfers.size() != transferProgressViews.size()) {
                    // Need to remove or add views
                    transferProgressViews.clear();
                    binding.syncProgressPane.removeAllViews();
                    for (int i = 0; i < syncState.transfers.size(); i++) {
                        TransferProgressView progressView = new TransferProgressView(getContext(), binding.syncProgressPane);
                        transferProgressViews.add(progressView);
                        binding.syncProgressPane.addView(progressView);
                    }
                }

                // Row i shows transfer i, so the row order follows the list order.
                for (int i = 0; i < syncState.transfers.size(); i++) {
                    TransferProgressView progressView = (TransferProgressView) transferProgressViews.get(i);
                    SyncTask task = (SyncTask) syncState.transfers.get(i);
                    progressView.setTransferProgress(task);
                }
            }
        }
    }
}
