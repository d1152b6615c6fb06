/*
 * Kotlin Lambda of arity zero whose constructor ignores its argument.
 */
package app.core;

public final class TypeToken extends kotlin.jvm.internal.Lambda {
    public TypeToken(Object obj) {
        super(0);
    }
}
