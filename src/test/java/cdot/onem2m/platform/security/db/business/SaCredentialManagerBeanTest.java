/*
 * Runs the SaCredential remote bean inside the embedded container started by
 * SecurityContainer.start, once for the class, and feeds it rows written straight to the database
 * with TestSupport. No schema call is made here, because the startup DBInitialiser creates the
 * tables when the container starts.
 */
package cdot.onem2m.platform.security.db.business;

import static cdot.onem2m.platform.security.TestSupport.execute;
import static cdot.onem2m.platform.security.TestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cdot.onem2m.platform.security.common.exception.SecurityGeneralException;
import cdot.onem2m.platform.security.container.SecurityContainer;
import cdot.onem2m.platform.security.interfaces.SaCredentialRemote;
import cdot.onem2m.platform.security.jpa.SaCredential;

import java.util.Arrays;

import javax.ejb.embeddable.EJBContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SaCredentialManagerBeanTest
{
    private static EJBContainer container;
    private static SaCredentialRemote remote;

    @BeforeClass
    public static void startContainer() throws Exception
    {
        // start also registers the Bouncy Castle JSSE provider and the M2M_RESOURCES DataSource
        // from the DB_* properties before creating the container.
        container = SecurityContainer.start();
        remote = (SaCredentialRemote) container.getContext().lookup(SaCredentialRemote.JNDI_NAME);
    }

    @AfterClass
    public static void stopContainer()
    {
        container.close();
    }

    @Test
    public void servesTheCredentialOfAKpsaId() throws Exception
    {
        String kpsaId = unique("kpsa");
        // Values go in SA_CREDENTIAL column order. The registree type is the only integer, 3 here,
        // and getRegistreeType must give it back.
        execute("INSERT INTO \"M2M_SP_SECURITY\".\"SA_CREDENTIAL\" VALUES (?,?,?,?,?)", kpsaId, "a1b2c3", "3600", "node-7", 3);

        SaCredential saCredential = remote.getSACredentialForKpsaId(kpsaId);
        assertEquals("node-7", saCredential.getNodeId());
        assertEquals(3, saCredential.getRegistreeType());
        assertEquals("a1b2c3", remote.getKpsaForKpsaId(kpsaId));
    }

    @Test
    public void refusesAnUnknownKpsaIdAndServesTheInPsk() throws Exception
    {
        try
        {
            remote.getSACredentialForKpsaId(unique("kpsa"));
            fail("an unknown KpsaId must be refused");
        }
        catch (SecurityGeneralException expected)
        {
        }
        // The test writes no row for the IN node's own ID. The bean must still answer it, with the
        // IN_PSK_KEY property as KPSA and IN-NODE-ID-TESTING as node ID.
        SaCredential inPsk = remote.getSACredentialForKpsaId(System.getProperty("IN_PSK_ID"));
        assertEquals(System.getProperty("IN_PSK_KEY"), inPsk.getKpsa());
        assertEquals("IN-NODE-ID-TESTING", inPsk.getNodeId());
    }

    @Test
    public void servesTheRuleLinksOfANode() throws Exception
    {
        String ssnId = unique("ssn");
        String nodeId = unique("node");
        execute("INSERT INTO \"M2M_SP_SECURITY\".\"RESOURCE_SERVICESUBSCRIBEDNODE\" VALUES (?,?)", ssnId, nodeId);
        // One statement adds two rule links for the node, and the list equality below also checks
        // their order.
        execute("INSERT INTO \"M2M_SP_SECURITY\".\"RESOURCE_SERVICESUBSCRIBEDNODE_RULELINKS\" VALUES (?,?), (?,?)", ssnId, "rule-1", ssnId, "rule-2");

        assertEquals(Arrays.asList("rule-1", "rule-2"), remote.getRuleLinksForNode(nodeId));
        try
        {
            remote.getRuleLinksForNode(unique("node"));
            fail("an unknown node must be refused");
        }
        catch (SecurityGeneralException expected)
        {
        }
    }

    /**
     * Creates a rule with one App-ID and one AE-ID, plus a credential ID row only when credId is
     * not null. It returns the rule's key, which serves as the rule link.
     */
    private static String appRule(String appId, String aeId, String credId) throws Exception
    {
        String ruleId = unique("ssar");
        execute("INSERT INTO \"M2M_SP_SECURITY\".\"RESOURCE_SERVICESUBSCRIBEDAPPRULE\" VALUES (?)", ruleId);
        execute("INSERT INTO \"M2M_SP_SECURITY\".\"RESOURCE_SERVICESUBSCRIBEDAPPRULE_APP_IDS\" VALUES (?,?)", ruleId, appId);
        execute("INSERT INTO \"M2M_SP_SECURITY\".\"RESOURCE_SERVICESUBSCRIBEDAPPRULE_AES\" VALUES (?,?)", ruleId, aeId);
        if (credId != null)
        {
            execute("INSERT INTO \"M2M_SP_SECURITY\".\"RESOURCE_SERVICESUBSCRIBEDAPPRULE_CRED_IDS\" VALUES (?,?)", ruleId, credId);
        }
        return ruleId;
    }

    @Test
    public void validatesAppIdAeIdAndCredentialIdAgainstWildcards() throws Exception
    {
        String ruleId = appRule("Napp*", "C*-ae", "*.cred");
        // Patterns match the whole value, with * in place of other characters: Napp* takes
        // Napp-light, C*-ae takes Croom-ae and *.cred takes node.cred. A null AE-ID is not held
        // against the request.
        assertTrue(remote.validateRegistrationForRuleLink(ruleId, "Napp-light", "Croom-ae", "node.cred"));
        assertTrue(remote.validateRegistrationForRuleLink(ruleId, "Napp-light", null, "node.cred"));
        // Each refusal breaks one pattern: the R prefix, the ea ending, the .key ending.
        assertFalse(remote.validateRegistrationForRuleLink(ruleId, "Rapp-light", "Croom-ae", "node.cred"));
        assertFalse(remote.validateRegistrationForRuleLink(ruleId, "Napp-light", "Croom-ea", "node.cred"));
        assertFalse(remote.validateRegistrationForRuleLink(ruleId, "Napp-light", "Croom-ae", "node.key"));

        String exactRuleId = appRule("Rlight", "Croom", "cred-1");
        assertTrue(remote.validateRegistrationForRuleLink(exactRuleId, "Rlight", "Croom", "cred-1"));
        // Without a wildcard, a value must equal the rule's value, so a longer value sharing the
        // prefix is refused.
        assertFalse(remote.validateRegistrationForRuleLink(exactRuleId, "Rlights", "Croom", "cred-1"));
        assertFalse(remote.validateRegistrationForRuleLink(exactRuleId, "Rlight", "Crooms", "cred-1"));
        assertFalse(remote.validateRegistrationForRuleLink(exactRuleId, "Rlight", "Croom", "cred-12"));
    }

    @Test
    public void globalWildcardsPassButACredentialIdIsMandatory() throws Exception
    {
        assertTrue(remote.validateRegistrationForRuleLink(appRule("*", "*", "*"), "any-app", "any-ae", "any-cred"));
        // A rule with no credential ID rows refuses even when everything else is *. A rule link
        // with no rule rows at all is refused too.
        assertFalse(remote.validateRegistrationForRuleLink(appRule("*", "*", null), "any-app", "any-ae", "any-cred"));
        assertFalse(remote.validateRegistrationForRuleLink(unique("ssar"), "any-app", "any-ae", "any-cred"));
    }
}
