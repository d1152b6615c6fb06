/*
 * Backs a dynamic proxy by matching each call on method name, argument count and, for Object's
 * methods, return type. equals compares the proxy by identity, while hashCode and toString
 * delegate to the callback.
 */
package app.core;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;
import kotlin.reflect.KClasses;

/**
 * Backs a java.util.function.Consumer proxy: accept(value) casts value to type and passes it to
 * callback; equals, hashCode and toString are answered here, and any other call is rejected.
 */
public class ConsumerHandler implements InvocationHandler {
    private final KClass type;
    private final Function1 callback;

    public ConsumerHandler(KClass type, Function1 callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        // Reflection passes null rather than an empty array for no-argument methods, so that
        // counts as 0.
        int count = args == null ? 0 : args.length;
        if (name.equals("accept") && count == 1) {
            // KClasses.cast throws ClassCastException for a value that is not an instance of type,
            // so such a value never reaches the callback.
            callback.invoke(KClasses.cast(type, args[0]));
            return null;
        }
        if (name.equals("equals") && count == 1 && method.getReturnType() == boolean.class) {
            // Two proxies are equal only when they are the same object, even if they share one
            // callback.
            return proxy == args[0];
        }
        if (name.equals("hashCode") && count == 0 && method.getReturnType() == int.class) {
            return callback.hashCode();
        }
        if (name.equals("toString") && count == 0 && method.getReturnType() == String.class) {
            return callback.toString();
        }
        // Any accept with another argument count, or any other method, ends here.
        throw new UnsupportedOperationException("Unexpected method call object:" + proxy + ", method: " + method + ", args: " + args);
    }
}
