/*
 * Starts when the container boots, after the bean named DBInitialiser, and runs a TLSv1.2 listener
 * that requires client certificates. The keystore is read from a classpath resource named in the
 * security system policies, and the server key and trust manager are built from it. A background
 * loop hands each accepted socket to a ServerThread. The thread converts the peer's legacy
 * certificate chain, checks it with the shared trust manager, then relays the request to the CSE
 * point of access over a plain socket and copies the response back. Any failure in init is logged
 * and leaves the server not listening.
 */
package cdot.onem2m.platform.security.saef.server.business;

import cdot.onem2m.platform.cseProvisioning.business.SystemPolicies;
import cdot.onem2m.platform.security.common.dto.SecuritySystemPoliciesDTO;
import cdot.onem2m.platform.security.db.business.SaefDbManager;
import cdot.onem2m.platform.security.params.SecConnectionType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.security.cert.CertificateEncodingException;
import javax.security.cert.X509Certificate;

import org.bouncycastle.crypto.tls.test.TlsServerTest;

@Singleton
@Startup
@DependsOn("DBInitialiser")
public class CertificateBasedSaefServer extends TlsServerTest
{
    /**
     * Assigned once in init before the accept thread starts, then read concurrently by every
     * ServerThread.
     */
    private MyX509ExtendedTrustManager myX509ExtendedTrustManager;

