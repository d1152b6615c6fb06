package app.core;

import android.animation.ValueAnimator;

/** A fast-scroll bar that fades out after use: 1 and 2 are its showing states, 3 fading out. */
public abstract class ScrollbarFader {
    public ValueAnimator animator;
    /**
     * 1 and 2 mean showing and 3 fading out; it starts at 0.
     */
    public int animationState;
}
