/*
 * Packs several unrelated one-argument callbacks into one class: kind picks the branch in invoke,
 * and first, second and third hold that branch's captured values, which are cast back on every
 * call. One branch places an item at a mapped size plus its position, and another places two lists
 * of entries while a placing flag is set. A third attaches a lifecycle observer and returns a
 * disposer, a fourth registers a saveable entry under a key that must be unique, and the remaining
 * one rewrites text ranges that come right after a matching one.
 */
package app.core

import androidx.compose.runtime.State
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.ui.text.SpanStyle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class MultiCaseFunction : Function1<Any?, Any?> {
    @JvmField
    val kind: Int

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    @JvmField
    val third: Any?

    constructor(debt: State<*>, focusedComponents: ArrayList<*>, blurredComponents: List<*>, flag: Boolean) {
        this.kind = 1
        this.first = debt
        this.second = focusedComponents
        this.third = blurredComponents
    }

    /**
     * The captured values must have the types that the chosen kind's branch casts them to, or
     * invoke throws ClassCastException.
     */
    constructor(first: Any?, kind: Int, second: Any?, third: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    override fun invoke(anyIndex: Any?): Any? {
        when (kind) {
            0 -> {
                val node = first as SizeAnimationNode
                val item = second as SizedItem
                val placeable = third as PlaceableItem
                val animationOffset = anyIndex as PlacementContext
                // When the context has no coordinates nothing is placed, and the call still
                // returns Unit.
                if (animationOffset.coordinates() != null) {
                    val mapper = node.sizeMapper
                    val size = item.packedSize()
                    val maxRange = mapper.invoke(PackedValue(size)) as PackedValue
                    val range = maxRange.packed
                    val scope = node.layoutScope
                    // The placement offset is the packed value from sizeMapper added to the
                    // rounded result of origin.positionOf for the context's coordinates at offset
                    // zero.
                    val origin = scope.coordinatesOf(animationOffset)
                    val coordinates = animationOffset.coordinates()!!

                    PlacementContext.placeAt(
                        animationOffset, placeable,
                        PackedValue.add(
                            range,
                            ComposeUtils.roundToPacked(origin.positionOf(coordinates, 0L))
                        )
                    )
                }
                return Unit
            }
            1 -> {
                val debt = first as State<*>
                val focusedComponents = second as ArrayList<*>
                val blurredComponents = third as List<*>
                val debtFocus = anyIndex as PlacementContext
                // placing is true only while both lists are placed, focused entries before blurred
                // ones, and it is reset before debt is read.
                debtFocus.placing = true
                for (i in 0..<focusedComponents.size) {
                    (focusedComponents[i] as PlaceableEntry).place(debtFocus)
                }
                for (i in 0..<blurredComponents.size) {
                    (blurredComponents[i] as PlaceableEntry).place(debtFocus)
                }
                debtFocus.placing = false

                // The value is discarded, so this call matters only as a read of the state.
                debt.getValue()
                return Unit
            }
            2 -> {
                val owner = first as LifecycleOwner
                val defaultZoomMethod = second as LifecycleStartStopEffectScope?
                val f_onZooming = third as Function1<Any?, Any?>?

                val ref = Ref.ObjectRef<Any?>()
                // The observer and the returned DisposeAction are given the same ref, so both work
                // on one shared slot.
                val observer = LifecycleObserverImpl(defaultZoomMethod, ref, f_onZooming, 0)
                owner.getLifecycle().addObserver(observer)
                // Unlike the other kinds, this branch returns a DisposeAction built with tag 1
                // from owner, observer and ref instead of Unit.
                return DisposeAction(owner, 1, observer, ref)
            }
            3 -> {
                val holder = first as SaveableHolder
                val key = second
                val entry = third as SaveableStateRegistry

                val entries = holder.entries
                val result: DisposeAction?

                if (!entries.containsKey(key)) {
                    holder.pendingKeys.remove(key)
                    entries.set(key, entry)

                    result = DisposeAction(holder, 2, key, entry)
                } else {
                    Preconditions.failWithKey(key, "Key ", " was used multiple times ")
                    result = null
                }
                return result
            }
            else -> {
                // lastMatched persists between calls, so the result depends on call order: each
                // call sees whether the range in the previous call equalled velocity.
                val lastMatched = first as Ref.BooleanRef
                val velocity = second as AnnotatedString.Range<Any?>
                val initial = third as SpanStyle?
                val result = anyIndex as AnnotatedString.Range<Any?>

                val targetValue: AnnotatedString.Range<Any?>
                // When the previous range equalled velocity, a SpanStyle range with the same
                // bounds is replaced by initial, or by a default span. lastMatched is updated
                // afterwards, so the replacement applies to the range following a match.
                if (lastMatched.element) {
                    val item = result.item
                    val end = result.end
                    val start = result.start
                    targetValue =
                        if (item is SpanStyle &&
                            start == velocity.start &&
                            end == velocity.end
                        ) {
                            AnnotatedString.Range<Any?>(
                                initial ?: SpanStyle(),
                                start, end
                            )
                        } else result
                } else {
                    targetValue = result
                }
                // The comparison uses the incoming range, not the replacement. Example: for ranges
                // [A, B], where A equals velocity and B is a SpanStyle range with the same bounds,
                // A passes through unchanged and B comes back carrying initial, or a default
                // SpanStyle.
                lastMatched.element = velocity == result
                return targetValue
            }
        }
    }
}
