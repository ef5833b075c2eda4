/*
 * Converts between hex strings and bytes with Bouncy Castle's Hex encoder.
 */
package cdot.onem2m.platform.security.utils;

import org.bouncycastle.util.encoders.Hex;

public class Utils {

	public static byte[] hexStringToByteArray(String hex) {
		return Hex.decode(hex);
	}

	public static String toHex(byte[] bytes) {
		return Hex.toHexString(bytes);
	}
}
