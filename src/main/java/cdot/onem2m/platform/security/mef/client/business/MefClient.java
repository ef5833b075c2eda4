/*
 * Runs the client side of a pre-shared-key TLS exchange with the MEF and turns the result into an
 * enrolment credential. sendEnrolRequest opens the protocol through the inherited
 * getTlsClientProtocol with the given key id and key. It then closes the protocol and passes the
 * inherited pskTlsClient's context to establishEnrolmentCred. That method looks up the master
 * secret stored in PSKIdMasterSecretMap under the context's PSK identity and slices it into key
 * and id parts. It reads the MEF FQDN from PreConfiguredManager and removes the map entry. main is
 * a command-line driver that reads its inputs from system properties.
 */
package cdot.onem2m.platform.security.mef.client.business;

import cdot.onem2m.platform.security.common.dto.EnrolmentCredentialDTO;
import cdot.onem2m.platform.security.common.dto.MEFDetailsDTO;
import cdot.onem2m.platform.security.db.business.PreConfiguredManager;
import cdot.onem2m.platform.security.params.ConfiguredPortParams;
import cdot.onem2m.platform.security.params.PSKIdMasterSecretMap;
import cdot.onem2m.platform.security.utils.Utils;

import com.impossibl.postgres.jdbc.xa.Base64;

import org.bouncycastle.crypto.tls.TlsClientProtocol;
import org.bouncycastle.crypto.tls.TlsContext;
import org.bouncycastle.crypto.tls.test.TlsClientTest;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Strings;

public class MefClient extends TlsClientTest {
	
	/**
	 * Static, so every call to sendEnrolRequest overwrites the same field with its own protocol;
	 * it holds only the most recent one.
	 */
	private static TlsClientProtocol protocol;
	
	/**
	 * Returns the enrolment credential, or null when the enrolment failed.
	 */
	public static EnrolmentCredentialDTO sendEnrolRequest(String kpmId,byte[] kpm,String mefIpAddress,String mefPort){
			// A fresh client per request, so pskTlsClient and its context belong to this call
			// alone.
			MefClient mefClient = new MefClient();
			try{
				// Integer.parseInt throws NumberFormatException for a null or non-numeric port,
				// which lands in the catch below and yields null.
				protocol = mefClient.getTlsClientProtocol( mefIpAddress,Integer.parseInt(mefPort), kpmId, kpm );
				// The protocol is closed before the credential is built; the credential is then
				// read from pskTlsClient's context, not from the protocol.
				protocol.close();
				//-------------------------------Establish Enrolment Credential----------------------------------
				return MefClient.establishEnrolmentCred(mefClient.pskTlsClient.getContext());
				//-------------------------------Enrolment Credential Established--------------------------------			
			}catch (Exception e) {
				// Any failure, whether in connecting or in establishEnrolmentCred (which
				// rethrows), ends here, so callers see only null.
				e.printStackTrace();
				return null;
			}
	}
	
	public static void main(String argvs[]) {
			String mefIpAddress = System.getProperty("MEF_IP_ADDRESS");
			String mefPort = ConfiguredPortParams.getMefPort();
			// The key id is a fixed literal; only the key itself comes from the KPM property,
			// given as a hex string.
			String kpmId="b2af4f357fdd20dc87be270600f25eda";
			String kpmStr = System.getProperty("KPM");
			byte[] kpm = Utils.hexStringToByteArray(kpmStr);
			//================ Test Cases ============================
				MefClient.sendEnrolRequest(kpmId, kpm, mefIpAddress, mefPort);
	}

	/**  
	 *Splits the master secret stored for the PSK identity into the enrolment key 
	 *and the relative enrolment key id, builds the enrolment key id from the latter and the MEF FQDN,
	 *and returns the enrolment credential.
	 */
	
	static EnrolmentCredentialDTO establishEnrolmentCred(TlsContext context) throws Exception {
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
			// Bytes 0 to 31 form the 32-byte enrolment key and bytes 32 to 47 the 16-byte relative
			// key id; with a 48-byte TLS master secret the two slices use all of it.
			enrolmentKey = Arrays.copyOfRange(masterSecret, 0, 32);
			relativeEnrolmentKeyId = Arrays.copyOfRange(masterSecret, 32, 48);
			System.out.println("enrolmentKey :: " + enrolmentKey);
			System.out.println("relativeEnrolmentKeyId :: " + relativeEnrolmentKeyId);
			
			MEFDetailsDTO mefDetailsDTO = PreConfiguredManager.getMEFDetails();
			String mefFQDN = mefDetailsDTO.getMefFqdn();
			
			System.out.println("KeId = base64encode(RelativeKeId)@MEF_FQDN");
			// 16 bytes Base64-encode to 24 characters including padding, so for an 11-character
			// FQDN keId is 24 + 1 + 11 = 36 characters.
			keId =  Base64.encodeBytes(relativeEnrolmentKeyId) + "@" + mefFQDN;
			System.out.println("keId :: " + keId);

			//The enrolment credential holds the enrolment key, 
			//enrolment Key ID and PSK identity.
			EnrolmentCredentialDTO enrolmentCredentialDTO = new EnrolmentCredentialDTO();
			// The key is stored as a hex string, so its 32 bytes become 64 characters.
			enrolmentCredentialDTO.setEnrolmentKey(Utils.toHex(enrolmentKey));
			enrolmentCredentialDTO.setEnrolmentKeyId(keId);
			System.out.println("MefServer.establishEnrolmentCred() PSK Identity ==>"+Strings.fromUTF8ByteArray(context.getSecurityParameters().getPSKIdentity()));
			// The pre-master key id is the PSK identity decoded as UTF-8, read again from the
			// context rather than from kpmId.
			enrolmentCredentialDTO.setPreMasterKeyId(Strings.fromUTF8ByteArray(context.getSecurityParameters().getPSKIdentity()));

			//Remove the psk entry from the HashMap.
			PSKIdMasterSecretMap.getPskMasterSecretMap().remove(kpmId);

			// Clear confidential information from memory
			if (kpmId != null) {
				// Zeroing runs only after the hex and Base64 strings are built, so the DTO keeps
				// its values while these arrays are wiped.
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
			return enrolmentCredentialDTO;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrown so the catch in sendEnrolRequest turns it into a null result.
			throw ex;
		}

	}
}
