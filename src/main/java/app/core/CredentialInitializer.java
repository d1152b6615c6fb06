package app.core;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;

/** Signs each Drive request with the account's credential and gives it 120 s to connect and read. */
public final class CredentialInitializer implements HttpRequestInitializer {
    private final HttpRequestInitializer credential;

    public CredentialInitializer(HttpRequestInitializer credential, int unused) {
        this.credential = credential;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        // The credential is applied first, so the timeouts set after it win over any it sets.
        credential.initialize(request);
        // 120000 ms is 120 s, used for both connect and read.
        request.setConnectTimeout(120000);
        request.setReadTimeout(120000);
    }
}
