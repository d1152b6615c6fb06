package app.core;

import java.util.Arrays;

public final class PointerInputState implements DensityScope {
    public final androidx.compose.ui.node.i node;
    public long currentBound;
    public boolean hasChanged;
    public long minBound;

    public PointerInputState(androidx.compose.ui.node.i node) {
        this.node = node;
        // Starts at a large sentinel so any real bound is smaller.
        this.minBound = 9223372034707292159L;
        this.currentBound = 0L;
    }

    @Override
    public final float O() {
        return this.node.O();
    }

    /**
     * Records a ruler value on the owning node, creating the table on first use.
     */
    public final void setEntry(RulerKey key, float value) {
        RulerTable table;
        androidx.compose.ui.node.i owner = this.node;
        RulerTable existing = owner.y;
        if (existing == null) {
            table = new RulerTable();
            owner.y = table;
        } else {
            table = existing;
        }
        int index = ArraysUtil.indexOf((RulerKey[]) table.keys, key);
        if (index < 0) {
            int size = table.size;
            // A full table doubles capacity; an initial capacity of 0 would never grow.
            if (size == ((RulerKey[]) table.keys).length) {
                table.keys = (RulerKey[]) Arrays.copyOf((RulerKey[]) table.keys, size * 2);
                table.values = Arrays.copyOf((float[]) table.values, size * 2);
                table.states = Arrays.copyOf((byte[]) table.states, size * 2);
            }
            ((RulerKey[]) table.keys)[size] = key;
            ((byte[]) table.states)[size] = 3;
            ((float[]) table.values)[size] = value;
            table.size++;
            return;
        }
        if (((float[]) table.values)[index] == value) {
            byte[] states = (byte[]) table.states;
            // Writing the same value again clears state 2 back to 0.
            if (states[index] == 2) {
                states[index] = 0;
            }
            return;
        }
        ((float[]) table.values)[index] = value;
        ((byte[]) table.states)[index] = 1;
    }

    @Override
    public final float i() {
        return this.node.i();
    }
}
