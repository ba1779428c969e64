/*
 * Holds one bundle's configuration. The constructor passes application id, bundle name, parent
 * name, priority and a component type derived from the bundle type up to ComponentTarget. It keeps
 * the bundle-only fields here, and nothing in this class changes them after construction. toString
 * lists the inherited and local values together.
 */
package app.config;

public class Bundle2 extends ComponentTarget {

	private final BundleType bundleType;
	private Boolean showInMainMenu;
	private Boolean autoStart;
	private final String title;
	private final String version;
	private final String versionInfo;

	public Bundle2(String bundlename, Integer applicationId, BundleType bundleType, String parentName,
			Boolean showInMainMenu, Integer priority, Boolean autoStart, String title, String version,
			String versionInfo) {
		// The third argument is passed as null. The component type must come from a static helper
		// because no instance method can run before the superclass constructor.
		super(applicationId, bundlename, null, parentName, toComponentType(bundleType),priority);
		this.bundleType = bundleType;
		this.showInMainMenu = showInMainMenu;
		this.autoStart = autoStart;
		this.title = title;
		this.version = version;
		this.versionInfo = versionInfo;
	}

	/**
	 * FLOWBUNDLE maps to BUNDLEFLOW, and BUNDLE or any other constant maps to BUNDLE. A null
	 * bundleType throws NullPointerException at the switch.
	 */
	private static ComponentType toComponentType(BundleType bundleType) {
		switch (bundleType) {
		case BUNDLE:
			return ComponentType.BUNDLE;
		case FLOWBUNDLE:
			return ComponentType.BUNDLEFLOW;
		default:
			return ComponentType.BUNDLE;
		}
	}

	public BundleType getBundleType() {
		return bundleType;
	}

	public String getTitle() {
		return title;
	}

	public String getVersion() {
		return version;
	}

	public String getVersionInfo() {
		return versionInfo;
	}

	public Boolean getAutoStart() {
		return autoStart;
	}

	public Boolean getShowInMainMenu() {
		return showInMainMenu;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// applicationId, bundleName, componentKey, componentType, parentName and priority are read
		// from inherited fields rather than through getters.
		sb.append("applicationId=");
		sb.append(applicationId);
		sb.append(", bundlename=");
		sb.append(bundleName);
		sb.append(", bundleType=");
		sb.append(bundleType);
		sb.append(", showInMainMenu=");
		sb.append(showInMainMenu);
		sb.append(", title=");
		sb.append(title);
		sb.append(", componentKey=");
		sb.append(componentKey);
		sb.append(", componentType=");
		sb.append(componentType.name());
		sb.append(", parentName=");
		sb.append(parentName);
		sb.append(", priority=");
		sb.append(priority);
		sb.append(", autoStart=");
		sb.append(autoStart);
		sb.append(", version=");
		sb.append(version);
		sb.append(", versionInfo=");
		sb.append(versionInfo);
		return "Bundle:[" + sb.toString() + "]";
	}
}
