/*
 * Collects service-account settings in public fields and turns them into
 * ServiceAccountCredentials. build and a() both copy the identity, key, scope, token-server,
 * lifetime, quota-project and domain settings into a fresh library builder and build it. The
 * access token and margins come from the inherited builder state. Each call makes a new builder,
 * so building can be repeated.
 */
package app.core;

import com.google.api.client.util.Clock;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.OAuth2Credentials;
import com.google.auth.oauth2.ServiceAccountCredentials;

import java.net.URI;
import java.security.PrivateKey;
import java.util.Collection;

public final class ServiceAccountCredentialsBuilder extends GoogleCredentials.Builder {
    public String clientId;
    public URI tokenServerUri;
    public String clientEmail;
    public PrivateKey privateKey;
    public String privateKeyId;
    public String serviceAccountUser;
    public String projectId;
    /**
     * Token lifetime in seconds, passed unchanged to setLifetime.
     */
    public int lifetimeSeconds;
    public Collection scopes;
    public boolean useJwtAccessWithScope;
    public Collection defaultScopes;
    public boolean isDefaultCredentials;
    public Clock clock;

    public ServiceAccountCredentialsBuilder() {
    }

    public ServiceAccountCredentialsBuilder(GoogleCredentials credentials) {
        super(credentials);
    }

    @Override
    public final GoogleCredentials.Builder setQuotaProjectId(String value) {
        // Stores into the inherited field that toServiceAccountBuilder later reads, and returns
        // this builder so chained calls continue on it.
        this.quotaProjectId = value;
        return this;
    }

    @Override
    public final GoogleCredentials.Builder setUniverseDomain(String value) {
        // Stored in the inherited field, so setUniverseDomain reaches the built credentials
        // through the same copy as the quota project.
        this.universeDomain = value;
        return this;
    }

    /**
     * Same result as build: both delegate to toServiceAccountBuilder.
     */
    public final OAuth2Credentials a() {
        return toServiceAccountBuilder().build();
    }

    @Override
    public final GoogleCredentials build() {
        return toServiceAccountBuilder().build();
    }

    /**
     * The library's public builder with this builder's settings, standing in for the
     * ServiceAccountCredentials constructor that takes a builder (package-private).
     */
    private ServiceAccountCredentials.Builder toServiceAccountBuilder() {
        // setScopes takes the explicit and default scopes together; fields left null or zero are
        // passed on as they are.
        ServiceAccountCredentials.Builder builder = ServiceAccountCredentials.newBuilder()
                .setClientId(clientId)
                .setClientEmail(clientEmail)
                .setPrivateKey(privateKey)
                .setPrivateKeyId(privateKeyId)
                .setScopes(scopes, defaultScopes)
                .setServiceAccountUser(serviceAccountUser)
                .setProjectId(projectId)
                .setTokenServerUri(tokenServerUri)
                .setLifetime(lifetimeSeconds)
                .setUseJwtAccessWithScope(useJwtAccessWithScope)
                .setQuotaProjectId(quotaProjectId)
                .setUniverseDomain(universeDomain);
        // Read from the inherited builder state, which the copying constructor can fill from
        // existing credentials, so a current token and its margins carry over.
        builder.setAccessToken(getAccessToken());
        builder.setRefreshMargin(getRefreshMargin());
        builder.setExpirationMargin(getExpirationMargin());
        return builder;
    }
}
