package cdot.onem2m.platform.security.saef.dto;

/**
 *
 * SaCredentialDTO is data object that represents the information as the state of the SaCredential instances. 
 * An SaCredential instance represents the SA-Credential asset used authenticate System Access Manager(KPSA) with the management platform.
 */

public class SACredentialDTO
{
	private String kpsaId;
	private String kpsa;
	private String lifetime;
	private String enroleeOriginatorId;
	
	
	
	@Override
	public String toString()
	{
		StringBuilder str = new StringBuilder("SACredential :: \n");
		str.append("kpsaId : "+kpsaId+"\n");
		str.append("kpsa : "+kpsa+"\n");
		str.append("lifetime : "+lifetime+"\n");
		str.append("enroleeOriginatorId : "+enroleeOriginatorId+"\n");
		return str.toString();
	}

	public String getKpsaId() {
		return kpsaId;
	}

	public void setKpsaId(String kpsaId) {
		this.kpsaId = kpsaId;
	}

	public String getKpsa() {
		return kpsa;
	}

	public void setKpsa(String kpsa) {
		this.kpsa = kpsa;
	}

	public String getLifetime() {
		return lifetime;
	}

	public void setLifetime(String lifetime) {
		this.lifetime = lifetime;
	}

	public String getEnroleeOriginatorId()
	{
		return enroleeOriginatorId;
	}

	public void setEnroleeOriginatorId(String enroleeOriginatorId)
	{
		this.enroleeOriginatorId = enroleeOriginatorId;
	}
	
	
}
