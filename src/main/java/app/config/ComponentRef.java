/*
 * Links a component's id and key to a thing id and a title, with its ComponentScope stored under
 * the name type. All values are fixed in the constructor.
 */
package app.config;

public class ComponentRef {
	private Integer id;
	private String key;
	private Integer thingId;
	private String title;
	private ComponentScope type;

	public ComponentRef(Integer id, String key, Integer thingId, String title, ComponentScope type) {
		this.id = id;
		this.key = key;
		this.thingId = thingId;
		this.title = title;
		this.type = type;
	}

	public Integer getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public Integer getThingId() {
		return thingId;
	}

	public String getTitle() {
		return title;
	}

	public ComponentScope getType() {
		return type;
	}

}
