package app.core

import androidx.core.view.MenuHostHelper
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.lifecycle.compose.LifecycleStopOrDisposeEffectResult
import java.io.Serializable
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

/**
 * The tag chooses the behaviour: 0 ties a disposable handle to start and stop, and any other value
 * ties a provider to a lifecycle state.
 */
class LifecycleEventHandler(
    val receiver: Any,
    val argument: Serializable,
    val callback: Any,
    val tag: Int,
) : LifecycleEventObserver {

    override fun onStateChanged(p1: LifecycleOwner, p2: Lifecycle.Event) {
        when (tag) {
            0 -> {
                // Create the handle on start and dispose of it on stop.
                val owner: LifecycleStartStopEffectScope = receiver as LifecycleStartStopEffectScope
                val handleRef = argument as Ref.ObjectRef<Any?>
                val factory = callback as Function1<Any?, Any?>
                when (p2) {
                    // Every ON_START replaces the handle with a fresh one from the factory, and
                    // the matching ON_STOP disposes it.
                    Lifecycle.Event.ON_START -> handleRef.element = factory.invoke(owner)
                    Lifecycle.Event.ON_STOP -> {
                        (handleRef.element as LifecycleStopOrDisposeEffectResult?)?.runStopOrDisposeEffect()
                        // Clearing the reference means a second ON_STOP, or one with no start
                        // before it, finds null and does nothing.
                        handleRef.element = null
                    }
                    else -> {}
                }
            }
            else -> {
                // Keep the provider registered while the owner is at least in the given state.
                val registry: MenuHostHelper = receiver as MenuHostHelper
                val state: Lifecycle.State = argument as Lifecycle.State
                val provider: MenuProvider = callback as MenuProvider
                // Being added and removed on the two edges of the state means the provider is
                // listed only while the owner is at or above that state.
                if (p2 == Lifecycle.Event.upTo(state)) {
                    registry.addMenuProvider(provider)
                } else if (p2 == Lifecycle.Event.ON_DESTROY) {
                    // Destroy goes through removeProvider, and dispatch is not run on this path.
                    registry.removeMenuProvider(provider)
                } else if (p2 == Lifecycle.Event.downFrom(state)) {
                    // The helper's list and callback are private: its public removal (which also
                    // drops this observer) runs the callback, and the provider is registered again
                    // for the owner so the next rise to the state lists it as before.
                    registry.removeMenuProvider(provider)
                    registry.addMenuProvider(provider, p1, state)
                }
            }
        }
    }
}
