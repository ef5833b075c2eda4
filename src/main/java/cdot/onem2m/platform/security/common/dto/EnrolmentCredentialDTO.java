/*
 * Carries an enrolment key and its id together with a pre-master key id, as three plain strings
 * with getters and setters and no validation or defaults, so unset fields read as null.
 */
package cdot.onem2m.platform.security.common.dto;

public class EnrolmentCredentialDTO 
{
	private String preMasterKeyId;
	
	private String enrolmentKey;
	
	private String enrolmentKeyId;

	public String getPreMasterKeyId() 
	{
		return preMasterKeyId;
	}

	public void setPreMasterKeyId(String preMasterKeyId) 
	{
		this.preMasterKeyId = preMasterKeyId;
	}

	public String getEnrolmentKey() 
	{
		return enrolmentKey;
	}

	public void setEnrolmentKey(String enrolmentKey) {
		this.enrolmentKey = enrolmentKey;
	}

	public String getEnrolmentKeyId() 
	{
		return enrolmentKeyId;
	}

	public void setEnrolmentKeyId(String enrolmentKeyId) 
	{
		this.enrolmentKeyId = enrolmentKeyId;
	}
}
