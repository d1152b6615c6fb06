package app.core

import android.view.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

/** Compose's key of a key event (its Key's code), which Java can't reach under its mangled getter. */
object KeyEvents {
    @JvmStatic
    fun keyOf(event: KeyEvent): Long = ComposeKeyEvent(event).key.keyCode
}
