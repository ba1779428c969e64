/*
 * Abstract base for component instances of the BUNDLE type: it hands the application id, bundle
 * name and instance key to ComponentInstance and keeps the bundle type and two version strings in
 * final fields set once at construction. It declares the ChangeListener, host lifecycle, key and
 * AppHost interfaces but implements none of their methods itself, so concrete subclasses must
 * supply them.
 */
package app.bundles;

import app.config.BundleType;
import app.config.ChangeListener;
import app.config.ComponentType;

import app.host.AppHost;
import app.host.HostLifecycleListener;
import app.host.KeyHandler;

import component.ComponentInstance;

abstract public class BundleComponent extends ComponentInstance implements ChangeListener, HostLifecycleListener, KeyHandler, AppHost {

	protected final String bundleName;
	protected final BundleType bundleType;
	
	protected final String version;
	protected final String versionInfo;
	
	public BundleComponent(Integer applicationId, String bundleName, String componentInstanceKey, BundleType bundleType, String version, String versionInfo) {
		// The component type is fixed to BUNDLE here, so no subclass can register under another
		// type.
		super(applicationId, bundleName, componentInstanceKey, ComponentType.BUNDLE);
		this.bundleName = bundleName;
		this.bundleType = bundleType;
		this.version = version;
		this.versionInfo = versionInfo;
	}
	
	public String getBundleName() {
		return bundleName;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getVersionInfo() {
		return versionInfo;
	}
	
	@Override
	public String toString() {
		// Mixes this class's fields with inherited ones such as componentKey, callingTrigger and
		// tags; componentType.name() is called directly, so a null componentType throws here.
		StringBuilder sb = new StringBuilder();
		sb.append("BundleInstance:[");
		sb.append("applicationId=").append(applicationId);
		sb.append(", bundlename=").append(bundleName);
		sb.append(", bundleType=").append(bundleType);
		sb.append(", componentKey=").append(componentKey);
		sb.append(", componentInstanceKey=").append(componentInstanceKey);
		sb.append(", componentType=").append(componentType.name());
		sb.append(", callingTrigger=").append(callingTrigger);
		sb.append(", callingListener=").append(callingListener);
		sb.append(", tags=").append(tags);
		sb.append(", version=").append(version);
		sb.append(", versionInfo=").append(versionInfo);
		sb.append("]");
		return sb.toString();
	}
}
