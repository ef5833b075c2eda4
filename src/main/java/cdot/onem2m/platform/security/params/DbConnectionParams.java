package cdot.onem2m.platform.security.params;

/*****
 ***** Database connection settings, read from the system properties DB_URL, DB_USERNAME and DB_PASSWORD.
 *****/
public class DbConnectionParams {

	private String dbUrl = System.getProperty("DB_URL");

	private String userName = System.getProperty("DB_USERNAME");

	private String password = System.getProperty("DB_PASSWORD");

	public String getDbUrl() {
		return dbUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
