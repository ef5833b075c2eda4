/*
 * Holds one enrolee's preconfigured credential row as six strings: pre-master key and its id,
 * enrolment target id, enrolment expiry, enrolee id and enrolee type. PreConfiguredManager fills
 * the fields from result columns 1 to 6 in this order and binds them in the same order on insert,
 * so this field order mirrors the table's column order.
 */
package cdot.onem2m.platform.security.common.dto;

public class EnroleePreconfiguredCredentialDTO 
{
	private String preMasterKey;
	
	private String preMasterKeyId;
	
	private String enrolmentTargetId;
	
	private String enrolmentExpiry;
	
	private String enroleeId;
	
	private String enroleeType;
	
	@Override
   public String toString()
   {
        // Each field becomes a "name = value" line ending in a newline; a field never set prints
        // as "null", and the pre-master key value is written out as is.
        String str = "preMasterKey = " + this.preMasterKey + "\n";
        str += "preMasterKeyId = " + this.preMasterKeyId + "\n";
        str += "enrolmentTargetId = " + this.enrolmentTargetId + "\n";
        str += "enrolmentExpiry = " + this.enrolmentExpiry + "\n";
        str += "enroleeId = " + this.enroleeId + "\n";
        str += "enroleeType = " + this.enroleeType + "\n";
        return str;
   }

	public String getPreMasterKey() 
	{
		return preMasterKey;
	}

	public void setPreMasterKey(String preMasterKey) 
	{
		this.preMasterKey = preMasterKey;
	}

	public String getPreMasterKeyId() 
	{
		return preMasterKeyId;
	}

	public void setPreMasterKeyId(String preMasterKeyId) 
	{
		this.preMasterKeyId = preMasterKeyId;
	}

	public String getEnrolmentTargetId() 
	{
		return enrolmentTargetId;
	}

	public void setEnrolmentTargetId(String enrolmentTargetId)
	{
		this.enrolmentTargetId = enrolmentTargetId;
	}

	public String getEnrolmentExpiry() 
	{
		return enrolmentExpiry;
	}

	public void setEnrolmentExpiry(String enrolmentExpiry) 
	{
		this.enrolmentExpiry = enrolmentExpiry;
	}

	public String getEnroleeId() 
	{
		return enroleeId;
	}

	public void setEnroleeId(String enroleeId) 
	{
		this.enroleeId = enroleeId;
	}

	public String getEnroleeType() 
	{
		return enroleeType;
	}

	public void setEnroleeType(String enroleeType) 
	{
		this.enroleeType = enroleeType;
	}
	

}
