/*
 * Exposes a float property of a MaterialButton by forwarding reads and writes to
 * MaterialButtonWidth.INCREASE; the target must be a MaterialButton, or the casts throw
 * ClassCastException.
 */
package app.core;

import com.google.android.material.button.MaterialButton;

public final class MaterialButtonProperty extends FloatValueProperty {
    @Override
    public final void setValue(PropertyTarget target, float f) {
        MaterialButtonWidth.INCREASE.setValue((MaterialButton) (Object) target, f);
    }

    @Override
    public final float getValue(PropertyTarget target) {
        return MaterialButtonWidth.INCREASE.getValue((MaterialButton) (Object) target);
    }

    protected MaterialButtonProperty() {
        super(0);
    }
}
