/*
 * Handle for a value parked in a SharedFlowImpl buffer at an absolute slotIndex. Disposing it
 * takes the flow's lock and clears that slot to NO_VALUE. The flow then trims its tail, but only
 * while the slot is still in the buffer and still holds this handle.
 */
package app.core;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.flow.SharedFlowImpl;
import kotlinx.coroutines.flow.SharedFlowKt;

public final class SlotDisposable implements DisposableHandle {
    public final SharedFlowImpl sharedFlow;
    public final long slotIndex;
    public final Object slotValue;
    public final Continuation continuation;

    public SlotDisposable(SharedFlowImpl sharedFlow, long slotIndex, Object slotValue, Continuation continuation) {
        this.sharedFlow = sharedFlow;
        this.slotIndex = slotIndex;
        this.slotValue = slotValue;
        this.continuation = continuation;
    }

    @Override
    public final void dispose() {
        SharedFlowImpl sharedFlow = this.sharedFlow;
        synchronized (sharedFlow) {
            // Indexes below head have already left the buffer, so there is nothing left to clear.
            if (slotIndex < SharedFlowState.head(sharedFlow))
                return;

            Object[] buffer = SharedFlowState.buffer(sharedFlow);
            buffer.getClass();
            // The mask relies on the buffer length being a power of two; index 9 in a buffer of 8
            // maps to slot 1. A different occupant means this handle's entry is already gone.
            if (buffer[(int) slotIndex & (buffer.length - 1)] != this)
                return;
            CollectionUtils.writeAt((Object[]) buffer, slotIndex, SharedFlowKt.NO_VALUE);
            SharedFlowState.cleanupTailLocked(sharedFlow);
        }
    }
}
