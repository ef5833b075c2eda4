/*
 * Builds a throwaway PKI with keytool, starts a CSE process and the security container, and then
 * sends one fixed HTTP request through each SAEF server. The PSK tests insert an SA_CREDENTIAL row
 * and connect with SAEFClient's BouncyCastle TLS client. The answer must hold the request line and
 * node id, registree type and Kpsa id headers, while an unknown Kpsa id must fail with
 * IOException. The certificate test connects with a JSSE client that holds target/client.p12. It
 * expects the request to get through only after a trust-anchor row names the client's SAN.
 */
package cdot.onem2m.platform.security.saef.server.business;

import static cdot.onem2m.platform.security.TestSupport.execute;
import static cdot.onem2m.platform.security.TestSupport.unique;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cdot.onem2m.platform.security.TestSupport;
import cdot.onem2m.platform.security.container.SecurityContainer;
import cdot.onem2m.platform.security.params.ConfiguredPortParams;
import cdot.onem2m.platform.security.saef.client.business.SAEFClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.ejb.embeddable.EJBContainer;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.crypto.tls.TlsClientProtocol;
import org.bouncycastle.util.encoders.Hex;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SaefServersTest
{
    /**
     * Written fresh by start; every store and key here uses the password changeit.
     */
    private static final String KEYSTORE = "target/test-classes/saef-keystore.jks";
    /**
     * Sent raw over the TLS stream: the CRLF line endings and the final blank line end the
     * headers, and ISO-8859-1 keeps one byte per character.
     */
    private static final String REQUEST = "GET /cse/node HTTP/1.1\r\nHost: cse\r\n\r\n";

    private static Process cse;
    private static EJBContainer container;
    /**
     * Static, so the SAN that start puts in the client certificate and the trust-anchor row that
     * the certificate test inserts carry the same name.
     */
    private static String clientName = unique("client") + ".example";

    /**
     * Runs the keytool of the running JVM with inherited output; asserting exit code 0 makes setup
     * stop at the first failed step.
     */
    private static void keytool(String... args) throws Exception
    {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + "/bin/keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0);
    }

    /**
     * The server keystore holds the server key and a CA certificate; the client key pair in
     * target/client.p12 has a certificate of that CA with the given subjectAltName.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        // keytool -genkeypair fails when the alias already exists in a store, so files left by an
        // earlier run are removed first.
        for (String file : new String[] { KEYSTORE, "target/ca.p12", "target/client.p12" })
        {
            new File(file).delete();
        }
        keytool("-genkeypair", "-alias", "saef", "-keyalg", "RSA", "-dname", "CN=saef", "-keystore", KEYSTORE,
                "-storetype", "JKS", "-storepass", "changeit", "-keypass", "changeit");
        // The bc:c extension marks this key as a CA, so it can sign the client certificate below.
        keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=ca", "-ext", "bc:c", "-keystore", "target/ca.p12", "-storepass", "changeit");
        keytool("-exportcert", "-alias", "ca", "-keystore", "target/ca.p12", "-storepass", "changeit", "-file", "target/ca.crt");
        // Puts the CA certificate into the server keystore next to the saef key pair.
        keytool("-importcert", "-noprompt", "-alias", "ca", "-file", "target/ca.crt", "-keystore", KEYSTORE, "-storepass", "changeit");
        keytool("-genkeypair", "-alias", "client", "-keyalg", "RSA", "-dname", "CN=client", "-keystore", "target/client.p12", "-storepass", "changeit");
        keytool("-certreq", "-alias", "client", "-keystore", "target/client.p12", "-storepass", "changeit", "-file", "target/client.csr");
        keytool("-gencert", "-alias", "ca", "-keystore", "target/ca.p12", "-storepass", "changeit", "-infile", "target/client.csr",
                "-outfile", "target/client.crt", "-ext", "SAN=dns:" + clientName);
        // Importing a certificate reply for an existing key needs its issuer already trusted, so
        // the CA goes into client.p12 before the signed client certificate does.
        keytool("-importcert", "-noprompt", "-alias", "ca", "-file", "target/ca.crt", "-keystore", "target/client.p12", "-storepass", "changeit");
        // Replaces the client's self-signed certificate with the CA-signed one that carries the
        // SAN dns:clientName.
        keytool("-importcert", "-alias", "client", "-file", "target/client.crt", "-keystore", "target/client.p12", "-storepass", "changeit");
        cse = TestSupport.startCse();
        container = SecurityContainer.start();
    }

    @AfterClass
    public static void stop()
    {
        // Shuts down what start opened: the container first, then the CSE process.
        container.close();
        cse.destroy();
    }

    @Test
    public void pskNodeGetsTheCseAnswerWithItsIdentity() throws Exception
    {
        String kpsaId = unique("kpsa");
        // The node id node-psk and registree type 2 stored here are the values the assertions
        // below look for in the forwarded request.
        execute("INSERT INTO \"M2M_SP_SECURITY\".\"SA_CREDENTIAL\" VALUES (?,?,?,?,?)", kpsaId, "00112233445566778899aabbccddeeff", "3600", "node-psk", 2);

        TlsClientProtocol protocol = new SAEFClient().getTlsClientProtocol("127.0.0.1",
                Integer.parseInt(ConfiguredPortParams.getPskSaefPort()), kpsaId, Hex.decode("00112233445566778899aabbccddeeff"));
        protocol.getOutputStream().write(REQUEST.getBytes(StandardCharsets.ISO_8859_1));
        // readAllBytes returns only once the server closes the stream. Lowercasing lets the header
        // checks ignore how header names are capitalised.
        String answer = new String(protocol.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1).toLowerCase();

        assertTrue(answer, answer.contains("get /cse/node http/1.1"));
        assertTrue(answer, answer.contains("x-m2m-node-id: node-psk"));
        assertTrue(answer, answer.contains("x-m2m-registree-type: 2"));
        // The Kpsa id is lowercased as well, because the answer was lowercased.
        assertTrue(answer, answer.contains("x-m2m-kpsa-id: " + kpsaId.toLowerCase()));
    }

    @Test
    public void pskNodeWithAnUnknownKpsaIdIsRefusedAtTheHandshake() throws Exception
    {
        try
        {
            // No SA_CREDENTIAL row exists for this fresh id, so the handshake is expected to throw
            // IOException; returning normally falls through to fail.
            new SAEFClient().getTlsClientProtocol("127.0.0.1", Integer.parseInt(ConfiguredPortParams.getPskSaefPort()),
                    unique("kpsa"), Hex.decode("00112233445566778899aabbccddeeff"));
            fail("the handshake must fail");
        }
        catch (IOException expected)
        {
        }
    }

    /**
     * Returns either the server's full answer or the exception's text, so callers can assert on
     * content in both cases.
     */
    private static String certificateRequest() throws Exception
    {
        KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
        try (InputStream p12 = new FileInputStream("target/client.p12"))
        {
            clientKeyStore.load(p12, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(clientKeyStore, "changeit".toCharArray());
        // the client does not check the server's self-signed certificate
        X509TrustManager trustAll = new X509TrustManager()
        {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {}
            public void checkServerTrusted(X509Certificate[] chain, String authType) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        // TLS 1.2 is fixed. The client presents the CA-signed client key from client.p12.
        SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
        sslContext.init(keyManagerFactory.getKeyManagers(), new TrustManager[] { trustAll }, new SecureRandom());
        // The handshake starts on the first write, so a refused certificate shows up as an
        // IOException caught below.
        try (SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket("127.0.0.1",
                Integer.parseInt(ConfiguredPortParams.getCertificateBasedSaefPort())))
        {
            OutputStream out = socket.getOutputStream();
            out.write(REQUEST.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        catch (IOException refused)
        {
            return refused.toString();
        }
    }

    @Test
    public void certificateClientGetsTheCseAnswerOnlyWithATrustAnchor() throws Exception
    {
        String answer = certificateRequest();
        // Before any trust-anchor row exists, the request must not come back.
        assertFalse(answer, answer.contains("GET /cse/node HTTP/1.1"));

        // globallyUniqueID is the client's SAN and caName is the DN of the CA that signed it, as
        // set up in start.
        execute("INSERT INTO \"M2M_SP_SECURITY\".\"CERTIFICATE_TRUSTANCHOR_CREDENTIAL\" (\"globallyUniqueID\", \"caName\") VALUES (?,?)",
                clientName, "CN=ca");
        answer = certificateRequest();
        assertTrue(answer, answer.contains("GET /cse/node HTTP/1.1"));
    }
}
