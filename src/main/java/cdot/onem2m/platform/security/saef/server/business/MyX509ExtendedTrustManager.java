/*
 * Wraps the keystore's PKIX trust manager for TLS. Every check first runs the PKIX check. Client
 * chains that pass are then also looked up in the database through SaefDbManager, by the
 * subjectAltName values of the peer's own certificate. Server-side checks and the accepted issuers
 * come from the PKIX manager alone. Building an instance sets the static isCertificateBasedServer
 * flag, and dbConnectionClient is a public static field that the tests replace to point lookups at
 * another database.
 */
package cdot.onem2m.platform.security.saef.server.business;

import cdot.onem2m.platform.security.db.business.SaefDbManager;
import cdot.onem2m.platform.security.params.DbConnectionParams;

import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Trusts a client certificate chain only if the PKIX trust manager of the keystore accepts it
 * and a subjectAltName of its first certificate has a row in CERTIFICATE_TRUSTANCHOR_CREDENTIAL.
 */
public class MyX509ExtendedTrustManager extends X509ExtendedTrustManager
{
    /**
     * Stays false until the first instance is built, and nothing in this class sets it back.
     */
    public static boolean isCertificateBasedServer = false;

    public static DbConnectionParams dbConnectionClient = new DbConnectionParams();

    private X509ExtendedTrustManager pkixTrustManager;

    public MyX509ExtendedTrustManager(KeyStore keyStore) throws Exception
    {
        isCertificateBasedServer = true;
        // The factory is initialised with the given keystore as trust store. The loop keeps the
        // X509ExtendedTrustManager it returns, or the last one if there are several.
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("PKIX");
        trustManagerFactory.init(keyStore);
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers())
        {
            if (trustManager instanceof X509ExtendedTrustManager)
            {
                pkixTrustManager = (X509ExtendedTrustManager) trustManager;
            }
        }
    }

    /**
     * Each subjectAltName entry is a list of its type number and its value, and the value at index
     * 1 is the key looked up. The first entry with a matching row ends the check. A certificate
     * with no subjectAltName, or with none that matches, gets a CertificateException, which fails
     * the handshake.
     */
    private void checkTrustAnchor(X509Certificate[] chain) throws CertificateException
    {
        Collection<List<?>> subjectAltNames = chain[0].getSubjectAlternativeNames();
        if (subjectAltNames != null)
        {
            for (List<?> subjectAltName : subjectAltNames)
            {
                System.out.println("subjectAltName : " + subjectAltName.get(1));
                if (SaefDbManager.getCertificateTrustAnchorDTO(String.valueOf(subjectAltName.get(1))) != null)
                {
                    return;
                }
            }
        }
        throw new CertificateException("No trust anchor for the subjectAltName of " + chain[0].getSubjectX500Principal());
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        // PKIX validation runs first, so the database is queried only for chains that are valid
        // under the keystore.
        pkixTrustManager.checkClientTrusted(chain, authType);
        checkTrustAnchor(chain);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException
    {
        pkixTrustManager.checkClientTrusted(chain, authType, socket);
        checkTrustAnchor(chain);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException
    {
        pkixTrustManager.checkClientTrusted(chain, authType, engine);
        checkTrustAnchor(chain);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        pkixTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException
    {
        pkixTrustManager.checkServerTrusted(chain, authType, socket);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException
    {
        pkixTrustManager.checkServerTrusted(chain, authType, engine);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return pkixTrustManager.getAcceptedIssuers();
    }
}
