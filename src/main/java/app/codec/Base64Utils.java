package app.codec;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Helper class for Base64 Encoding and Decoding
 *
 */
public class  Base64Utils {
	
	/**
	 * Empty byte array.
	 */
	public static final byte[] EMPTY_BYTES = new byte[0];

	/**
	 * Value used as standard charset to encode/decode strings via container api calls.
	 */
	public static final Charset UTF_8 = Charset.forName("UTF-8");
	  
	  /**
	   * @param data Base64 encoded string
	   * @return decoded data wrapped into a new byte buffer.
	   */
	  public static ByteBuffer decodeBase64(final String data) {
  		// Malformed Base64 makes Base64.decode throw IllegalArgumentException. The returned buffer
  		// wraps the decoded array without copying it.
  		return ByteBuffer.wrap(Base64.decode(data, Base64.NO_WRAP));
	  }
	  
	  /**
	   * @param data The byte data to encode.
	   * @return Base64 encoded string.
	   */
	  public static String encodeBase64(final ByteBuffer data) {
  		// NO_WRAP keeps the whole output on one line, with no line terminators.
  		return Base64.encodeToString(toByteArray(data), Base64.NO_WRAP);
	  }
	  
	  /**
	   * Returns the remaining bytes of the provided ByteBuffer. If
	   * there was no buffer, this returns <code>null</code>.
	   * If the ByteBuffer is backed by an array that is completely remaining
	   * and the position is at 0, the backing array is directly returned. Otherwise
	   * the remaining contents are copied into a new byte array and the
	   * buffer position is restored.
	   * 
	   * @param buffer What to take the bytes from.
	   * @return byte array Remaining data.
	   */
	  public static byte[] toByteArray(final ByteBuffer buffer) {
	
	    if (buffer == null) {
	      return null;
	    }
	
	    // The mark lets reset() put the position back after get(). Any mark the caller had set is
	    // replaced.
	    buffer.mark();
	    final int sizeRemaining = buffer.remaining();
	    byte[] bytes;
	    // The fast path returns the backing array itself, so changes to the result show through
	    // the buffer.
	    if (buffer.hasArray() && sizeRemaining == buffer.capacity()
	        && buffer.position() == 0) {
	      // Buffer is like an array and the pos is at the start of the array.
	      bytes = buffer.array();
	    } else {
	      // Copy the remaining bytes and restore the position.
	      bytes = new byte[sizeRemaining];
	      buffer.get(bytes);
	      buffer.reset();
	    }
	    return bytes;
	  }
}
