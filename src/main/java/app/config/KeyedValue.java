/*
 * A SerializedValue that also stores an integer id and a string key, both set in the constructor.
 */
package app.config;

public class KeyedValue extends SerializedValue {
	private final Integer id;
	private final String key;

	public KeyedValue(Integer id, String key, String name, byte[] value) {
		super(name, value);
		this.id = id;
		this.key = key;
	}

}
