/*
 * Keeps a name and the object that ValueCodec decodes from the given bytes, decoding once in the
 * constructor.
 */
package app.config;

import app.codec.ValueCodec;

public abstract class SerializedValue {
	protected String name;
	protected Object value;

	public SerializedValue(String name, byte[] bytes) {
		this.name = name;
		this.value = ValueCodec.deserialize(bytes);
	}

	public Object getValue() {
		return value;
	}
}
