/*
 * A SerializedValue that also stores an integer id, set in the constructor.
 */
package app.config;

public class IdentifiedValue extends SerializedValue {
	private final Integer id;

	public IdentifiedValue(Integer id, String name, byte[] value) {
		super(name, value);
		this.id = id;
	}
}
