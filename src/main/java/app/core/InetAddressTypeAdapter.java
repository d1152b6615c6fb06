package app.core;

import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class InetAddressTypeAdapter extends JsonTypeAdapter {
    @Override
    public final void write(com.google.gson.stream.b out, Object value) throws IOException {
        InetAddress address = (InetAddress) value;
        // A null address is written as JSON null rather than as a string.
        String addressStr = address == null ? null : address.getHostAddress();
        out.o0(addressStr);
    }

    @Override
    public final Object read(com.google.gson.stream.a in) throws UnknownHostException {
        // A JSON null is consumed and yields null. Any other string goes to InetAddress.getByName,
        // which throws UnknownHostException when the host cannot be resolved.
        if (in.t0() == JsonToken.NULL) {
            in.p0();
            return null;
        }
        return InetAddress.getByName(in.r0());
    }
}
