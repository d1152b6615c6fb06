package com.cylenex.autosync;

import java.lang.reflect.Field;

import app.core.AutomationState;
import app.core.MimeTypes;
import app.core.ServicesCompanion;

/**
 * Robolectric starts a new application for each test but keeps the classes' static state; this
 * drops the app's singletons so that each test sees what a new process would.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void reset() {
        try {
            clear(ServicesCompanion.class, null);
            clear(MimeTypes.Companion.class, MimeTypes.Companion);
            clear(AutomationState.Companion.class, AutomationState.Companion);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> holder, Object owner) throws ReflectiveOperationException {
        Field field = holder.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(owner, null);
    }
}
