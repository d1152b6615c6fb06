package app.core

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.invalidateDraw

/**
 * Node of a CoroutineHolder: the next frame it draws completes the holder's pending signal, so the
 * callers waiting on it resume after that frame.
 */
class AwaitFrameNode(private val holder: CoroutineHolder) : Modifier.Node(), DrawModifierNode {
    override fun onAttach() {
        // The last node attached is the holder's frame.
        holder.frame = this
    }

    override fun onDetach() {
        // Clears the link only if no newer node has taken it.
        if (holder.frame === this) holder.frame = null
    }

    override fun ContentDrawScope.draw() {
        drawContent()
        val signal = holder.pending
        if (signal != null) {
            // Cleared before completing, so each signal completes once and a draw with nothing
            // pending does nothing.
            holder.pending = null
            signal.complete(Unit)
        }
    }

    fun invalidateNode() {
        // Forces a draw, so a pending signal completes even when nothing else changes.
        invalidateDraw()
    }
}
