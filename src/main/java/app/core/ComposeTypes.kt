@file:OptIn(ExperimentalMaterial3AdaptiveApi::class)

package app.core

import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.animation.core.Animation
import androidx.compose.animation.core.AnimationScope
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.AnimationVector
import androidx.compose.material3.adaptive.layout.ThreePaneScaffoldValue
import androidx.compose.foundation.gestures.ScrollableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.node.ModifierNodeElement
import kotlinx.coroutines.CompletableDeferred

/** Names the library leftovers give Kotlin's function types and Compose animation-core's generic classes. */
typealias Function1Lambda = Function1<Any?, Any?>
typealias ObjectFunction = Function1<Any?, Any?>
typealias FrameAnimation = Animation<Any?, AnimationVector>
typealias FrameAnimationState = AnimationState<Any?, AnimationVector>
typealias FrameAnimationScope = AnimationScope<Any?, AnimationVector>
typealias StateMachineBase = ModifierNodeElement<Modifier.Node>
typealias ElementNode = Modifier.Node
typealias CompletionSignal = CompletableDeferred<Unit>
typealias AnimationStateSource = Animation<Any?, AnimationVector>
typealias AnimationPlan = AnimationVector
typealias ValueConverter = AnimationState<Any?, AnimationVector>
typealias RunningAnimation = AnimationScope<Any?, AnimationVector>
typealias Callback1 = Function1<Any?, Any?>
typealias ScaffoldValue = ThreePaneScaffoldValue
typealias MutableStateHolder = State<*>
typealias AnnotatedRange = AnnotatedString.Range<Any?>
typealias ScrollableStateApi = ScrollableState
typealias DerivedValue = State<*>
