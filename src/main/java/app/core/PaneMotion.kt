package app.core

/**
 * How a pane moves when a three-pane scaffold changes (Material 3 adaptive 1.0's PaneMotion is
 * internal to the library).
 */
enum class PaneMotion {
    /**
     * Declaration order sets each ordinal, so reordering changes any stored or compared ordinal.
     */
    NoMotion,
    AnimateBounds,
    EnterFromLeft,
    EnterFromRight,
    EnterFromLeftDelayed,
    EnterFromRightDelayed,
    ExitToLeft,
    ExitToRight,
    EnterWithExpand,
    ExitWithShrink,
}
