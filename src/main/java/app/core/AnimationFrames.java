package app.core;

import androidx.compose.animation.core.Animation;
import androidx.compose.animation.core.AnimationScope;
import androidx.compose.animation.core.AnimationState;
import androidx.compose.animation.core.SuspendAnimationKt;

import kotlin.jvm.functions.Function1;

/**
 * One frame of animation-core's animate() loop (its doAnimationFrameWithScale is private): moves the
 * scope to the frame's play time, scaled by the duration scale, copies it into the state and calls
 * the block.
 */
public final class AnimationFrames {
    private AnimationFrames() {
    }

    public static void doAnimationFrameWithScale(AnimationScope scope, long frameTimeNanos, float durationScale,
            Animation anim, AnimationState state, Function1 block) {
        // A scale of 0 jumps straight to the full duration. Otherwise elapsed time is divided by
        // the scale, so 200 ms elapsed at scale 2 plays as 100 ms.
        long playTimeNanos = durationScale == 0.0f ? anim.getDurationNanos()
                : (long) ((frameTimeNanos - scope.getStartTimeNanos()) / durationScale);
        scope.setLastFrameTimeNanos$animation_core_release(frameTimeNanos);
        scope.setValue$animation_core_release(anim.getValueFromNanos(playTimeNanos));
        scope.setVelocityVector$animation_core_release(anim.getVelocityVectorFromNanos(playTimeNanos));
        if (anim.isFinishedFromNanos(playTimeNanos)) {
            // The finished time is the frame time just stored, not the computed play time.
            scope.setFinishedTimeNanos$animation_core_release(scope.getLastFrameTimeNanos());
            scope.setRunning$animation_core_release(false);
        }
        // The state is brought up to date before the block runs, so the block sees the same values
        // as the scope.
        SuspendAnimationKt.updateState(scope, state);
        block.invoke(scope);
    }
}
