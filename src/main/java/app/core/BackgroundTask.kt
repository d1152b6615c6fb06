package app.core

import android.os.Trace
import androidx.compose.ui.unit.LayoutDirection
import androidx.concurrent.futures.b
import java.io.Serializable
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref

/**
 * Runs one of three jobs selected by [kind]:
 * 0 - background text measurement, 1 - traced operation, other - file upload.
 */
class BackgroundTask : Runnable {
    @JvmField
    val kind: Int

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
     * In this kind-1 layout, tag holds the message, input the block, executor the sink and
     * callback the listener.
     */
    constructor(repository: TracingHelper, msg: String, source: Block, subscriber: StateSink, itemListener: b) {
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
                val style = this.source as TextStyleSpec
                val layoutDirection = this.input as LayoutDirection
                val text = this.tag as String
                val density = this.executor as DensitySpec
                val fontResolver = this.callback as FontResolver
                Trace.beginSection("BackgroundTextMeasurement")
                try {
                    val current = Snapshots.currentSnapshot()
                    val mutableParent = if (current is MutableStateSnapshot) current else null
                    // Measurement runs inside a nested mutable snapshot; a read-only current
                    // snapshot throws instead.
                    val nested = mutableParent?.takeNestedMutableSnapshot(null, null)
                        ?: throw IllegalStateException("Cannot create a mutable snapshot of an read-only snapshot")
                    try {
                        val snapshot = nested.makeCurrent()
                        try {
                            val resolvedStyle = TextStyleDefaults.resolve(style, layoutDirection)
                            TextIntrinsics(text, resolvedStyle, emptyList(), emptyList(), fontResolver, density).measure()
                        } finally {
                            // The previous snapshot is restored even when measurement throws.
                            StateSnapshot.restoreCurrent(snapshot)
                        }
                    } catch (e: Throwable) {
                        // On failure the nested snapshot is disposed and the error rethrown; on
                        // success its changes are applied and checked before it is disposed.
                        nested.dispose()
                        throw e
                    }
                    nested.applyChanges().check()
                    nested.dispose()
                } finally {
                    Trace.endSection()
                }
            }

            1 -> {
                val msg = this.tag as String
                val source = this.input as Block
                val subscriber = this.executor as StateSink
                val itemListener = this.callback as b
                // Tracing is checked once so that endSection matches beginSection.
                val areTracesAvailable = Tracing.isEnabled()
                try {
                    if (areTracesAvailable) {
                        Trace.beginSection(Tracing.sectionLabel(msg))
                    }
                    try {
                        source.invoke()
                        val onComplete: SuccessState = OperationStates.SUCCESS
                        // The result goes to both the sink and the listener; failures are
                        // reported, not rethrown.
                        subscriber.postValue(onComplete)
                        itemListener.a(onComplete)
                    } catch (e: Throwable) {
                        subscriber.postValue(FailureState(e))
                        itemListener.b(e)
                    }
                } finally {
                    if (areTracesAvailable) {
                        Trace.endSection()
                    }
                }
            }

            else -> {
                val googleDriveSyncHelper = this.source as GoogleDriveSyncHelper
                val localFile = this.input as LocalFile
                val taskParams = this.tag as HashMap<Any?, Any?>
                val taskExecutor = this.executor as ExecutorService
                val exceptionPtr = this.callback as Ref.ObjectRef<Any?>
                try {
                    googleDriveSyncHelper.context.checkCancelled()
                    val drivePath = UploadTracker(googleDriveSyncHelper.syncStatistics, false, localFile.remoteName, localFile.getFSR())
                    try {
                        googleDriveSyncHelper.uploadFile(drivePath, localFile, taskParams)
                    } finally {
                        // The tracker is cancelled whether the upload succeeds or fails.
                        drivePath.cancel()
                    }
                } catch (e: Exception) {
                    Logger.error("Exception occurred while uploading {}", localFile.remoteName, e)
                    // Only the first exception from concurrent uploads is kept, under a lock on
                    // the helper.
                    synchronized(googleDriveSyncHelper) {
                        if ((exceptionPtr.element == null)) {
                            exceptionPtr.element = e
                        }
                    }
                    // The first failure stops the executor, dropping queued uploads and
                    // interrupting running ones.
                    taskExecutor.shutdownNow()
                }
            }
        }
    }
}
