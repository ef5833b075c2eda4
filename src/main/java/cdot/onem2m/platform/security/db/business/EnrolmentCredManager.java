/*
 * Writes the enrolment credential into M2M_SP_MEF.ENROLMENT_CREDENTIAL over plain JDBC, with a
 * connection from PreConfiguredManager.
 */
package cdot.onem2m.platform.security.db.business;

import cdot.onem2m.platform.security.common.dto.EnrolmentCredentialDTO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class EnrolmentCredManager 
{
	/**
	 * Stores the enrolment credential established by the MEF.
	 * @param enrolmentCredentialDTO
	 * @throws Exception 
	 */
	public static void insertEnrolmentCred(EnrolmentCredentialDTO enrolmentCredentialDTO) throws Exception
	{
		Connection conn = null;
		PreparedStatement pstmt = null;

		try 
		{
			conn = PreConfiguredManager.getConnection();
			// Columns are filled by position, so the three values below must follow the table's
			// column order: pre-master key ID, enrolment key, enrolment key ID.
			String sql = "INSERT INTO \"M2M_SP_MEF\".\"ENROLMENT_CREDENTIAL\" VALUES (?,?,?)";
			pstmt = conn.prepareStatement(sql);

			pstmt.setString(1, enrolmentCredentialDTO.getPreMasterKeyId());
			pstmt.setString(2, enrolmentCredentialDTO.getEnrolmentKey());
			pstmt.setString(3, enrolmentCredentialDTO.getEnrolmentKeyId());
			pstmt.executeUpdate();
			System.out.println("Enrolment Credential Stored");
		} 
		catch (SQLException e) 
		{
			System.out.println("Connection Failed! Check output console");
			e.printStackTrace();
			// The failure is printed and then rethrown, so callers still see it; failures while
			// closing are ignored so they cannot replace it.
			throw e;
		}
		finally 
		{
			try 
			{
				if (pstmt != null)
					pstmt.close();
			} 
			catch (SQLException e) {}
			
			try 
			{
				if (conn != null)
					conn.close();
			} 
			catch (SQLException e) {}
		}
	}
}
