package app.core;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.OAuth2Credentials;
import com.google.auth.oauth2.ServiceAccountCredentials;

import java.net.URI;
import java.security.PrivateKey;
import java.util.Collection;

/**
 * Builder whose public fields carry service account settings; both build methods hand this builder
 * to a ServiceAccountCredentials constructor, so set fields before calling either one.
 */
public final class ServiceAccountCredentialsBuilder extends com.google.auth.oauth2.h {
    public String clientId;
    public URI tokenServerUri;
    public String clientEmail;
    public PrivateKey privateKey;
    public String privateKeyId;
    public String serviceAccountUser;
    public String projectId;
    public int lifetimeSeconds;
    public Collection scopes;
    public boolean useJwtAccessWithScope;
    public Collection defaultScopes;
    public boolean isDefaultCredentials;
    public CredentialsClock clock;

    public ServiceAccountCredentialsBuilder() {
    }

    public ServiceAccountCredentialsBuilder(GoogleCredentials credentials) {
        super(credentials);
    }

    @Override
    public final com.google.auth.oauth2.h g(String value) {
        this.d = value;
        return this;
    }

    @Override
    public final com.google.auth.oauth2.h h(String value) {
        this.e = value;
        return this;
    }

    @Override
    public final OAuth2Credentials a() {
        return new ServiceAccountCredentials(this);
    }

    @Override
    public final GoogleCredentials e_3() {
        return new ServiceAccountCredentials(this);
    }
}
