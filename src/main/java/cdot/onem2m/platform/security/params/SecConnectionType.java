package cdot.onem2m.platform.security.params;

/*****
 ***** Enum definitions for mef & saef to identify the connection types.
 *****/
public enum SecConnectionType {
	
	MEF, SAEF;
	
	private static SecConnectionType connectionType = null; 

	/**
	 * @return the connectionType
	 */
	public static SecConnectionType getConnectionType() {
		return connectionType;
	}

	/**
	 * @param connectionType the connectionType to set
	 */
	public static void setConnectionType(SecConnectionType connectionType) {
		SecConnectionType.connectionType = connectionType;
	}

}
