/*
 * Runs the MEF side of a pre-shared-key TLS exchange. It accepts connections on the configured MEF
 * port, performs a server handshake on each one in its own thread, and stores an enrolment
 * credential derived from the result. main marks the process-wide connection type as MEF before
 * listening, then loops forever, handing each socket to ServerThread. ServerThread runs the server
 * protocol against a MockPSKTlsServer and then calls establishEnrolmentCred. That method slices
 * the master secret stored in PSKIdMasterSecretMap for the session's PSK identity and builds the
 * key id from the MEF FQDN. It inserts the credential through EnrolmentCredManager and removes the
 * map entry.
 */
package cdot.onem2m.platform.security.mef.server.business;

import cdot.onem2m.platform.security.common.dto.EnrolmentCredentialDTO;
import cdot.onem2m.platform.security.common.dto.MEFDetailsDTO;
import cdot.onem2m.platform.security.db.business.EnrolmentCredManager;
import cdot.onem2m.platform.security.db.business.PreConfiguredManager;
import cdot.onem2m.platform.security.params.ConfiguredPortParams;
import cdot.onem2m.platform.security.params.PSKIdMasterSecretMap;
import cdot.onem2m.platform.security.params.SecConnectionType;
import cdot.onem2m.platform.security.utils.Utils;

import com.impossibl.postgres.jdbc.xa.Base64;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;

import javax.ejb.Singleton;
import javax.ejb.Startup;

import org.bouncycastle.crypto.tls.TlsContext;
import org.bouncycastle.crypto.tls.TlsServerProtocol;
import org.bouncycastle.crypto.tls.test.MockPSKTlsServer;
import org.bouncycastle.crypto.tls.test.TlsServerTest;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Strings;

/**
 * The EJB annotations ask the container for one eagerly created instance; the socket loop runs
 * only when main is invoked.
 */
@Singleton
@Startup
public class MefServer extends TlsServerTest {
	
