/*
 * Decides when background sync and instant-upload jobs run, and arms them either as exact
 * AlarmManager broadcasts or as WorkManager one-time requests; the choice between the two is
 * cached from marker files in external storage. updateSyncSchedule reads settings, the SyncState
 * singleton and the connected accounts, gets the next run time from nextScheduledTime, and then
 * cancels the jobs, arms one through scheduleJob, or starts a catch-up sync at once. The class
 * also keeps a deadline-ordered heap of watchdog timeouts, filled by scheduleTimeout and drained
 * by takeNode. Its instances also serve as several library callbacks: an EventBus logger, an
 * encoder configurator, a window-bounds calculator, an insets listener and a horizontal end
 * arrangement, plus WebView factory methods that each throw. Shared state lives in static fields
 * and in the SyncState and AppSettings singletons.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DensityKt;
import androidx.compose.ui.unit.LayoutDirection;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.core.view.WindowInsetsCompat;
import androidx.window.layout.WindowMetricsCalculator;
import androidx.startup.AppInitializer;
import androidx.work.WorkManagerInitializer;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.datatransport.cct.internal.AutoBatchedLogRequestEncoder;
import com.google.android.material.internal.ViewUtils;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;
import com.cylenex.autosync.job.ScheduledSyncJobReceiver;
import com.cylenex.autosync.job.SyncJob;
import com.cylenex.autosync.sync.SyncMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import kotlin.collections.CollectionsKt;

import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface;
import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/**
 * The synchronized instance methods lock the instance they are called on, so calls made through
 * two different constants below do not exclude each other.
 */
