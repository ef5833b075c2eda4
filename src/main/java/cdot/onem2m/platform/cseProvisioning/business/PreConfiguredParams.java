package cdot.onem2m.platform.cseProvisioning.business;

/*****
 ***** The IN node's own PSK, read from the system properties IN_PSK_ID and IN_PSK_KEY (hex).
 *****/
public class PreConfiguredParams {

	public static String InPskId = System.getProperty("IN_PSK_ID");

	public static String InPskKey = System.getProperty("IN_PSK_KEY");
}
