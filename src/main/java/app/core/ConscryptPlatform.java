/*
 * Adapts OkHttp's socket-adapter contract to Conscrypt: it recognises Conscrypt sockets, turns on
 * session tickets and sets ALPN protocols on them, and reads back the negotiated protocol. Whether
 * Conscrypt can be used is decided once, in the static block, and isSupported reports that result.
 * Trust-manager lookup and socket-factory matching fall back to the interface's default
 * implementations.
 */
package app.core;

import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;

import org.conscrypt.Conscrypt;

public final class ConscryptPlatform implements SocketAdapter {
    public static final boolean conscryptAvailable;
    public static final DeferredSocketAdapter.Factory helper = ConscryptSocketAdapter.Companion.getFactory();

    @Override
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        // A socket that isn't a Conscrypt socket yields null rather than a protocol.
        if (matchesSocket(sslSocket)) {
            return Conscrypt.getApplicationProtocol(sslSocket);
        } else {
            return null;
        }
    }

    @Override
    public final void configureTlsExtensions(SSLSocket sslSocket, String host, List list) {
        // A null protocol list throws before the socket is checked, even for sockets this adapter
        // would otherwise skip.
        if (list == null) {
            throw new NullPointerException();
        }
        if (matchesSocket(sslSocket)) {
            Conscrypt.setUseSessionTickets(sslSocket, true);
            Platform platform = Platform.Companion.get();
            // The protocols are turned into their ALPN name strings before Conscrypt receives them
            // as an array.
            Object[] array = Platform.Companion.alpnProtocolNames(list).toArray(new String[0]);
            Conscrypt.setApplicationProtocols(sslSocket, (String[]) array);
        }
    }

    static {
        boolean z = false;
        try {
            // The version class is looked up without being initialized (second argument false); if
            // Conscrypt isn't on the class path, the catch leaves the flag false instead of
            // failing class loading.
            Class.forName("org.conscrypt.Conscrypt$Version", false, okhttp3.internal.platform.ConscryptPlatform.Companion.getClass().getClassLoader());
            // Both a working Conscrypt provider and version 2.1.0 or later are required.
            if (Conscrypt.isAvailable() && okhttp3.internal.platform.ConscryptPlatform.Companion.atLeastVersion(2, 1, 0)) {
                z = true;
            }
        } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
        }
        conscryptAvailable = z;
    }

    @Override
    public final boolean matchesSocket(SSLSocket sslSocket) {
        return Conscrypt.isConscrypt(sslSocket);
    }

    @Override
    public final boolean isSupported() {
        return conscryptAvailable;
    }

    @Override
    public final X509TrustManager trustManager(SSLSocketFactory sslSocketFactory) {
        return SocketAdapter.DefaultImpls.trustManager(this, sslSocketFactory);
    }

    @Override
    public final boolean matchesSocketFactory(SSLSocketFactory sslSocketFactory) {
        return SocketAdapter.DefaultImpls.matchesSocketFactory(this, sslSocketFactory);
    }
}
