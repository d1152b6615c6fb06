@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import android.view.KeyEvent
import androidx.compose.foundation.AbstractClickableNode
import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.gestures.detectTapAndPress
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * Compose foundation's AbstractClickableNode for a Java subclass: the library class is internal, its
 * constructor takes the Role value class and its key hooks have mangled names, so none of it can be
 * subclassed from Java (this class is internal only for Kotlin, like its supertype). The hooks are forwarded under the names KeyPressNode overrides (C0 reset, L0
 * extra semantics, T0 key input cancelled, U0/V0 click key down/up), and H is the click action.
 */
internal abstract class ClickableNodeBase(
    interactionSource: MutableInteractionSource?,
    indicationNodeFactory: IndicationNodeFactory?,
    enabled: Boolean,
    onClickLabel: String?,
    onClick: () -> Unit
) : AbstractClickableNode(interactionSource, indicationNodeFactory, enabled, onClickLabel, null, onClick) {
    @JvmField
    protected val H: () -> Unit = onClick

    abstract fun C0()

    abstract fun L0(receiver: SemanticsPropertyReceiver)

    abstract fun T0()

    abstract fun U0(keyEvent: KeyEvent): Boolean

    abstract fun V0(keyEvent: KeyEvent)

    override fun onReset() = C0()

    /**
     * The extension receiver is passed as an ordinary argument, which Java can implement.
     */
    override fun SemanticsPropertyReceiver.applyAdditionalSemantics() = L0(this)

    override fun onCancelKeyInput() = T0()

    /**
     * The platform KeyEvent is handed on because the Compose KeyEvent is a value class that Java
     * can't take.
     */
    override fun onClickKeyDownEvent(event: ComposeKeyEvent): Boolean = U0(event.nativeKeyEvent)

    // The key-up is always consumed, as the library's clickable nodes do.
    override fun onClickKeyUpEvent(event: ComposeKeyEvent): Boolean {
        V0(event.nativeKeyEvent)
        return true
    }

    // The library's clickable pointer input: a press shows the press interaction, a tap clicks.
    override suspend fun PointerInputScope.clickPointerInput() {
        // enabled is read at each press and each tap, not once when detection starts.
        detectTapAndPress(
            onPress = { offset -> if (enabled) handlePressInteraction(offset) },
            onTap = { if (enabled) onClick() }
        )
    }
}
