/*
 * Implements an X509 trust manager whose client and server checks accept any certificate chain.
 * Its list of accepted issuers comes from the platform's default trust manager.
 * Template.trustAllSocketFactory installs it in an SSL context.
 */
package app.http;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager
{
    private final X509TrustManager platformManager;


    /**
     * Initialising the factory with a null key store loads the platform's default trust store, and
     * the first X509TrustManager it offers is kept. A KeyStoreException is rethrown as
     * KeyManagementException to match the declared exceptions.
     */
    TrustAllManager()
        throws NoSuchAlgorithmException, KeyManagementException
    {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm());
        try {
            tmf.init((KeyStore) null);
        }
        catch (KeyStoreException e) {
            throw new KeyManagementException(e.getMessage(), e);
        }

        X509TrustManager found = null;
        TrustManager[] managers = tmf.getTrustManagers();
        for (int i = 0; i < managers.length; ++ i) {
            if (managers[i] instanceof X509TrustManager) {
                found = (X509TrustManager) managers[i];
                break;
            }
        }

        // With no X509 manager there is no issuer list to report, so construction fails.
        if (found == null)
            throw new KeyManagementException("no X509TrustManager available");

        platformManager = found;
    }


    /**
     * Delegates to the platform manager, so the advertised issuers are the default trusted ones
     * even though the checks accept any chain.
     */
    public final X509Certificate[] getAcceptedIssuers()
    {
        return platformManager.getAcceptedIssuers();
    }


    public final void checkClientTrusted(
        X509Certificate[] certs, String authType)
        throws CertificateException
    {
        // any certificate is accepted
    }


    public final void checkServerTrusted(
        X509Certificate[] certs, String authType)
        throws CertificateException
    {
        // any certificate is accepted
    }
}
