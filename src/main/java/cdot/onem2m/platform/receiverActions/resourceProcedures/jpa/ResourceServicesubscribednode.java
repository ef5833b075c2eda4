/*
 * Maps a service-subscribed node: its row pairs a resource key with a node ID. Its rule links sit
 * one per row in RESOURCE_SERVICESUBSCRIBEDNODE_RULELINKS, joined on RESOURCE_ID and loaded
 * eagerly with the entity. The named query finds nodes by node ID rather than by key.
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
 * A service-subscribed node and the links to its service-subscribed app rules.
 */
@Entity
@Table(name = "\"RESOURCE_SERVICESUBSCRIBEDNODE\"", schema = "\"M2M_SP_SECURITY\"")
@NamedQuery(name = "ResourceServicesubscribednode.findSsnByNodeId",
			query = "SELECT s FROM ResourceServicesubscribednode s WHERE s.nodeId = :nodeId")
public class ResourceServicesubscribednode implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "\"RESOURCE_ID\"")
	private String resourceId;

	/**
	 * A plain column, not the key, so lookups by node go through the named query on this field.
	 */
	@Column(name = "\"NODE_ID\"")
	private String nodeId;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "\"RESOURCE_SERVICESUBSCRIBEDNODE_RULELINKS\"", schema = "\"M2M_SP_SECURITY\"",
			joinColumns = @JoinColumn(name = "\"RESOURCE_ID\""))
	@Column(name = "\"RULE_LINK\"")
	private List<String> ruleLinks;

	public List<String> getRuleLinks() {
		return ruleLinks;
	}
}
