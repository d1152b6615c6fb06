/*
 * Bundles many two-argument callbacks behind one class: mode selects the branch in invoke, and
 * target holds the single captured value, which is cast back on every call. The branches run
 * composable content, skipping it when the composer allows, and map or validate lists for saving.
 * They also check a coroutine context for flow emissions, merge changed-state sets into a snapshot
 * observer's pending queue, and consume pointer changes. The text-search branches return a pair of
 * start index and match length, or null when nothing matches.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(ExperimentalMaterial3AdaptiveApi::class, InternalCoroutinesApi::class)

package app.core

import androidx.compose.material3.adaptive.layout.ThreePaneScaffoldValue
import androidx.compose.foundation.text.TextLinkScope
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.PaneExpansionState
import androidx.compose.material3.adaptive.layout.ThreePaneScaffoldRole
import java.util.ArrayList
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.Pair
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.internal.SafeCollector
import androidx.compose.material3.adaptive.layout.ThreePaneScaffoldDestinationItem
import androidx.compose.runtime.ComposeNodeLifecycleCallback
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.RecomposeScopeImpl
import androidx.compose.runtime.RememberObserverHolder
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.RememberEventDispatcher
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.snapshots.SnapshotStateObserver
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ChildHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.internal.ScopeCoroutine

@Suppress("DEPRECATION_ERROR", "TYPEALIAS_EXPANSION_DEPRECATION_ERROR")
class MultiCaseLambda : Function2<Any?, Any?, Any?> {
    @JvmField
    val mode: Int

    @JvmField
    val target: Any?

    constructor(tag: Int, mode: Int, target: Any?) {
        this.mode = mode
        this.target = target
    }

    constructor(target: Any?, mode: Int) {
        this.mode = mode
        this.target = target
    }

    /**
     * indexA and indexB mean different things in each mode, and every branch casts them, so a
     * mismatched pairing throws ClassCastException.
     */
    override fun invoke(indexA: Any?, indexB: Any?): Any? {
        when (mode) {
            0 -> {
                val windowState = target as ComposableLambda
                val scope = indexA as Composer

                // Invokes the content with a changed mask from ComposeUtils.updateChangedFlags(1);
                // indexB is not read.
                ContentComposables.render(windowState, scope, ComposeUtils.updateChangedFlags(1))

                return Unit
            }

            1 -> {
                val handle = target as RememberEventDispatcher

                // These checks are independent, so an object of several of these types gets every
                // matching action. The pending set is created on the first ComposeNodeLifecycleCallback.
                if (indexB is ComposeNodeLifecycleCallback) {
                    handle.releasing(indexB)
                }
                if (indexB is RememberObserverHolder) {
                    handle.release(indexB)
                }
                if (indexB is RecomposeScopeImpl) {
                    // Recompose scopes are deactivated directly rather than handed to the
                    // dispatcher.
                    indexB.deactivate()
                }

                return Unit
            }

            2 -> {
                val spec = target as SaverHolder
                val length = indexA as SaverScope
                val source = indexB as List<*>
                // Preallocated to the source size; the result keeps source order, with one saved
                // value per element.
                val current = ArrayList<Any?>(source.size())

                val size = source.size()
                for (i in 0 until size) {
                    // Every element must be a ThreePaneScaffoldDestinationItem, and spec.save is
                    // applied to each one together with the SaverScope.
                    val element = source.get(i) as ThreePaneScaffoldDestinationItem<*>
                    current.add(
                        (spec.save as Function2<Any?, Any?, Any?>).invoke(length, element)
                    )
                }
                return current
            }

            3 -> {
                val placeable = target as ContentHolder
                val composer = indexA as ComposerImpl
                val changed = indexB as Int
                // The low two bits of changed determine both arguments to shouldExecute. For
                // changed = 2 it receives 0 and false, for 3 it receives 1 and true, and for 0 it
                // receives 0 and true. A false result skips to the group's end.
                val previousSingleLine = (changed and 3) != 2
                val index = changed and 1

                if (composer.shouldExecute(index, previousSingleLine)) {
                    // A null content still starts a group, under a different key, so endGroup
                    // always has a matching start.
                    val tmp = placeable.content as Function3<Any?, Any?, Any?, Any?>?
                    if (tmp == null) {
                        composer.startGroup(1117801240)
                    } else {
                        composer.startGroup(590247433)
                        // The content receives the scope cast to PaneExpansionState and a changed
                        // mask of 0.
                        tmp.invoke(placeable.scope as PaneExpansionState, composer, 0)
                    }
                    composer.endGroup(false)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            4 -> {
                val placeable = target as ThreePaneScaffoldValue
                val composer = indexA as ComposerImpl
                val changed = indexB as Int
                val previousSingleLine = (changed and 3) != 2
                val index = changed and 1

                if (composer.shouldExecute(index, previousSingleLine)) {
                    val role = ThreePaneScaffoldRole.Primary
                    val tmp = placeable.primary
                    // No content is emitted between this start and endGroup.
                    composer.startGroup(-1569812260)
                    composer.endGroup(false)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            5 -> {
                val content = target as ComposableLambda
                val state = indexA as Composer

                // Passes a changed mask built from ComposeUtils.updateChangedFlags(7); indexB is
                // not read.
                CompositionHelpers.provide(content, state, ComposeUtils.updateChangedFlags(7))

                return Unit
            }

            6 -> {
                val saver = target as Function2<Any?, Any?, Any?>
                val states = indexA as SaverScope
                // The wrapped saver produces the list. Null items are never validated, and when
                // the scope has a validator, the first item it rejects aborts the save with that
                // item's index in the message.
                val list = saver.invoke(states, indexB) as List<*>
                val size = list.size
                for (i in 0 until size) {
                    val item = list[i]
                    if (item != null) {
                        val validator = states.validator
                        if (validator != null && !validator.canBeSaved(item)) {
                            throw IllegalArgumentException("item at index $i can't be saved: $item")
                        }
                    }
                }

                // An empty list is saved as null; otherwise a new ArrayList copy is returned, so
                // later changes to the saver's list do not reach the saved value.
                return if (list.isNotEmpty()) ArrayList(list) else null
            }

            7 -> {
                val layout = target as PaneExpansionState
                val offset = indexA as Float

                // The float is truncated toward zero before the call, so 2.9 becomes 2 and -2.9
                // becomes -2.
                layout.h(offset.toInt())

                return Unit
            }

            8 -> {
                val state = target as SafeCollector<*>
                // count is the running total passed in and returned for each context element, so
                // it carries over from one element to the next.
                var count = indexA as Int
                val context = indexB as CoroutineContext.Element

                val key = context.getKey()
                val previousParentJob = state.collectContext.get(key)

                // Emissions must come from the collecting job or one of its children
                if (key === SharedConstants.JOB_KEY) {
                    val expectedParentJob = previousParentJob as Job?
                    var actualParent: Any? = null
                    // Walks up from the emitting Job through ScopeCoroutine parents. It stops at
                    // the collector's Job or at the first Job that is not a ScopeCoroutine;
                    // running out of parents leaves actualParent null.
                    var job = context as Job?
                    while (job != null) {
                        if (job === expectedParentJob || job !is ScopeCoroutine<*>) {
                            actualParent = job
                            break
                        }
                        val link = (job as ScopeCoroutine<*>).parentHandle as ChildHandle?
                        if (link != null) {
                            job = link.getParent()
                            continue
                        }
                        job = null
                    }
                    if (actualParent !== expectedParentJob) {
                        throw IllegalStateException(
                            "Flow invariant is violated:\n" +
                                "\t\tEmission from another coroutine is detected.\n" +
                                "\t\tChild of $actualParent, expected child of $expectedParentJob.\n" +
                                "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                                "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                        )
                    }
                    // A Job element adds to the count only when the collector's context also has a
                    // Job.
                    if (expectedParentJob != null) {
                        count++
                    }
                } else if (context !== previousParentJob) {
                    // A different element under the same key sets count to Int.MIN_VALUE, so later
                    // increments from other elements still leave it negative.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                return count
            }

            9 -> {
                val scrollState = target as Ref.FloatRef
                val scope = indexA as PointerInputChange
                val value = indexB as Float

                // The pointer change is consumed first, and the shared FloatRef then holds the
                // latest value passed in.
                scope.consume()
                scrollState.element = value

                return Unit
            }

            10 -> {
                val state = target as SnapshotStateObserver
                val value = indexA as Set<*>

                val pending = state.pendingChanges
                // Merge the set into the pending changes, starting over when another thread changed them first
                retry@ while (true) {
                    val oldValue = pending.get()
                    // pending holds null, a single Set, or a List of Sets. The first set is stored
                    // as is, a second one turns the value into a two-item list, and any further
                    // set is appended to that list.
                    val newEntries: Any? = if (oldValue == null) {
                        value
                    } else if (oldValue is Set<*>) {
                        Lists.listOfAll(arrayOf<Set<*>>(oldValue, value))
                    } else {
                        if (oldValue !is List<*>) {
                            RuntimeErrors.raise("Unexpected notification")
                            Failures.unreachable()
                            return null
                        }
                        CollectionOps.concat(oldValue, Lists.listOfOne(value))
                    }
                    // A failed compareAndSet is retried only while the stored value is still
                    // oldValue; once it differs, newEntries is rebuilt from the fresh value.
                    while (!pending.compareAndSet(oldValue, newEntries)) {
                        if (pending.get() !== oldValue) {
                            continue@retry
                        }
                    }

                    // A task is scheduled only after the merged value has been stored, and only
                    // when shouldSchedule allows it.
                    if (state.shouldSchedule()) {
                        state.scheduler.invoke(SnapshotTask(state, 5))
                    }

                    return Unit
                }
            }

            11 -> {
                val state = target as List<*>
                val value = indexA as CharSequence
                var startOffset = indexB as Int

                var current: Pair<Int, String>? = null

                // A single pattern is searched with TextSearch.indexOf from startOffset. With
                // several patterns, each offset from startOffset (clamped to at least 0) up to the
                // text length is tried in turn, and at each offset the first pattern in list order
                // that matches wins.
                if (state.size == 1) {
                    val size = state.size
                    if (size == 0) {
                        ElementErrors.noSuchElement("List is empty.")
                        return null
                    }
                    if (size != 1) {
                        ArgumentErrors.fail("List has more than one element.")
                        return null
                    }
                    val single = state[0] as String
                    val index = TextSearch.indexOf(value, single, startOffset, 4)
                    if (index >= 0) {
                        current = Pair(index, single)
                    }
                } else {
                    startOffset = if (startOffset < 0) 0 else startOffset
                    // The range includes value.length itself, so the last offset tried is the end
                    // of the text, where only an empty pattern can match.
                    val range: IntProgression = IntStepRange(startOffset, value.length, 1)
                    val isString = value is String
                    val delta = range.step
                    val last = range.last
                    if (delta > 0 && startOffset <= last || delta < 0 && last <= startOffset) {
                        search@ while (true) {
                            var match: String? = null
                            for (candidate in state) {
                                val element = candidate as String
                                val matches = if (isString) {
                                    element.regionMatches(0, value as String, startOffset, element.length)
                                } else {
                                    TextSearch.regionMatches(element, false, 0, value, startOffset, element.length)
                                }
                                if (matches) {
                                    match = element
                                    break
                                }
                            }
                            if (match != null) {
                                current = Pair(startOffset, match)
                                break@search
                            }
                            if (startOffset == last) {
                                break@search
                            }
                            startOffset += delta
                        }
                    }
                }

                if (current != null) {
                    // Returns the match start and the pattern length. Example: patterns ["ab",
                    // "a"] on "xab" from offset 0 give (1, 2), because nothing matches at offset 0
                    // and "ab" is listed first.
                    return Pair(current.first, current.second.length)
                }
                return null
            }

            12 -> {
                val chars = target as CharArray
                val value = indexA as CharSequence
                val startOffset = indexB as Int

                val index = TextSearch.indexOfAny(value, chars, startOffset, false)
                if (index >= 0) {
                    // Any character from chars counts as a match of length 1; when none is found
                    // the result is null.
                    return Pair(index, 1)
                }
                return null
            }

            else -> {
                val scope = target as TextLinkScope
                val saveEvent = indexA as Composer

                // Passes a changed mask from ComposeUtils.updateChangedFlags(1); indexB is not
                // read.
                scope.a(saveEvent, ComposeUtils.updateChangedFlags(1))

                return Unit
            }
        }
    }
}
