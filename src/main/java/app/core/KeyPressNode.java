/*
 * Handles keyboard clicks for a clickable node. Each key is identified by the long from
 * KeyEvents.keyOf and can have an in-flight press Job in pressedKeys and a record in heldKeys. V0
 * settles a key's press by cancelling an active job or noting a finished one, and calls H only
 * when no finished job was found. C0 and T0 both drop all tracked presses through
 * cancelAllPresses.
 */
package app.core;

import android.view.KeyEvent;
import androidx.collection.MutableLongObjectMap;
import androidx.compose.foundation.interaction.MutableInteractionSource;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Job;

public final class KeyPressNode extends ClickableNodeBase {
    public final MutableLongObjectMap<KeyPressRecord> heldKeys;
    public final MutableLongObjectMap<Job> pressedKeys;

    public KeyPressNode(Function0<Unit> onClick, MutableInteractionSource interactionSource) {
        super(interactionSource, null, true, null, onClick);
        // Both maps start with capacity 6.
        this.pressedKeys = new MutableLongObjectMap<>(6);
        this.heldKeys = new MutableLongObjectMap<>(6);
    }

    public final void cancelAllPresses() {
        MutableLongObjectMap<Job> pressMap = this.pressedKeys;
        Object[] values = pressMap.values;
        long[] metadata = pressMap.metadata;
        // Groups 0 through metadata.length - 2 are scanned; with fewer than two metadata words
        // nothing is scanned.
        int lastGroup = metadata.length - 2;
        if (lastGroup >= 0) {
            // Scan each group of 8 slots and visit the occupied ones
            for (int group = 0; group <= lastGroup; group++) {
                long word = metadata[group];
                if ((((~word) << 7) & word & (-9187201950435737472L)) != -9187201950435737472L) {
                    // Each group before the last has 8 slots and the last has 7. With lastGroup 2,
                    // group 0 gives 8 - 0 = 8 and group 2 gives 8 - 1 = 7.
                    int slotCount = 8 - ((~(group - lastGroup)) >>> 31);
                    for (int slot = 0; slot < slotCount; slot++) {
                        // A low byte under 128 marks a full slot, and that slot's value sits at
                        // index group * 8 + slot.
                        if ((255 & word) < 128) {
                            ((Job) values[(group << 3) + slot]).cancel(null);
                        }
                        // The shift brings the next slot's metadata byte into the low position.
                        word >>= 8;
                    }
                    // Only the last group is short, so the scan ends after it.
                    if (slotCount != 8) {
                        break;
                    }
                }
                if (group == lastGroup) {
                    break;
                }
            }
        }
        // The map is cleared only after the jobs found in it have been cancelled.
        pressMap.clear();
        MutableLongObjectMap<KeyPressRecord> heldMap = this.heldKeys;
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
        // Drops all tracked presses, the same as T0.
        cancelAllPresses();
    }

    @Override
    public final void L0(SemanticsPropertyReceiver receiver) {
    }

    @Override
    public final void T0() {
        cancelAllPresses();
    }

    @Override 
    public final boolean U0(KeyEvent keyEvent) {
        // Returns false for every key event.
        KeyPressRecord record = (KeyPressRecord) this.heldKeys.get(KeyEvents.keyOf(keyEvent));
        return false;
    }

    @Override
    public final void V0(KeyEvent keyEvent) {
        long key = KeyEvents.keyOf(keyEvent);
        MutableLongObjectMap<Job> pressMap = this.pressedKeys;
        Object existing = pressMap.get(key);
        // Stays 0 unless the press job already finished, in which case no click is delivered
        int pressCompleted = 0;
        // With no entry for the key, pressCompleted stays 0 and H is called directly.
        if (existing != null) {
            Job job = pressMap.get(key);
            if (job != null) {
                if (job.isActive()) {
                    job.cancel(null);
                } else {
                    pressCompleted = 1;
                }
            }
            // The entry is removed whether its job was cancelled or had already ended, so the key
            // is no longer tracked.
            pressMap.remove(key);
        }
        if (pressCompleted == 0) {
            H.invoke();
        }
    }
}
