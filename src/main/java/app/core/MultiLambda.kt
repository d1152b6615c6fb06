/*
 * Packs many unrelated zero-argument callbacks into one Function0, whose invoke switches on caseId
 * and casts target and argument to the types that case expects. A wrong pairing of case and
 * objects only fails, with ClassCastException, when invoke runs. The secondary constructor fixes
 * case 18, which falls to the else branch and opens a link URL. Case 9 builds a case-10 instance
 * that later passes the merged HTTP/2 settings to the connection listener on a task queue. Cases
 * without their own return statement yield Unit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "INVISIBLE_SETTER", "EXPOSED_PARAMETER_TYPE")

package app.core

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import androidx.compose.foundation.FocusableNode
import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.runtime.internal.AtomicInt
import androidx.compose.ui.layout.LocalPinnableContainer
import androidx.room.RoomDatabase
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import app.core.SharedNetworkWatcher.TAG
import java.io.IOException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.serialization.json.internal.JsonException
import okhttp3.internal.http2.ErrorCode
import androidx.compose.runtime.RememberObserverHolder
import androidx.compose.ui.platform.AndroidUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.LinkAnnotation
import androidx.work.Logger as WorkLogger
import androidx.work.impl.Schedulers
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNames
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream
import okhttp3.internal.http2.Settings
import androidx.collection.MutableScatterSet
import androidx.compose.ui.node.LayoutNodeDrawScope
import androidx.compose.ui.text.AnnotatedString

/**
 * Shared implementation of several small callbacks; [caseId] selects which one runs.
 */
