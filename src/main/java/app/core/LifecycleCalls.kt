package app.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** LifecycleOwner.lifecycle under the getter name the library leftovers call it by. */
fun LifecycleOwner.getLifecycle(): Lifecycle = lifecycle
