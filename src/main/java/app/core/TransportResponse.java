package app.core;

import java.net.URL;

/** The server's answer to an upload: its code, where to go instead, and how long to wait. */
public final class TransportResponse {
    public final int code;
    public final URL redirectUrl;
    /**
     * The milliseconds to hold off before the next upload, as the server asked.
     */
    public final long nextRequestWaitMillis;

    public TransportResponse(int code, URL redirectUrl, long nextRequestWaitMillis) {
        this.code = code;
        this.redirectUrl = redirectUrl;
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }
}
