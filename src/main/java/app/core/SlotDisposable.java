package app.core;

public final class SlotDisposable implements Releasable {
    public final kotlinx.coroutines.flow.b0 sharedFlow;
    public final long slotIndex;
    public final Object slotValue;
    public final ResumeHandle continuation;

    public SlotDisposable(kotlinx.coroutines.flow.b0 sharedFlow, long slotIndex, Object slotValue, ResumeHandle continuation) {
        this.sharedFlow = sharedFlow;
        this.slotIndex = slotIndex;
        this.slotValue = slotValue;
        this.continuation = continuation;
    }

    @Override
    public final void release() {
        kotlinx.coroutines.flow.b0 sharedFlow = this.sharedFlow;
        // Runs under the flow's lock so the slot check and clear are atomic with other buffer
        // changes.
        synchronized (sharedFlow) {
            // Slots below this index have already left the buffer, so there is nothing to release.
            if (slotIndex < sharedFlow.p())
                return;

            Object[] buffer = sharedFlow.t;
            buffer.getClass();
            // The mask wraps the index into the buffer, which requires a power of two length; a
            // slot holding some other object is left untouched.
            if (buffer[(int) slotIndex & (buffer.length - 1)] != this)
                return;
            CollectionUtils.writeAt((Object[]) buffer, slotIndex, CollectionUtils.EMPTY_MARKER);
            sharedFlow.k();
        }
    }
}
