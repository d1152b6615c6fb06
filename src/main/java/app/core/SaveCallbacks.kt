package app.core

/** Save functions of SaverHolder by kind; kind 23 saves a ScrollableStateImpl as its position. */
class SaveCallbacks(@JvmField val kind: Int) : Function2<Any?, Any?, Any?> {
    /**
     * value must be a ScrollableStateImpl; only its position is saved, as an Int.
     */
    override fun invoke(scope: Any?, value: Any?): Any? = (value as ScrollableStateImpl).priorityState.intValue
}
