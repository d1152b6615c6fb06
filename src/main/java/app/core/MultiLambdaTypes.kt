@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.CompositionImpl
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.SlotReader
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.LayoutNodeDrawScope
import androidx.compose.ui.node.currentValueOf as nodeCurrentValueOf
import androidx.compose.ui.text.AnnotatedString
import androidx.work.Logger
import androidx.work.WorkInfo
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import java.util.UUID
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import kotlinx.serialization.json.internal.namingStrategy as descriptorNamingStrategy
import okhttp3.internal.concurrent.TaskQueue as OkTaskQueue
import okhttp3.internal.http2.Settings
import okhttp3.internal.platform.Platform

/**
 * Helpers for MultiLambda's calls into libraries. Library classes whose members it reads are private
 * or gone in the versions built here (Compose foundation's BackgroundNode outline, WorkManager's shared
 * network callback, Http2Connection's reader) stand here as app types with just those members.
 */

/** The draw scope a layout node's draw scope delegates to; it reports the same size. */
internal val LayoutNodeDrawScope.drawScope: DrawScope
    get() = this

fun DrawScope.getSize(): Size = size

class BackgroundDrawNode(@JvmField var shape: Shape) {
    /**
     * Null until something sets an outline.
     */
    @JvmField var lastOutline: Outline? = null
}

fun interface QueuedTask {
    fun run()
}

/** Runs queued tasks in order, one at a time. */
class TaskQueue {
    private val tasks = ArrayDeque<QueuedTask>()
    private var running = false

    fun enqueue(task: QueuedTask) {
        // The first caller to find running false becomes the runner; others only append and
        // return.
        synchronized(tasks) {
            tasks.addLast(task)
            if (running) return
            running = true
        }
        // The runner also takes tasks that others append while it runs, until the deque is empty.
        while (true) {
            val next = synchronized(tasks) {
                // running is cleared under the same lock as the empty check, so a task added just
                // after is run by its own caller.
                tasks.removeFirstOrNull().also { if (it == null) running = false }
            } ?: return
            // Runs outside the lock: a task that enqueues more only appends, and this loop runs it
            // next.
            next.run()
        }
    }
}

/** The scope text annotators restyle; Compose foundation's own is private to its file. */
class AnnotatorScope(@JvmField var styledText: AnnotatedString)

class CallbackHolder {
    @JvmField var callback: Function0<Any?>? = null
}

/** Runs [action] (a transaction body) as a Runnable; [caseId] is the lambda's case. */
class LambdaRunnable(@JvmField val action: Function0<Unit>, @JvmField val caseId: Int) : Runnable {
    override fun run() {
        action.invoke()
    }
}

/** Cancels unfinished work named [name] (kind 0), inside the caller's transaction. */
class WorkDbAction(
    @JvmField val database: WorkDatabase,
    @JvmField val kind: Int,
    @JvmField val name: String,
    @JvmField val workManager: WorkManagerImpl
) : Function0<Unit> {
    override fun invoke() {
        // kind plays no part here; each unfinished work with the name is cancelled along with its
        // dependents.
        for (id in database.workSpecDao().getUnfinishedWorkWithName(name)) {
            WorkCancel.cancel(workManager, id)
        }
    }
}

/** Cancels the work with [id] (kind 3), inside the caller's transaction. */
class WorkIdAction(@JvmField val kind: Int, @JvmField val workManager: WorkManagerImpl, @JvmField val id: UUID) :
    Function0<Unit> {
    override fun invoke() {
        WorkCancel.cancel(workManager, id.toString())
    }
}

/** WorkManager's private CancelWorkRunnable.cancel, written with the public DAO and processor calls. */
object WorkCancel {
    @JvmStatic
    fun cancel(workManager: WorkManagerImpl, workSpecId: String) {
        val database = workManager.workDatabase
        // A work list rather than recursion, so a long chain of dependents doesn't deepen the
        // stack.
        val pending = ArrayDeque<String>()
        pending.addLast(workSpecId)
        while (pending.isNotEmpty()) {
            val id = pending.removeLast()
            val state = database.workSpecDao().getState(id)
            // Succeeded and failed work keep their state; any other state is marked cancelled.
            if (state != WorkInfo.State.SUCCEEDED && state != WorkInfo.State.FAILED) {
                database.workSpecDao().setCancelledState(id)
            }
            // Every work depending on id is walked as well, to any depth.
            pending.addAll(database.dependencyDao().getDependentWorkIds(id))
        }
        // Stopping and the scheduler cancels apply to workSpecId only, not to its dependents.
        workManager.processor.stopAndCancelWork(workSpecId, WorkInfo.STOP_REASON_CANCELLED_BY_APP)
        for (scheduler in workManager.schedulers) {
            scheduler.cancel(workSpecId)
        }
    }
}

