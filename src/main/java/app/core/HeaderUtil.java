package app.core;

import okhttp3.Headers;

/** OkHttp's lenient header adding, which takes names and values as a server sent them. */
public final class HeaderUtil {
    private HeaderUtil() {
    }

    public static Headers.Builder addLenient(Headers.Builder headers, String name, String value) {
        return headers.addLenient$okhttp(name, value);
    }
}
