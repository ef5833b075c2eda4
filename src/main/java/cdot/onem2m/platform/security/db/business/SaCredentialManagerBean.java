/*
 * Stateless EJB that answers security-association questions from JPA entities: it looks up a
 * pre-shared credential by key id, lists the rule links of a node, and checks a registration
 * against one rule's allowed application ids, AE ids and credential ids. Lookups use named queries
 * through the injected EntityManager and turn a missing row or any other failure into
 * SecurityGeneralException, while validation reports every failure, including exceptions, as false
 * instead of throwing.
 */
package cdot.onem2m.platform.security.db.business;

import cdot.onem2m.platform.cseProvisioning.business.PreConfiguredParams;
import cdot.onem2m.platform.receiverActions.resourceProcedures.jpa.ResourceServicesubscribedapprule;
import cdot.onem2m.platform.receiverActions.resourceProcedures.jpa.ResourceServicesubscribednode;
import cdot.onem2m.platform.security.common.exception.SecurityGeneralException;
import cdot.onem2m.platform.security.interfaces.SaCredentialRemote;
import cdot.onem2m.platform.security.jpa.SaCredential;

import java.util.List;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.sql.DataSource;

@Stateless
@EJB(name=SaCredentialRemote.JNDI_NAME, beanInterface = SaCredentialRemote.class)
public class SaCredentialManagerBean implements SaCredentialRemote 
{
	@Resource(mappedName = "java:/M2M_RESOURCES")
	private DataSource ds;
	
	@PersistenceContext(unitName="onem2mEM")
	EntityManager em;
	
	/**
	 * Returns only the key; lookup errors reach the caller as the SecurityGeneralException thrown
	 * by getSACredentialForKpsaId.
	 */
	@Override
	public String getKpsaForKpsaId(String kpsaId) throws SecurityGeneralException 
	{
		SaCredential saCredential = getSACredentialForKpsaId(kpsaId);
		return saCredential.getKpsa();
	}

	@Override
	public SaCredential getSACredentialForKpsaId(String kpsaId) throws SecurityGeneralException 
	{
        System.out.println("[SaCredentialManagerBean][getSACredentialForKpsaId()] Inside getSACredentialForKpsaId()");
		
		SaCredential saCredential = null;
			
		//Mock IN-PSK lookup check.
		if (kpsaId.equals(PreConfiguredParams.InPskId)) 
		{
			
			// When the id equals PreConfiguredParams.InPskId, a credential is built in memory from
			// PreConfiguredParams.InPskKey with a fixed node id and registree type 2, and the
			// database is never queried. A null kpsaId throws NullPointerException at the
			// comparison above, outside the try, so it is not wrapped.
			saCredential = new SaCredential();
			saCredential.setKpsaId(kpsaId);
			saCredential.setKpsa(PreConfiguredParams.InPskKey);
			saCredential.setNodeId("IN-NODE-ID-TESTING");
			saCredential.setRegistreeType(2);
			return saCredential;
		}
		
		Query query = null;
		try 
		{	
			query = em.createNamedQuery("SaCredential.findByKpsaId");
			query.setParameter("kpsaId",kpsaId);
			// getSingleResult throws NoResultException when nothing matches, handled below; more
			// than one matching row raises a different exception that lands in the generic catch
			// with the unexpected-error message.
			saCredential = (SaCredential) query.getSingleResult();
			return saCredential;
		} 
		catch(NoResultException nrEx) 
		{
			String message = "NO ENTRY FOR KPSA-ID EXISTS. Secure Association Failure.";
			System.out.println(message);
			nrEx.printStackTrace();
			throw new SecurityGeneralException(message);	
		}
		catch (Exception ex) 
		{
			String message = "UNEXPECTE ERROR. Please see the logs for complete details. Contact Administrator.";
			System.out.println(message);			
			ex.printStackTrace();
			throw new SecurityGeneralException(message);
		}
	}

	@Override
	public List<String> getRuleLinksForNode(String nodeId) throws SecurityGeneralException 
	{
		System.out.println("[getRuleLinksForNode()] nodeId : " + nodeId);
		Query query = null;
		
		ResourceServicesubscribednode ssn = null;
		
		try 
		{
			// The eclipselink.refresh hint makes the query reload the node from the database
			// instead of returning a copy held in the persistence context, so recent rule-link
			// changes are seen.
			query = em.createNamedQuery("ResourceServicesubscribednode.findSsnByNodeId").setHint("eclipselink.refresh",true);
			query.setParameter("nodeId",nodeId);
			ssn = (ResourceServicesubscribednode) query.getSingleResult();
			System.out.println("SsarIdList :: " + ssn.getRuleLinks());
		}
		catch(NoResultException nrEx) 
		{
			String message = "NO NODE DATA FOR NODE-ID. [HIGH ALERT] This is a result of INCONSISTENT DATABASE " +
					"(if nodeId is present in SA_CREDENTIAL table, it should also be present in the Resource_SSN table.)" +
					"(In case so, Please perform the necessary debugging and analysis to resolve this issue.)";
			System.out.println(message);
			nrEx.printStackTrace();
			throw new SecurityGeneralException(message);	
		}
		catch (Exception ex) 
		{
			String message = "UNEXPECTED ERROR. Please see the logs for complete details. Contact Administrator.";
			System.out.println(message);			
			ex.printStackTrace();
			throw new SecurityGeneralException(message);
		}
		
		return ssn.getRuleLinks();	
	}
	
