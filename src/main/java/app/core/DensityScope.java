package app.core;

import androidx.compose.ui.unit.Density;

/** Compose's Density as its R8 copies implement it: O() is the density, i() the font scale. */
public interface DensityScope extends Density {
    float O();

    float i();

    /**
     * Density's getters delegate, so implementers supply only O() and i().
     */
    @Override
    default float getDensity() {
        return O();
    }

    @Override
    default float getFontScale() {
        return i();
    }
}
