package app.core;

import java.io.IOException;
import java.io.Reader;

/** The upload server's answer: how long to wait before the next upload. */
public final class LogResponse {
    public final long nextRequestWaitMillis;

    private LogResponse(long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    public static LogResponse fromJson(Reader reader) throws IOException {
        // Only the wait time is kept from the library's parsed response.
        return new LogResponse(com.google.android.datatransport.cct.internal.LogResponse.fromJson(reader).getNextRequestWaitMillis());
    }
}
