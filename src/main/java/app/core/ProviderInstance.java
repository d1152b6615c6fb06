/*
 * Adapts a Kotlin factory function to javax.inject.Provider. Every get() calls the factory again,
 * so nothing is cached here; the id is only stored.
 */
package app.core;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

/** A provider backed by a factory function. */
public final class ProviderInstance implements Provider<Object> {
    private final Function0<?> factory;
    public final int id;

    public ProviderInstance(Function0<?> factory, int id) {
        this.factory = factory;
        this.id = id;
    }

    @Override
    public Object get() {
        return factory.invoke();
    }
}
