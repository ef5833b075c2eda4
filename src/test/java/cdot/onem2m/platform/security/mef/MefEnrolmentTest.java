package cdot.onem2m.platform.security.mef;

import static cdot.onem2m.platform.security.TestSupport.execute;
import static cdot.onem2m.platform.security.TestSupport.query;
import static cdot.onem2m.platform.security.TestSupport.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cdot.onem2m.platform.security.TestSupport;
import cdot.onem2m.platform.security.common.dto.EnrolmentCredentialDTO;
import cdot.onem2m.platform.security.mef.client.business.MefClient;
import cdot.onem2m.platform.security.mef.server.business.MefServer;
import cdot.onem2m.platform.security.params.ConfiguredPortParams;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

public class MefEnrolmentTest
{
    /**
     * Has one placeholder, bound to the Kpm id; the query result is compared with null when no row
     * exists yet.
     */
    private static final String KEY_ID_OF = "SELECT \"ENROLMENT_KEY_ID\" FROM \"M2M_SP_MEF\".\"ENROLMENT_CREDENTIAL\" WHERE \"PRE_MASTER_KEY_ID\" = ?";

    @BeforeClass
    public static void startMefServer() throws Exception
    {
        TestSupport.createSchema();
        execute("DELETE FROM \"M2M_SP_MEF\".\"MEF_DETAILS\"");
        // The first test expects key ids that end in @mef.example, which is the value given here
        // in the last column.
        execute("INSERT INTO \"M2M_SP_MEF\".\"MEF_DETAILS\" VALUES (?,?,?,?)", "mef-1", "coaps://mef.example", "1", "mef.example");
        Thread server = new Thread(() -> {
            try
            {
                MefServer.main(new String[0]);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
        // Daemon, so the test JVM can exit even if MefServer.main never returns.
        server.setDaemon(true);
        server.start();
        // There is no readiness check, so this fixed one-second wait is all the time the server
        // gets to start listening.
        Thread.sleep(1000);
    }

    private static String awaitKeyId(String kpmId) throws Exception
    {
        // Polls up to 50 times, 100 ms apart (about 5 s), and stops as soon as the row appears;
        // after that it returns the final query result, which is null if the row never came.
        for (int i = 0; i < 50 && query(KEY_ID_OF, kpmId) == null; i++)
        {
            Thread.sleep(100);
        }
        return query(KEY_ID_OF, kpmId);
    }

    @Test
    public void enroleeGetsAnEnrolmentCredentialSharedWithTheMef() throws Exception
    {
        String kpmId = unique("kpm");
        execute("INSERT INTO \"M2M_SP_MEF\".\"ENROLEE_PRECONFIGURED_CREDENTIAL\" VALUES (?,?,?,?,?,?)",
                "009e604a6e419cd6a010ed980eea3d8a", kpmId, "target-1", "2030-01-01", unique("enrolee"), "1");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures stdout with autoflush so the key id lines printed by the client and the server
        // both land in the buffer.
        System.setOut(new PrintStream(printed, true));
        try
        {
            EnrolmentCredentialDTO credential = MefClient.sendEnrolRequest(kpmId, Hex.decode("009e604a6e419cd6a010ed980eea3d8a"), "127.0.0.1", ConfiguredPortParams.getMefPort());
            String keId = awaitKeyId(kpmId);
            // 22 base64 characters plus "==" is the 24-character base64 form of 16 bytes.
            assertTrue(keId, keId.matches("[A-Za-z0-9+/]{22}==@mef\\.example"));
            String ke = query("SELECT \"ENROLMENT_KEY\" FROM \"M2M_SP_MEF\".\"ENROLMENT_CREDENTIAL\" WHERE \"PRE_MASTER_KEY_ID\" = ?", kpmId);
            // 64 lowercase hex characters encode a 32-byte key.
            assertTrue(ke, ke.matches("[0-9a-f]{64}"));
            // the enrolee keeps the same credential as the MEF
            assertEquals(keId, credential.getEnrolmentKeyId());
            assertEquals(ke, credential.getEnrolmentKey());
            assertEquals(kpmId, credential.getPreMasterKeyId());
            // the client and the server each print the KeId they derived
            assertEquals(2, printed.toString().split(java.util.regex.Pattern.quote("keId :: " + keId), -1).length - 1);
        }
        finally
        {
            // Restores the real stdout even when an assertion fails.
            System.setOut(out);
        }
    }

    @Test
    public void unknownKpmIdFailsTheHandshakeAndStoresNothing() throws Exception
    {
        String kpmId = unique("kpm");
        MefClient.sendEnrolRequest(kpmId, Hex.decode("009e604a6e419cd6a010ed980eea3d8a"), "127.0.0.1", ConfiguredPortParams.getMefPort());
        // No row will ever appear, so there is nothing to poll for; a fixed wait is used instead.
        Thread.sleep(1000);
        assertNull(query(KEY_ID_OF, kpmId));
    }
}
