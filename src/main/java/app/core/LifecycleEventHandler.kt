package app.core

import androidx.lifecycle.Lifecycle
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
) : LifecycleObserverLike {

    override fun onStateChanged(p1: LifecycleOwnerLike, p2: Lifecycle.Event) {
        when (tag) {
            0 -> {
                // Create the handle on start and dispose of it on stop.
                val owner: LifecycleBoundTarget = receiver as LifecycleBoundTarget
                val handleRef = argument as Ref.ObjectRef<Any?>
                val factory = callback as Function1Lambda
                when (p2) {
                    // Every ON_START replaces the handle with a fresh one from the factory, and
                    // the matching ON_STOP disposes it.
                    Lifecycle.Event.ON_START -> handleRef.element = factory.invoke(owner)
                    Lifecycle.Event.ON_STOP -> {
                        (handleRef.element as Disposable?)?.dispose()
                        // Clearing the reference means a second ON_STOP, or one with no start
                        // before it, finds null and does nothing.
                        handleRef.element = null
                    }
                    else -> {}
                }
            }
            else -> {
                // Keep the provider registered while the owner is at least in the given state.
                val registry: ProviderRegistry = receiver as ProviderRegistry
                val state: Lifecycle.State = argument as Lifecycle.State
                val provider: RegisteredProvider = callback as RegisteredProvider
                val dispatch: Runnable = registry.onChanged
                val callbacks: CopyOnWriteArrayList<RegisteredProvider> = registry.providers
                // Being added and removed on the two edges of the state means the provider is
                // listed only while the owner is at or above that state.
                if (p2 == Lifecycle.Event.upTo(state)) {
                    callbacks.add(provider)
                    dispatch.run()
                } else if (p2 == Lifecycle.Event.ON_DESTROY) {
                    // Destroy goes through removeProvider, and dispatch is not run on this path.
                    registry.removeProvider(provider)
                } else if (p2 == Lifecycle.Event.downFrom(state)) {
                    callbacks.remove(provider)
                    dispatch.run()
                }
            }
        }
    }
}
