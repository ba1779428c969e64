/*
 * Typed key-value settings in which each getter takes the default to return. DataAccessImpl backs
 * it with GlobalPropertyStore on the shared database it opens in its constructor, so it works
 * before any user is selected, and DataAccessImpl.clear() wipes it.
 */
package dataaccess;

import com.ixlalix.operations.utils.ClientException;

public interface SettingsAccess extends DataStore {
	void putStringArray(String key, String[] value) throws ClientException;
	void putString(String key, String value) throws ClientException;
	void putBoolean(String key, Boolean value) throws ClientException;
	Boolean getBoolean(String key, Boolean defaultValue) throws ClientException;
	String getString(String key, String defaultValue) throws ClientException;
	Integer getInteger(String key, Integer defaultValue) throws ClientException;
	String[] getStringArray(String key, String[] defaultValue) throws ClientException;
	void putInteger(String key, Integer value) throws ClientException;
	void putLong(String key, Long value) throws ClientException;
	Long getLong(String key, Long defaultValue) throws ClientException;
}
