/*
 * Keeps a removal method, the object it is called on and the consumer that was registered, so
 * dispose can undo that one registration through reflection.
 */
package app.core;

import androidx.window.core.ConsumerAdapter;

import java.lang.reflect.Method;

/** A listener added through reflection; dispose() removes the same consumer object again. */
public class ListenerRegistration implements ConsumerAdapter.Subscription {
    private final Method removeMethod;
    private final Object component;
    private final Object consumer;

    public ListenerRegistration(Method removeMethod, Object component, Object consumer) {
        this.removeMethod = removeMethod;
        this.component = component;
        this.consumer = consumer;
    }

    @Override
    public void dispose() {
        try {
            removeMethod.invoke(component, consumer);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, including an exception thrown by the removal method itself,
            // surfaces as IllegalStateException, since dispose declares no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
