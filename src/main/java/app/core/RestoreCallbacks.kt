package app.core

/** Restore functions of SaverHolder by kind; kind 17 makes a ScrollableStateImpl at the saved position. */
class RestoreCallbacks(@JvmField val kind: Int) : (Any?) -> Any? {
    /**
     * saved must be the Int position that SaveCallbacks stored; anything else throws
     * ClassCastException.
     */
    override fun invoke(saved: Any?): Any? = ScrollableStateImpl(saved as Int)
}
