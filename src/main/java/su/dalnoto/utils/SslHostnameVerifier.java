/*
 * Hostname verifier that hands each TLS hostname check to Helper.verifyHostname and returns its
 * result unchanged.
 */
package su.dalnoto.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class SslHostnameVerifier implements HostnameVerifier {
    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return Helper.verifyHostname(hostname, session);
    }
}
