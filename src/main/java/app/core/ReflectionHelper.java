package app.core;

import java.lang.reflect.Field;

/** Reflection helpers. */
public final class ReflectionHelper {
    public static Closeables accessor;

    private ReflectionHelper() {
    }

    /** A field that the library keeps private, made readable; a missing one is an IllegalStateException. */
    public static Field accessibleField(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            // Makes the private field readable; the returned Field can then be reused for any
            // instance.
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }
}
