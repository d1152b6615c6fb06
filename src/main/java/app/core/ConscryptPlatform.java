package app.core;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

/**
 * Acts only on sockets that Conscrypt owns. For any other socket, getSelectedProtocol returns null
 * and configure changes nothing.
 */
public final class ConscryptPlatform implements TlsSocketAdapter {
    public static final boolean conscryptAvailable;
    public static final ConscryptAdapterFactory helper = new ConscryptAdapterFactory();

    @Override
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        if (matches(sslSocket)) {
            return Conscrypt.getApplicationProtocol(sslSocket);
        } else {
            return null;
        }
    }

    @Override
    public final void configure(SSLSocket sslSocket, String host, List list) {
        // The protocol list must be non-null even when the socket is not a Conscrypt socket.
        if (list == null) {
            throw new NullPointerException();
        }
        if (matches(sslSocket)) {
            // Turns on session tickets, then installs the ALPN protocol names taken from the list.
            Conscrypt.setUseSessionTickets(sslSocket, true);
            SslPlatform platform = SslPlatform.current;
            Object[] array = ProtocolNames.toNameList(list).toArray(new String[0]);
            Conscrypt.setApplicationProtocols(sslSocket, (String[]) array);
        }
    }

    static {
        boolean z = false;
        try {
            // The class is probed without initializing it. If Conscrypt is absent, the catch
            // leaves the flag false instead of failing class initialization.
            Class.forName("org.conscrypt.Conscrypt$Version", false, ConscryptVersion.class.getClassLoader());
            if (Conscrypt.isAvailable() && ConscryptVersion.isSupported()) {
                z = true;
            }
        } catch (NoClassDefFoundError | ClassNotFoundException ignored) {
        }
        conscryptAvailable = z;
    }

    @Override
    public final boolean matches(SSLSocket sslSocket) {
        return Conscrypt.isConscrypt(sslSocket);
    }

    @Override
    public final boolean isAvailable() {
        return conscryptAvailable;
    }
}
