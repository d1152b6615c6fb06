package app.core;

import androidx.compose.runtime.MutableState;
import androidx.emoji2.text.EmojiCompat;

/**
 * Waits for emoji support to finish loading: on success it sets the loading state to true; either
 * way the owner's target then holds the final, fixed result.
 */
public class EmojiLoadCallback extends EmojiCompat.InitCallback {
    private final MutableState<Boolean> state;
    private final RemoteEntryStore owner;

    public EmojiLoadCallback(MutableState<Boolean> state, RemoteEntryStore owner) {
        this.state = state;
        this.owner = owner;
    }

    @Override
    public void onInitialized() {
        state.setValue(true);
        // The target becomes a fixed true, so it no longer changes.
        owner.target = new FixedState(true);
    }

    @Override
    public void onFailed(Throwable throwable) {
        // On failure the loading state is left as it was; only the target records false.
        owner.target = new FixedState(false);
    }
}