public class SyncScheduler implements Configurator, WindowBoundsCalculator, org.greenrobot.eventbus.Logger, WebViewSupportFactory,
        TagProvider, MenuPresenter.Callback, Arrangement.Horizontal, ViewUtils.OnApplyWindowInsetsListener {

    /**
     * Null until isMonitorByJobs first runs. After that it holds the marker-file result and is not
     * checked again unless reassigned.
     */
    public static Boolean monitorByJobs;

    /**
     * Null until isUseAlarmManager first runs. After that it holds the backend choice used by
     * every schedule and cancel call. False means WorkManager.
     */
    public static Boolean useAlarmManager;

    /**
     * Each constant only wraps an int in value. arrange ignores value, so every one of these
     * constants places children at the end, whatever its name.
     */
    public static final SyncScheduler START = new SyncScheduler(1);

    public static final SyncScheduler TOP = new SyncScheduler(2);

    public static final SyncScheduler CENTER = new SyncScheduler(3);

    /**
     * LEFT and RIGHT are SideOption instances, not SyncScheduler instances, even though they sit
     * among the arrangement constants.
     */
    public static final SideOption LEFT = new SideOption(1);

    public static final SideOption RIGHT = new SideOption(2);

    public static final SyncScheduler SPACE_BETWEEN = new SyncScheduler(5);

    public static final SyncScheduler SPACE_AROUND = new SyncScheduler(6);

    public static final SyncScheduler SPACE_EVENLY = new SyncScheduler(7);

    public static final SyncScheduler BOTTOM = new SyncScheduler(8);

    public static final SyncScheduler END = new SyncScheduler(9);

    /**
     * A single shared zero-length array, so getTags allocates nothing per call.
     */
    public static final String[] EMPTY_TAGS = new String[0];

    public static final SyncScheduler ABSOLUTE_LEFT = new SyncScheduler(11);

    public static final SyncScheduler ABSOLUTE_RIGHT = new SyncScheduler(12);

    public static final SyncScheduler ABSOLUTE_SPACE_BETWEEN = new SyncScheduler(13);

    public static final NamedState Expanded = new NamedState("Expanded");

    public static final NamedState Hidden = new NamedState("Hidden");

    public static final SyncScheduler ABSOLUTE_SPACE_AROUND = new SyncScheduler(15);

    public static final SyncScheduler ABSOLUTE_SPACE_EVENLY = new SyncScheduler(16);

    public static final SyncScheduler ABSOLUTE_CENTER = new SyncScheduler(17);

    public static final SyncScheduler WRAP_START = new SyncScheduler(18);

    public static final SyncScheduler WRAP_END = new SyncScheduler(20);

    public static final SchedulerLock lock = new SchedulerLock();

    /**
     * Only the value 9 changes behaviour, and only in toString.
     */
    public final int value;

    public SyncScheduler(int value) {
        this.value = value;
    }

    /**
     * Computes timeout.timeoutAt and inserts the timeout into the min-heap ordered by that time.
     * The first call also starts the daemon watchdog thread.
     */
    public static final void scheduleTimeout(WatchdogTimeout timeout) {
        // head doubles as the "thread started" marker. It is set before the thread starts, so a
        // later call never starts a second thread.
        if (WatchdogTimeout.head == null) {
            WatchdogTimeout.head = new WatchdogTimeout();
            Thread thread = new WatchdogThread("Okio Watchdog");
            thread.setDaemon(true);
            thread.start();
        }

        long curTime = System.nanoTime();
        long timeoutNanos = timeout.timeoutNanos;
        boolean hasDeadline = timeout.hasDeadline;
        // When both a timeout and a deadline are set, the earlier one wins. Example: curTime 1000,
        // timeoutNanos 500, deadline 1200 gives min(500, 200) + 1000 = 1200, the deadline.
        if (timeoutNanos != 0L && hasDeadline) {
            timeout.timeoutAt = Math.min(timeoutNanos, timeout.deadlineNanoTime() - curTime) + curTime;
        } else if (timeoutNanos != 0L) {
            timeout.timeoutAt = curTime + timeoutNanos;
        } else if (hasDeadline) {
            timeout.timeoutAt = timeout.deadlineNanoTime();
        } else {
            // With neither a timeout nor a deadline, nothing is added to the heap.
            ErrorUtils.fail("no timeout and no deadline");
            return;
        }

        // The heap is 1-based and slot 0 stays empty, so size is incremented before the array
        // index is used. takeNode reads the root at index 1.
        TimeoutHeap heap = WatchdogTimeout.heap;
        int size = heap.size + 1;
        heap.size = size;
        WatchdogTimeout[] array = (WatchdogTimeout[]) heap.array;
        // The array is doubled once the new size reaches its length, so index size stays in
        // bounds. Example: length 8 and new size 8 would overflow index 8, so the array grows to
        // 16.
        if (size == array.length) {
            WatchdogTimeout[] grown = new WatchdogTimeout[size * 2];
            System.arraycopy(array, 0, grown, 0, array.length);
            heap.array = grown;
        }

        heap.siftUp(size, timeout);
        // The watchdog is woken only when the new timeout becomes the root. A later-expiring
        // timeout cannot shorten the wait already in progress.
        if (timeout.heapIndex == 1) WatchdogTimeout.condition.signal();
    }

    /**
     * Three outcomes. It returns an expired timeout already removed from the heap. It returns head
     * as an idle signal when the heap stayed empty for the whole idle timeout. It returns null
     * when the caller should simply call again.
     */
    public static WatchdogTimeout takeNode() throws InterruptedException {
        TimeoutHeap heap = WatchdogTimeout.heap;
        WatchdogTimeout node = ((WatchdogTimeout[]) heap.array)[1];
        if (node == null) {
            long startNanos = System.nanoTime();
            WatchdogTimeout.condition.await(WatchdogTimeout.idleTimeoutMillis, TimeUnit.MILLISECONDS);
            // Both checks are needed. An early or spurious wake-up, or a timeout added during the
            // wait, must not be reported as idle.
            if (((WatchdogTimeout[]) heap.array)[1] == null
                    && System.nanoTime() - startNanos >= WatchdogTimeout.idleTimeoutNanos) {
                return WatchdogTimeout.head;
            }
            return null;
        }
        long remainingNanos = node.timeoutAt - System.nanoTime();
        // It only waits and returns null, because a timeout added during the wait may now be the
        // root, and the caller re-reads it on the next call.
        if (remainingNanos > 0L) {
            WatchdogTimeout.condition.await(remainingNanos, TimeUnit.NANOSECONDS);
            return null;
        }
        heap.remove(node);
        node.state = 2;
        return node;
    }

    /**
     * Cancels the alarm armed by scheduleJob for this tag. Tags without a request code (negative)
     * are ignored.
     */
    public static void cancelJob(String jobTag) {
        int requestCode = JobTags.requestCodeFor(jobTag);
        if (requestCode < 0) return;
        Context context = AppContext.context;
        if (context == null) {
            Logger.error("AppContext.get() should never return null");
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The JOB_TAG extra is left out on purpose: PendingIntent matching ignores extras, so the
        // request code and target receiver are enough to find the armed alarm.
        Intent intent = new Intent(context, ScheduledSyncJobReceiver.class);

        // FLAG_NO_CREATE returns null when no matching alarm intent exists, so nothing new is
        // created just to cancel it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Hands a ScheduleTask with the current time and kind 1 to the shared background runner. It
     * matches updateAutosyncScheduleAsync except for that kind argument.
     */
    public static void checkMonitoringAsync() {
        Logger.info("SyncScheduler.checkMonitoringAndUpdateScheduleAsync");
        long currentTimeMillis = System.currentTimeMillis();
        ScheduleTask task = new ScheduleTask(currentTimeMillis, 1);
        // Double-checked creation of the shared runner on a cached thread pool. The inner check
        // stops two racing callers from each building a pool.
        if (BackgroundExecutors.instance == null) {
            synchronized (BackgroundExecutors.class) {
                if (BackgroundExecutors.instance == null) {
                    CallbackDispatcher dispatcher = CallbackDispatcher.getDefault();
                    ExecutorService service = Executors.newCachedThreadPool();
                    BackgroundExecutors.instance = new TaskRunner(service, dispatcher);
                }
            }
        }
        TaskRunner runner = BackgroundExecutors.instance;
        runner.executor.execute(new TaskWrapper(2, runner, task));
    }

    /**
     * Only these four ASCII characters count. Other Unicode whitespace, such as a non-breaking
     * space, returns false.
     */
    public static boolean isWhitespace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    /**
     * Maps java.util.logging levels onto Android Log priorities by their int values. FINER (400)
     * gives 2 (VERBOSE), FINE (500) gives 3 (DEBUG), INFO (800) gives 4, WARNING (900) gives 5 and
     * SEVERE (1000) gives 6. Custom levels fall into the band their value lands in.
     */
    public static int toLogPriority(Level level) {
        int value = level.intValue();
        int priority = value < 800 ? value < 500 ? 2 : 3 : value < 900 ? 4 : value < 1000 ? 5 : 6;
        return priority;
    }

    /**
     * Two modes. A negative interval with both day and hour lists set gives the earliest weekly
     * slot. Otherwise the interval is counted from the last sync.
     */
    public static long nextScheduledTime() {
        AppSettings settings = AppSettings.getInstance();
        SyncState syncState = SyncStateCompanion.getInstance();
        if (settings.syncInterval() < 0L && !settings.syncDays().isEmpty()
                && !settings.syncHours().isEmpty()) {
            ArrayList scheduledTimes = new ArrayList<>();
            LocalDate today = LocalDate.now();
            for (Number day : (List<Number>) settings.syncDays()) {
                // Day numbers must be 1 (Monday) to 7, or DayOfWeek.of throws. nextOrSame keeps
                // today's date when today is a listed day.
                LocalDate date = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.of(day.intValue())));
                for (Number hour : (List<Number>) settings.syncHours()) {
                    // Hours must be 0 to 23, or atTime throws. Each slot is on the hour in the
                    // device's default zone.
                    long scheduledTime = date.atTime(hour.intValue(), 0).atZone(ZoneId.systemDefault()).toInstant()
                            .toEpochMilli();
                    // The current time is read again for each slot. A slot earlier today counts as
                    // passed and moves a week (604800000 ms) ahead.
                    if (scheduledTime > System.currentTimeMillis()) {
                        scheduledTimes.add(Long.valueOf(scheduledTime));
                        continue;
                    }
                    // already passed this week, take the same slot next week
                    scheduledTimes.add(Long.valueOf(scheduledTime + 604800000L));
                }
            }

            // The list is non-empty here because both input lists were non-empty, so get(0) is the
            // earliest upcoming slot.
            CollectionsKt.sort(scheduledTimes);
            return ((Number) scheduledTimes.get(0)).longValue();
        }
        // If the interval is longer than the last sync took, it is counted from the sync's start,
        // otherwise from its end. Example: start 10:00, end 10:20; a 60-minute interval gives
        // 11:00, a 10-minute one gives 10:30. A negative interval falls back to one hour after the
        // chosen time.
        long lastSyncDuration = syncState.lastEndTime - syncState.lastStartTime;
        return (settings.syncInterval() > lastSyncDuration ? syncState.lastStartTime : syncState.lastEndTime)
                + (settings.syncInterval() < 0L ? 3600000L : settings.syncInterval());
    }

    /**
     * Trusts the stored running flag only if the sync service is also in the system's
     * running-service list.
     */
    public static boolean isSyncServiceRunning() {
        if (!SyncStateCompanion.getInstance().running) return false;
        Context context = AppContext.context;
        if (context == null) {
            Logger.error("AppContext.get() should never return null");
            return false;
        }

        String packageName = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo serviceInfo : am.getRunningServices(Integer.MAX_VALUE)) {
            String serviceName = serviceInfo.service.getClassName();
            if (TextUtils.equals(serviceInfo.service.getPackageName(), packageName)
                    && TextUtils.equals(serviceName, "com.cylenex.autosync.app.SyncService")) return true;
        }
        // The flag said running but no such service was found, so the stale flag is cleared for
        // later callers.
        SyncStateCompanion.getInstance().setRunning(false);
        return false;
    }

    /**
     * Same as checkMonitoringAsync, but queues a ScheduleTask of kind 2.
     */
    public static void updateAutosyncScheduleAsync() {
        Logger.info("SyncScheduler.updateAutosyncScheduleAsync");
        long currentTimeMillis = System.currentTimeMillis();
        ScheduleTask task = new ScheduleTask(currentTimeMillis, 2);
        if (BackgroundExecutors.instance == null) {
            synchronized (BackgroundExecutors.class) {
                if (BackgroundExecutors.instance == null) {
                    CallbackDispatcher dispatcher = CallbackDispatcher.getDefault();
                    ExecutorService service = Executors.newCachedThreadPool();
                    BackgroundExecutors.instance = new TaskRunner(service, dispatcher);
                }
            }
        }
        TaskRunner runner = BackgroundExecutors.instance;
        runner.executor.execute(new TaskWrapper(2, runner, task));
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public void log(Level level, String msg) {
        // Messages at Level.OFF are dropped instead of being mapped to a priority.
        if (level == Level.OFF) return;
        Log.println(toLogPriority(level), "EventBus", msg);
    }

    @Override
    public void configure(EncoderConfig config) {
        // The batched log request, log request, client info, Android client info, log event,
        // network info and compliance info encoders of the library's own configurator.
        AutoBatchedLogRequestEncoder.CONFIG.configure(config);
    }

    @Override
    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible " +
                "device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    /**
     * The bottom, left and right system-window insets are added to the given padding. The top
     * stays unchanged. The summed values are written back into padding and applied to the view.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding padding) {
        // A layout direction of 1 is right-to-left. There the left inset becomes the end padding
        // and the right inset becomes the start padding. Example: RTL with right inset 48 adds 48
        // to start.
        boolean isRtl = view.getLayoutDirection() == 1;
        padding.bottom += insets.getSystemWindowInsetBottom();
        int left = insets.getSystemWindowInsetLeft();
        int right = insets.getSystemWindowInsetRight();
        padding.start += isRtl ? right : left;
        padding.end += isRtl ? left : right;
        view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom);
        return insets;
    }

    /**
     * First tries the bounds from the Configuration's non-public windowConfiguration field through
     * reflection. If that fails, it falls back to WindowMetricsCalculator.
     */
    @Override
    public Rect getWindowBounds(Activity activity) {
        try {
            Configuration configuration = activity.getResources().getConfiguration();
            try {
                Field windowConfigurationField = Configuration.class.getDeclaredField("windowConfiguration");
                windowConfigurationField.setAccessible(true);
                Object windowConfiguration = windowConfigurationField.get(configuration);
                Object bounds = windowConfiguration.getClass().getDeclaredMethod("getBounds").invoke(windowConfiguration);
                // The result is a new Rect, so callers can change it without touching the
                // configuration's own bounds.
                return new Rect((Rect) bounds);
            } catch (Exception e) {
                // Only the four reflection failures lead to the fallback. Any other exception is
                // rethrown unchanged.
                if (!(e instanceof NoSuchFieldException) && !(e instanceof NoSuchMethodException)
                        && !(e instanceof IllegalAccessException) && !(e instanceof InvocationTargetException)) {
                    throw e;
                }
                Log.w("WindowBoundsCalculator", e);
                return WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity).getBounds();
            }
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    @Override
    public void log(Level level, String msg, Throwable th) {
        if (level != Level.OFF) {
            // The stack trace follows the message after a newline, in one log entry under the same
            // tag.
            Log.println(toLogPriority(level), "EventBus", msg + "\n" + Log.getStackTraceString(th));
        }
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        return false;
    }

    @Override
    public ProfileStoreBoundaryInterface getProfileStore() {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible " +
                "device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    @Override
    public StaticsBoundaryInterface getStatics() {
        throw new UnsupportedOperationException("This should never happen, if this method was called it means we're trying to reach into WebView APK code on an incompatible " +
                "device. This most likely means the current method is being called too early, or is being called on start-up rather than lazily");
    }

    @Override
    public String[] getTags() {
        return EMPTY_TAGS;
    }

    /**
     * The Density argument is not used. Arrangement goes straight to arrangeHorizontal.
     */
    @Override
    public void arrange(Density density, int totalSize, int[] sizes, LayoutDirection layoutDirection, int[] outPositions) {
        arrangeHorizontal(totalSize, sizes, layoutDirection, outPositions);
    }

    /**
     * outPositions needs one slot per entry in sizes. A fixed density of 1 is passed to the End
     * arrangement in place of the caller's.
     */
    public void arrangeHorizontal(int totalSize, int[] sizes, LayoutDirection layoutDirection, int[] outPositions) {
        // LTR packs children against the right edge. RTL packs them against the left edge in
        // reversed order, which keeps them at the end in both directions.
        // The library's End arrangement does exactly this.
        Arrangement.INSTANCE.getEnd().arrange(DensityKt.Density(1f, 1f), totalSize, sizes, layoutDirection, outPositions);
    }

    /**
     * Uses the same backend test as scheduleJob, so the cancel reaches wherever the job was armed.
     * Unlike cancelJob, a null context throws here instead of being logged.
     */
    public synchronized void cancelInstantUploadJob() {
        if (isUseAlarmManager()) {
            cancelJob("InstantUploadJob");
        } else {
            Context context = AppContext.context;
            if (context == null) {
                throw new IllegalStateException("AppContext.get() should never return null");
            }
            WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
            workManager.cancelAllWorkByTag("InstantUploadJob");
        }
    }

    /**
     * Cancels both the autosync and retry tags, because either may be the pending sync job.
     */
    public synchronized void cancelAutosyncJob() {
        if (isUseAlarmManager()) {
            cancelJob("AutosyncJob");
            cancelJob("RetrySyncJob");
        } else {
            Context context = AppContext.context;
            if (context == null) {
                throw new IllegalStateException("AppContext.get() should never return null");
            }
            WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
            workManager.cancelAllWorkByTag("AutosyncJob");
            workManager.cancelAllWorkByTag("RetrySyncJob");
        }
        // A nextSyncTime of zero is what updateSyncSchedule reads as "no sync pending". It is
        // saved so other readers see it.
        SyncState syncState = SyncStateCompanion.getInstance();
        syncState.nextSyncTime = 0L;
        syncState.save();
    }

    /**
     * Either marker file turns job monitoring off: the shared name is checked first, then the one
     * with the package name. The context is needed only for the second name, but a null context
     * throws even when the first file exists.
     */
    public synchronized boolean isMonitorByJobs() {
        if (monitorByJobs == null) {
            Context context = AppContext.context;
            if (context == null) {
                throw new IllegalStateException("AppContext.get() should never return null");
            }

            boolean enable = true;
            File file = new File(Environment.getExternalStorageDirectory(), ".com.cylenex.notMonitorByJobs");
            if (file.exists()) {
                enable = false;
            } else {
                file = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName() + ".notMonitorByJobs");
                if (file.exists()) {
                    enable = false;
                }
            }

            monitorByJobs = enable;
        }

        return monitorByJobs.booleanValue();
    }

    /**
     * Same marker-file rule as isMonitorByJobs, with notUseAlarmManager names. If no marker file
     * exists, AlarmManager is used.
     */
    public synchronized boolean isUseAlarmManager() {
        if (useAlarmManager == null) {
            Context context = AppContext.context;
            if (context == null) {
                throw new IllegalStateException("AppContext.get() should never return null");
            }

            boolean enable = true;
            File file = new File(Environment.getExternalStorageDirectory(), ".com.cylenex.notUseAlarmManager");
            if (file.exists()) {
                enable = false;
            } else {
                file = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName() + ".notUseAlarmManager");
                if (file.exists()) {
                    enable = false;
                }
            }

            // The result is cached before WorkManager is initialized, so initialization runs only
            // on the first call that finds a marker file.
            useAlarmManager = enable;
            if (!enable) {
                // once, as androidx.startup's provider does where the host starts it
                AppInitializer.getInstance(context).initializeComponent(WorkManagerInitializer.class);
            }
        }
        return useAlarmManager.booleanValue();
    }

    @Override
    public String toString() {
        // Only the instance with value 9 gets a readable label. Every other instance uses Object's
        // default string.
        switch (this.value) {
            case 9: {
                return "Arrangement#End";
            }
            default: {
                return super.toString();
            }
        }
    }

    /**
     * Arms one job for jobTag after delayMillis. A delay of zero or less becomes 1000 ms. Example:
     * delayMillis -5000 runs the job one second from now.
     */
    public void scheduleJob(long delayMillis, String jobTag) {
        long delay = 1000L;
        if (isUseAlarmManager()) {
            int requestCode = JobTags.requestCodeFor(jobTag);
            // In the alarm path an unknown tag returns before anything is cancelled. The
            // WorkManager path below has no such check.
            if (requestCode < 0) {
                return;
            }
            if (delayMillis > 0L) {
                delay = delayMillis;
            }

            // All three job tags are cancelled before the new alarm is set, so at most one of
            // these alarms stays pending.
            cancelJob("InstantUploadJob");
            cancelJob("RetrySyncJob");
            cancelJob("AutosyncJob");

            Context context = AppContext.context;
            if (context != null) {
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, ScheduledSyncJobReceiver.class).putExtra("JOB_TAG", jobTag);

                // FLAG_CANCEL_CURRENT replaces any pending intent with the same request code, so
                // the receiver sees this call's JOB_TAG extra.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                long runAt = System.currentTimeMillis() + delay;
                // Exact wake-up alarm that is allowed to fire even while the device is idle.
                mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, runAt, pendingIntent);

                // Only sync jobs record nextSyncTime, because updateSyncSchedule compares that
                // time with now to detect a missed sync. Instant uploads are not recorded.
                if ("AutosyncJob".equals(jobTag) || "RetrySyncJob".equals(jobTag)) {
                    SyncState syncState = SyncStateCompanion.getInstance();
                    syncState.nextSyncTime = runAt;
                    syncState.save();
                }
                Logger.info("{} scheduled to run at {}", new Object[]{jobTag,
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(Long.valueOf(runAt))});
                return;
            }
            Logger.error("AppContext.get() should never return null");
            return;
        }

        if (delayMillis > 0L) {
            delay = delayMillis;
        }
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(SyncJob.class);
        builder.addTag(jobTag);
        OneTimeWorkRequest.Builder delayedBuilder = builder.setInitialDelay(delay, TimeUnit.MILLISECONDS);
        // The job also needs a connected network, so it may start later than the requested delay.
        NetworkType requiredNetworkType = NetworkType.CONNECTED;
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(requiredNetworkType).build();
        delayedBuilder.setConstraints(constraints);

        OneTimeWorkRequest request = delayedBuilder.build();
        Context context = AppContext.context;
        if (context != null) {
            WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
            workManager.cancelAllWorkByTag("AutosyncJob");
            workManager.cancelAllWorkByTag("RetrySyncJob");
            workManager.cancelAllWorkByTag("InstantUploadJob");
            workManager.enqueue(request);

            // runAt is the earliest possible start and is recorded and logged as such. The network
            // constraint can push the real start later.
            long runAt = System.currentTimeMillis() + delay;

            if ("AutosyncJob".equals(jobTag) || "RetrySyncJob".equals(jobTag)) {
                SyncState syncState = SyncStateCompanion.getInstance();
                syncState.nextSyncTime = runAt;
                syncState.save();
            }
            Logger.info("{} scheduled to run at {}", new Object[]{jobTag,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US).format(Long.valueOf(runAt))});
            return;
        }
        Logger.error("AppContext.get() should never return null");
    }

    /**
     * Runs two phases, each under this instance's monitor and each skipped while the sync service
     * is running. The first plans the normal or retry sync. The second decides whether to arm an
     * instant-upload job.
     */
    public void updateSyncSchedule() {
        com.cylenex.autosync.app.AppHelper.ensureAppInitialized(AppContext.context);
        synchronized (this) {
            if (!isSyncServiceRunning()) {
                AppSettings settings = AppSettings.getInstance();
                SyncState syncState = SyncStateCompanion.getInstance();
                List accounts = Collections.unmodifiableList(AccountRegistry.accountList.getAccounts());
                boolean allAccountsLoggedOut = true;
                for (RemoteAccount account : (List<RemoteAccount>) accounts) {
                    if (account.isConnected()) {
                        allAccountsLoggedOut = false;
                        break;
                    }
                }

                Logger.debug("SyncScheduler.updateNormalSyncSchedule: isAutosyncAllowedForAnyFolderPair() => {}", NetworkPolicy.hasEligibleSyncTask());
                Logger.debug("SyncScheduler.updateNormalSyncSchedule: allAccountsLoggedOut => {}", allAccountsLoggedOut);

                boolean networkAvailable = syncState.status == 0 || syncState.status == 2;

                // A pending retry is dropped while offline. retryState is set to 999 in memory.
                boolean retryNeeded = NetworkPolicy.hasRetryableError();
                if (retryNeeded && !NetworkState.canSync()) {
                    Logger.info("SyncScheduler.updateNormalSyncSchedule: device is offline, cancel pending retry");
                    syncState.retryState = 999;
                    retryNeeded = false;
                }
                // && binds tighter than ||. The sync job is cancelled when every account is logged
                // out, or when no eligible task exists and there is no pending retry after a
                // manual sync. A manual sync with a pending retry therefore keeps a schedule even
                // with no eligible autosync task.
                if (!NetworkPolicy.hasEligibleSyncTask() && (!retryNeeded || syncState.lastMode != SyncMode.MANUAL_SYNC)
                        || allAccountsLoggedOut) {
                    cancelAutosyncJob();
                } else {
                    long currentTime = nextScheduledTime();
                    // When the network check passes or no retry is pending, the retry state is
                    // reset and the normal next time stands.
                    if (networkAvailable || !retryNeeded) {
                        syncState.retryState = 0;
                    } else {
                        // The retry waits PREF_ERROR_WAIT_BEFORE_RETRY after the last sync ended,
                        // 300000 ms by default. It is used only if it comes before the normal run.
                        // Example: end 10:00 with the default gives 10:05, ahead of a normal
                        // 11:00. Otherwise the retry is dropped.
                        long retryDelay = settings.preferences.getLong("PREF_ERROR_WAIT_BEFORE_RETRY", 300000L);
                        long retryTime = syncState.lastEndTime + retryDelay;
                        if (retryTime < currentTime) {
                            currentTime = retryTime;
                        } else {
                            syncState.retryState = 0;
                            retryNeeded = false;
                        }
                    }
                    long now = System.currentTimeMillis();
                    long scheduledTime = currentTime;
                    // a past time with nothing pending is moved two minutes ahead
                    if (scheduledTime < now && syncState.nextSyncTime <= 0L) {
                        scheduledTime = now + 120000L;
                    }

                    // This branch catches up. Either the time is still in the past, which happens
                    // only when a sync was pending, or the pending nextSyncTime has already
                    // passed. If syncing is not possible now, no job is armed.
                    if (scheduledTime < now || syncState.nextSyncTime > 0L && syncState.nextSyncTime < now) {
                        Logger.info("Autosync should have started at {} ({} seconds ago) but didn't", new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ",
                                Locale.US).format(Long.valueOf(syncState.nextSyncTime)), (now - syncState.nextSyncTime) / 1000L);
                        if (NetworkState.canSync()) {
                            Logger.info("Force sync to catch up");
                            cancelAutosyncJob();
                            cancelInstantUploadJob();
                            // Set after the two cancels, which reset nextSyncTime to zero, so the
                            // state records the forced start time.
                            syncState.nextSyncTime = now;
                            SyncStarter.startSync(SyncMode.NORMAL_SYNC, 0);
                        }
                    } else {
                        // The retry tag is used only when a retry survived and the last sync was
                        // manual. A difference of zero ms becomes a one-second delay inside
                        // scheduleJob.
                        if (retryNeeded && syncState.lastMode == SyncMode.MANUAL_SYNC) scheduleJob(scheduledTime - now, "RetrySyncJob");
                        else scheduleJob(scheduledTime - now, "AutosyncJob");
                    }
                }
            } else {
                Logger.info("SyncScheduler.updateNormalSyncSchedule: sync is running");
            }
        }
        synchronized (this) {
            if (!isSyncServiceRunning()) {
                SyncState syncState = SyncStateCompanion.getInstance();
                List accounts = Collections.unmodifiableList(AccountRegistry.accountList.getAccounts());
                boolean allAccountsLoggedOut = true;
                for (RemoteAccount account : (List<RemoteAccount>) accounts) {
                    if (account.isConnected()) {
                        allAccountsLoggedOut = false;
                        break;
                    }
                }

                Logger.debug("SyncScheduler.updateInstantUploadsSchedule: allAccountsLoggedOut => {}", allAccountsLoggedOut);
                // Reloaded so that pendingUploads and nextSyncTime reflect what other components
                // saved. pendingUploads is read under the syncState monitor.
                syncState.reload();
                if (!allAccountsLoggedOut && NetworkPolicy.hasEligibleSyncTask() && NetworkPolicy.hasSyncTaskWithMetering()) {
                    boolean empty;
                    synchronized (syncState) {
                        empty = syncState.pendingUploads.isEmpty();
                    }
                    // Uploads are armed 30 seconds out only when some are pending and the next
                    // sync is more than 30 seconds away. Otherwise the code falls through to
                    // cancel the instant-upload job.
                    if (!empty && syncState.nextSyncTime > System.currentTimeMillis() + 30000L) {
                        scheduleJob(30000L, "InstantUploadJob");
                        // Returning here skips the cancel below. This is the last step of the
                        // method.
                        return;
                    }
                }
                cancelInstantUploadJob();
            } else {
                Logger.info("SyncScheduler.updateInstantUploadsSchedule: sync is running");
            }
        }
    }

    /**
     * Rethrows any throwable, checked ones included, without wrapping it, because the cast to T is
     * unchecked. The RuntimeException return type lets callers write throw, so the compiler knows
     * the path ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