	public static void main(String[] args) throws Exception{
		
	    System.out.println("Testing 101 : TlsServerTest");
		String ipAddress = "192.168.5.118";
		// The port is a string from ConfiguredPortParams, parsed below; a non-numeric value makes
		// parseInt throw and main exits.
		String mefPort = ConfiguredPortParams.getMefPort(); 

		System.out.println("IPAdderss = " + ipAddress);
		System.out.println("Port  = "+mefPort);

		/*-------------------- Start Server Socket -------------------------------*/		
			SecConnectionType.setConnectionType(SecConnectionType.MEF);
	    		//Creating server socket
		        ServerSocket ss = new ServerSocket(Integer.parseInt(mefPort));
				System.out.println("**** Server Started On of IPAddress:="+ss.getInetAddress().getHostName() + " And Port:="+mefPort);
				
				// The loop never ends; an IOException from accept is printed and the next
				// connection is awaited.
				while (true) {
					try {
						Socket s = ss.accept();
						System.out.println("--------------------------------------------------------------------------------");
						System.out.println("Accepted " + s);
						// One thread per connection, so handshakes run concurrently and all share
						// the static PSKIdMasterSecretMap.
						ServerThread t = new ServerThread(s);
						t.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}		
	}
	
	/**
	 * Handles one accepted socket: handshake, credential storage, then close.
	 */
	static class ServerThread extends Thread {
		 private final Socket s;
	    ServerThread( Socket s ) {
	        this.s = s;
	    }
	    @Override
	    public void run() {
	        TlsServerProtocol serverProtocol = null;
	        try{
	          //Security Random of Server ProtocolHandler
	          SecureRandom secureRandom = new SecureRandom();
	          //Create psk server
	          MockPSKTlsServer server =  new MockPSKTlsServer();
	          // The protocol is built on the socket's blocking streams, so accept below runs the
	          // whole server handshake before returning.
	          serverProtocol = new TlsServerProtocol(s.getInputStream() , s.getOutputStream(), secureRandom);
	          serverProtocol.accept(server);
	          
	          System.out.println("Initilaize Input Stream");
				//========This lines denote that the handshake has been completed and the master secrete has been established 
				System.out.println("****** Master Secret :: " + server.getContext().getSecurityParameters().getMasterSecret());
				System.out.println("The mututal authentication has been completed and the master secrete has been established");

	          //************** Use the established master secret to gerate relative enrolent  key and enrolment id.
				MefServer.establishEnrolmentCred(server.getContext());
	      } catch (Exception e) {
	        e.printStackTrace();
	        // Wrapping in RuntimeException ends this thread with that exception; the finally block
	        // still runs its close attempt first.
	        throw new RuntimeException(e);
	      } finally {
	            System.out.println("Closing Server Connection");
	            try{
	            	// If getting the socket streams failed, serverProtocol is still null and this
	            	// call throws; the catch below prints it.
	            	serverProtocol.close();
	            	System.out.println("Server Connection closed");
	            }catch (Exception ex) {
	            	System.out.println("Error while closing Input output stream of serverProtocol");
					ex.printStackTrace();
	            }
	       }
	    }
	}
	
	/**  
	 *Splits the master secret stored for the PSK identity into the enrolment key 
	 *and the relative enrolment key id, builds the enrolment key id from the latter and the MEF FQDN,
	 *and stores the enrolment credential.
	 */
	
	static void establishEnrolmentCred(TlsContext context) throws Exception {
		System.out.println("MefServer.establishEnrolmentCred() > {New}");
		byte[] kpmId = null;
		byte[] masterSecret = null;
		byte[] enrolmentKey = null;
		byte[] relativeEnrolmentKeyId = null;
		String keId = null;
		try {
			// The identity array from the handshake is the lookup key; the same array is later
			// used to remove the entry and is then zeroed.
			kpmId = context.getSecurityParameters().getPSKIdentity();
			System.out.println("kpmId :: " + kpmId);
			// If no entry is found, masterSecret stays null and the slicing below fails, which the
			// catch prints and rethrows.
			masterSecret = PSKIdMasterSecretMap.getPskMasterSecretMap().get(kpmId);
			System.out.println("MefServer.establishEnrolmentCred() :: Master Secret > " +masterSecret);
			// Bytes 0 to 31 give the 32-byte enrolment key and bytes 32 to 47 the 16-byte relative
			// key id, together covering a 48-byte TLS master secret.
			enrolmentKey = Arrays.copyOfRange(masterSecret, 0, 32);
			relativeEnrolmentKeyId = Arrays.copyOfRange(masterSecret, 32, 48);
			System.out.println("enrolmentKey :: " + enrolmentKey);
			System.out.println("relativeEnrolmentKeyId :: " + relativeEnrolmentKeyId);
			
			MEFDetailsDTO mefDetailsDTO = PreConfiguredManager.getMEFDetails();
			String mefFQDN = mefDetailsDTO.getMefFqdn();
			
			System.out.println("KeId = base64encode(RelativeKeId)@MEF_FQDN");
			// 16 bytes Base64-encode to 24 characters, so keId is those 24 characters, '@', then
			// the FQDN.
			keId =  Base64.encodeBytes(relativeEnrolmentKeyId) + "@" + mefFQDN;
			System.out.println("keId :: " + keId);

			//Store the enrolment credential into DB
			//At This Stage enrolment Credendial must contain the enrolment key, 
			//enrolment Key ID and PSK identity.
			EnrolmentCredentialDTO enrolmentCredentialDTO = new EnrolmentCredentialDTO();
			enrolmentCredentialDTO.setEnrolmentKey(Utils.toHex(enrolmentKey));
			enrolmentCredentialDTO.setEnrolmentKeyId(keId);
			System.out.println("MefServer.establishEnrolmentCred() PSK Identity ==>"+Strings.fromUTF8ByteArray(context.getSecurityParameters().getPSKIdentity()));
			// The pre-master key id is the PSK identity decoded as UTF-8, read again from the
			// context.
			enrolmentCredentialDTO.setPreMasterKeyId(Strings.fromUTF8ByteArray(context.getSecurityParameters().getPSKIdentity()));
			// The insert comes before the map removal and zeroing, so a failing insert skips both
			// and the exception reaches ServerThread.
			EnrolmentCredManager.insertEnrolmentCred(enrolmentCredentialDTO);

			//Remove the psk entry from the HashMap.
			PSKIdMasterSecretMap.getPskMasterSecretMap().remove(kpmId);

			// Clear confidential information from memory
			if (kpmId != null) {
				Arrays.fill(kpmId, (byte) 0x00);
				kpmId = null;
			}
			if (masterSecret != null) {
				Arrays.fill(masterSecret, (byte) 0x00);
				masterSecret = null;
			}
			if (enrolmentKey != null) {
				Arrays.fill(enrolmentKey, (byte) 0x00);
				enrolmentKey = null;
			}
			if (relativeEnrolmentKeyId != null) {
				Arrays.fill(relativeEnrolmentKeyId, (byte) 0x00);
				relativeEnrolmentKeyId = null;
			}
			if (keId != null) {
				keId = "";
				keId = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrown so ServerThread wraps it and ends the connection's thread.
			throw ex;
		}

	}
}
