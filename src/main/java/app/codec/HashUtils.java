/*
 * Produces lowercase hex SHA-256 digests of strings. sha256Hex hashes the text's bytes and toHex
 * renders each byte as two hex digits; null comes back if anything during hashing throws.
 */
package app.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff treats the byte as unsigned, so -1 prints as "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		
		return sb.toString();
	}

	public static String sha256Hex(String text) {
		try {
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("SHA-256");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			
			md.reset();
			// getBytes() uses the platform default charset, so digests of non-ASCII text depend on
			// it.
			byte[] buffer = text.getBytes();
			byte[] digest = md.digest(buffer);
			return toHex(digest);
		} catch (Exception ex) {
			return null;
		}
	}
}
