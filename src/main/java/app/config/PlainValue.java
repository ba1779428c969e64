/*
 * A SerializedValue that adds nothing beyond the name and decoded value.
 */
package app.config;

public class PlainValue extends SerializedValue {
	public PlainValue(String name, byte[] value) {
		super(name, value);
	}
}
