package app.core

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult
import kotlin.jvm.internal.Ref

/**
 * Undoes an effect when it leaves the composition. Kind 1: a lifecycle effect's observer is
 * removed and its last result's stop action runs. Kind 2: a key's registry is dropped and its
 * state saved under the key, unless the key now has another registry.
 */
class DisposeAction(
    @JvmField val owner: Any,
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : DisposableEffectResult {
    override fun dispose() {
        // Kind 1: first is the observer, and second is a Ref whose element, the last result, may
        // be null.
        if (kind == 1) {
            (owner as LifecycleOwner).lifecycle.removeObserver(first as LifecycleObserver)
            ((second as Ref.ObjectRef<*>).element as LifecycleStopOrDisposeEffectResult?)?.runStopOrDisposeEffect()
        } else {
            val holder = owner as SaveableHolder
            val registry = second as SaveableStateRegistry
            // The save happens only if the stored registry is this one. If the key was registered
            // again, the newer registry stays and nothing is saved.
            if (holder.entries.remove(first) === registry) {
                val saved = registry.performSave()
                // An empty save removes the key's pending state instead of storing an empty map.
                if (saved.isEmpty()) {
                    holder.pendingKeys.remove(first)
                } else {
                    holder.pendingKeys[first] = saved
                }
            }
        }
    }
}
