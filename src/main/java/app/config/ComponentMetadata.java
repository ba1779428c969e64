/*
 * Holds descriptive metadata for one component: id, name, alias, type and category as strings, a
 * string property map, priority, title, subtitle and a Long timestamp. Every value is set only in
 * the constructor. The property map is kept as the caller's reference, so changes to it are
 * visible through getProperties.
 */
package app.config;

import java.util.Map;

public class ComponentMetadata {

	private Integer id;
	private String name;
	private String alias;
	private String type;
	private String category;
	private Map<String, String> properties;
	private Integer priority;
	private String title;
	private String subtitle;
	private Long timestamp;

	public ComponentMetadata(
			Integer id,
			String name,
			String alias,
			String type,
			String category,
			Map<String, String> properties,
			Integer priority,
			String title,
			String subtitle,
			Long timestamp) {
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.type = type;
		this.category = category;
		this.properties = properties;
		this.priority = priority;
		this.title = title;
		this.subtitle = subtitle;
		this.timestamp = timestamp;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getType() {
		return type;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public String getCategory() {
		return category;
	}

	public String getAlias() {
		return alias;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public Integer getPriority() {
		return priority;
	}

}
