package app.core;

import androidx.compose.runtime.CompositionLocalKt;
import androidx.compose.runtime.ProvidableCompositionLocal;

/** The composition local holding the current ContentColorValue; opaque black unless provided. */
public final class ContentColorLocal {
    // Opaque black (0xFF000000) packed as an sRGB colour.
    public static final ProvidableCompositionLocal<ContentColorValue> KEY =
            CompositionLocalKt.staticCompositionLocalOf(() -> new ContentColorValue(0xFF00000000000000L));

    /**
     * Only KEY is for use. With a static composition local, a new value recomposes the whole
     * subtree, not just the readers.
     */
    private ContentColorLocal() {
    }
}
