package cdot.onem2m.platform.security.container;

import cdot.onem2m.platform.security.params.DbConnectionParams;

import java.security.Security;
import java.util.Properties;

import javax.ejb.embeddable.EJBContainer;

import org.bouncycastle.jsse.provider.BouncyCastleJsseProvider;

/**
 * Starts the security EJB module in the embedded EJB container, with the DataSource M2M_RESOURCES.
 */
public class SecurityContainer
{
    public static EJBContainer start()
    {
        // The JDK's own TLS no longer serves SSLSession.getPeerCertificateChain(). Bouncy Castle's
        // key managers let its TLS choose ECDHE suites too (with the JDK's it can only use RSA key exchange)
        Security.insertProviderAt(new BouncyCastleJsseProvider(), 1);
        Security.setProperty("ssl.KeyManagerFactory.algorithm", "PKIX");
        DbConnectionParams dbConnParams = new DbConnectionParams();
        Properties properties = new Properties();
        properties.put("M2M_RESOURCES", "new://Resource?type=DataSource");
        properties.put("M2M_RESOURCES.JdbcDriver", "org.postgresql.Driver");
        properties.put("M2M_RESOURCES.JdbcUrl", dbConnParams.getDbUrl());
        properties.put("M2M_RESOURCES.UserName", dbConnParams.getUserName());
        properties.put("M2M_RESOURCES.Password", dbConnParams.getPassword());
        return EJBContainer.createEJBContainer(properties);
    }

    public static void main(String[] args) throws Exception
    {
        start();
        System.out.println("Security container started");
        Thread.currentThread().join();
    }
}
