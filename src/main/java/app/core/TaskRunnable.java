/*
 * Packs many small deferred jobs into one Runnable. The kind chosen at construction picks the
 * branch that run takes, and target is cast to the type that branch expects, so a mismatched pair
 * fails with ClassCastException. The branches cover a list auto-scroll loop, bottom-sheet
 * settling, filling a profile from a fetched user, fragment, menu and view callbacks, draining an
 * OkHttp task queue, and a billing timeout. The auto-scroll branch reposts this same object to run
 * again.
 */
package app.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.datatransport.runtime.logging.Logging;
import com.google.android.gms.internal.play_billing.zzjd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.cylenex.drivesync.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import kotlin.ResultKt;
import okhttp3.internal.concurrent.Task;
import okhttp3.internal.concurrent.TaskLoggerKt;
import okhttp3.internal.concurrent.TaskQueue;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                ListScrollHelper helper = (ListScrollHelper) target;
                PopupListView view = helper.targetView;
                ClampedScroller scroller = helper.scroller;

                // Returning without reposting ends the loop, since only the repost below schedules
                // the next frame.
                if (!helper.animating) {
                    return;
                }

                // Restarts the scroller's clock: start and last-update time become now, a stopTime
                // of -1 means no stop has been asked for, and stopValue becomes 0.5.
                if (helper.needsReset) {
                    helper.needsReset = false;
                    long now = AnimationUtils.currentAnimationTimeMillis();
                    scroller.startTime = now;
                    scroller.stopTime = -1L;
                    scroller.lastUpdateTime = now;
                    scroller.stopValue = 0.5f;
                }

                // && binds tighter than ||, so the loop ends when a stop was asked for and its
                // ramp-down has passed, or whenever the helper says not to animate; with stopTime
                // 1000 and rampDownDuration 500, it ends after time 1500.
                if (scroller.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration || !helper.shouldAnimate()) {
                    helper.animating = false;
                    return;
                }

                // Sends one synthetic ACTION_CANCEL (action 3) so the list drops the touch gesture
                // it was tracking before it scrolls by itself; recycle returns the event to the
                // pool.
                if (helper.needsCancel) {
                    helper.needsCancel = false;
                    long eventTime = SystemClock.uptimeMillis();
                    MotionEvent e = MotionEvent.obtain(eventTime, eventTime, 3, 0.0f, 0.0f, 0);
                    view.onTouchEvent(e);
                    e.recycle();
                }

                // A lastUpdateTime of 0 means the scroller was never started; the error is logged
                // and the loop isn't reposted.
                if (scroller.lastUpdateTime != 0) {
                    long time = AnimationUtils.currentAnimationTimeMillis();
                    float value = scroller.getValueAt(time);
                    long sinceLast = time - scroller.lastUpdateTime;
                    scroller.lastUpdateTime = time;
                    // Pixels = elapsed ms × (4v − 4v²) × velocity, where 4v − 4v² peaks at 1 for v
                    // = 0.5; 16 ms at v = 0.5 with velocity 2 scrolls 32 pixels, and the int cast
                    // truncates toward zero.
                    float dy = (sinceLast) * (value * 4.0f + -4.0f * value * value) * scroller.velocity;
                    helper.listView.scrollListBy((int) dy);
                    // Reposts this runnable for the next animation frame, which keeps the loop
                    // going.
                    view.postOnAnimation(this);
                } else {
                    AppLog.illegalState("Cannot compute scroll delta before calling start()");
                }
                break;
            case 2:
                SettleTracker tracker = (SettleTracker) target;
                tracker.posted = false;
                BottomSheetBehavior bs = (BottomSheetBehavior) tracker.behavior;
                DragHelper dragHelper = tracker.dragHelper;
                // Once settling is over, or there's no drag helper, a sheet still in state 2
                // (STATE_SETTLING) is moved to the target state; otherwise the tracker continues
                // toward it.
                if (dragHelper == null || !dragHelper.continueSettling()) {
                    if (bs.getState() == 2) {
                        bs.setState(tracker.targetState);
                    }
                } else {
                    tracker.continueSettling(tracker.targetState);
                }
                break;
            case 3:
                PendingResult pending = (PendingResult) target;
                ResultHandler handler = (ResultHandler) pending.handler;
                UserInfo remoteInfo = (UserInfo) pending.value;
                Exception e = (Exception) pending.failure;
                AccountProfile profile = (AccountProfile) handler.profile;
                if (e != null) {
                    return;
                }
                // Throws NullPointerException if no user info came back.
                remoteInfo.getClass();
                String userId = (String) remoteInfo.id;
                if (userId == null) {
                    throw new NullPointerException();
                }
                // The id is stored before the name is checked, so a failure over a missing name
                // still leaves the new id in place.
                profile.userId = userId;
                String userName = (String) remoteInfo.displayName;
                // An empty display name is replaced by one derived from the email by
                // TextHelpers.nameOf.
                if (TextUtils.isEmpty(userName)) {
                    userName = TextHelpers.nameOf((String) remoteInfo.email);
                }
                if (userName == null) {
                    throw new NullPointerException();
                }
                profile.userName = userName;
                break;
            case 4:
                DialogFragment dlgFrag = (DialogFragment) target;
                // The fragment's own dismiss listener acts only while it holds a dialog.
                if (dlgFrag.getDialog() != null) {
                    dlgFrag.onDismiss(dlgFrag.getDialog());
                }
                break;
            case 5:
                PopupListView sc = (PopupListView) target;
                sc.hoverRunnable = null;
                sc.drawableStateChanged();
                break;
            case 6:
                DeferredTask lis = (DeferredTask) target;
                lis.execute();
                break;
            case 7:
                ScrollbarFader labels = (ScrollbarFader) target;
                ValueAnimator va = labels.animator;
                int currentState = labels.animationState;
                // State 1 cancels the running animation first, state 2 just starts the fade, and
                // any other state returns with nothing changed.
                if (currentState != 1) {
                    if (currentState != 2) {
                        return;
                    }
                } else {
                    va.cancel();
                }
                // The animator runs from its current value down to 0 over 500 ms, so a fade
                // started midway has no jump.
                labels.animationState = 3;
                va.setFloatValues(((Float) va.getAnimatedValue()).floatValue(), 0.0f);
                va.setDuration(500);
                va.start();
                break;
            case 8:
                FingerprintDialog fpf = (FingerprintDialog) target;
                Context context = fpf.getContext();
                // A detached dialog has no context to load the help string from, so the reset is
                // skipped with a warning.
                if (context == null) {
                    Log.w("FingerprintFragment", "Not resetting the dialog. Context is null.");
                } else {
                    // Puts the dialog back in state 1, with the touch-sensor prompt as its help
                    // message.
                    fpf.dialogModel.setDialogState(1);
                    fpf.dialogModel.setHelpMessage(context.getString(R.string.fingerprint_dialog_touch_sensor));
                }
                break;
            case 9:
                Fragment frag = (Fragment) target;
                frag.startPostponedEnterTransition();
                break;
            case 10:
                FragmentManager manager = (FragmentManager) target;
                manager.executePendingTransactions();
                break;
            case 11:
                DeferredListAdapter adapter = (DeferredListAdapter) target;
                // The flag is cleared before dispatching, so dispatchUpdates runs with no update
                // marked as posted.
                adapter.updatePosted = false;
                adapter.dispatchUpdates();
                break;
            case 12:
                ScopedResource co = (ScopedResource) target;
                co.release();
                ResultKt.createFailure(null);
                throw null;

            case 13:
                Object obj;
                // The pending value is taken and reset to NOT_SET under dataLock, so a value
                // stored after this point stays pending; setValue then runs without holding the
                // lock.
                synchronized (((ObservableValue) target).dataLock) {
                    obj = ((ObservableValue) target).pendingData;
                    ((ObservableValue) target).pendingData = ObservableValue.NOT_SET;
                }
                ((ObservableValue) target).setValue(obj);
                break;
            case 14:
                ListFragment at = (ListFragment) target;
                ViewGroup vg = at.getListView();
                vg.focusableViewAvailable(vg);
                break;
            case 15:
                // PreferenceGroup's id recycle cache, which this case cleared, is package-private and
                // has no public way to clear it.
                break;
            case 16:
                PreferenceListHost lmm = (PreferenceListHost) target;
                lmm.bindPreferences();
                break;
            case 17:
                SavedStateHolder instanceState = (SavedStateHolder) target;
                // Skipped when there's no owner; otherwise the saved state is restored.
                if (instanceState.owner == null) {
                    return;
                }
                instanceState.restore(instanceState.state);
                break;
            case 18:
                // Only Exceptions are caught and logged; Errors still propagate out of run.
                try {
                    Runnable runnable = (Runnable) target;
                    runnable.run();
                } catch (Exception e3) {
                    Logging.e("Executor", "Background execution failure.", e3);
                }
                break;
            case 19:
                SearchView.SearchAutoComplete searchViewSac = (SearchView.SearchAutoComplete) target;
                // The view's own pending-request flag is private to it, so the keyboard is asked for
                // on every run.
                ((InputMethodManager) searchViewSac.getContext().getSystemService("input_method")).showSoftInput(searchViewSac, 0);
                break;
            case 20:
                StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) target;
                // An idle scroll state is when the manager checks its spans for gaps.
                sglm.onScrollStateChanged(0);
                break;
            case 21:
                drainQueue();
                break;
            case 22:
                TextInputLayout dropdownTil = (TextInputLayout) target;
                // The end icon is found by its Material id and clicked as a tap would;
                // jumpDrawablesToCurrentState then skips the pressed-state animation.
                View endIconBtn = dropdownTil.findViewById(com.google.android.material.R.id.text_input_end_icon);
                endIconBtn.performClick();
                endIconBtn.jumpDrawablesToCurrentState();
                break;
            case 23:
                Toolbar tb = (Toolbar) target;
                tb.showOverflowMenu();
                break;
            case 24:
                ToolbarMenuHost decorView = (ToolbarMenuHost) target;
                Window.Callback callback = decorView.windowCallback;
                Menu menu = decorView.getMenu();
                MenuBuilder panelMenu;
                if (menu instanceof MenuBuilder) {
                    panelMenu = (MenuBuilder) menu;
                } else {
                    panelMenu = null;
                }
                if (panelMenu != null) {
                    panelMenu.stopDispatchingItemsChanged();
                }
                try {
                    // The menu is rebuilt from scratch through panel 0, the options panel; if the
                    // callback declines to create or prepare it, the menu is left empty.
                    menu.clear();
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                } finally {
                    // Restarted in finally, so an exception during the rebuild doesn't leave the
                    // menu's item-change dispatch paused.
                    if (panelMenu != null) {
                        panelMenu.startDispatchingItemsChanged();
                    }
                }
                break;
            case 25:
                synchronized (this) {
                    ((ViewUpdater) target).scheduled = false;
                }
                while (ViewUpdater.pendingQueue.poll() != null) {
                }
                // A detached view is updated later through the shared attach listener, which is
                // removed before being added so it is registered at most once; an attached view
                // updates now.
                if (!((ViewUpdater) target).view.isAttachedToWindow()) {
                    ((ViewUpdater) target).view.removeOnAttachStateChangeListener(ViewUpdater.attachListener);
                    ((ViewUpdater) target).view.addOnAttachStateChangeListener(ViewUpdater.attachListener);
                } else {
                    ((ViewUpdater) target).update();
                }
                break;
            case 26:
                DragHelper helper2 = (DragHelper) target;
                helper2.setDragState(0);
                break;
            // Any kind not matched by a case, such as 27 or a negative value, lands here.
            default:
                BillingTimeoutTask workRequest = (BillingTimeoutTask) target;
                BillingConnection connection = workRequest.client;
                // The connection state is set to 0 before the timeout is logged and the timeout
                // result is delivered to the request.
                connection.setState(0);
                // zzx is the shaded reason enum's EXECUTE_ASYNC_TIMEOUT.
                connection.logFailure(workRequest.operation, zzjd.zzx, BillingResults.serviceTimeout);
                workRequest.deliver(BillingResults.serviceTimeout);
                break;
            // Labels match by value, not by position, so kind 0 reaches this case even though it
            // follows default.
            case 0:
                // The target is a Compose host view (AndroidComposeView, whose class file javac
                // can't read, so it is held as a View). Drops any other pending posts of this
                // runnable. Resending the view's last motion event needs the view's private event
                // state, which no public member reaches; the view's own runnable does that.
                View cv = (View) target;
                cv.removeCallbacks(this);
                break;
        }
    }

    /**
     * Runs queued OkHttp tasks on the current thread until the scheduler has none ready. Each pass
     * runs one task with the thread renamed after it, then, under the scheduler's lock, reports
     * the result through afterRun and takes the next task.
     */
    private void drainQueue() {
        TaskScheduler runner = (TaskScheduler) target;
        Task cls = null;
        synchronized (runner) {
            // runCount grows on every call, even when no task is ready.
            int rc = runner.runCount + 1;
            runner.runCount = rc;
            cls = runner.nextTask();
        }
        if (cls == null) return;

        Thread curt = Thread.currentThread();
        String origName = curt.getName();
        try {
            while (true) {
                // The thread carries the task's name while it runs; the original name is put back
                // on every exit path.
                curt.setName(cls.getName());
                Logger logger = ((TaskScheduler) target).logger;
                TaskQueue ocl = cls.getQueue$okhttp();
                long startNs = -1;
                boolean isLoggable = logger.isLoggable(Level.FINE);
                if (isLoggable) {
                    startNs = System.nanoTime();
                    CollectionUtils.log(logger, cls, ocl, "starting");
                }
                // finished turns true only if runOnce returns, so the log can tell a completed run
                // from one that threw.
                boolean finished = false;
                long delayNs = -1;
                try {
                    delayNs = cls.runOnce();
                    finished = true;
                } finally {
                    if (isLoggable) {
                        if (!finished) {
                            CollectionUtils.log(logger, cls, ocl, "failed a run in " + TaskLoggerKt.formatDuration((System.nanoTime()) - startNs));
                        } else {
                            CollectionUtils.log(logger, cls, ocl, "finished run in " + TaskLoggerKt.formatDuration((System.nanoTime()) - startNs));
                        }
                    }
                }

                synchronized (runner) {
                    // The finished run, with its returned delay, is reported and the next task
                    // taken in the same locked block.
                    TaskScheduler.afterRun(runner, cls, delayNs, true);
                    cls = runner.nextTask();
                }
                if (cls == null) {
                    break;
                }
            }
        } catch (Throwable t) {
            try {
                synchronized (runner) {
                    // A task that threw is reported with delay -1 and false before the throwable
                    // is handled.
                    TaskScheduler.afterRun(runner, cls, -1L, false);
                }
                // Anything other than an InterruptedException is rethrown; an interrupt is
                // swallowed, but the thread's interrupt flag is set again so callers can still see
                // it.
                if (!(t instanceof InterruptedException)) {
                    throw t;
                }
                Thread.currentThread().interrupt();
            } finally {
                curt.setName(origName);
            }
        }

        curt.setName(origName);
    }
}
