/*
 * Multiplexes many unrelated posted jobs through one Runnable: tag selects a branch of run, and
 * that branch casts target to the type its job needs. Most branches delegate in a single call. The
 * longer ones recreate an activity with a reflective relaunch path below API 28, and step every
 * running spring once per frame, posting the next frame while any remain. Others load an emoji
 * font and report the outcome to a callback, or emit process-level pause and stop events. The
 * runnable keeps no state of its own between runs; everything it changes lives on the target.
 */
package app.core

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.SystemClock
import android.os.Trace
import android.view.Choreographer
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.installations.FirebaseInstallations
import java.lang.reflect.Method
import java.nio.MappedByteBuffer
import java.util.function.IntConsumer
import java.util.logging.Level
import kotlin.jvm.internal.Ref

/**
 * A tag paired with a target of the wrong type fails with ClassCastException only when run
 * executes, and any tag outside 0 to 24 falls to the final branch.
 */
class DispatchRunnable(
    val target: Any,
    val tag: Int,
) : Runnable {

    /**
     * Runs under the gate's lock: scheduled is cleared first so a later request can schedule
     * again, and the action plus afterFlush run only when activeCount is zero and the gate is not
     * closed, so the action runs while the lock is held.
     */
    private fun flushPending() {
        val gate = target as PendingWorkGate
        synchronized(gate.lock) {
            gate.scheduled = false
            if (gate.activeCount == 0 && !gate.closed) {
                gate.action.invoke()
                gate.afterFlush()
            }
        }
    }

    override fun run() {
        when (tag) {
            0 -> {
                QueuedAction.runAction(target as QueuedAction)
            }
            1 -> {
                // Recreate the activity; below API 28 try the reflective relaunch path first.
                val activity = target as Activity
                // A finishing activity is left alone at every API level.
                if (!activity.isFinishing()) {
                    val disposeRunnable: Handler = ActivityRecreateHooks.mainHandler
                    val pauseOrientation: Method? = ActivityRecreateHooks.relaunchMethod
                    val sdk: Int = Build.VERSION.SDK_INT
                    if (sdk >= 28) {
                        activity.recreate()
                    } else {
                        // True only on API 26 and 27, where the reflective relaunch method is
                        // used; for example SDK 25 gives false and reaches activity.recreate()
                        // inside the guarded block.
                        val shouldRecreate: Boolean = if (sdk == 26) true else sdk == 27
                        // On 26 or 27 the relaunch method must have been found, and below 28 the
                        // hooks must hold at least one stop method; otherwise the plain recreate
                        // at the end runs.
                        if ((!shouldRecreate || pauseOrientation != null) &&
                            (ActivityRecreateHooks.stopMethod != null || ActivityRecreateHooks.legacyStopMethod != null)
                        ) {
                            try {
                                val previousToken: Any? = ActivityRecreateHooks.tokenField.get(activity)
                                // The main thread object is read only when a token exists; a null
                                // from either field skips to the plain recreate.
                                val activityThread: Any? =
                                    if (previousToken != null) ActivityRecreateHooks.mainThreadField.get(activity) else null
                                if (activityThread != null) {
                                    val app = activity.application
                                    // The callbacks are registered before relaunching, and a task
                                    // built from them and the old token is queued on the main
                                    // handler.
                                    val markerCallbacks = RecreateCallbacks(activity)
                                    app.registerActivityLifecycleCallbacks(markerCallbacks)
                                    val markerArrayDispatch = 1
                                    disposeRunnable.post(
                                        DispatchTask(markerCallbacks, markerArrayDispatch, previousToken, false),
                                    )
                                    val cancellationDispatch = 2
                                    try {
                                        if (shouldRecreate) {
                                            pauseOrientation!!.invoke(activityThread, previousToken, null, null, 0, false, null, null, false, false)
                                        } else {
                                            activity.recreate()
                                        }
                                    } catch (injected: Throwable) {
                                        disposeRunnable.post(
                                            DispatchTask(app, cancellationDispatch, markerCallbacks, false),
                                        )
                                        throw injected
                                    }
                                    // Success queues the same cleanup task built from the
                                    // application and the callbacks, then returns without the
                                    // plain recreate.
                                    disposeRunnable.post(
                                        DispatchTask(app, cancellationDispatch, markerCallbacks, false),
                                    )
                                    return
                                }
                            } catch (unused: Throwable) {
                                // Fall back to a plain recreate below.
                            }
                        }
                        activity.recreate()
                    }
                }
            }
            2 -> {
                Trace.beginSection("measureAndLayout")
                // Each call gets its own trace section closed in finally, so a throw still ends
                // the section; V is cleared only when both calls return normally.
                try {
                    (target as androidx.compose.ui.platform.f).g.v(true)
                } finally {
                    Trace.endSection()
                }

                Trace.beginSection("checkForSemanticsChanges")
                try {
                    (target as androidx.compose.ui.platform.f).n()
                } finally {
                    Trace.endSection()
                }

                (target as androidx.compose.ui.platform.f).V = false
            }
            3 -> {
                // Frame tick: step every running spring, finish settled ones and post the next frame.
                val handler: AnimationFrameHandler =
                    (target as AnimationFrameHandler).dispatcher.handler as AnimationFrameHandler
                val currentTime = SystemClock.uptimeMillis()
                val animations = handler.animations
                val delayIgnoreTime = SystemClock.uptimeMillis()
                var i = 0
                // The size is reread each pass; finished entries are nulled rather than removed,
                // so indices stay valid while iterating.
                while (i < animations.size) {
                    val animation = animations.get(i) as SpringMotion?
                    i++
                    if (animation == null) continue
                    val map = handler.delays
                    val endTime = map.get(animation) as Long?
                    if (endTime != null) {
                        // A delayed spring is skipped each frame until its recorded end time is
                        // earlier than now; its entry is then removed and it steps this frame.
                        if (endTime < delayIgnoreTime) {
                            map.remove(animation)
                        } else {
                            continue
                        }
                    }

                    val lastTime = animation.lastFrameTime
                    // Zero marks a spring's first frame: only the time is recorded and the current
                    // value applied, so no step is taken from a stale timestamp.
                    if (lastTime == 0L) {
                        animation.lastFrameTime = currentTime
                        animation.applyValue(animation.value)
                        continue
                    }

                    animation.lastFrameTime = currentTime
                    val damping = SpringMotion.frameHandler().durationScale
                    // Elapsed milliseconds are divided by the duration scale: 16 ms at scale 0.5
                    // gives 32, at scale 2 gives 8; a scale of zero uses Int.MAX_VALUE
                    // milliseconds as the step.
                    val dt: Long = if (damping == 0.0f) 2147483647L else ((currentTime - lastTime) / damping).toLong()
                    val finishedFlag: Boolean
                    if (animation.skipToEnd) {
                        // Float.MAX_VALUE in pendingFinalPosition means no retarget is waiting; a
                        // waiting target is applied before snapping to it.
                        if (animation.pendingFinalPosition != Float.MAX_VALUE.toFloat()) {
                            animation.spring.finalPosition = animation.pendingFinalPosition.toDouble()
                            animation.pendingFinalPosition = Float.MAX_VALUE.toFloat()
                        }
                        animation.value = animation.spring.finalPosition.toFloat()
                        animation.velocity = 0.0f
                        animation.skipToEnd = false
                        finishedFlag = true
                    } else {
                        val spring = animation.spring
                        if (animation.pendingFinalPosition != Float.MAX_VALUE.toFloat()) {
                            // Step half the frame towards the old target, then half towards the new one.
                            val halfDt = dt / 2L
                            val midState = spring.step(animation.value, animation.velocity, halfDt)
                            val retargeted = animation.spring
                            retargeted.finalPosition = animation.pendingFinalPosition.toDouble()
                            animation.pendingFinalPosition = Float.MAX_VALUE.toFloat()
                            val endState = retargeted.step(midState.value, midState.velocity, halfDt)
                            animation.value = endState.value
                            animation.velocity = endState.velocity
                        } else {
                            val state = spring.step(animation.value, animation.velocity, dt)
                            animation.value = state.value
                            animation.velocity = state.velocity
                        }
                        // Clamped before the settle test, so a spring pushed past a bound is
                        // judged at that bound.
                        animation.value = Math.max(animation.value, animation.minValue)
                        animation.value = Math.min(animation.value, animation.maxValue)
                        val settleSpring = animation.spring
                        // Settling needs both speed and distance to the target below their spring
                        // thresholds; then the value snaps exactly to the target.
                        if (Math.abs(animation.velocity) < settleSpring.velocityThreshold &&
                            Math.abs(animation.value - settleSpring.finalPosition.toFloat()) < settleSpring.valueThreshold
                        ) {
                            animation.value = animation.spring.finalPosition.toFloat()
                            animation.velocity = 0.0f
                            finishedFlag = true
                        } else {
                            finishedFlag = false
                        }
                    }
                    // Clamped again because the snap to the target, or the skip-to-end path, can
                    // move the value outside the range.
                    animation.value = Math.min(animation.value, animation.maxValue)
                    animation.value = Math.max(animation.value, animation.minValue)
                    animation.applyValue(animation.value)
                    if (!finishedFlag) continue

                    val endListeners = animation.endListeners
                    animation.running = false
                    val activeHandler = SpringMotion.frameHandler()
                    activeHandler.delays.remove(animation)
                    val list = activeHandler.animations
                    val removeIndex = list.indexOf(animation)
                    if (removeIndex >= 0) {
                        // The slot is nulled instead of removed so the outer index loop keeps its
                        // place; listDirty asks for compaction after the loop.
                        list[removeIndex] = null
                        activeHandler.listDirty = true
                    }
                    // Resetting the frame time makes a later restart take the first-frame path
                    // again.
                    animation.lastFrameTime = 0L
                    animation.started = false
                    var j = 0
                    while (j < endListeners.size) {
                        if (endListeners[j] != null) {
                            val chipHandler = endListeners[j] as SeekEndListener
                            val finishValue = animation.value
                            val chip = chipHandler.controller
                            val endEvent = TransitionNotice.END
                            val manager = chip.transition
                            // Below 1 the transition is sought with (-1, current play time), then
                            // (total duration, -1), the play time set to the total, onReset run
                            // and running animators cleared, after which the first child's
                            // detached pending transition gets END with true; at 1 or more the
                            // transition gets END with false.
                            if (finishValue < 1.0f) {
                                val totalDuration = manager.totalDuration
                                val firstChild = manager.childAt(0)
                                val pending = firstChild.pendingTransition
                                firstChild.pendingTransition = null
                                manager.seek(-1L, chip.currentPlayTime)
                                manager.seek(totalDuration, -1L)
                                chip.currentPlayTime = totalDuration
                                val onReset = chip.onReset
                                onReset?.run()
                                manager.runningAnimators.clear()
                                if (pending != null) {
                                    pending.notifyListeners(pending, endEvent, true)
                                }
                            } else {
                                manager.notifyListeners(manager, endEvent, false)
                            }
                        }
                        j++
                    }
                    if (endListeners.size - 1 >= 0) {
                        // Drop the listener slots that were cleared during dispatch.
                        for (k in (endListeners.size - 1) downTo 0) {
                            if (endListeners[k] == null) endListeners.removeAt(k)
                        }
                    }
                }

                if (handler.listDirty) {
                    // Compaction walks back to front so each removal leaves unvisited indices
                    // unchanged.
                    for (k in (animations.size - 1) downTo 0) {
                        if (animations[k] == null) animations.removeAt(k)
                    }
                    if (animations.size == 0) {
                        // On API 33 and later the scale watcher is unregistered once no spring
                        // remains.
                        if (Build.VERSION.SDK_INT >= 33) {
                            handler.scaleWatcher.unregister()
                        }
                    }
                    handler.listDirty = false
                }

                // Another frame is posted only while springs remain, so ticking stops from here
                // when the list empties.
                if (animations.size > 0) {
                    val scheduler = handler.scheduler
                    val self = handler.frameRunnable
                    (scheduler.choreographer as Choreographer).postFrameCallback(FrameCallbackAdapter(0, self))
                }
            }
            4 -> {
                (target as IntConsumer).accept(3)
            }
            5 -> {
                (target as CarouselLayoutManager).B0()
            }
            6 -> {
                (target as ToggleTarget).setActive(true)
            }
            7 -> {
                val closeable = target as AutoCloseable
                try {
                    PathJoiner.closeResource(closeable)
                } catch (e: Exception) {
                    // Catching InterruptedException clears the thread's interrupt status, so it is
                    // set again before logging.
                    if (e is InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                    // Any Exception from close is logged as a warning and swallowed; Errors still
                    // propagate.
                    com.google.common.util.concurrent.c.a.a().log(Level.WARNING, "thrown by close()", e)
                }
            }
            8 -> {
                // Run the pending runnable once and clear it.
                val self = target as PendingRunnableHolder
                // run happens before pending is cleared, so if it throws, pending stays set and a
                // later dispatch runs it again.
                if (self.pending != null) {
                    self.pending!!.run()
                    self.pending = null
                }
            }
            9 -> {
                DeferredTask.runDeferred(target as DeferredTask)
            }
            10 -> {
                // The reference is read when the task runs, not when it was created; a null
                // element does nothing.
                val block = (target as Ref.ObjectRef<*>).element as Function0Lambda?
                block?.invoke()
            }
            11 -> {
                ListCallbacks.dispatch(target as ArrayList<*>, 4)
            }
            12 -> {
                // Sync the end icon with the dropdown's popup state.
                val wrapper = target as DropdownIconDelegate
                val isShowing = wrapper.autoCompleteView.isPopupShowing()
                wrapper.setEndIconChecked(isShowing)
                wrapper.dropdownShowing = isShowing
            }
            13 -> {
                (target as ResultConsumer).accept(ListPayload(emptyList()))
            }
            14 -> {
                FirebaseInstallations.c(target as FirebaseInstallations)
            }
            15 -> {
                // Fetch the emoji font, build its metadata repo and report the result to the callback.
                val loader = target as FontLoaderTask
                synchronized(loader.lock) {
                    // Without a callback the fetch is skipped entirely.
                    if (loader.callback == null) return
                }

                val err: Throwable = try {
                    val fontInfo = loader.fetchFont()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.lock) { }
                    }
                    // Any non-zero result, for example 1, throws "fetchFonts result is not OK.
                    // (1)", which the catch below routes to onFailed.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }

                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                    val result = try {
                        Trace.beginSection(TraceNames.truncate("TypefaceCompat.createFromFontInfo"))
                        val typeface = try {
                            TypefaceSupport.impl.createFromFontInfo(loader.context, arrayOf(fontInfo), 0)
                        } finally {
                            Trace.endSection()
                        }

                        val buffer: MappedByteBuffer? = TextHelpers.mapFontFile(loader.context, fontInfo.uri)
                        // A missing buffer or typeface also ends in onFailed through the catch.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }

                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            EmojiMetadataRepo(typeface, MetadataParser.parse(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // onLoaded runs inside the try, so a throw from it is passed to onFailed as
                    // well; cleanUp runs on both paths.
                    synchronized(loader.lock) {
                        loader.callback?.onLoaded(result)
                    }
                    loader.cleanUp()
                    return
                } catch (e: Throwable) {
                    e
                }
                synchronized(loader.lock) {
                    loader.callback?.onFailed(err)
                }
                loader.cleanUp()
            }
            16 -> {
                val iterator = (target as androidx.fragment.app.z).n.iterator()
                // An empty collection does nothing; otherwise the exception built from the
                // iterator is thrown.
                if (iterator.hasNext()) {
                    throw StringUtils.unexpectedEntry(iterator)
                }
            }
            17 -> {
                flushPending()
            }
            18 -> {
                // A null target is accepted and skipped.
                val helper = target as CancellableJob?
                if (helper != null) helper.cancel(null)
            }
            19 -> {
                com.google.android.material.button.a.a(target as com.google.android.material.button.a)
            }
            20 -> {
                // Send ON_PAUSE / ON_STOP once nothing is resumed / started any more.
                val owner: ProcessLifecycleTracker = target as ProcessLifecycleTracker
                val registry: LifecycleEventRegistry = owner.registry
                // ON_STOP also requires pauseSent, so a stop follows a pause: with resumedCount 0
                // and startedCount 1 only ON_PAUSE is sent.
                if (owner.resumedCount == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCount == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            21 -> {
                PostedTask.execute(target as PostedTask)
            }
            22 -> {
                // Keep settling while the drag helper is moving, else apply the target state.
                val wrapper = target as StateSettlingTask
                // posted is cleared at the start of every run, whichever path follows.
                wrapper.posted = false
                val behavior = wrapper.behavior as SideSheetBehavior
                val viewDrag = behavior.i
                if (viewDrag != null && viewDrag.keepSettling()) {
                    wrapper.settleTo(wrapper.targetState)
                } else if (behavior.h == 2) {
                    behavior.x(wrapper.targetState)
                }
            }
            23 -> {
                // Detach the view from its parent.
                val textView = (target as DetachableView).view
                val parentView = textView.parent
                // A null or non-ViewGroup parent leaves the view as it is.
                if (parentView is ViewGroup) {
                    parentView.removeView(textView)
                }
            }
            24 -> {
                (target as TextInputLayout).p.requestLayout()
            }
            else -> {
                // Every tag not matched above lands here, so its target must be a WorkInitializer.
                val stg = target as WorkInitializer
                (stg.d as SQLiteEventStore).y(StoreCallback(stg, 13))
            }
        }
    }
}
