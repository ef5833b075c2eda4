/*
 * Checked exception for security failures. getError returns only the text passed to the
 * single-String constructor; every other constructor leaves it as "", even when a message is
 * given.
 */
package cdot.onem2m.platform.security.common.exception;

public class SecurityGeneralException extends Exception 
{
	String error = "";
	
	public SecurityGeneralException() 
	{
	}
	
	public SecurityGeneralException(String error) 
	{
		super(error);
		this.error = error;
	}
	
	public SecurityGeneralException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	
	public SecurityGeneralException(Throwable cause) 
	{
		super(cause);
	}

	public String getError() 
	{
		return error;
	}
}
