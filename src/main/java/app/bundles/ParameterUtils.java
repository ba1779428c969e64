/*
 * Static helpers for property maps: renaming keys in place, checking a property map against a map
 * of Settings, and checking one value's Java type against a ValueType.
 */
package app.bundles;

import app.config.Settings;
import app.config.ValueType;

import java.util.Map;
import java.util.Map.Entry;

public class ParameterUtils {


	/**
	 * keyTypeMap maps old key to new key and properties is changed in place: {a:1} with {a:b}
	 * becomes {b:1}; a new key replaces any value already stored under it.
	 */
	public static void renameKeys(Map<String, Object> properties, Map<String, String> keyTypeMap) {
		if( properties == null || keyTypeMap == null ) {
			return;
		}
		String key;
		for( Entry<String, String> entry : keyTypeMap.entrySet() ) {
			key = entry.getKey();
			if( properties.containsKey(key)) {
				Object value = properties.get(key);
				properties.remove(key);
				properties.put(entry.getValue(), value);	
			}
		}
	}
	
	/**
	 * Returns true if all properties match the Map of keyTypeMap.
	 * If there are properties not configured in keyTypeMap the return will be false.
	 */
	public static boolean matchesSchema(Map<String, Object> properties, Map<String,Settings> keyTypeMap) {
		// Null properties match only a null or empty schema; any other null on either side fails.
		if( properties == null && (keyTypeMap == null || keyTypeMap.size() == 0) ) {
			return true;
		} else if( properties == null || keyTypeMap == null ) {
			return false;
		}
		String configKey;
		Object propertyValue;
		Settings setting;
		for( Entry<String, Settings> definedSetting : keyTypeMap.entrySet() ) {
			configKey = definedSetting.getKey();
			setting = definedSetting.getValue();
			// Inactive settings may be absent, and a present null value skips the type check.
			if( setting.getActive() && !properties.containsKey(configKey) ) {
				return false;
			}
			propertyValue = properties.get(configKey);
			if( propertyValue != null && !matchesDataType(propertyValue, setting.getKind())) {
				return false;
			}
		}
		// Any property key that the schema does not define fails the match.
		for( Entry<String, Object> property : properties.entrySet() ) {
			if( !keyTypeMap.containsKey(property.getKey())) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean matchesDataType(Object value, ValueType valueType) {
		if( value != null && valueType != null ) {
			switch (valueType) {
				// INT accepts only Short, Integer and Long, and FLOAT only Float and Double.
				case INT: return value instanceof Short || value instanceof Integer || value instanceof Long; 
				case BOOLEAN: return value instanceof Boolean;
				case FLOAT: return value instanceof Float || value instanceof Double;
				case STRING: return value instanceof String;
				case ANY: return true;
				default: throw new IllegalArgumentException("matchesDataType - valueType argument may not be null.");
			}
		} 
		// A null value or a null type never matches.
		return false;
	}
}
