/*
 * Maps five certificate kinds to a numeric id and a display name. The id lookup scans values() in
 * declaration order and returns the first match, so 3 gives CSE_ID, while an unknown id such as 0
 * returns null rather than throwing.
 */
package cdot.onem2m.platform.security.common.enums;

public enum M2MCertificateTypes
{
	RPK (1, "RawPublicKey"),
	DEVICE_ID (2, "DeviceIDCertificate"),
	CSE_ID (3, "CSEIDCertificate"),
	AE_ID (4, "AEIDCertificate"),
	FQDN (5, "FQDNCertificate");
	
	
	private int certificateTypeId;
	private String certificateType;
	
	private M2MCertificateTypes(int certificateTypeId,String certificateType)
	{
		this.certificateTypeId = certificateTypeId;
		this.certificateType = certificateType;
	}
	
	public int getcertificateTypeId()
	{
		return certificateTypeId;
	}
	
	public String getcertificateType()
	{
		return certificateType;
	}
	
	public static M2MCertificateTypes getcertificateTypeForcertificateTypeId(int certificateTypeId)
	{
		for(M2MCertificateTypes val : values())
		{
			if(val.certificateTypeId == certificateTypeId)
				return val;
		}
		return null;
	}
}
