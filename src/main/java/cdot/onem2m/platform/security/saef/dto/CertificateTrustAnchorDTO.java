/*
 * Mutable bean describing a certificate authority trust anchor. It holds a numeric id, a global
 * id, a flavour type code, the CA name, the public key algorithm, the key, the key parameters and
 * the path constraints. Every field is reached through a plain getter and setter that copies the
 * value as is, with no validation or defaulting.
 */
package cdot.onem2m.platform.security.saef.dto;

public class CertificateTrustAnchorDTO
{
	private int id;
	private String globallyUniqueID;
	private int certificateFlavourType;
	private String caName;
	private String publiKeyAlgo;
	/**
	 * Key material and its parameters are kept as strings, so any encoding is left to the callers
	 * that set and read them.
	 */
	private String publicKey;
	private String publicKeyParams;
	private String caPathConstraints;
	
	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id = id;
	}
	public String getGloballyUniqueID()
	{
		return globallyUniqueID;
	}
	public void setGloballyUniqueID(String globallyUniqueID)
	{
		this.globallyUniqueID = globallyUniqueID;
	}
	public int getCertificateFlavourType()
	{
		return certificateFlavourType;
	}
	public void setCertificateFlavourType(int certificateFlavourType)
	{
		this.certificateFlavourType = certificateFlavourType;
	}
	public String getCaName()
	{
		return caName;
	}
	public void setCaName(String caName)
	{
		this.caName = caName;
	}
	public String getPubliKeyAlgo()
	{
		return publiKeyAlgo;
	}
	public void setPubliKeyAlgo(String publiKeyAlgo)
	{
		this.publiKeyAlgo = publiKeyAlgo;
	}
	public String getPublicKey()
	{
		return publicKey;
	}
	public void setPublicKey(String publicKey)
	{
		this.publicKey = publicKey;
	}
	public String getPublicKeyParams()
	{
		return publicKeyParams;
	}
	public void setPublicKeyParams(String publicKeyParams)
	{
		this.publicKeyParams = publicKeyParams;
	}
	public String getCaPathConstraints()
	{
		return caPathConstraints;
	}
	public void setCaPathConstraints(String caPathConstraints)
	{
		this.caPathConstraints = caPathConstraints;
	}
	
	
}
