/*
 * Holds the PSK SAEF, certificate-based SAEF and MEF ports as strings, loaded once from the
 * security system policies when the class is first used; the setters replace only the in-memory
 * values.
 */
package cdot.onem2m.platform.security.params;

import cdot.onem2m.platform.security.common.dto.SecuritySystemPoliciesDTO;
import cdot.onem2m.platform.security.db.business.SaefDbManager;

public class ConfiguredPortParams {
	
	/**
	 * Static fields initialise in textual order, so the policies object must come first; if
	 * getSecuritySystemPolicies returned null, the next lines would throw and class initialisation
	 * would fail.
	 */
	private static SecuritySystemPoliciesDTO securitySystemPoliciesDTO = SaefDbManager.getSecuritySystemPolicies();
	private static String pskSaefPort = securitySystemPoliciesDTO.getPskSaefPort();
	private static String certificateBasedSaefPort = securitySystemPoliciesDTO.getCertificateBasedSaefPort();
	private static String mefPort = securitySystemPoliciesDTO.getMefPort();
	
	public static String getPskSaefPort() {
		return pskSaefPort;
	}
	public static void setPskSaefPort(String pskSaefPort) {
		ConfiguredPortParams.pskSaefPort = pskSaefPort;
	}
	public static String getCertificateBasedSaefPort() {
		return certificateBasedSaefPort;
	}
	public static void setCertificateBasedSaefPort(String certificateBasedSaefPort) {
		ConfiguredPortParams.certificateBasedSaefPort = certificateBasedSaefPort;
	}
	public static String getMefPort() {
		return mefPort;
	}
	/**
	 * Changes only this static copy; nothing here writes it back to the policies.
	 */
	public static void setMefPort(String mefPort) {
		ConfiguredPortParams.mefPort = mefPort;
	}
	
}
