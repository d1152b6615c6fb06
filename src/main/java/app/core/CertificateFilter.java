/*
 * Maps one X509 certificate to another through a single filter method.
 */
package app.core;

import java.security.cert.X509Certificate;

public interface CertificateFilter {
    X509Certificate filter(X509Certificate cert);
}
