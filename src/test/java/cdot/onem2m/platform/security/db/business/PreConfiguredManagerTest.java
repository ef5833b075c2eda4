/*
 * Checks PreConfiguredManager against the database without the EJB container, creating the schema
 * once before the tests.
 */
package cdot.onem2m.platform.security.db.business;

import static cdot.onem2m.platform.security.TestSupport.execute;
import static cdot.onem2m.platform.security.TestSupport.unique;
import static org.junit.Assert.assertEquals;

import cdot.onem2m.platform.security.TestSupport;
import cdot.onem2m.platform.security.common.dto.EnroleePreconfiguredCredentialDTO;
import cdot.onem2m.platform.security.common.dto.MEFDetailsDTO;

import org.junit.BeforeClass;
import org.junit.Test;

public class PreConfiguredManagerTest
{
    @BeforeClass
    public static void createSchema() throws Exception
    {
        TestSupport.createSchema();
    }

    @Test
    public void storesAndFindsAnEnroleeByKpmIdAndByEnroleeId() throws Exception
    {
        EnroleePreconfiguredCredentialDTO enrolee = new EnroleePreconfiguredCredentialDTO();
        enrolee.setPreMasterKey("aabbccdd");
        // Unique key and enrolee IDs let the test rerun on the same database without clashing with
        // stored rows.
        enrolee.setPreMasterKeyId(unique("kpm"));
        enrolee.setEnrolmentTargetId("target-1");
        enrolee.setEnrolmentExpiry("2030-01-01");
        enrolee.setEnroleeId(unique("enrolee"));
        enrolee.setEnroleeType("2");
        PreConfiguredManager.addPreConfiguredData(enrolee);

        // Compares the toString forms of the stored DTO and the read-back DTOs, fetched by
        // pre-master key ID and by enrolee ID.
        assertEquals(enrolee.toString(), PreConfiguredManager.getPreConfiguredDataFromPreMasterId(enrolee.getPreMasterKeyId()).toString());
        assertEquals(enrolee.toString(), PreConfiguredManager.getPreConfiguredDataFromEnroleeId(enrolee.getEnroleeId()).toString());
    }

    @Test
    public void readsTheMefDetails() throws Exception
    {
        // Empties MEF_DETAILS first, so the row inserted next is the only one getMEFDetails can
        // read. Its four values go in column order.
        execute("DELETE FROM \"M2M_SP_MEF\".\"MEF_DETAILS\"");
        execute("INSERT INTO \"M2M_SP_MEF\".\"MEF_DETAILS\" VALUES (?,?,?,?)", "mef-1", "coaps://mef.example", "1", "mef.example");

        MEFDetailsDTO mefDetails = PreConfiguredManager.getMEFDetails();
        assertEquals("coaps://mef.example", mefDetails.getMefUri());
        assertEquals("1", mefDetails.getMefType());
        assertEquals("mef.example", mefDetails.getMefFqdn());
    }
}
