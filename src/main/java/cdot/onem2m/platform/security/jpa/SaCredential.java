/*
 * JPA entity mapping one row of SA_CREDENTIAL in the M2M_SP_SECURITY schema, keyed by KPSA_ID. The
 * escaped double quotes around table, schema and column names keep their exact case in PostgreSQL,
 * which would otherwise fold unquoted names to lower case. Two named queries return all
 * credentials or those for one KPSA id.
 */
package cdot.onem2m.platform.security.jpa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "\"SA_CREDENTIAL\"", schema = "\"M2M_SP_SECURITY\"")
@NamedQueries({	@NamedQuery(name = "SaCredential.findAll", 
							query = "SELECT s FROM SaCredential s"),
				@NamedQuery(name = "SaCredential.findByKpsaId", 
							query = "SELECT s from SaCredential s where s.kpsaId = :kpsaId")
})
public class SaCredential implements Serializable {

	// Serializable so instances can be returned through the remote interface, which passes results
	// by value.
	private static final long serialVersionUID = 1L;

	// Primary key, so the findByKpsaId query yields at most one entity.
	@Id
	@Column(name = "\"KPSA_ID\"")
	private String kpsaId;
	
	@Column(name="\"KPSA\"")
	private String kpsa;
	
	@Column(name="\"LIFETIME\"")
	private String lifetime;
	
	@Column(name="\"NODE_ID\"")
	private String nodeId;
	
	@Column(name="\"REGISTREE_TYPE\"")
	private int registreeType;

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

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	
	public int getRegistreeType() {
		return registreeType;
	}

	public void setRegistreeType(int registreeType) {
		this.registreeType = registreeType;
	}

}
