/*
 * Reads and writes JSON numbers as long values for Gson, passing JSON null through as null in both
 * directions.
 */
package app.core;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class NumberTypeAdapter extends TypeAdapter {
    @Override
    public final void write(JsonWriter writer, Object value) throws IOException {
        Number number = (Number) value;
        if (number == null) {
            writer.nullValue();
        } else {
            // Writing truncates any fraction, so 2.7 is written as 2.
            writer.value(number.longValue());
        }
    }

    @Override
    public final Object read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            // nextLong fails with NumberFormatException on a number with a fraction, such as 1.5,
            // which is rethrown as JsonSyntaxException.
            return Long.valueOf(reader.nextLong());
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }
}
