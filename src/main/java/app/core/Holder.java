package app.core;

import kotlin.Lazy;
import kotlin.LazyKt;
import okhttp3.OkHttpClient;

/** The HTTP client for the calls made without the Drive client library, made when first used. */
public final class Holder {
    /**
     * Kotlin's default lazy is synchronized, so all threads share one client.
     */
    public static final Lazy<OkHttpClient> client = LazyKt.lazy(OkHttpClient::new);

    private Holder() {
    }
}