    /**
     * The init method starts the TLS Server and accepts client connections.
     */
    @PostConstruct
    public void init()
    {
        System.out.println("CertificateBasedSAEFServer.init() begins");
        // Marks the shared connection type as SAEF before the keystore is loaded; SAEFServer.init
        // sets the same value.
        SecConnectionType.setConnectionType(SecConnectionType.SAEF);
        try
        {
            //get keystore
            SecuritySystemPoliciesDTO securitySystemPoliciesDTO = SaefDbManager.getSecuritySystemPolicies();
            // Resolved against the classpath; a path without a leading slash is taken relative to
            // this class's package. The result is null when no resource matches.
            InputStream in = CertificateBasedSaefServer.class.getResourceAsStream(securitySystemPoliciesDTO.getKeyStorePath());
            // A missing keystore only logs and returns normally, so container startup continues
            // with no socket bound.
            if(in == null)
            {
                System.out.println("KeyStore could not be initialised\n***CertificateBasedSaefServer could not be started!***");
            }
            else
            {
                //load keystore from location
                KeyStore keyStore = KeyStore.getInstance("JKS");
                // A null password from the policies makes toCharArray throw, and the outer catch
                // logs that exception.
                keyStore.load(in, securitySystemPoliciesDTO.getKeyStorePass().toCharArray());
                printKeystoreInfo(keyStore);
                
                //initialise the key & trust managers
                KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The key password may differ from the store password; a wrong one makes the
                // factory throw, which also ends in the outer catch.
                keyManagerFactory.init(keyStore, securitySystemPoliciesDTO.getServerKeyPass().toCharArray());

                SSLContext sslContext =  SSLContext.getInstance("TLSv1.2");
                // The trust manager is built from the same keystore that holds the server's own
                // key.
                myX509ExtendedTrustManager = new MyX509ExtendedTrustManager(keyStore);
                
                sslContext.init(keyManagerFactory.getKeyManagers(),
                        new TrustManager[] { myX509ExtendedTrustManager },
                        new SecureRandom());

                //create a ServerSocket
                SSLServerSocketFactory ssf = sslContext.getServerSocketFactory();
                final String port = securitySystemPoliciesDTO.getCertificateBasedSaefPort();
                // A null or non-numeric port makes parseInt throw NumberFormatException, so
                // nothing is bound. The socket listens on all local interfaces.
                final SSLServerSocket ss = (SSLServerSocket) ssf.createServerSocket(Integer.parseInt(port));
                
                // Need, unlike want, makes the handshake fail outright when the client sends no
                // certificate.
                ss.setNeedClientAuth(true);

                printServerSocketInfo(ss);
                
                System.out.println("***CertificateBasedSaefServer started on Port : "+port+"***");
                // Accepting runs on its own thread so that init, and with it container startup,
                // can return. The loop never exits, and an IOException from a single accept is
                // logged before waiting again.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        //wait for connection from the client
                        while (true)
                        {
                            try
                            {
                                // accept returns before any handshake. The handshake runs later,
                                // when ServerThread first calls getSession.
                                SSLSocket s = (SSLSocket) ss.accept();
                                System.out.println("--------------------------------------------------------------------------------");
                                System.out.println("Accepted " + s);
                                // Each connection gets its own new thread, with no pool or limit.
                                ServerThread  t = new ServerThread(s);
                                t.start();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }.start();
            }
        }
        catch (Exception e)
        {
            System.out.println("Error in init() method!");
            System.out.println("getMessage " + e.getMessage() + "\ngetLocalizedMessage " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        System.out.println("CertificateBasedSAEFServer.init() ends");
    }

    class ServerThread extends Thread
    {
        private final SSLSocket s;

        ServerThread(SSLSocket s)
        {
        		this.s = s;
        }

        @Override
        public void run()
        {

            try {
                System.out.println("*****************************CertificateBasedSAEFServer.run() begins*********************************");

                // getSession performs the handshake if needed. A failed handshake yields an
                // invalid session whose getPeerCertificateChain throws SSLPeerUnverifiedException,
                // and the generic catch below handles that.
                java.security.cert.X509Certificate[] x509Certificates = convert(s.getSession().getPeerCertificateChain());
               
                // convert rejects an empty chain, so index 0, the peer's own certificate, always
                // exists here. Its signature algorithm name, for example SHA256withRSA, is passed
                // as the auth type. A rejection thrown as CertificateException lands in the first
                // catch.
                myX509ExtendedTrustManager.checkClientTrusted(x509Certificates, x509Certificates[0].getSigAlgName());

                printSocketInfo(s);

                String pointOfAccess = SystemPolicies.CSE_POA;

                String cseIpAddress =  pointOfAccess.substring(pointOfAccess.indexOf("://")+3, pointOfAccess.lastIndexOf(":"));
                System.out.println("[CertificateBasedServer] saefIpAddress :: " +cseIpAddress);

                // Everything after the last colon is the port; in the same example that is 8080.
                int csePort = Integer.parseInt(pointOfAccess.substring(pointOfAccess.lastIndexOf(":")+1));
                System.out.println("[CertificateBasedServer] saefPort :: " +csePort);

                Socket forwardSocket;
                
                    // The onward connection to the CSE is plain TCP; TLS covers only the client
                    // leg.
                    forwardSocket = new Socket(cseIpAddress, csePort);
                    System.out.println("Reading Input Stream");
                
                    // The request must be forwarded before forwardResponse reads from the same
                    // forward socket and writes to the TLS stream.
                    forwardToHttp(s.getInputStream(), forwardSocket);
                    System.out.println("Forwarding Response");
                    forwardResponse(s.getOutputStream(), forwardSocket);
                    System.out.println("Close Connection");
                    forwardSocket.close();

            } catch (NullPointerException | CertificateEncodingException | CertificateException | ArrayStoreException e) {
                System.out.println("Error: Invalid client certificates!");
                try {
                    PrintWriter pw = new PrintWriter(s.getOutputStream());
                    pw.println("Error: Invalid client certificates! "+e);
                    pw.flush();
                    s.getOutputStream().flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                System.out.println("Closing Server Connection");
                try{
                    this.s.close();
                    System.out.println("Server Connection closed");
                }catch(Exception ex){
                    System.out.println("Error while closing Input output stream of serverProtocol");
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Diagnostic logging only. When the peer is unverified, getPeerPrincipal throws, the message
     * goes to stderr, and the remaining lines are skipped.
     */
    private void printSocketInfo(SSLSocket s) {
        String[] supportedProtocols = s.getSupportedProtocols();
        System.out.println("Supported protocols: "+ Arrays.asList(supportedProtocols));
        String[] enabledProtocols = s.getEnabledProtocols();
        System.out.println("Enabled protocols: "+ Arrays.asList(enabledProtocols));

        System.out.println("Socket class: "+s.getClass());
        System.out.println("   Remote address = "
                +s.getInetAddress().toString());
        System.out.println("   Remote port = "+s.getPort());
        System.out.println("   Local socket address = "
                +s.getLocalSocketAddress().toString());
        System.out.println("   Local address = "
                +s.getLocalAddress().toString());
        System.out.println("   Local port = "+s.getLocalPort());
        System.out.println("   Need client authentication = "
                +s.getNeedClientAuth());
        SSLSession sslSession = s.getSession();
        try {
            System.out.println(" host " +sslSession.getPeerHost() + " int host "+sslSession.getPeerPort() + " principal "+sslSession.getPeerPrincipal());
            Certificate[] certs = sslSession.getPeerCertificates();
            System.out.println("Cert length "+certs.length);
            for(Certificate cert : certs) {
                System.out.println("cert "+cert.toString());
            }
            javax.security.cert.X509Certificate[] javaxCerts = sslSession
                    .getPeerCertificateChain();
            System.out.println("javax Cert length "+javaxCerts.length);
            for(javax.security.cert.X509Certificate cert : javaxCerts) {
                System.out.println("javaxCerts " +cert.getSubjectDN() +" issuer "+cert.getIssuerDN());
            }
            System.out.println("Session class: "+sslSession.getClass());
            System.out.println("   Cipher suite = "
                    +sslSession.getCipherSuite());
            System.out.println("   Protocol = "+sslSession.getProtocol());
            System.out.println("   PeerPrincipal = "
                    +sslSession.getPeerPrincipal().getName());
            System.out.println("   LocalPrincipal = "
                    +sslSession.getLocalPrincipal().getName());
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    /**
     * Logs the listener's configuration once, after client authentication has been set, so the
     * printed need flag reflects that call.
     */
    private void printServerSocketInfo(SSLServerSocket s) {
        String[] supportedProtocols = s.getSupportedProtocols();
        System.out.println("Server Supported protocols: "+ Arrays.asList(supportedProtocols));

        for(String ec : s.getEnabledCipherSuites()){
            System.out.println("Enabled Ciphersuites "+ec);
        }

        System.out.println("Server Enabled protocols: "+ Arrays.asList(s.getEnabledProtocols()));
        System.out.println("Server socket class: "+s.getClass());
        System.out.println("   Socket address = "
                +s.getInetAddress().toString());
        System.out.println("   Socket port = "
                +s.getLocalPort());
        System.out.println("   Need client authentication = "
                +s.getNeedClientAuth());
        System.out.println("   Want client authentication = "
                +s.getWantClientAuth());
        System.out.println("   Use client mode = "
                +s.getUseClientMode());
    }


    /**
     * Rebuilds each legacy javax.security.cert certificate as a java.security.cert one by parsing
     * its DER encoding again, keeping the chain order. A null or empty chain throws
     * NullPointerException, so the caller treats it as invalid client certificates. Each catch
     * rethrows a new exception of the same type without a message, so callers see only the type.
     */
    public java.security.cert.X509Certificate[] convert(X509Certificate[] certs)throws NullPointerException,	CertificateEncodingException, CertificateException, ArrayStoreException, Exception
    {
        if(certs == null || certs.length == 0)
        {
            throw new NullPointerException("Error: Client Certificates empty!");
        }
        try {
            System.out.println("In convert");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            List<java.security.cert.X509Certificate> x509List = new ArrayList<>();
            for(X509Certificate cert : certs)
            {
                java.security.cert.X509Certificate x509Certificate = (java.security.cert.X509Certificate)cf.generateCertificate(new ByteArrayInputStream(cert.getEncoded()));
                System.out.println("getSubjectDN " +x509Certificate.getSubjectDN() +"\ngetIssuerDN "+x509Certificate.getIssuerDN());
                x509List.add(x509Certificate);
            }
            // Given a zero-length array, toArray allocates a new array of the right size and
            // runtime type.
            return x509List.toArray(new java.security.cert.X509Certificate[0]);
        } catch (NullPointerException e) {
            e.printStackTrace();
            throw new NullPointerException();
        } catch (CertificateEncodingException e) {
            System.out.println("Error: Certificate exception in getting the encoded byte stream from certificate!");
            e.printStackTrace();
            throw new CertificateEncodingException();
        } catch (CertificateException e) {
            System.out.println("Error: Unable to convert certficates "+e);
            e.printStackTrace(System.err);
            throw new CertificateException();
        } catch (ArrayStoreException e) {
            System.out.println("Error: Array Store Exception!");
            e.printStackTrace();
            throw new ArrayStoreException();
        } catch (Exception e) {
            e.printStackTrace(System.err);
            throw new Exception();
        }

    }

    /**
     * Prints only the alias names. Any exception, such as one from a keystore that was never
     * loaded, is printed and swallowed.
     */
    private void printKeystoreInfo(KeyStore keyStore) {
		try{
			System.out.println("Keystore aliases :");
			Enumeration<String> es=keyStore.aliases();
			while(es.hasMoreElements()){
				System.out.println(es.nextElement());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
