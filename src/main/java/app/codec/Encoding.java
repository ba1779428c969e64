package app.codec;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charset of the strings ValueCodec writes and reads.
 */
public class Encoding {
	/**
	 * Writer and reader must agree on this charset, or non-ASCII text comes back garbled.
	 */
	public static final Charset CHARSET = StandardCharsets.UTF_8;
}
