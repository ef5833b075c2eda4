/*
 * Builds the database tables at deployment. As a startup singleton, the container creates it once
 * and runs init, which reads the classpath script /schema.sql as UTF-8 and sends the whole text in
 * a single execute call on a connection from PreConfiguredManager.
 */
package cdot.onem2m.platform.security.db.business;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;
import javax.ejb.Startup;

/**
 * Creates the tables of the security part (schema.sql) when the container starts.
 */
@Singleton
@Startup
public class DBInitialiser 
{
	@PostConstruct
	public void init() throws Exception
	{
		System.out.println("DBInitialiser.init() creates the schema");
		String sql = new String(DBInitialiser.class.getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8);
		try (Connection conn = PreConfiguredManager.getConnection(); Statement stmt = conn.createStatement())
		{
			stmt.execute(sql);
		}
	}
}
