/*
 * Maps one service-subscribed app rule onto PostgreSQL. The row in
 * RESOURCE_SERVICESUBSCRIBEDAPPRULE holds only the key, and each of the three lists lives in its
 * own table, whose RESOURCE_ID column points back to that row. The named query fetches a rule by
 * its key, which the tests pass as the rule link of a node.
 */
package cdot.onem2m.platform.receiverActions.resourceProcedures.jpa;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * A service-subscribed app rule: the App-IDs, AE-IDs and credential IDs allowed to register,
 * each possibly holding a * wildcard.
 */
@Entity
@Table(name = "\"RESOURCE_SERVICESUBSCRIBEDAPPRULE\"", schema = "\"M2M_SP_SECURITY\"")
@NamedQuery(name = "ResourceServicesubscribedapprule.findById",
			query = "SELECT r FROM ResourceServicesubscribedapprule r WHERE r.resourceId = :ssarResourceId")
public class ResourceServicesubscribedapprule implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The rule's key. The quoted names keep the upper-case table and column names, which
	 * PostgreSQL would otherwise fold to lower case.
	 */
	@Id
	@Column(name = "\"RESOURCE_ID\"")
	private String resourceId;

	/**
	 * Eager fetching loads all three lists with the entity, so they can still be read after the
	 * entity has left the persistence context.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "\"RESOURCE_SERVICESUBSCRIBEDAPPRULE_APP_IDS\"", schema = "\"M2M_SP_SECURITY\"",
			joinColumns = @JoinColumn(name = "\"RESOURCE_ID\""))
	@Column(name = "\"APP_ID\"")
	private List<String> allowedApp_IDs;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "\"RESOURCE_SERVICESUBSCRIBEDAPPRULE_AES\"", schema = "\"M2M_SP_SECURITY\"",
			joinColumns = @JoinColumn(name = "\"RESOURCE_ID\""))
	@Column(name = "\"AE_ID\"")
	private List<String> allowedAEs;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "\"RESOURCE_SERVICESUBSCRIBEDAPPRULE_CRED_IDS\"", schema = "\"M2M_SP_SECURITY\"",
			joinColumns = @JoinColumn(name = "\"RESOURCE_ID\""))
	@Column(name = "\"CRED_ID\"")
	private List<String> applicableCredIDs;

	public List<String> getAllowedApp_IDs() {
		return allowedApp_IDs;
	}

	public List<String> getAllowedAEs() {
		return allowedAEs;
	}

	public List<String> getApplicableCredIDs() {
		return applicableCredIDs;
	}
}
