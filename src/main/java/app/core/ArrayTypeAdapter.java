/*
 * Gson adapter that converts between JSON arrays and Java arrays of componentType, including
 * primitive arrays. Reading collects elements into an ArrayList, then copies them into a new array
 * of exactly that size. Writing walks the array reflectively and hands each element to the wrapper
 * adapter. A JSON null and a null array map to each other in both directions.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;

public final class ArrayTypeAdapter<E> extends TypeAdapter {
    /**
     * Refers to Gson's internal array adapter factory, not to a factory that builds this class.
     */
    public static final TypeAdapterFactory FACTORY = com.google.gson.internal.bind.ArrayTypeAdapter.FACTORY;

    public final TypeAdapterWrapper elementTypeAdapter;
    public final Class<E> componentType;

    public ArrayTypeAdapter(Gson context, TypeAdapter componentTypeAdapter, Class<E> componentType) {
        this.elementTypeAdapter = new TypeAdapterWrapper(context, componentTypeAdapter, componentType);
        this.componentType = componentType;
    }

    @Override
    public final Object read(JsonReader in) throws IOException {
        // A JSON null gives a null array, not an empty one; an empty JSON array [] gives a
        // zero-length array.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        ArrayList<E> list = new ArrayList<>();
        in.beginArray();
        while (in.hasNext()) {
            @SuppressWarnings("unchecked")
            E instance = (E) ((TypeAdapter) this.elementTypeAdapter.delegate).read(in);
            list.add(instance);
        }
        in.endArray();

        int size = list.size();

        // toArray can only fill object arrays, so a primitive component type needs Array.set,
        // which unboxes each element; for example, JSON [1,2] with int.class gives int[]{1, 2}.
        if(componentType.isPrimitive()) {
            Object array = Array.newInstance(this.componentType, size);
            for (int i = 0; i < size; i++) {
                Array.set(array, i, list.get(i));
            }
            return array;
        } else
            return list.toArray((E[]) Array.newInstance(this.componentType, size));
    }

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginArray();
        // Array.getLength and Array.get also work on primitive arrays, boxing each element before
        // it reaches the element adapter.
        for (int i = 0, size = Array.getLength(value); i < size; i++) {
            @SuppressWarnings("unchecked") // Arrays are covariant, cast is safe
            E element = (E) Array.get(value, i);
            elementTypeAdapter.write(out, element);
        }
        out.endArray();
    }

}
