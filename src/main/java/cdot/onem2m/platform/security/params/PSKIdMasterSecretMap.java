package cdot.onem2m.platform.security.params;

import java.util.HashMap;

/*****
 ***** A HashMap Data structure to temporarily store KPMID as key and master secret as value pairs
 *****
 *****/

public class PSKIdMasterSecretMap {

	public static HashMap<byte[],byte[]> pskIdMasterSecretMap = new HashMap<>();
	
	public static HashMap<byte[], byte[]> getPskMasterSecretMap() {
		return pskIdMasterSecretMap;
	}
	public static void setPskMasterSecretMap(HashMap<byte[], byte[]> pskIdMasterSecretMap) {
		PSKIdMasterSecretMap.pskIdMasterSecretMap = pskIdMasterSecretMap;
	}
	

}
