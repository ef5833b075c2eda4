/*
 * Starts when the container boots, after DBInitialiser, and accepts plain TCP connections on the
 * configured PSK SAEF port. Each connection runs a BouncyCastle TLS PSK handshake in blocking mode
 * and takes the client's PSK identity as the KPSA id. That id is used to look up an SA credential
 * through a JNDI-bound remote bean. The decrypted request, together with the credential's node id,
 * registree type and KPSA id, is relayed to a local CSE port, and the response is copied back
 * through the TLS stream.
 */
package cdot.onem2m.platform.security.saef.server.business;

import cdot.onem2m.platform.security.interfaces.SaCredentialRemote;
import cdot.onem2m.platform.security.jpa.SaCredential;
import cdot.onem2m.platform.security.params.ConfiguredPortParams;
import cdot.onem2m.platform.security.params.SecConnectionType;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;

import javax.annotation.PostConstruct;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.naming.InitialContext;

import org.bouncycastle.crypto.tls.TlsServerProtocol;
import org.bouncycastle.crypto.tls.test.MockPSKTlsServer;
import org.bouncycastle.crypto.tls.test.TlsServerTest;
import org.bouncycastle.util.Strings;

@Singleton
@Startup
@DependsOn("DBInitialiser")
public class SAEFServer extends TlsServerTest
{

    /**
     * The init method starts the TLS Server and accepts client connections.
     * @throws Exception 
     */
    @PostConstruct
    public void init() throws Exception
    {
        System.out.println("SAEFServer.init() begins");
        SecConnectionType.setConnectionType(SecConnectionType.SAEF);
        String port = ConfiguredPortParams.getPskSaefPort();
        System.out.println("Configured Port for PSK Saef"+port );
        // A plain socket; TLS is layered on per connection by TlsServerProtocol in ServerThread.
        final ServerSocket ss = new ServerSocket(Integer.parseInt(port));
        System.out
        .println("**** Server Started On of IPAddress:="
                + ss.getInetAddress().getHostName() + " And Port:="+port);
        // Keeps init from blocking container startup. IOExceptions from accept are logged and the
        // loop keeps waiting.
        new Thread()
        {
            @Override
            public void run()
            {
                while (true)
                {
                    try
                    {
                        Socket s = ss.accept();
                        System.out.println("--------------------------------------------------------------------------------");
                        System.out.println("Accepted " + s);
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



    class ServerThread extends Thread
    {
        private final Socket s;

        ServerThread(Socket s)
        {
            this.s = s;
        }

        @Override
        public void run()
        {
        	// Starts as null so finally can see it. If getInputStream throws first, the close in
        	// finally throws NullPointerException, which the inner catch logs.
        	TlsServerProtocol serverProtocol= null;
        	try
        	{
        		SecureRandom secureRandom = new SecureRandom();
                MockPSKTlsServer server = new MockPSKTlsServer();
                serverProtocol = new TlsServerProtocol(s.getInputStream(), s.getOutputStream(), secureRandom);
                // In blocking mode, accept returns only after the full handshake with the PSK
                // server completes.
                serverProtocol.accept(server);

                // The raw identity bytes the client sent during the handshake, decoded as UTF-8 on
                // the next line.
                byte[] kpsaId = server.getContext().getSecurityParameters().getPSKIdentity();
                String kpsaIdStr = Strings.fromUTF8ByteArray(kpsaId);
                System.out.println("****** KpsaId :: " + kpsaIdStr);
                SaCredentialRemote saRemote = getSaefDbRemote();
                // A fresh JNDI lookup happens for each connection. A null credential makes the
                // next line throw, which ends in the generic catch.
                SaCredential saCred = saRemote.getSACredentialForKpsaId(kpsaIdStr);
                String nodeId = saCred.getNodeId();
                int registreeType = saCred.getRegistreeType();
                System.out.println("Node-Id :: " + nodeId);
                System.out.println("Registree-Type :: " + registreeType);
                System.out.println("Initilaize Input Stream");
                InputStream in = serverProtocol.getInputStream();
                String csePoa = System.getProperty("CSE_POA");
                // Parses CSE_POA with the same scheme and last-colon rule as the certificate-based
                // server. The host is then replaced with the loopback address, so only the port
                // comes from the property.
                String ipAddress = csePoa.substring(csePoa.indexOf("://") + 3, csePoa.lastIndexOf(":"));
                ipAddress = "127.0.0.1";
                int localPort = Integer.parseInt(csePoa.substring(csePoa.lastIndexOf(":") + 1));
                System.out.println("IpAddress : " + ipAddress);
                System.out.println("localPort : " + localPort);
                Socket forwardSocket;

                forwardSocket = new Socket(ipAddress, localPort);
                System.out.println("Reading Input Stream");
                forwardToHttp(in, forwardSocket, nodeId, registreeType, kpsaIdStr);
                System.out.println("Forwarding Response");
                forwardResponse(serverProtocol.getOutputStream(), forwardSocket);
                System.out.println("Close Connection and Program Ends");
                forwardSocket.close();
                
        	}
        	catch(IOException ioEx)
        	{
        		System.out.println("ERROR. Please see the logs below:");
        		ioEx.printStackTrace();
        	}
        	catch (Exception e) 
        	{
        		e.printStackTrace();
        		throw new RuntimeException(e);
        	}
        	finally
        	{
        		System.out.println("Closing Server Connection");
        		try{
        			serverProtocol.close();
        			System.out.println("Server Connection closed !!!");
        		}catch(Exception ex){
        			System.out.println("Error while closing Input output stream of serverProtocol");
        			ex.printStackTrace();
        		}
        	}
        }
    }

    /**
     * Creates a new InitialContext on each call and casts whatever is bound under JNDI_NAME.
     * Lookup failures are wrapped in RuntimeException.
     */
    private SaCredentialRemote getSaefDbRemote()
    {
        SaCredentialRemote remote = null;
        try
        {
            InitialContext ctx = new InitialContext();
            remote = (SaCredentialRemote) ctx.lookup(SaCredentialRemote.JNDI_NAME);
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return remote;
    }
}
