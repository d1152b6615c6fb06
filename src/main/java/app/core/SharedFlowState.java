/*
 * Reaches a SharedFlowImpl's private head index, buffer array and cleanupTailLocked through
 * reflection. The Method and Field objects are looked up and made accessible once, when the class
 * loads, and each call invokes them on the given flow.
 */
package app.core;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kotlinx.coroutines.flow.SharedFlowImpl;

/**
 * A SharedFlowImpl's buffer state, which the library keeps private: its head index, its buffer
 * and the clean-up of cancelled slots at its tail. Callers hold the flow's lock.
 */
public final class SharedFlowState {
    /**
     * A member that cannot be found throws here, during class initialisation, so the first use of
     * this class fails rather than some later call.
     */
    private static final Method HEAD = method("getHead");
    private static final Method CLEANUP_TAIL = method("cleanupTailLocked");
    private static final Field BUFFER = ReflectionHelper.accessibleField(SharedFlowImpl.class, "buffer");

    private SharedFlowState() {
    }

    public static long head(SharedFlowImpl<?> flow) {
        // The reflective getter returns a boxed Long, which is unboxed here.
        return (Long) invoke(HEAD, flow);
    }

    public static Object[] buffer(SharedFlowImpl<?> flow) {
        try {
            return (Object[]) BUFFER.get(flow);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void cleanupTailLocked(SharedFlowImpl<?> flow) {
        invoke(CLEANUP_TAIL, flow);
    }

    private static Method method(String name) {
        try {
            Method method = SharedFlowImpl.class.getDeclaredMethod(name);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object invoke(Method method, SharedFlowImpl<?> flow) {
        try {
            // Any reflection failure, an exception thrown inside the invoked method included,
            // comes back wrapped in IllegalStateException.
            return method.invoke(flow);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
