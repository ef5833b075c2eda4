/*
 * Groups key store settings and listener ports as strings with plain getters and setters; nothing
 * here parses the ports or checks that the key store path exists.
 */
package cdot.onem2m.platform.security.common.dto;

/**
 * DTO used to store system security policies
 * 
 */
public class SecuritySystemPoliciesDTO 
{
	private String keyStorePath;
	
	private String keyStorePass;
	
	private String serverKeyPass;
	
	/**
	 * Ports are kept as text, so callers must convert them, for example "8443" to an int, and deal
	 * with a null or non-numeric value themselves.
	 */
	private String pskSaefPort;
	
	private String certificateBasedSaefPort;
	
	private String mefPort;

	public String getKeyStorePath() {
		return keyStorePath;
	}

	public void setKeyStorePath(String keyStorePath) {
		this.keyStorePath = keyStorePath;
	}

	public String getKeyStorePass() {
		return keyStorePass;
	}

	public void setKeyStorePass(String keyStorePass) {
		this.keyStorePass = keyStorePass;
	}

	public String getServerKeyPass() {
		return serverKeyPass;
	}

	public void setServerKeyPass(String serverKeyPass) {
		this.serverKeyPass = serverKeyPass;
	}

	public String getPskSaefPort() {
		return pskSaefPort;
	}

	public void setPskSaefPort(String pskSaefPort) {
		this.pskSaefPort = pskSaefPort;
	}

	public String getCertificateBasedSaefPort() {
		return certificateBasedSaefPort;
	}

	public void setCertificateBasedSaefPort(String certificateBasedSaefPort) {
		this.certificateBasedSaefPort = certificateBasedSaefPort;
	}

	public String getMefPort() {
		return mefPort;
	}

	public void setMefPort(String mefPort) {
		this.mefPort = mefPort;
	}
	
	@Override
	public String toString() 
	{
		// Builds a multi-line dump that starts with the class label and adds one "\nname : value"
		// line per field in declaration order; both password fields are printed in plain text and
		// unset fields show as "null".
		StringBuilder str = new StringBuilder("SecuritySystemPoliciesDTO ::");
		str.append("\nkeyStorePath : " + keyStorePath);
		str.append("\nkeyStorePass : " + keyStorePass);
		str.append("\nserverKeyPass : " + serverKeyPass);
		str.append("\npskSaefPort : " + pskSaefPort);
		str.append("\ncertificateBasedSaefPort : " + certificateBasedSaefPort);
		str.append("\nmefPort : " + mefPort);
		return str.toString();
	}
}
