/*
 * Reads and writes enrolee preconfigured credentials and MEF details in the M2M_SP_MEF PostgreSQL
 * schema over plain JDBC. Each public method calls getConnection for a fresh connection, runs one
 * statement, copies columns into a new DTO, and closes the connection and statement in finally,
 * ignoring any SQLException from closing so an earlier failure still propagates. Lookups never
 * return null: when no row matches, the caller gets a DTO whose fields are all null, and when
 * several rows match, the last row read wins.
 */
package cdot.onem2m.platform.security.db.business;

import cdot.onem2m.platform.security.common.dto.EnroleePreconfiguredCredentialDTO;
import cdot.onem2m.platform.security.common.dto.MEFDetailsDTO;
import cdot.onem2m.platform.security.params.DbConnectionParams;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class PreConfiguredManager 
{
	
	/**
	 * 
	 * @return DB Connection
	 * @throws Exception 
	 */
	static Connection getConnection() throws Exception
	{
		Connection conn = null;

		try 
		{
			DbConnectionParams dbConnParams = new DbConnectionParams();

			String dbUrl = dbConnParams.getDbUrl();
			String userName = dbConnParams.getUserName();
			String password = dbConnParams.getPassword();
			// Loading the driver class registers it with DriverManager; a missing driver surfaces
			// as ClassNotFoundException, which is logged and rethrown.
			Class.forName("org.postgresql.Driver");
			System.out.println("PostgreSQL JDBC Driver Registered!");

			conn = DriverManager.getConnection("jdbc:postgresql://" + dbUrl.substring(dbUrl.indexOf("://") + 3), userName, password);

			System.out.println("*** Connection Successfull");
			return conn;
		} 
		catch (ClassNotFoundException e)
		{
			System.out	.println("PostgreSQL JDBC Driver not found. Please include it in the library path");
			e.printStackTrace();
			throw e;
		} 
		catch (SQLException e)
		{
			System.out.println("Connection Failed! Check output console");
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * 
	 * @param kpmId
	 * @return ENROLEE Preconfigured Data
	 * @throws Exception 
	 */
	public static EnroleePreconfiguredCredentialDTO getPreConfiguredDataFromPreMasterId(String kpmId) throws Exception
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		EnroleePreconfiguredCredentialDTO enroleePreConfCredDto = new EnroleePreconfiguredCredentialDTO();

		try 
		{
			conn = getConnection();
			String sql = "SELECT * FROM \"M2M_SP_MEF\".\"ENROLEE_PRECONFIGURED_CREDENTIAL\" WHERE \"PRE_MASTER_KEY_ID\" = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, kpmId);
			rs = stmt.executeQuery();
			// Columns are read by position, 1 to 6, so SELECT * lines up with the DTO only while
			// the table keeps the order key, key id, target id, expiry, enrolee id, type; each
			// extra row overwrites the previous values.
			while (rs.next()) 
			{
				enroleePreConfCredDto.setPreMasterKey(rs.getString(1));	
				enroleePreConfCredDto.setPreMasterKeyId(rs.getString(2));
				enroleePreConfCredDto.setEnrolmentTargetId(rs.getString(3));
				enroleePreConfCredDto.setEnrolmentExpiry(rs.getString(4));
				enroleePreConfCredDto.setEnroleeId(rs.getString(5));
				enroleePreConfCredDto.setEnroleeType(rs.getString(6));
			}
			
			System.out.println("Data Retrieved :: preMasterKeyId = " + enroleePreConfCredDto.getPreMasterKeyId());
		} 
		catch (Exception e) 
		{
			// Every exception, checked or not, is printed and rethrown unchanged, unlike the other
			// methods, which catch only driver and SQL errors.
			e.printStackTrace();
			throw e;
		}
		finally 
		{
			try 
			{
				// Close failures are swallowed so they cannot replace an exception already thrown
				// from the try block.
				if (conn != null)
					conn.close();
			} 
			catch (SQLException e) {}
			
			try 
			{
				if (stmt != null)
					stmt.close();
			} 
			catch (SQLException e) {}
		}

		return enroleePreConfCredDto;
	}

	/**
	 * 
	 * @param enroleeId
	 * @return ENROLEE Preconfigured Data
	 * @throws Exception 
	 */
	public static EnroleePreconfiguredCredentialDTO getPreConfiguredDataFromEnroleeId(String enroleeId) throws Exception
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Same positional mapping and last-row-wins behaviour as the pre-master key lookup,
		// filtered on ENROLEE_ID instead; an unmatched id yields an all-null DTO.
		EnroleePreconfiguredCredentialDTO enroleePreConfCredDto = new EnroleePreconfiguredCredentialDTO();

		try 
		{
			conn = getConnection();
			String sql = "SELECT * FROM \"M2M_SP_MEF\".\"ENROLEE_PRECONFIGURED_CREDENTIAL\" WHERE \"ENROLEE_ID\" = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, enroleeId);
			rs = stmt.executeQuery();
			while (rs.next()) 
			{
				enroleePreConfCredDto.setPreMasterKey(rs.getString(1));	
				enroleePreConfCredDto.setPreMasterKeyId(rs.getString(2));
				enroleePreConfCredDto.setEnrolmentTargetId(rs.getString(3));
				enroleePreConfCredDto.setEnrolmentExpiry(rs.getString(4));
				enroleePreConfCredDto.setEnroleeId(rs.getString(5));
				enroleePreConfCredDto.setEnroleeType(rs.getString(6));
			}
			
			System.out.println("Data Retrieved :: preMasterKeyId = " + enroleePreConfCredDto.getPreMasterKeyId());
		} 
		catch (ClassNotFoundException e) 
		{
			// Only ClassNotFoundException and SQLException are logged here; any other exception,
			// such as a NullPointerException from a null URL, leaves the method without a log
			// line.
			System.out.println("PostgreSQL JDBC Driver not found. Please include it in the library path");
			e.printStackTrace();
			throw e;
		} 
		catch (SQLException e) 
		{
			System.out.println("Connection Failed! Check output console");
			e.printStackTrace();
			throw e;
		}
		finally 
		{
			try 
			{
				if (conn != null)
					conn.close();
			} 
			catch (SQLException e) {}
			
			try 
			{
				if (stmt != null)
					stmt.close();
			} 
			catch (SQLException e) {}
		}

		return enroleePreConfCredDto;
	}

	/**
	 * 
	 * @param enroleePreConfCredDto
	 * @throws Exception 
	 */
	public static void addPreConfiguredData(EnroleePreconfiguredCredentialDTO enroleePreConfCredDto) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;

		try 
		{
			conn = getConnection();
			// INSERT without a column list binds values by table position, so parameters 1 to 6
			// must follow the same column order the lookups read.
			String sql = "INSERT INTO \"M2M_SP_MEF\".\"ENROLEE_PRECONFIGURED_CREDENTIAL\" VALUES (?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);

			pstmt.setString(1, enroleePreConfCredDto.getPreMasterKey());
			pstmt.setString(2, enroleePreConfCredDto.getPreMasterKeyId());
			pstmt.setString(3, enroleePreConfCredDto.getEnrolmentTargetId());
			pstmt.setString(4, enroleePreConfCredDto.getEnrolmentExpiry());
			pstmt.setString(5, enroleePreConfCredDto.getEnroleeId());
			pstmt.setString(6, enroleePreConfCredDto.getEnroleeType());
			// No transaction is started, so under JDBC's default auto-commit the row is committed
			// as soon as executeUpdate returns.
			pstmt.executeUpdate();
			System.out.println("Database Updated");
		} 
		catch (ClassNotFoundException e) 
		{
			System.out.println("PostgreSQL JDBC Driver not found. Please include it in the library path");
			e.printStackTrace();
			throw e;
		} 
		catch (SQLException e) 
		{
			System.out.println("Connection Failed! Check output console");
			e.printStackTrace();
			throw e;
		}
		finally 
		{
			try 
			{
				if (conn != null)
					conn.close();
			} 
			catch (SQLException e) {}
			
			try 
			{
				if (pstmt != null)
					pstmt.close();
			} 
			catch (SQLException e) {}
		}
	}

	
	/**
	 * @return MEFDetailsDTO having mef details infomations
	 * @throws Exception 
	 */
	public static MEFDetailsDTO getMEFDetails() throws Exception
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		MEFDetailsDTO mefDetailsDTO = new MEFDetailsDTO();

		try 
		{
			conn = getConnection();
			stmt = conn.createStatement();
			String sql = "SELECT * FROM \"M2M_SP_MEF\".\"MEF_DETAILS\"";
			rs = stmt.executeQuery(sql);
			// Columns are read by name here, and each row overwrites the previous one, so only the
			// last row's type, URI and FQDN survive; MEF_ID is never copied.
			while (rs.next()) 
			{
					mefDetailsDTO.setMefType (rs.getString("MEF_TYPE"));
					mefDetailsDTO.setMefUri (rs.getString("MEF_URI"));
					mefDetailsDTO.setMefFqdn(rs.getString("MEF_FQDN"));
			}	
			// MEFDetailsDTO defines no toString, so this prints the default class name and hash
			// code rather than field values.
			System.out.println("Data Retrieved :: " + mefDetailsDTO.toString());
		}
		catch (ClassNotFoundException e) 
		{
			System.out.println("PostgreSQL JDBC Driver not found. Please include it in the library path");
			e.printStackTrace();
			throw e;
		} 
		catch (SQLException e) 
		{
			System.out.println("Connection Failed! Check output console");
			e.printStackTrace();
			throw e;
		}
		finally 
		{
			try 
			{
				if (conn != null)
					conn.close();
			} 
			catch (SQLException e) {}
			
			try 
			{
				if (stmt != null)
					stmt.close();
			} 
			catch (SQLException e) {}
		}

		return mefDetailsDTO;

	}
	
}
