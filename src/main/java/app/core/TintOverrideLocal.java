package app.core;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;

/** The composition local holding the current TintOverride; null when none is provided. */
public final class TintOverrideLocal {
    /**
     * This is a static local, so providing a new value recomposes the whole subtree below, not
     * only its readers.
     */
    public static final ProvidableCompositionLocal<TintOverride> KEY = CompositionLocalKt.staticCompositionLocalOf(() -> null);

    private TintOverrideLocal() {
    }
}
