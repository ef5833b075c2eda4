/*
 * Reads SAEF security data from PostgreSQL tables in the M2M_SP_SECURITY schema: SA credentials by
 * KPSA id, stored Java keystores by id, certificate trust anchors by globally unique id, and the
 * system policy name/value settings. Each public method opens a fresh connection through
 * getConnection using the shared static dbConnParams, runs one query, maps rows into a DTO, and
 * closes the connection and statement in finally, ignoring close failures. The three keyed lookups
 * use only the first matching row. The trust-anchor lookup can replace dbConnParams, and since the
 * field is static, later calls to every method then use the replaced parameters. Failures are
 * printed and then rethrown, wrapped or turned into null, depending on the method.
 */
package cdot.onem2m.platform.security.db.business;

import cdot.onem2m.platform.security.common.dto.SecuritySystemPoliciesDTO;
import cdot.onem2m.platform.security.params.DbConnectionParams;
import cdot.onem2m.platform.security.saef.dto.CertificateTrustAnchorDTO;
import cdot.onem2m.platform.security.saef.dto.KeystoreDTO;
import cdot.onem2m.platform.security.saef.dto.SACredentialDTO;
import cdot.onem2m.platform.security.saef.server.business.MyX509ExtendedTrustManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SaefDbManager {

	/**
	 * Shared by every lookup; starts as default parameters but is overwritten by
	 * getCertificateTrustAnchorDTO when the server is not certificate-based.
	 */
	private static DbConnectionParams dbConnParams = new DbConnectionParams();

	private static Connection getConnection(DbConnectionParams dbConnParams) throws Exception {
		Connection conn = null;
		try {
			String dbUrl = dbConnParams.getDbUrl();
			String userName = dbConnParams.getUserName();
			String password = dbConnParams.getPassword();
			Class.forName("org.postgresql.Driver");
			System.out.println("PostgreSQL JDBC Driver Registered!");
			// The password is masked in the log; the user name and URL are printed in full.
			System.out.println("dbUrl : " + dbUrl +"\nuserName : "+userName+"\npassword : ****"+"\nurl : "+dbUrl.substring(dbUrl.indexOf("://") + 3));

			System.out.println("DB URL from Sytem Property without library header: " + dbUrl.substring(dbUrl.indexOf("://") + 3));
			conn = DriverManager.getConnection("jdbc:postgresql://"
			        + dbUrl.substring(dbUrl.indexOf("://") + 3),
			        userName,
			        password);
			System.out.println("*** Connection Successfull");
		} catch (ClassNotFoundException e) {
			System.out.println("PostgreSQL JDBC Driver not found. "
					+ "Please include it in the library path");
			e.printStackTrace();
			// Driver and SQL failures are printed and rethrown; any other exception, such as from
			// a null URL, propagates without this logging.
			throw e;
		} catch (SQLException e) {
			System.out.println("Connection Failed! Check output console");
			e.printStackTrace();
			throw e;
		}
		return conn;

	}	

	/**
	 * Returns null when no row matches the KPSA id.
	 */
	public static SACredentialDTO getSACredentialsForKpsaId(String kpsaId) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection(dbConnParams);
			String sql = "SELECT * FROM \"M2M_SP_SECURITY\".\"SA_CREDENTIAL\" WHERE \"KPSA_ID\" = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, kpsaId);
			rs = stmt.executeQuery();

			SACredentialDTO saCredDto = null;
			if(rs.next()) {
				saCredDto = new SACredentialDTO();
		        // The id comes from the argument rather than the row, which the WHERE clause makes
		        // equal.
		        saCredDto.setKpsaId(kpsaId);
		        // Columns are read by position, so this mapping depends on the table's column
		        // order: 2 is the key, 3 the lifetime, 4 the originator id.
		        saCredDto.setKpsa(rs.getString(2));
		        saCredDto.setLifetime(rs.getString(3));
		        saCredDto.setEnroleeOriginatorId(rs.getString(4));
		        System.out.println("Data Retrieved :: "+ saCredDto.toString());
			} else {
				System.out.println("No entry for kpasId found in the database for SA_Credential");
			}
	        return saCredDto;

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{
			try{if(conn!=null) conn.close();}catch(SQLException se){}
		      try{if(stmt!=null) stmt.close();}catch(SQLException se){}
		}

	}

	public static KeystoreDTO getKeystoreForId(String id) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Created before the query but discarded when no row is found, since that branch returns
		// null.
		KeystoreDTO keystoreDTO = new KeystoreDTO();
		try {
			conn = getConnection(dbConnParams);
			String sql = "SELECT * FROM \"M2M_SP_SECURITY\".\"JAVA_KEYSTORE\" WHERE id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rs = stmt.executeQuery();
			
			if(rs.next()) {
				// Unlike the SA credential lookup, columns here are read by name, so column order
				// does not matter.
				keystoreDTO.setId(rs.getString("id"));
				keystoreDTO.setKeystoreAsBytes(rs.getBytes("keystoreAsBytes"));
				keystoreDTO.setKeystorePass(rs.getString("keystorePass"));
				keystoreDTO.setServerKeyPass(rs.getString("serverKeyPass"));

		        System.out.println("Data Retrieved :: "+ keystoreDTO.toString());
			} else {
				System.out.println("No entry for id found in the database for JAVA_KEYSTORE");
				return null;
			}
	        return keystoreDTO;

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally{
			try{if(conn!=null) conn.close();}catch(SQLException se){}
		      try{if(stmt!=null) stmt.close();}catch(SQLException se){}
		}
	}



	/**
	 * Returns null when no row matches, and also after an exception, which is printed; so a failed
	 * lookup is never taken for a trust anchor.
	 */
	public static CertificateTrustAnchorDTO getCertificateTrustAnchorDTO(String subjectAltName) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		CertificateTrustAnchorDTO certificateTrustAnchorDTO = new CertificateTrustAnchorDTO();
		try{
			// Non-certificate-based mode switches the shared static parameters to the client's
			// connection; the switch persists for all later calls in every method.
			if(!MyX509ExtendedTrustManager.isCertificateBasedServer){
				System.out.println("****Secured Client****");
				dbConnParams=	MyX509ExtendedTrustManager.dbConnectionClient;
			}
			conn = getConnection(dbConnParams);
			String sql = "SELECT * FROM \"M2M_SP_SECURITY\".\"CERTIFICATE_TRUSTANCHOR_CREDENTIAL\" WHERE \"globallyUniqueID\" = ?";
			System.out.println("Command to Execute : "+sql);
			stmt = conn.prepareStatement(sql);
			// The subject alternative name is matched against the globallyUniqueID column.
			stmt.setString(1, subjectAltName);
			rs = stmt.executeQuery();
			if(rs.next()) {
				certificateTrustAnchorDTO.setId(rs.getInt("id"));
				certificateTrustAnchorDTO.setCertificateFlavourType(rs.getInt("certificateFlavourType"));
				certificateTrustAnchorDTO.setGloballyUniqueID(rs.getString("globallyUniqueID"));
				certificateTrustAnchorDTO.setCaName(rs.getString("caName"));
				certificateTrustAnchorDTO.setPubliKeyAlgo(rs.getString("publiKeyAlgo"));
				certificateTrustAnchorDTO.setPublicKey(rs.getString("publicKey"));
				certificateTrustAnchorDTO.setPublicKeyParams(rs.getString("publicKeyParams"));
				certificateTrustAnchorDTO.setCaPathConstraints(rs.getString("caPathConstraints"));
				System.out.println("Data Retrieved :: "+ certificateTrustAnchorDTO.toString());
			} else {
				System.out.println("No entry for subjectAltName found in the database table CERTIFICATE_TRUSTANCHOR_CREDENTIAL");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally{
			try{if(conn!=null) conn.close();}catch(SQLException se){}
			try{if(stmt!=null) stmt.close();}catch(SQLException se){}
		}
		return certificateTrustAnchorDTO;
	}

	/**
	 * Settings are stored as one name/value row each. Unknown names are ignored and names match
	 * case-sensitively. A repeated name keeps the last row read. An exception is printed and
	 * rethrown as a RuntimeException.
	 */
	public static SecuritySystemPoliciesDTO getSecuritySystemPolicies() {		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		SecuritySystemPoliciesDTO securitySystemPoliciesDTO = new SecuritySystemPoliciesDTO();

		try {
			conn = getConnection(dbConnParams);

			stmt = conn.createStatement();
			String sql = "SELECT * FROM \"M2M_SP_SECURITY\".\"SECURITY_SYSTEM_POLICIES\"";
			rs = stmt.executeQuery(sql);

			// Each row's name is compared with all six known setting names; a NULL name makes
			// equals throw, which the catch below wraps.
			while (rs.next()) {
				if(rs.getString("system_param_name").equals("KeyStorePath")){
					securitySystemPoliciesDTO.setKeyStorePath(rs.getString("system_param_value"));
				}
				if(rs.getString("system_param_name").equals("KeyStorePass")){
					securitySystemPoliciesDTO.setKeyStorePass(rs.getString("system_param_value"));
				}

				if(rs.getString("system_param_name").equals("ServerKeyPass")){
					securitySystemPoliciesDTO.setServerKeyPass(rs.getString("system_param_value"));
				}

				if(rs.getString("system_param_name").equals("PskSaefPort")){
					securitySystemPoliciesDTO.setPskSaefPort(rs.getString("system_param_value"));
				}

				if(rs.getString("system_param_name").equals("CertificateBasedSaefPort")){
					securitySystemPoliciesDTO.setCertificateBasedSaefPort(rs.getString("system_param_value"));
				}

				if(rs.getString("system_param_name").equals("MefPort")){
					securitySystemPoliciesDTO.setMefPort(rs.getString("system_param_value"));
				}

			}
			System.out.println("Data Retrieved :: ");
			System.out.println(securitySystemPoliciesDTO.toString());

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		finally{
			try{if(conn!=null) conn.close();}catch(SQLException se){}
			try{if(stmt!=null) stmt.close();}catch(SQLException se){}
		}
		// Settings that have no row are left at whatever the DTO's constructor gives them.
		return securitySystemPoliciesDTO;

	}
}
