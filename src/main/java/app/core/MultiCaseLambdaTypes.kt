@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "DEPRECATION_ERROR")
@file:OptIn(ExperimentalMaterial3AdaptiveApi::class, InternalCoroutinesApi::class)

package app.core

import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.PaneExpansionState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.RecomposeScopeImpl
import androidx.compose.runtime.RememberObserverHolder
import androidx.compose.runtime.composeRuntimeError
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.RememberEventDispatcher
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.snapshots.SnapshotStateObserver
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ChildHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

/**
 * Helpers for MultiCaseLambda's calls into libraries: Compose's composer, remember dispatcher,
 * saver scope and snapshot observer, the three-pane scaffold's history items, kotlinx's flow
 * collector checks and the Kotlin text search behind split. The snapshot observer's change queue is
 * private to Compose with no public equivalent, so it is reached by reflection, as Compose uses it.
 */

/** A restart lambda's composable content, run again with the composer and changed flags. */
object ContentComposables {
    @JvmStatic
    fun render(content: ComposableLambda, composer: Composer, changed: Int) {
        content.invoke(composer, changed)
    }
}

/**
 * The same call as ContentComposables.render, under the name the providing lambdas use.
 */
object CompositionHelpers {
    @JvmStatic
    fun provide(content: ComposableLambda, composer: Composer, changed: Int) = ContentComposables.render(content, composer, changed)
}

/** A pane-expansion drag handle's content with the expansion state it is drawn for. */
class ContentHolder(@JvmField val content: Any?, @JvmField val scope: Any?)

/**
 * The two arguments swap places: callers give flags first, ComposerImpl takes parametersChanged
 * first.
 */
internal fun ComposerImpl.shouldExecute(flags: Int, parametersChanged: Boolean): Boolean = shouldExecute(parametersChanged, flags)
/**
 * Groups open as replace groups, so each startGroup must be matched by an endGroup.
 */
internal fun ComposerImpl.startGroup(key: Int) = startReplaceGroup(key)
internal fun ComposerImpl.endGroup(@Suppress("UNUSED_PARAMETER") reusing: Boolean) = endReplaceGroup()

/**
 * Releasing a holder takes the dispatcher's forgetting path.
 */
internal fun RememberEventDispatcher.release(holder: RememberObserverHolder) = forgetting(holder)
internal fun RecomposeScopeImpl.deactivate() = release()

/** The obfuscated PaneExpansionState.h: sets the first pane's width. */
internal fun PaneExpansionState.h(width: Int) {
    firstPaneWidth = width
}

/** The obfuscated TextLinkScope.a: the text's link composables. */
internal fun TextLinkScope.a(composer: Composer, changed: Int) = ComposeUtils.linksComposables(this, composer, changed)

/** The saver scope checks each value itself. */
val SaverScope.validator: SaverScope
    get() = this

/**
 * Method forms of Kotlin properties, for callers that call getters.
 */
fun List<*>.size(): Int = size
fun CoroutineContext.Element.getKey(): CoroutineContext.Key<*> = key
fun ChildHandle.getParent(): Job? = parent

/** The observer's private members, looked up when first used rather than with this file's other helpers. */
private object ObserverParts {
    /**
     * If a member is missing, the first use throws, and every later use of ObserverParts fails
     * too.
     */
    val changes = ReflectionHelper.accessibleField(SnapshotStateObserver::class.java, "pendingChanges")
    val executor = ReflectionHelper.accessibleField(SnapshotStateObserver::class.java, "onChangedExecutor")
    /**
     * Made accessible once here, so each invoke skips the access check.
     */
    val drain = SnapshotStateObserver::class.java.getDeclaredMethod("drainChanges").apply { isAccessible = true }
    val notify = SnapshotStateObserver::class.java.getDeclaredMethod("sendNotifications").apply { isAccessible = true }
}

/**
 * Only the AtomicReference class is checked at runtime, not its element type.
 */
@Suppress("UNCHECKED_CAST")
val SnapshotStateObserver.pendingChanges: AtomicReference<Any?>
    get() = ObserverParts.changes.get(this) as AtomicReference<Any?>

/**
 * Only the function's arity is checked at runtime, not its parameter or return types.
 */
@Suppress("UNCHECKED_CAST")
val SnapshotStateObserver.scheduler: (() -> Unit) -> Unit
    get() = ObserverParts.executor.get(this) as (() -> Unit) -> Unit

/** Whether the pending changes touched a value the observer reads, so notifications must be sent. */
fun SnapshotStateObserver.shouldSchedule(): Boolean = ObserverParts.drain.invoke(this) as Boolean

/** Sends the observer's notifications; kind 5 is the snapshot observer's task. */
class SnapshotTask(@JvmField val observer: SnapshotStateObserver, @JvmField val kind: Int) : () -> Unit {
    /**
     * kind plays no part in what runs.
     */
    override fun invoke() {
        ObserverParts.notify.invoke(observer)
    }
}

object RuntimeErrors {
    /**
     * Returns Nothing: a call never returns normally, so code after it is unreachable.
     */
    @JvmStatic
    fun raise(message: String): Nothing = composeRuntimeError(message)
}

object ElementErrors {
    @JvmStatic
    fun noSuchElement(message: String): Nothing = throw NoSuchElementException(message)
}

object ArgumentErrors {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}

object Lists {
    @JvmStatic
    fun <T> listOfAll(elements: Array<T>): List<T> = listOf(*elements)

    @JvmStatic
    fun <T> listOfOne(element: T): List<T> = listOf(element)
}

object CollectionOps {
    /**
     * A new list with first's elements, then second's; neither input changes.
     */
    @JvmStatic
    fun <T> concat(first: Collection<T>, second: Iterable<T>): List<T> = first + second
}

/** Kotlin's text search as split uses it. */
object TextSearch {
    /** The defaults mask leaves ignoreCase at false. */
    @JvmStatic
    fun indexOf(text: CharSequence, string: String, startIndex: Int, @Suppress("UNUSED_PARAMETER") defaults: Int): Int =
        text.indexOf(string, startIndex)

    /**
     * Returns -1 when none of chars occurs at or after startIndex.
     */
    @JvmStatic
    fun indexOfAny(text: CharSequence, chars: CharArray, startIndex: Int, ignoreCase: Boolean): Int =
        text.indexOfAny(chars, startIndex, ignoreCase)

    /**
     * The flag moves from second place here to last in Kotlin's call; ranges out of bounds give
     * false rather than an exception.
     */
    @JvmStatic
    fun regionMatches(text: CharSequence, ignoreCase: Boolean, offset: Int, other: CharSequence, otherOffset: Int, length: Int): Boolean =
        text.regionMatches(offset, other, otherOffset, length, ignoreCase)
}

/**
 * Closed at both ends: (0, 10, 3) gives 0, 3, 6, 9; a step of 0 throws IllegalArgumentException.
 */
fun IntStepRange(start: Int, end: Int, step: Int): IntProgression = IntProgression.fromClosedRange(start, end, step)
