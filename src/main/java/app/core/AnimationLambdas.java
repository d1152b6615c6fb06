package app.core;

import androidx.compose.animation.core.AnimationState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Animation-core callbacks by kind; kind 1 is an animation's onCancel: its state stops running. */
public final class AnimationLambdas implements Function0<Unit> {
    public final int kind;
    public final AnimationState state;

    public AnimationLambdas(int kind, AnimationState state) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public Unit invoke() {
        // Only marks the state as not running. Value and velocity keep their last frame.
        state.setRunning$animation_core_release(false);
        return Unit.INSTANCE;
    }
}
