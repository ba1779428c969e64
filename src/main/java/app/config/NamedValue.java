/*
 * Pairs an arbitrary object with a name, both fixed at construction. The constructor takes the
 * value before the name.
 */
package app.config;

public class NamedValue {

	private Object value;
	private String name;

	public NamedValue(Object value, String name) {
		this.value = value;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
