package cdot.onem2m.platform.cseProvisioning.business;

/*****
 ***** The CSE's point of access, read from the system property CSE_POA (e.g. http://127.0.0.1:8080).
 *****/
public class SystemPolicies {

	public static String CSE_POA = System.getProperty("CSE_POA");
}
