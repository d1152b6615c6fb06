package app.core;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.google.android.material.button.MaterialButton;

/**
 * A MaterialButton's displayed width increase. The button reads and sets it only through private
 * members, and its own FloatPropertyCompat for it (WIDTH_INCREASE) is private too, with no public
 * equivalent: that property is fetched once by reflection and used through its public methods.
 */
public final class MaterialButtonWidth {
    @SuppressWarnings("unchecked")
    public static final FloatPropertyCompat<MaterialButton> INCREASE = (FloatPropertyCompat<MaterialButton>) lookup();

    private MaterialButtonWidth() {
    }

    private static Object lookup() {
        try {
            // get(null) because the field is static.
            return ReflectionHelper.accessibleField(MaterialButton.class, "WIDTH_INCREASE").get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
