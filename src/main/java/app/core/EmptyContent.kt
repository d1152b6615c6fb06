package app.core

import androidx.compose.runtime.Composer

/** A composable body that emits nothing: the shared default content of Constants. */
object EmptyContent : Function2<Composer, Int, Unit> {
    /**
     * Ignores the composer and the change flags, and emits no nodes.
     */
    override fun invoke(composer: Composer, changed: Int) {
    }
}
