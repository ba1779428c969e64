/*
 * Declares the bundle reads and writes that DataAccessImpl hands out through getExecutor(), where
 * ModuleSqliteStore backs it on the per-user application database. Lookups take an application id,
 * bundle name and version, plus an eventId or epId for single entries, while the writers take no
 * version. DataAccessImpl.bind() calls updateBundleState() with the bundle's priority and then
 * updateBundleFlag(true), and connect() and reset() clear it through DataStore.
 */
package dataaccess;

import app.config.BoListener;
import app.config.ConfigBundle;
import app.config.ModuleKind;
import app.config.ModuleTarget;
import app.config.Pool;
import app.config.Settings;
import app.config.TargetListener;
import app.config.TargetTrigger;

import com.ixlalix.operations.utils.ClientException;

import java.util.List;
import java.util.Map;

public interface BundleAccess extends DataStore {
	void updateBundleState(Integer applicationId, String bundleName, short state) throws ClientException;
	void updateBundleFlag(boolean flag, Integer applicationId, String bundleName) throws ClientException;
	void updateBundleDetails(boolean active, Integer applicationId, String bundleName, String version, String bundleRootName, ModuleKind bundleType, Short state, Map<String, Settings> settings, Map<String, TargetListener> iextensionpoints, Map<String, TargetTrigger> Isubscribers, Pool contactLists, List<BoListener> targets) throws ClientException;
	ConfigBundle getBundle(Integer applicationId, String bundleName, String version);
	ModuleTarget getBundleVersion(Integer applicationId, String bundleName, String version);
	Pool getBundleStatus(Integer applicationId, String bundleName, String version);
	TargetTrigger getBundleReference(Integer applicationId, String bundleName, String version, String eventId);
	TargetListener getBundleManifest(Integer applicationId, String bundleName, String version, String epId);
	List<TargetListener> listBundleManifests(Integer applicationId, String bundleName, String versionId);
}
