/*
 * Gives the tests direct JDBC access to the database named by the DB_URL, DB_USERNAME and
 * DB_PASSWORD properties, outside the EJB container. It also supplies random suffixes for keys, so
 * reruns against the same database do not hit duplicates.
 */
package cdot.onem2m.platform.security;

import cdot.onem2m.platform.security.db.business.DBInitialiser;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

/**
 * Rows for the tests, and the CSE stand-in of stubs/.
 */
public class TestSupport
{
    public static String unique(String prefix)
    {
        return prefix + "-" + UUID.randomUUID();
    }

    public static void createSchema() throws Exception
    {
        // Runs the startup initialiser's init outside any container, so tests without the EJB
        // container still get the schema.
        new DBInitialiser().init();
    }

    private static Connection connect() throws Exception
    {
        return DriverManager.getConnection(System.getProperty("DB_URL"), System.getProperty("DB_USERNAME"), System.getProperty("DB_PASSWORD"));
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws Exception
    {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
        {
            // Parameters bind in order to placeholders 1, 2 and on with setObject, so the driver
            // picks the SQL type from the Java type.
            stmt.setObject(i + 1, params[i]);
        }
        return stmt;
    }

    public static void execute(String sql, Object... params) throws Exception
    {
        try (Connection conn = connect(); PreparedStatement stmt = prepare(conn, sql, params))
        {
            stmt.executeUpdate();
        }
    }

    /** The first column of the first row, or null. */
    public static String query(String sql, Object... params) throws Exception
    {
        try (Connection conn = connect(); PreparedStatement stmt = prepare(conn, sql, params))
        {
            ResultSet rs = stmt.executeQuery();
            // Also returns null when the first column of the first row is SQL NULL.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Starts stubs/CseStandIn.java on the port of CSE_POA, and waits until it answers. */
    public static Process startCse() throws Exception
    {
        String csePoa = System.getProperty("CSE_POA");
        int port = Integer.parseInt(csePoa.substring(csePoa.lastIndexOf(":") + 1));
        Process cse = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/CseStandIn.java", String.valueOf(port))
                .redirectOutput(new File("target/cse-stand-in.log")).redirectErrorStream(true).start();
        // Makes up to 100 connection attempts 200 ms apart, about 20 seconds in all. The first
        // accepted connection returns the process, which the caller must stop.
        for (int i = 0; i < 100; i++)
        {
            try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port))
            {
                return cse;
            }
            catch (java.io.IOException e)
            {
                Thread.sleep(200);
            }
        }
        throw new IllegalStateException("CSE stand-in did not start");
    }
}
