/*
 * Carries a keystore as raw bytes together with an id, the store password and the server key
 * password, using plain unvalidated accessors.
 */
package cdot.onem2m.platform.security.saef.dto;

public class KeystoreDTO {
	private String id;
	private byte[] keystoreAsBytes;
	private String keystorePass;
	private String serverKeyPass;
		
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public byte[] getKeystoreAsBytes() {
		return keystoreAsBytes;
	}
	public void setKeystoreAsBytes(byte[] keystoreAsBytes) {
		this.keystoreAsBytes = keystoreAsBytes;
	}
	public String getKeystorePass() {
		return keystorePass;
	}
	public void setKeystorePass(String keystorePass) {
		this.keystorePass = keystorePass;
	}
	public String getServerKeyPass() {
		return serverKeyPass;
	}
	public void setServerKeyPass(String serverKeyPass) {
		this.serverKeyPass = serverKeyPass;
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder("KeystoreDTO :: \n");
		str.append("id : "+id+"\n");
		// Concatenating a byte array prints its type-and-hash identity rather than its contents,
		// so two equal keystores give different text here.
		str.append("keystoreAsBytes : "+keystoreAsBytes+"\n");
		str.append("keystorePass : "+keystorePass+"\n");
		str.append("serverKeyPass : "+serverKeyPass+"\n");
		return str.toString();
	}

	
}
