/*
 * Lets suspending callers share one completion signal: the first caller of awaitResult creates it
 * and invalidates the frame node if that node is attached, and later callers await the same
 * signal.
 */
package app.core

import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ModifierNodeElement
import kotlinx.coroutines.CompletableDeferred

// Element that creates an AwaitFrameNode and lets callers await one shared completion signal.
class CoroutineHolder : ModifierNodeElement<Modifier.Node>() {

    var frame: AwaitFrameNode? = null
    var pending: CompletableDeferred<Unit>? = null

    override fun update(p1: Modifier.Node) {
        val node: AwaitFrameNode = p1 as AwaitFrameNode
    }

    override fun create(): Modifier.Node {
        return AwaitFrameNode(this)
    }

    suspend fun awaitResult(): Any {
        // pending is not completed or cleared anywhere in this class, so each later call reuses
        // the first signal.
        var signal = pending
        if (signal == null) {
            signal = CompletableDeferred()
            pending = signal
            val node = frame
            if (node != null && node.isAttached) node.invalidateNode()
        }
        signal.await()
        return Unit
    }

    override fun equals(p1: Any?): Boolean {
        return p1 === this
    }

    override fun hashCode(): Int {
        return 234
    }
}
