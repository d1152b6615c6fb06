package app.core;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

/**
 * Dynamic animation's FloatPropertyCompat over a property target; the kind names the property
 * (0: a MaterialButton's displayed width increase, which the button names "widthIncrease").
 */
public abstract class FloatValueProperty extends FloatPropertyCompat<PropertyTarget> {
    private static final String[] NAMES = {"widthIncrease"};

    protected FloatValueProperty(int kind) {
        // The kind indexes NAMES, so only 0 is valid; any other kind throws
        // ArrayIndexOutOfBoundsException.
        super(NAMES[kind]);
    }
}
