/*
 * Lets Gson store an InetAddress as its textual host address and parse it back, with JSON null
 * standing for a null address.
 */
package app.core;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.InetAddress;

public class InetAddressTypeAdapter extends TypeAdapter {
    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        InetAddress address = (InetAddress) value;
        String addressStr = address == null ? null : address.getHostAddress();
        out.value(addressStr);
    }

    @Override
    public final Object read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // getByName parses a literal address directly, but it would do a name lookup for a host
        // name string.
        return InetAddress.getByName(in.nextString());
    }
}
