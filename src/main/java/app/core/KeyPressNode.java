package app.core;

import android.view.KeyEvent;

/**
 * Tracks key presses per key code so a key-up can either deliver a click or cancel a pending press
 * job.
 */
public final class KeyPressNode extends androidx.compose.foundation.a {
    public final LongKeyMap heldKeys;
    public final LongKeyMap pressedKeys;

    public KeyPressNode(NoArgFunction onClick, InteractionTracker interactionSource) {
        super(interactionSource, null, false, true, null, onClick);
        int initMarker = NodeConstants.BASE;
        this.pressedKeys = new LongKeyMap(6);
        this.heldKeys = new LongKeyMap(6);
    }

    public final void cancelAllPresses() {
        LongKeyMap pressMap = this.pressedKeys;
        Object[] values = pressMap.values;
        long[] metadata = pressMap.metadata;
        // Metadata holds one long per group of 8 slots plus a trailing sentinel word, hence length
        // minus 2.
        int lastGroup = metadata.length - 2;
        if (lastGroup >= 0) {
            // Scan each group of 8 slots and visit the occupied ones
            for (int group = 0; group <= lastGroup; group++) {
                long word = metadata[group];
                // Skips groups where no control byte marks a full slot.
                if ((((~word) << 7) & word & (-9187201950435737472L)) != -9187201950435737472L) {
                    // The last group is scanned with one fewer slot to stay clear of the sentinel.
                    int slotCount = 8 - ((~(group - lastGroup)) >>> 31);
                    for (int slot = 0; slot < slotCount; slot++) {
                        // A control byte below 128 marks an occupied slot.
                        if ((255 & word) < 128) {
                            ((PressJob) values[(group << 3) + slot]).cancel(null);
                        }
                        word >>= 8;
                    }
                    if (slotCount != 8) {
                        break;
                    }
                }
                if (group == lastGroup) {
                    break;
                }
            }
        }
        pressMap.clear();
        LongKeyMap heldMap = this.heldKeys;
        Object[] heldValues = heldMap.values;
        long[] heldMetadata = heldMap.metadata;
        int heldLastGroup = heldMetadata.length - 2;
        if (heldLastGroup >= 0) {
            for (int group = 0; group <= heldLastGroup; group++) {
                long word = heldMetadata[group];
                if ((((~word) << 7) & word & (-9187201950435737472L)) != -9187201950435737472L) {
                    int slotCount = 8 - ((~(group - heldLastGroup)) >>> 31);
                    for (int slot = 0; slot < slotCount; slot++) {
                        if ((255 & word) < 128) {
                            ((KeyPressRecord) heldValues[(group << 3) + slot]).getClass();
                            // Any held key record reaching this point ends in an exception.
                            throw null;
                        }
                        word >>= 8;
                    }
                    if (slotCount != 8) {
                        break;
                    }
                }
                if (group == heldLastGroup) {
                    break;
                }
            }
        }
        heldMap.clear();
    }

    @Override
    public final void C0() {
        // Pending presses are cancelled whenever the node is detached or reset.
        cancelAllPresses();
    }

    @Override
    public final void L0(SemanticsReceiver receiver) {
    }

    @Override
    public final androidx.compose.ui.input.pointer.f M0() {
        androidx.compose.foundation.b handler = new androidx.compose.foundation.b(this, 1);
        PointerSlot emptySlot = PointerDefaults.EMPTY;
        return new androidx.compose.ui.input.pointer.f(null, null, handler);
    }

    @Override
    public final void T0() {
        cancelAllPresses();
    }

    @Override 
    public final boolean U0(KeyEvent keyEvent) {
        KeyPressRecord record = (KeyPressRecord) this.heldKeys.get(KeyEvents.keyOf(keyEvent));
        return false;
    }

    @Override
    public final void V0(KeyEvent keyEvent) {
        long key = KeyEvents.keyOf(keyEvent);
        LongKeyMap pressMap = this.pressedKeys;
        Object existing = pressMap.get(key);
        // Stays 0 unless the press job already finished, in which case no click is delivered
        int pressCompleted = 0;
        if (existing != null) {
            PressJob job = (PressJob) pressMap.get(key);
            if (job != null) {
                if (job.isActive()) {
                    job.cancel(null);
                } else {
                    pressCompleted = 1;
                }
            }
            pressMap.remove(key);
        }
        // The click is skipped only when the earlier press job had already completed.
        if (pressCompleted == 0) {
            H.invoke();
        }
    }
}
