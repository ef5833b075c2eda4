/*
 * Checks the static lookups of SaefDbManager against the database, with the schema created once.
 * Each lookup returns the stored row as a DTO, or null for an unknown key. The policy readers must
 * agree with the SECURITY_SYSTEM_POLICIES rows. One test points the shared connection settings at
 * another port to see how database errors surface.
 */
package cdot.onem2m.platform.security.db.business;

import static cdot.onem2m.platform.security.TestSupport.execute;
import static cdot.onem2m.platform.security.TestSupport.query;
import static cdot.onem2m.platform.security.TestSupport.unique;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cdot.onem2m.platform.security.TestSupport;
import cdot.onem2m.platform.security.params.ConfiguredPortParams;
import cdot.onem2m.platform.security.params.DbConnectionParams;
import cdot.onem2m.platform.security.saef.dto.KeystoreDTO;
import cdot.onem2m.platform.security.saef.dto.SACredentialDTO;
import cdot.onem2m.platform.security.saef.server.business.MyX509ExtendedTrustManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaefDbManagerTest
{
    @BeforeClass
    public static void createSchema() throws Exception
    {
        TestSupport.createSchema();
    }

    @Test
    public void findsTheSaCredentialOfAKpsaIdOrNull() throws Exception
    {
        String kpsaId = unique("kpsa");
        // Values follow SA_CREDENTIAL's column order, and the node ID comes back as the enrolee
        // originator ID.
        execute("INSERT INTO \"M2M_SP_SECURITY\".\"SA_CREDENTIAL\" VALUES (?,?,?,?,?)", kpsaId, "a1b2c3", "3600", "node-1", 1);

        SACredentialDTO saCredential = SaefDbManager.getSACredentialsForKpsaId(kpsaId);
        assertEquals("a1b2c3", saCredential.getKpsa());
        assertEquals("3600", saCredential.getLifetime());
        assertEquals("node-1", saCredential.getEnroleeOriginatorId());
        assertNull(SaefDbManager.getSACredentialsForKpsaId(unique("kpsa")));
    }

    @Test
    public void findsAKeystoreOrNull() throws Exception
    {
        String id = unique("keystore");
        // The byte array binds through setObject as the keystore bytes, which must come back byte
        // for byte.
        execute("INSERT INTO \"M2M_SP_SECURITY\".\"JAVA_KEYSTORE\" VALUES (?,?,?,?)", id, new byte[] { 1, 2, 3 }, "storepass", "keypass");

        KeystoreDTO keystore = SaefDbManager.getKeystoreForId(id);
        assertArrayEquals(new byte[] { 1, 2, 3 }, keystore.getKeystoreAsBytes());
        assertEquals("storepass", keystore.getKeystorePass());
        assertEquals("keypass", keystore.getServerKeyPass());
        assertNull(SaefDbManager.getKeystoreForId(unique("keystore")));
    }

    @Test
    public void findsATrustAnchorBySubjectAltNameOrNull() throws Exception
    {
        String subjectAltName = unique("node") + ".example";
        // Only three columns are named, so the rest get whatever the table supplies. The quoted
        // mixed-case names must match the schema exactly.
        execute("INSERT INTO \"M2M_SP_SECURITY\".\"CERTIFICATE_TRUSTANCHOR_CREDENTIAL\" (\"globallyUniqueID\", \"certificateFlavourType\", \"caName\") VALUES (?,?,?)",
                subjectAltName, 2, "CN=ca");

        assertEquals("CN=ca", SaefDbManager.getCertificateTrustAnchorDTO(subjectAltName).getCaName());
        assertEquals(2, SaefDbManager.getCertificateTrustAnchorDTO(subjectAltName).getCertificateFlavourType());
        assertNull(SaefDbManager.getCertificateTrustAnchorDTO(unique("node") + ".example"));
    }

    @Test
    public void readsTheSystemPoliciesAndTheConfiguredPorts() throws Exception
    {
        // Expected values are read straight from the policy table by name, so the test holds for
        // whatever values the schema seeds.
        String policy = "SELECT system_param_value FROM \"M2M_SP_SECURITY\".\"SECURITY_SYSTEM_POLICIES\" WHERE system_param_name = ?";
        assertEquals(query(policy, "KeyStorePath"), SaefDbManager.getSecuritySystemPolicies().getKeyStorePath());
        assertEquals(query(policy, "ServerKeyPass"), SaefDbManager.getSecuritySystemPolicies().getServerKeyPass());
        assertEquals(query(policy, "PskSaefPort"), ConfiguredPortParams.getPskSaefPort());
        assertEquals(query(policy, "CertificateBasedSaefPort"), ConfiguredPortParams.getCertificateBasedSaefPort());
        assertEquals(query(policy, "MefPort"), ConfiguredPortParams.getMefPort());
    }

    @Test
    public void aDatabaseErrorIsNeitherATrustAnchorNorEmptyPolicies() throws Exception
    {
        String dbUrl = System.getProperty("DB_URL");
        System.setProperty("DB_URL", "jdbc:postgresql://127.0.0.1:1/test");
        MyX509ExtendedTrustManager.dbConnectionClient = new DbConnectionParams();
        System.setProperty("DB_URL", dbUrl);
        try
        {
            // outside the certificate-based server, the trust anchor lookup makes the client's settings the shared ones
            assertNull(SaefDbManager.getCertificateTrustAnchorDTO(unique("node") + ".example"));
            try
            {
                // The policy reader must throw, not return empty policies, when the database
                // cannot be reached, while the trust anchor lookup above yields null.
                SaefDbManager.getSecuritySystemPolicies();
                fail("a database error must not give empty policies");
            }
            catch (RuntimeException expected)
            {
            }
        }
        finally
        {
            // Rebuilds the settings from the real DB_URL and runs one lookup, so that, through the
            // effect noted above, the shared settings point at the real database again for later
            // tests.
            MyX509ExtendedTrustManager.dbConnectionClient = new DbConnectionParams();
            SaefDbManager.getCertificateTrustAnchorDTO(unique("node") + ".example");
        }
    }
}
