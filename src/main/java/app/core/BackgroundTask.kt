/*
 * Runs one of three unrelated jobs, chosen by kind, and casts the five untyped fields back to the
 * types that job needs. Kind 0 measures text in a nested Compose snapshot and applies the snapshot
 * to its parent. Kind 1 runs a lambda inside an optional trace section and reports the outcome to
 * a LiveData and a future. Every other kind uploads one file and records the first failure shared
 * by sibling uploads. Callers of the first constructor must put each value in the slot its branch
 * casts.
 */
package app.core

import android.os.Trace
import androidx.compose.runtime.snapshots.MutableSnapshot
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.text.ParagraphIntrinsics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.resolveDefaults
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.MutableLiveData
import androidx.tracing.Trace as Tracing
import androidx.work.Operation
import androidx.work.Tracer
import java.io.Serializable
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref

/**
 * Runs one of three jobs selected by [kind]:
 * 0 - background text measurement, 1 - traced operation, other - file upload.
 */
class BackgroundTask : Runnable {
    /**
     * Every value except 0 and 1 takes the upload branch of run.
     */
    @JvmField
    val kind: Int

    /**
     * Each branch of run casts these slots, so a value of the wrong class fails with
     * ClassCastException when run starts, not when the task is built.
     */
    @JvmField
    val source: Any?

    @JvmField
    val input: Any?

    @JvmField
    val tag: Serializable?

    @JvmField
    val executor: Any?

    @JvmField
    val callback: Any?

    constructor(source: Any?, input: Any?, tag: Serializable?, executor: Any?, callback: Any?, kind: Int) {
        this.source = source
        this.input = input
        this.tag = tag
        this.executor = executor
        this.callback = callback
        this.kind = kind
    }

    /**
     * Builds a kind 1 task: tag is the trace section name, input is the work, executor is the
     * LiveData and callback is the completer.
     */
    constructor(repository: Tracer, msg: String, source: () -> Unit, subscriber: MutableLiveData<Operation.State>, itemListener: CallbackToFutureAdapter.Completer<Operation.State.SUCCESS>) {
        this.kind = 1
        this.source = repository
        this.tag = msg
        this.input = source
        this.executor = subscriber
        this.callback = itemListener
    }

    override fun run() {
        when (this.kind) {
            0 -> {
                val style = this.source as TextStyle
                val layoutDirection = this.input as LayoutDirection
                val text = this.tag as String
                val density = this.executor as Density
                val fontResolver = this.callback as FontFamily.Resolver
                Trace.beginSection("BackgroundTextMeasurement")
                try {
                    // Nesting needs a mutable parent; if the current snapshot is not mutable, the
                    // task throws before any layout work.
                    val current = Snapshot.current
                    val mutableParent = if (current is MutableSnapshot) current else null
                    val nested = mutableParent?.takeNestedMutableSnapshot(null, null)
                        ?: throw IllegalStateException("Cannot create a mutable snapshot of an read-only snapshot")
                    try {
                        // enter makes the nested snapshot current and restores the previous one
                        // even when measurement throws.
                        nested.enter {
                            val resolvedStyle = resolveDefaults(style, layoutDirection)
                            // Building the intrinsics and reading the max width lays the text out.
                            ParagraphIntrinsics(text, resolvedStyle, emptyList(), emptyList(), density, fontResolver).maxIntrinsicWidth
                        }
                    } catch (e: Throwable) {
                        nested.dispose()
                        throw e
                    }
                    // check throws if applying the nested snapshot to its parent did not succeed.
                    nested.apply().check()
                    nested.dispose()
                } finally {
                    Trace.endSection()
                }
            }

            1 -> {
                val msg = this.tag as String
                val source = this.input as () -> Unit
                val subscriber = this.executor as MutableLiveData<Operation.State>
                val itemListener = this.callback as CallbackToFutureAdapter.Completer<Operation.State.SUCCESS>
                // Read once, so opening and closing the section follow the same answer even if
                // tracing changes while the work runs.
                val areTracesAvailable = Tracing.isEnabled()
                try {
                    if (areTracesAvailable) {
                        Tracing.beginSection(msg)
                    }
                    try {
                        source.invoke()
                        // postValue delivers the state to LiveData observers asynchronously, and
                        // set completes the future that waits on this task.
                        val onComplete: Operation.State.SUCCESS = Operation.SUCCESS
                        subscriber.postValue(onComplete)
                        itemListener.set(onComplete)
                    } catch (e: Throwable) {
                        // Throwable is caught, so errors as well as exceptions end as FAILURE and
                        // an exceptional future instead of leaving run.
                        subscriber.postValue(Operation.State.FAILURE(e))
                        itemListener.setException(e)
                    }
                } finally {
                    if (areTracesAvailable) {
                        Trace.endSection()
                    }
                }
            }

            else -> {
                val actions = this.source as SyncExecutor
                val localFile = this.input as FileEntry
                val parents = this.tag as HashMap<Any?, Any?>
                val taskExecutor = this.executor as ExecutorService
                val exceptionPtr = this.callback as Ref.ObjectRef<Any?>
                try {
                    actions.engine.throwIfCancelled()
                    val task = SyncTask(actions.progress, false, localFile.path, localFile.length())
                    try {
                        actions.uploadLocalFile(task, localFile, parents)
                    } finally {
                        // The task is cancelled whether the upload returns or throws.
                        task.cancel()
                    }
                } catch (e: Exception) {
                    Logger.error("Exception occurred while uploading {}", localFile.path, e)
                    // Uploads share exceptionPtr; locking on actions makes the check and the set
                    // atomic, so only the first exception is kept and later ones are only logged.
                    synchronized(actions) {
                        if ((exceptionPtr.element == null)) {
                            exceptionPtr.element = e
                        }
                    }
                    // shutdownNow stops queued uploads and interrupts running ones, so one failure
                    // ends the whole batch.
                    taskExecutor.shutdownNow()
                }
            }
        }
    }
}