/** The composition whose slot table case 6 searches. */
internal class CompositionTraceSource(@JvmField val composition: CompositionImpl)

class SlotLocation(@JvmField val group: Int, @JvmField val slotIndex: Int?)

class CompositionTrace(@JvmField val trace: List<Any?>)

/** The slot table's private slotAnchor: where [address]'s slots start. */
object SlotGroups {
    @JvmStatic
    fun slotAnchor(groups: IntArray, address: Int): Int {
        // Five ints per group, so address 3 starts at index 15. With groups[19] = 10 and
        // 0x30000000 in groups[16], the shift gives 3, two bits are set, and the result is 12.
        val slot = address * 5
        return groups[slot + 4] + Integer.bitCount(groups[slot + 1] shr 28)
    }
}

internal fun SlotReader.slot(group: Int, index: Int): Any? = groupGet(group, index)

/**
 * Compose runtime 1.9.0 has no composition stack trace: the nearest is the group and its parents,
 * innermost first, each as its group key.
 */
object SlotTrace {
    @JvmStatic
    internal fun traceFor(reader: SlotReader, group: Int, slotIndex: Int?): ArrayList<Any?> {
        val trace = ArrayList<Any?>()
        var current = group
        // The walk stops once parent gives a negative index; group 7 under 2 under 0 gives the
        // keys of 7, 2 and 0. slotIndex is not used.
        while (current >= 0) {
            trace.add(reader.groupKey(current))
            current = reader.parent(current)
        }
        return trace
    }
}

/** Runtime 1.9.0 keeps no trace for the parent composition: it adds nothing. */
internal fun CompositionImpl.parentTrace(): List<Any?> = emptyList()

object NodeLocals {
    @JvmStatic
    fun <T> currentValueOf(node: CompositionLocalConsumerModifierNode, local: CompositionLocal<T>): T =
        node.nodeCurrentValueOf(local)
}

object PlatformLog {
    @JvmStatic
    val current: Platform
        get() = Platform.get()
}

/**
 * Platform.log takes the message first, so the arguments are reordered.
 */
fun Platform.log(level: Int, message: String, t: Throwable?) = log(message, level, t)

/** The task running an HTTP/2 connection's frame reader. */
class H2ReaderTask(@JvmField val connection: okhttp3.internal.http2.Http2Connection)

fun Settings.put(id: Int, value: Int): Settings = set(id, value)

fun Settings.initialWindowSize(): Int = initialWindowSize

object TaskQueues {
    @JvmStatic
    fun execute(queue: OkTaskQueue, name: String, block: Function0<Any?>) {
        // Delay 0 runs as soon as the queue allows, and cancelable true lets a queue shutdown drop
        // it; block's result is ignored.
        queue.execute(name, 0L, true) { block.invoke() }
    }
}

object JsonNaming {
    @JvmStatic
    fun namingStrategy(json: Json, descriptor: SerialDescriptor): JsonNamingStrategy? =
        descriptor.descriptorNamingStrategy(json)
}

fun SerialDescriptor.elementsCount(): Int = elementsCount

fun SerialDescriptor.kind(): SerialKind = kind

fun SerialDescriptor.elementName(index: Int): String = getElementName(index)

fun SerialDescriptor.elementAnnotations(index: Int): List<Annotation> = getElementAnnotations(index)

class EntrySource

class EntrySpec

class MappedEntry(@JvmField val source: EntrySource, @JvmField val entries: Map<String, Any?>, @JvmField val spec: EntrySpec)

class PendingCounter(@JvmField val pendingCount: Any)

fun interface DeferredAction {
    fun invoke()
}

fun interface ElementCollector {
    fun collect(element: Any?)
}

/** Loads the window extensions' classes. */
class WindowExtensionsLoader(@JvmField val loader: ClassLoader)

/** The network callback shared by WorkManager's network-request constraint controllers. */
object SharedNetworkWatcher {
    /**
     * The tag carries WorkManager's prefix, the same as its own logger's tags.
     */
    @JvmField val TAG: String = Logger.tagWithPrefix("NetworkRequestConstraintController")
    @JvmField val lock = Any()
    @JvmField val requests: MutableList<Any?> = ArrayList()
    @JvmField var isRegistered = false
    @JvmField var lastCapabilities: NetworkCapabilities? = null
    @JvmField var hasNetwork = false
    /**
     * Overrides nothing, so network changes reach it and do nothing.
     */
    @JvmField val callback = object : ConnectivityManager.NetworkCallback() {}
}
