package app.core;

import androidx.compose.runtime.State;

/** A compose State holding a flag that never changes. */
public class FixedState implements State<Boolean> {
    private final boolean value;

    public FixedState(boolean value) {
        this.value = value;
    }

    @Override
    public Boolean getValue() {
        // Always the value given to the constructor.
        return value;
    }
}
