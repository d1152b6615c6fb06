package app.core;

import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

/**
 * Base of the per-API insets implementations (androidx.core's WindowInsetsCompat.Impl20 is
 * package-private): the platform insets, the root view's insets and the system bar state.
 */
public class InsetsImplBase {
    public final WindowInsets platformInsets;
    public WindowInsetsCompat rootInsets;
    public int layoutState;

    /**
     * host is not kept. rootInsets starts null and layoutState starts 0.
     */
    public InsetsImplBase(WindowInsetsCompat host, WindowInsets insets) {
        this.platformInsets = insets;
    }

    public InsetsImplBase(WindowInsetsCompat host, InsetsImplBase other) {
        // The copy gets its own WindowInsets object, then takes over the other's root insets and
        // bar state.
        this(host, new WindowInsets(other.platformInsets));
        this.rootInsets = other.rootInsets;
        this.layoutState = other.layoutState;
    }

    public static boolean sameState(int state, int otherState) {
        return state == otherState;
    }
}
