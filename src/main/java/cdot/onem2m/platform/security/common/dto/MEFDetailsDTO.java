/*
 * Holds one MEF record as four strings. PreConfiguredManager.getMEFDetails sets type, URI and FQDN
 * from the MEF_DETAILS columns but never the id, so mefId stays null there.
 */
package cdot.onem2m.platform.security.common.dto;

public class MEFDetailsDTO {
	
	private String mefId;
	
	private String mefUri;
	
	private String mefType;
	
	private String mefFqdn;

	public String getMefId() {
		return mefId;
	}

	public void setMefId(String mefId) {
		this.mefId = mefId;
	}

	public String getMefUri() {
		return mefUri;
	}

	public void setMefUri(String mefUri) {
		this.mefUri = mefUri;
	}

	public String getMefType() {
		return mefType;
	}

	public void setMefType(String mefType) {
		this.mefType = mefType;
	}

	public String getMefFqdn() {
		return mefFqdn;
	}

	public void setMefFqdn(String mefFqdn) {
		this.mefFqdn = mefFqdn;
	}
	
	

}
