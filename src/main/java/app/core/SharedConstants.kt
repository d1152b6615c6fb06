package app.core

/** The pane motions under the names the pane-motion lambdas use (start is left and end is right), and the job key. */
object SharedConstants {
    /**
     * Each field is the same PaneMotion constant, only under the name the lambdas use.
     */
    @JvmField val SHOWN_MOTION = PaneMotion.AnimateBounds
    @JvmField val ENTER_FROM_START = PaneMotion.EnterFromLeft
    @JvmField val ENTER_FROM_END = PaneMotion.EnterFromRight
    @JvmField val ENTER_FROM_START_DELAYED = PaneMotion.EnterFromLeftDelayed
    @JvmField val ENTER_FROM_END_DELAYED = PaneMotion.EnterFromRightDelayed
    @JvmField val ENTER_WITH_EXPAND = PaneMotion.EnterWithExpand
    @JvmField val EXIT_TO_START = PaneMotion.ExitToLeft
    @JvmField val EXIT_TO_END = PaneMotion.ExitToRight
    @JvmField val EXIT_WITH_SHRINK = PaneMotion.ExitWithShrink
    /**
     * The Job companion object serves as the key: coroutineContext[JOB_KEY] gives the context's
     * Job, or null if it has none.
     */
    @JvmField val JOB_KEY: kotlin.coroutines.CoroutineContext.Key<*> = kotlinx.coroutines.Job
}