class MultiLambda(
    @JvmField val caseId: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Function0<Any?> {

    /**
     * linkScope is not stored; only the range and the opener are kept, under case 18.
     */
    constructor(linkScope: TextLinkScope, range: AnnotatedString.Range<*>, opener: UriHandler) : this(18, range, opener)

    /**
     * Every case unpacks target and argument by cast, hence the unchecked-cast suppression.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (caseId) {
            // Adds argument to target's queue.
            0 -> {
                (target as TaskQueue).enqueue(argument as QueuedTask)
            }

            // Replaces the holder's callback with argument.
            1 -> (target as CallbackHolder).callback = argument as Function0<Any?>

            2 -> {
                val node = target as BackgroundDrawNode
                val scope = argument as LayoutNodeDrawScope
                // The outline is rebuilt from the current draw size and layout direction, with the
                // scope itself passed as the density, and then cached in lastOutline.
                node.lastOutline = node.shape.createOutline(scope.drawScope.getSize(), scope.layoutDirection, scope)
            }

            3 -> {
                val linkScope = target as TextLinkScope?
                var text = argument as AnnotatedString
                if (linkScope != null) {
                    // The scope's annotator list is private: applyAnnotators runs them and stores the
                    // result on the scope, so none are left to run here.
                    val annotators = emptyList<Function1<AnnotatorScope, Unit>>()
                    val empty = annotators.isEmpty()
                    var styled = linkScope.applyAnnotators()
                    if (!empty) {
                        val annotatorScope = AnnotatorScope(styled)
                        val size = annotators.size
                        for (i in 0 until size) {
                            (annotators[i] as Function1<AnnotatorScope, Unit>).invoke(annotatorScope)
                        }
                        styled = annotatorScope.styledText
                    }
                    // The styled result becomes the scope's text, and when it is non-null it is
                    // also what this case returns. With a null linkScope, the argument text comes
                    // back unchanged.
                    linkScope.text = styled
                    if (styled != null) {
                        text = styled
                    }
                }
                return text
            }

            4 -> {
                val workManager = target as WorkManagerImpl
                val name = argument as String
                val database: WorkDatabase = workManager.workDatabase
                val action = WorkDbAction(database, 0, name, workManager)
                // The named-work action runs inside one database transaction. Scheduling follows
                // only after runInTransaction returns, so the schedulers see the committed rows.
                database.runInTransaction(LambdaRunnable(action, 24))
                Schedulers.schedule(workManager.configuration, database, workManager.schedulers)
            }

            5 -> {
                val workManager = target as WorkManagerImpl
                val id = argument as UUID
                val database: RoomDatabase = workManager.workDatabase
                val action = WorkIdAction(3, workManager, id)
                // Same order as case 4, with an id-based action (code 3) instead of a name-based
                // one.
                database.runInTransaction(LambdaRunnable(action, 24))
                Schedulers.schedule(workManager.configuration, workManager.workDatabase, workManager.schedulers)
            }

            6 -> {
                // Finds the first slot-table group whose node, or one of whose slots, is the
                // argument or a RememberObserverHolder wrapping it. It then returns that group's
                // trace joined with the parent composition's trace, or an empty trace when nothing
                // matches.
                val source = target as CompositionTraceSource
                val composition = source.composition
                val slots = composition.slotTable
                val reader = slots.openReader()
                var location: SlotLocation? = null
                try {
                    var group = 0
                    // Find the first group whose node or slot holds the argument
                    search@ while (group < slots.groupsSize) {
                        if (reader.isNode(group)) {
                            val node = reader.node(group)
                            if (node === argument || (node as? RememberObserverHolder)?.wrapped === argument) {
                                // A node match records no slot index; the break leaves the whole
                                // group search.
                                location = SlotLocation(group, null)
                                break
                            }
                        }
                        val groups = slots.groups
                        val slotStart = SlotGroups.slotAnchor(groups, group)
                        val next = group + 1
                        // Each group takes five ints in groups, and entry 4 of the next group's
                        // record is read as that group's slot start. The last group instead ends
                        // at slotsSize. For example, starts of 10 and 14 give 4 slots.
                        val slotCount = (if (next < slots.groupsSize) groups[next * 5 + 4] else slots.slotsSize) - slotStart
                        var index = 0
                        while (index < slotCount) {
                            val slot = reader.slot(group, index)
                            if (slot === argument || (slot as? RememberObserverHolder)?.wrapped === argument) {
                                location = SlotLocation(group, index)
                                break@search
                            }
                            index++
                        }
                        group = next
                    }
                } finally {
                    // Closing in finally keeps the reader from staying open when a lookup throws;
                    // the trace pass below opens and closes its own reader the same way.
                    reader.close()
                }
                val trace: List<Any?>
                if (location != null) {
                    val group = location.group
                    val slotIndex = location.slotIndex
                    val traceReader = slots.openReader()
                    val groupTrace: ArrayList<Any?>
                    try {
                        groupTrace = SlotTrace.traceFor(traceReader, group, slotIndex)
                    } finally {
                        traceReader.close()
                    }
                    trace = groupTrace.plus(composition.parentTrace())
                } else {
                    trace = emptyList()
                }
                return CompositionTrace(trace)
            }

            7 -> (target as Ref.ObjectRef<Any?>).element =
                NodeLocals.currentValueOf(argument as FocusableNode, LocalPinnableContainer)

            8 -> {
                val connection = target as Http2Connection
                val stream = argument as Http2Stream
                try {
                    // Only IOException from the listener is handled. It is logged at level 4 and
                    // the stream is reset with PROTOCOL_ERROR, and a failure of that close is
                    // dropped. Other exceptions propagate.
                    connection.listener.onStream(stream)
                } catch (e: IOException) {
                    PlatformLog.current.log(4, "Http2Connection.Listener failure for " + connection.connectionName, e)
                    try {
                        stream.close(ErrorCode.PROTOCOL_ERROR, e)
                    } catch (ignored: IOException) {
                    }
                }
                return Unit
            }

            9 -> {
                // Applies a SETTINGS frame from the peer. The writer lock is taken before the
                // connection lock, and both are held while the settings are merged and
                // acknowledged. Per-stream window updates happen after both locks are released.
                val readerTask = target as H2ReaderTask
                val settings = argument as Settings
                val merged = Ref.ObjectRef<Settings>()
                val connection = readerTask.connection
                var streamsToNotify: Array<Http2Stream>? = null
                val delta: Long
                synchronized(connection.writer) {
                    synchronized(connection) {
                        val previous = connection.peerSettings
                        val combined = Settings()
                        // Setting ids 0 to 9 are copied from the previous settings first, then
                        // overwritten by any id the new frame sets, so unset ids keep their old
                        // values.
                        for (id in 0 until 10) {
                            if (previous.isSet(id)) {
                                combined.put(id, previous.get(id))
                            }
                        }
                        for (id in 0 until 10) {
                            if (settings.isSet(id)) {
                                combined.put(id, settings.get(id))
                            }
                        }
                        merged.element = combined
                        // For example, an initial window of 100 before and 300 after gives a delta
                        // of 200, which is added to every open stream's write limit below.
                        delta = combined.initialWindowSize().toLong() - previous.initialWindowSize()
                        if (delta != 0L && !connection.streams.isEmpty()) {
                            streamsToNotify = connection.streams.values.toTypedArray()
                        }
                        connection.peerSettings = merged.element
                        // The listener is told on a fresh task queue through a case-10 instance,
                        // so it does not run while these locks are held.
                        TaskQueues.execute(
                            TaskRunner.INSTANCE.newQueue(),
                            connection.connectionName + " onSettings",
                            MultiLambda(10, connection, merged)
                        )
                    }
                    try {
                        connection.writer.applyAndAckSettings(merged.element)
                    } catch (e: IOException) {
                        val code = ErrorCode.PROTOCOL_ERROR
                        // A failed acknowledgement closes the whole connection with PROTOCOL_ERROR
                        // as both codes.
                        connection.close(code, code, e)
                    }
                }
                val toNotify = streamsToNotify
                if (toNotify != null) {
                    for (stream in toNotify) {
                        synchronized(stream) {
                            stream.writeBytesMaximum += delta
                            // Waiting writers are woken only when the window grew; a negative
                            // delta just lowers the limit.
                            if (delta > 0L) {
                                (stream as java.lang.Object).notifyAll()
                            }
                        }
                    }
                }
                return Unit
            }

            10 -> {
                val connection = target as Http2Connection
                val settings = argument as Ref.ObjectRef<*>
                // Hands the merged settings held in the ObjectRef to the connection listener.
                connection.listener.onSettings(connection, settings.element as Settings)
            }

            11 -> {
                // Builds a map from each @JsonNames alias to its element index. An element with no
                // JsonNames annotation, or with more than one, contributes nothing. The
                // naming-strategy call's result is not used here.
                val descriptor = target as SerialDescriptor
                val json = argument as Json
                val names: MutableMap<String, Int> = LinkedHashMap()
                JsonNaming.namingStrategy(json, descriptor)
                val count = descriptor.elementsCount()
                for (i in 0 until count) {
                    val altNames = descriptor.elementAnnotations(i).filterIsInstance<JsonNames>().singleOrNull()
                    if (altNames != null) {
                        val aliases = altNames.names
                        if (aliases != null) {
                            for (alias in aliases) {
                                val entity = if (descriptor.kind() == SerialKind.ENUM) "enum value" else "property"
                                // A repeated alias throws, even when both uses are on the same
                                // element. For example, element 0 with names a and b followed by
                                // element 1 with b fails on element 1 and names element 0 in the
                                // message.
                                if (names.containsKey(alias)) {
                                    throw JsonException(
                                        "The suggested name '" + alias + "' for " + entity + " " +
                                            descriptor.elementName(i) + " is already one of the names for " + entity +
                                            " " + descriptor.elementName(names.getValue(alias)) + " in " + descriptor
                                    )
                                }
                                names[alias] = i
                            }
                        }
                    }
                }
                return if (names.isEmpty()) emptyMap<String, Int>() else names
            }

            12 -> {
                // Wraps the source and spec with an empty map.
                return MappedEntry(target as EntrySource, emptyMap(), argument as EntrySpec)
            }

            13 -> {
                val counter = target as PendingCounter
                val action = argument as DeferredAction
                // The action runs only if the pending count reads zero at this moment; otherwise
                // nothing happens.
                if ((counter.pendingCount as AtomicInt).get() == 0) {
                    action.invoke()
                }
                return Unit
            }

            14 -> {
                val set = target as MutableScatterSet<Any?>
                // Passes every element of the set to the collector in iteration order.
                set.forEach { element ->
                    (argument as ElementCollector).collect(element)
                }
                return Unit
            }

            15 -> {
                val type = target as Class<*>
                val method = argument as Method
                // getMethod throws NoSuchMethodException when type has no public method with this
                // name and these parameter types. The result is true only when the found method is
                // public and its return type is the same Class as the given method's.
                val found = type.getMethod(method.name, *method.parameterTypes)
                var result = true
                if (Modifier.isPublic(found.modifiers)) {
                    val returnType = method.returnType
                    if (found.returnType != returnType) {
                        result = false
                    }
                } else {
                    result = false
                }
                return result
            }

            16 -> {
                val extensions = target!!
                val loader = argument as WindowExtensionsLoader
                // getMethod throws when the extensions object lacks a public
                // getWindowAreaComponent. The result is true only if that method returns exactly
                // the WindowAreaComponent class loaded through the given loader.
                val method = extensions.javaClass.getMethod("getWindowAreaComponent")
                var result = true
                if (Modifier.isPublic(method.modifiers)) {
                    val componentClass = loader.loader.loadClass("androidx.window.extensions.area.WindowAreaComponent")
                    if (method.returnType != componentClass) {
                        result = false
                    }
                } else {
                    result = false
                }
                return result
            }

            17 -> {
                val connectivityManager = argument as ConnectivityManager
                // Removes target from the shared request set under the lock. When the last request
                // goes, the shared network callback is unregistered and the registration flag,
                // cached capabilities and network flag are reset, so the next registration starts
                // from scratch.
                synchronized(SharedNetworkWatcher.lock) {
                    val requests = SharedNetworkWatcher.requests
                    requests.remove(target)
                    if (requests.isEmpty()) {
                        WorkLogger.get().debug(TAG, "NetworkRequestConstraintController unregister shared callback")
                        connectivityManager.unregisterNetworkCallback(SharedNetworkWatcher.callback)
                        SharedNetworkWatcher.isRegistered = false
                        SharedNetworkWatcher.lastCapabilities = null
                        SharedNetworkWatcher.hasNetwork = false
                    }
                }
            }

            else -> {
                // Opens the URL of a LinkAnnotation.Url through the opener; other link kinds do
                // nothing.
                val range = target as AnnotatedString.Range<*>
                val opener = argument as UriHandler
                val link = range.item as LinkAnnotation
                if (link is LinkAnnotation.Url) {
                    try {
                        val url = link.url
                        // An opener that is not an AndroidUriHandler raises ClassCastException,
                        // which is not caught here.
                        val contextOpener = opener as AndroidUriHandler
                        try {
                            contextOpener.openUri(url)
                        } catch (e: ActivityNotFoundException) {
                            // A missing activity is rethrown as IllegalArgumentException and then
                            // swallowed by the outer catch, so the click simply has no effect.
                            throw IllegalArgumentException("Can't open $url.", e)
                        }
                    } catch (ignored: IllegalArgumentException) {
                    }
                }
                return Unit
            }
        }
        // Reached by every case that does not return its own value.
        return Unit
    }
}
