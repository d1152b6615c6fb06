package app.core;

import java.lang.reflect.Constructor;

/** Reflection helpers. */
public final class ReflectionHelper {
    public static Closeables accessor;

    private ReflectionHelper() {
    }

    public static String constructorToString(Constructor constructor) {
        return com.google.gson.internal.reflect.ReflectionHelper.constructorToString(constructor);
    }
}
