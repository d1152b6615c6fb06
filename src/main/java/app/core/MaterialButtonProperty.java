package app.core;

public final class MaterialButtonProperty extends FloatValueProperty {
    @Override
    public final void setValue(PropertyTarget target, float f) {
        // The target is cast through Object, so a target of any other type fails with
        // ClassCastException at run time.
        com.google.android.material.button.a.c((com.google.android.material.button.a) (Object) target, f);
    }

    @Override
    public final float getValue(PropertyTarget target) {
        return com.google.android.material.button.a.b((com.google.android.material.button.a) (Object) target);
    }

    protected MaterialButtonProperty() {
        super(0);
    }
}