	/**
	 * Supports one effective wildcard: "*" alone matches anything, a pattern with no star needs
	 * exact equality, and otherwise the text before the first star must be a prefix and the text
	 * after it a suffix. Pattern "AE-*-01" splits into "AE-" and "-01", so "AE-7-01" matches and
	 * "AE-7-02" does not; a later star is compared literally as part of the suffix.
	 */
	private boolean testWildCardValidity(String str, String pattern)
	{	
		//test for global wildcard pattern, "*"
		if(pattern.equals("*"))
		{
			System.out.println("* is global wildcard");
			return true;
		}
		
		int index = pattern.indexOf("*");
		
		if (index == -1)
		{
			System.out.println("No * in pattern. Only the identical Id matches.");
			return pattern.equals(str);
		}
	
		String prefix = pattern.substring(0, index);
		String suffix = pattern.substring(index + 1);
			
		System.out.println("prefix : " + prefix);
		System.out.println("suffix : " + suffix);
		
		if (str.startsWith(prefix) && str.endsWith(suffix)) 
		{
			return true;
		} 
		else 
		{
			return false;
		}
	}
	
	@Override
	public boolean validateRegistrationForRuleLink(String appRuleId, String appId, String aeId, String credId)
															throws SecurityGeneralException 
	{
		System.out.println("[validateRegistrationForRuleLink] validate for appRuleId: " + appRuleId);
		
		// flag carries across the three stages: each stage is entered with it true, may overwrite
		// it, and a false result returns immediately.
		boolean flag = true; //True for Pass.False for failure.
		
		Query query = null;
			
		ResourceServicesubscribedapprule appRule = null;
		List<String> applicableAppIdList = null;
		List<String> allowedAEList = null;
		List<String> applicableCredIdList = null;
		
		try 
		{
			// The refresh hint reloads the rule from the database; a missing or duplicated rule
			// throws inside the try and ends in the catch below, returning false.
			query = em.createNamedQuery("ResourceServicesubscribedapprule.findById").setHint("eclipselink.refresh",true);
			query.setParameter("ssarResourceId", appRuleId);
			appRule = (ResourceServicesubscribedapprule) query.getSingleResult();
			
			applicableAppIdList = appRule.getAllowedApp_IDs();
			allowedAEList = appRule.getAllowedAEs();
			applicableCredIdList = appRule.getApplicableCredIDs();
			
			System.out.println("applicableAppIdList = " + applicableAppIdList);
			System.out.println("allowedAEList = " + allowedAEList);
			System.out.println("applicableCredIdList = " + applicableCredIdList);
			
			//1. Verify applicaltionId
			System.out.println("validate appId : " + appId);
			
			// An empty or missing app id list, or one containing "*", lets every application id
			// through.
			if(applicableAppIdList != null && !applicableAppIdList.isEmpty())
			{	
				if(!applicableAppIdList.contains("*"))
				{
					// Each pattern overwrites flag and the loop stops at the first match, so flag
					// ends false only when every pattern fails; with ["C1*", "C2*"] and appId
					// "C2x", the first gives false and the second true.
					for(String applicableAppIdWildCard : applicableAppIdList)
					{
						flag = testWildCardValidity(appId, applicableAppIdWildCard);
						if(flag == true)
							break;	
					}
				}
				else
				{
					System.out.println("Allow all AppID: *");
				}
			}
			else
			{
				System.out.println("No App Id List to validate against. MARK AS SUCCESS.");
			}
			//App Validation completed. 
			if(flag == false)
			{
				System.out.println("APP ID VALIDATION FAILS");
				return flag;
			}
			System.out.println("APP ID VALIDATION SUCCESS");
			
			//2. Verify AEId
			System.out.println("Validate AE Id : " + aeId);
			if(allowedAEList != null && !allowedAEList.isEmpty())
			{	
				// A null aeId skips the pattern loop and passes, as does a list containing "*"; an
				// empty or missing list also passes.
				if(aeId != null && !allowedAEList.contains("*"))
				{
					for(String allowedAeIdWildCard : allowedAEList)
					{
						flag = testWildCardValidity(aeId, allowedAeIdWildCard);
						if(flag == true)
							break;
					}
				}
				else
				{
					System.out.println("aeId is null or allowedAE is *. AE-ID VALIDATION SUCCESS.");
				}
			}
			else
			{
				System.out.println("No AE Id List to validate against. MARK AS SUCCESS.");
			}
				
			//AE Validation completed. 
			if(flag == false)
			{
				System.out.println("AE ID VALIDATION FAILS");
				return flag;
			}
			System.out.println("AE ID VALIDATION SUCCESS");
			
			//3. Verify Credential ID
			System.out.println("Validate Credential Id : " + credId);
			// Unlike the two earlier stages, an empty or missing credential id list fails
			// validation.
			if(applicableCredIdList != null && !applicableCredIdList.isEmpty())
			{		
				if(!applicableCredIdList.contains("*"))
				{
					for(String applicableCredId : applicableCredIdList)
					{
						flag = testWildCardValidity(credId, applicableCredId);
						if(flag == true)
							break;
					}
				}
				else
				{
					System.out.println("Allowed all Credential Id's: *");
				}
			}
			else
			{
				System.out.println("No Credential Id present. INCONSISTENT DATA, as the field is mandatory.");
				flag = false;
			}
				
			//Credential Validation completed. 
			if(flag == false)
			{
				System.out.println("CRED ID VALIDATION FAILS");
				return flag;
			}
			System.out.println("CRED ID VALIDATION SUCCESS");
			
			System.out.println("flag result = " + flag);
		}
		catch (Exception ex) 
		{
			// Any exception, including a failed rule lookup, is logged and turned into false
			// instead of the declared SecurityGeneralException, so callers see it as a failed
			// validation.
			String message = "Unexpected Error. Please see the logs for complete details. Contact Administrator.";
			System.out.println(message);	
			ex.printStackTrace();
			flag = false;
		}
		
		return flag;
	}
}
