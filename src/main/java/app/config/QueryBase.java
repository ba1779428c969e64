package app.config;

import com.google.gson.annotations.SerializedName;

/**
 * Application and pool a business object query runs on; the JSON keys are the ones the JavaScript
 * sends.
 */
public abstract class QueryBase {
	/**
	 * Gson matches these JSON names, not the field names. Renaming the field is harmless, but
	 * changing the annotation breaks parsing.
	 */
	@SerializedName("applicationname")
	protected final String applicationName;
	@SerializedName("poolname")
	protected final String poolName;

	public QueryBase(String applicationName, String poolName) {
		this.applicationName = applicationName;
		this.poolName = poolName;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public String getPoolName() {
		return poolName;
	}
}
