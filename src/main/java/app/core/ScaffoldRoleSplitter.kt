/*
 * Chooses an exit motion for each pane whose state value is 1, based on whether panes in two index
 * ranges lie before or after it. It also records in shared refs that some pane exits to the end or
 * to the start, keeping the lowest and the highest such index respectively. paneStates and the
 * four range refs must already be filled, and the same refs are reused across the calls for each
 * index.
 */
package app.core

import java.util.ArrayList
import kotlin.jvm.internal.Ref

class ScaffoldRoleSplitter(
    @JvmField val primaryStart: Ref.IntRef,
    @JvmField val secondaryStart: Ref.IntRef,
    @JvmField val primaryEnd: Ref.IntRef,
    @JvmField val secondaryEnd: Ref.IntRef,
    @JvmField val paneStates: Array<PaneTransitionType?>,
    @JvmField val paneRoles: ArrayList<PaneMotion>,
    @JvmField val primaryDone: Ref.BooleanRef,
    @JvmField val primaryIndex: Ref.IntRef,
    @JvmField val secondaryDone: Ref.BooleanRef,
    @JvmField val secondaryIndex: Ref.IntRef
) : Function2<Any?, Any?, Any?> {
    override fun invoke(index: Any?, layout: Any?): Any? {
        val idx = index as Int

        // The role stays EXIT_TO_START when nothing lies before the pane, or when primary panes
        // trail it but none lead it.
        var role = SharedConstants.EXIT_TO_START
        var fallback = SharedConstants.EXIT_TO_END
        val leadingInPrimary = primaryStart.element < idx
        val leadingInSecondary = secondaryStart.element < idx
        val trailingInPrimary = primaryEnd.element > idx
        val trailingInSecondary = secondaryEnd.element > idx

        // Only panes whose state value is 1 get a motion assigned here
        if (paneStates[idx]!!.value == 1) {
            when {
                // With nothing after it, the pane exits to the end. Example: if panes 2 and 3 both
                // exit this way, primaryIndex ends at 2, provided it started higher.
                !trailingInPrimary && !trailingInSecondary -> {
                    primaryDone.element = true
                    primaryIndex.element = minOf(primaryIndex.element, idx)
                    role = fallback
                }

                !leadingInPrimary && !leadingInSecondary -> {
                    secondaryDone.element = true
                    secondaryIndex.element = maxOf(secondaryIndex.element, idx)
                }

                else -> if (trailingInPrimary) {
                    if (!leadingInPrimary) {
                        secondaryDone.element = true
                        secondaryIndex.element = maxOf(secondaryIndex.element, idx)
                    } else {
                        role = SharedConstants.EXIT_WITH_SHRINK
                    }
                } else {
                    primaryDone.element = true
                    primaryIndex.element = minOf(primaryIndex.element, idx)
                    role = fallback
                }
            }

            paneRoles[idx] = role
        }

        return Unit
    }
}
