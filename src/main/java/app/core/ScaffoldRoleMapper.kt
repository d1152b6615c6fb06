/*
 * Assigns transition types and motions to the panes of a three-pane scaffold in two passes over
 * pane indices that share the same refs, array and list. Mode 0 checks a pane's value in two
 * ThreePaneScaffoldValue objects against hidden and stores a type per index. It also widens the
 * min/max index ranges of type-3 and type-2 panes. Mode 1 must run after mode 0 has covered every
 * index, because it reads paneStates[idx]!! and the final ranges. For each type-2 pane it then
 * chooses an entering motion from whether shown or entering panes lie before or after it.
 */
@file:OptIn(ExperimentalMaterial3AdaptiveApi::class)

package app.core

import androidx.compose.material3.adaptive.layout.ThreePaneScaffoldValue
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.layout.ThreePaneScaffoldRole
import java.util.ArrayList
import kotlin.jvm.internal.Ref

class ScaffoldRoleMapper : Function2<Any?, Any?, Any?> {
    @JvmField
    val mode: Int
    /**
     * primaryMin and primaryMax bound the indices of type-3 panes; they change only through minOf
     * and maxOf, so their starting values are whatever the caller put in the refs.
     */
    @JvmField
    val primaryMin: Ref.IntRef
    @JvmField
    val primaryMax: Ref.IntRef
    /**
     * secondaryMin and secondaryMax bound the indices of type-2 panes in the same way.
     */
    @JvmField
    val secondaryMin: Ref.IntRef
    @JvmField
    val secondaryMax: Ref.IntRef
    @JvmField
    val paneStates: Array<PaneTransitionType?>
    @JvmField
    val paneRoles: ArrayList<PaneMotion>
    /**
     * Typed Any? because mode 0 stores ThreePaneScaffoldValue objects here, while mode 1 stores
     * BooleanRefs.
     */
    @JvmField
    val primaryFlag: Any?
    @JvmField
    val secondaryFlag: Any?

    constructor(
        primaryMin: Ref.IntRef,
        primaryMax: Ref.IntRef,
        secondaryMin: Ref.IntRef,
        secondaryMax: Ref.IntRef,
        paneStates: Array<PaneTransitionType?>,
        paneRoles: ArrayList<PaneMotion>,
        primaryFlag: Ref.BooleanRef,
        secondaryFlag: Ref.BooleanRef,
    ) {
        this.mode = 1
        this.primaryMin = primaryMin
        this.primaryMax = primaryMax
        this.secondaryMin = secondaryMin
        this.secondaryMax = secondaryMax
        this.paneStates = paneStates
        this.paneRoles = paneRoles
        this.primaryFlag = primaryFlag
        this.secondaryFlag = secondaryFlag
    }

    constructor(
        paneStates: Array<PaneTransitionType?>,
        primaryFlag: ThreePaneScaffoldValue,
        secondaryFlag: ThreePaneScaffoldValue,
        primaryMin: Ref.IntRef,
        primaryMax: Ref.IntRef,
        paneRoles: ArrayList<PaneMotion>,
        secondaryMin: Ref.IntRef,
        secondaryMax: Ref.IntRef,
    ) {
        this.mode = 0
        this.paneStates = paneStates
        this.primaryFlag = primaryFlag
        this.secondaryFlag = secondaryFlag
        this.primaryMin = primaryMin
        this.primaryMax = primaryMax
        this.paneRoles = paneRoles
        this.secondaryMin = secondaryMin
        this.secondaryMax = secondaryMax
    }

    override fun invoke(index: Any?, layout: Any?): Any? {
        when (mode) {
            0 -> {
                val idx = index as Int
                val layoutItem = layout as ThreePaneScaffoldRole

                val hidden = PaneValues.HIDDEN
                // Example: a pane that is hidden in primaryFlag but not in secondaryFlag gives
                // true and false, which selects type 2.
                val priHasPrimary = (primaryFlag as ThreePaneScaffoldValue).get(layoutItem).equals(hidden)
                val priHasSecondary = (secondaryFlag as ThreePaneScaffoldValue).get(layoutItem).equals(hidden)

                // 3 when neither value is hidden, 0 when both are, 1 or 2 when only one of them is
                val transitionType = when {
                    !priHasPrimary && !priHasSecondary -> 3
                    priHasPrimary && priHasSecondary -> 0
                    !priHasPrimary && priHasSecondary -> 1
                    priHasPrimary && !priHasSecondary -> 2
                    else -> 3
                }

                paneStates[idx] = PaneTransitionType(transitionType)

                when (transitionType) {
                    3 -> {
                        primaryMin.element = minOf(primaryMin.element, idx)
                        primaryMax.element = maxOf(primaryMax.element, idx)
                        // Only type-3 panes get a motion in this pass; paneRoles must already
                        // contain idx, since set does not grow the list.
                        paneRoles[idx] = SharedConstants.SHOWN_MOTION
                    }

                    2 -> {
                        secondaryMin.element = minOf(secondaryMin.element, idx)
                        secondaryMax.element = maxOf(secondaryMax.element, idx)
                    }
                }

                return Unit
            }

            else -> {
                val endFlag = primaryFlag as Ref.BooleanRef
                val startFlag = secondaryFlag as Ref.BooleanRef
                val idx = index as Int
                val element = primaryMin.element
                // Each flag says whether a shown or entering pane lies strictly before or after
                // idx. Example: with shown panes at 0..2 and idx 2, shownBefore is true and
                // shownAfter is false.
                val shownBefore = element < idx
                val shownAfter = primaryMax.element > idx
                val enteringBefore = secondaryMin.element < idx
                val enteringAfter = secondaryMax.element > idx
                val nothingAfter = !shownAfter && !enteringAfter
                val nothingBefore = !shownBefore && !enteringBefore

                if (paneStates[idx]!!.value == 2) {
                    // The checks run in order. A pane with nothing after it enters from the end
                    // unless endFlag is set, and a pane with nothing before it enters from the
                    // start unless startFlag is set. When the flag is set, the delayed variant is
                    // used instead, and a pane with panes on both sides enters with expand.
                    val motion = if (nothingAfter && !endFlag.element) {
                        SharedConstants.ENTER_FROM_END
                    } else if (nothingBefore && !startFlag.element) {
                        SharedConstants.ENTER_FROM_START
                    } else if (nothingAfter) {
                        SharedConstants.ENTER_FROM_END_DELAYED
                    } else if (nothingBefore) {
                        SharedConstants.ENTER_FROM_START_DELAYED
                    } else {
                        SharedConstants.ENTER_WITH_EXPAND
                    }
                    paneRoles[idx] = motion
                }

                return Unit
            }
        }
    }
}
