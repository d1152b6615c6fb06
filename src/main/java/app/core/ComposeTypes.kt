package app.core

import androidx.compose.animation.core.Animation
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector

/** Names the library leftovers give Kotlin's function types and Compose animation-core's generic classes. */
typealias Function1Lambda = Function1<Any?, Any?>
typealias ObjectFunction = Function1<Any?, Any?>
typealias FrameAnimation = Animation<Any?, AnimationVector>
typealias FrameAnimationState = AnimationState<Any?, AnimationVector>
typealias FrameAnimationScope = AnimationScope<Any?, AnimationVector>
