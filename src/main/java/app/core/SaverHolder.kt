package app.core

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope

/** A Compose Saver from a save and a restore function; the kind names the state it saves. */
class SaverHolder(
    @JvmField val kind: Int,
    @JvmField val save: Function2<Any?, Any?, Any?>,
    @JvmField val restore: Function1<Any?, Any?>,
) : Saver<Any?, Any> {
    /**
     * Passes the SaverScope as the save function's first argument, which SaveCallbacks receives as
     * scope.
     */
    override fun SaverScope.save(value: Any?): Any? = this@SaverHolder.save.invoke(this, value)

    /**
     * kind is not consulted; the restore function alone decides the result.
     */
    override fun restore(value: Any): Any? = this@SaverHolder.restore.invoke(value)
}
