/*
 * Picks the Gson adapter that writes a value: the declared type's delegate, or the adapter of the
 * value's runtime class. A reflective runtime adapter is taken only when the delegate itself comes
 * down to a reflective one, so a custom adapter for the declared type wins over reflection.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;
import com.google.gson.internal.bind.SerializationDelegatingTypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

/**
 * Writes a value with the adapter of its runtime type when that type is more specific than the
 * declared one, as Gson's (package-private) TypeAdapterRuntimeTypeWrapper does.
 */
public final class TypeAdapterWrapper {
    private final Gson context;
    public final TypeAdapter delegate;
    private final Type type;

    public TypeAdapterWrapper(Gson context, TypeAdapter delegate, Type type) {
        this.context = context;
        this.delegate = delegate;
        this.type = type;
    }

    public void write(JsonWriter out, Object value) throws IOException {
        TypeAdapter chosen = delegate;
        // The runtime class is used only for a non-null value whose declared type is a plain class
        // or a type variable. Parameterized types keep the declared type. For example, declared
        // Object with value "a" gives String.
        Type runtimeType = value != null && (type instanceof Class || type instanceof TypeVariable) ? value.getClass() : type;
        if (runtimeType != type) {
            TypeAdapter runtimeTypeAdapter = context.getAdapter(TypeToken.get(runtimeType));
            if (!(runtimeTypeAdapter instanceof ReflectiveTypeAdapterFactory.Adapter) || isReflective(delegate)) {
                chosen = runtimeTypeAdapter;
            }
        }
        chosen.write(out, value);
    }

    private static boolean isReflective(TypeAdapter adapter) {
        // Follows the chain of serialization delegates to the innermost adapter, and stops when
        // one returns itself.
        while (adapter instanceof SerializationDelegatingTypeAdapter) {
            TypeAdapter next = ((SerializationDelegatingTypeAdapter) adapter).getSerializationDelegate();
            if (next == adapter) {
                break;
            }
            adapter = next;
        }
        return adapter instanceof ReflectiveTypeAdapterFactory.Adapter;
    }
}
