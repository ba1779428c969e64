/*
 * Builds a byte array from an optional file path and optional Base64 text, with the Base64 text
 * taking precedence, and formats a blob key description string.
 */
package app.codec;

/**
 * Utilities for the Blob Data Encoding
 *
 */

public class BlobDataUtils {
	public static byte[] decodeBytes(String dataString, String path) {
		byte[] data = new byte[0];

		if(!StringUtils.isEmpty(path)) {
			try {
				data = FileUtils.readFileBytes(path);
			} catch (Exception e) {
				//ignore
			}
		}

		//Base64 data, when given, replaces the file contents.
		if(!StringUtils.isEmpty(dataString)) {
			data = Base64Utils.decodeBase64(dataString).array();
		}

		// A null from the file reader, a failed read (which leaves the initial empty array) or
		// empty decoded text all end as null, so callers never receive a zero-length array.
		if(data == null || data.length <= 0) {
			data = null;
		}

		return data;
	}
	
	public static String toBlobKeyString(Integer applicationId, String containerName, String key, String resourceKey) {
		String blobKeyString = 
				"BlobKey[" + "applicationId=" + applicationId +
				", containername=" + containerName +
				", path=" + key +
				", filename= " + resourceKey + "]";
		return blobKeyString;
	}
}
