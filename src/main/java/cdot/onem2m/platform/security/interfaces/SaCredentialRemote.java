/*
 * Remote EJB contract for fetching SA credentials and KPSA values by KPSA id, listing rule links
 * for a node, and validating a registration against a rule link, with failures reported as
 * SecurityGeneralException.
 */
package cdot.onem2m.platform.security.interfaces;

import cdot.onem2m.platform.security.common.exception.SecurityGeneralException;
import cdot.onem2m.platform.security.jpa.SaCredential;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface SaCredentialRemote {
	
	/**
	 * JNDI name under which clients look up this remote bean.
	 */
	public static final String JNDI_NAME = "java:global/SaefDbManager";
	
	public SaCredential getSACredentialForKpsaId(String kpsaId) throws SecurityGeneralException;
	public String getKpsaForKpsaId(String kpsaId) throws SecurityGeneralException;
	public List<String> getRuleLinksForNode (String nodeId) throws SecurityGeneralException;
	
	public boolean validateRegistrationForRuleLink (String appRuleId, String appId, String aeId, String credId) throws SecurityGeneralException;

}
