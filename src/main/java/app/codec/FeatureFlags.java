package app.codec;

/**
 * Utility class to parse feature flag values.
 */
public class FeatureFlags {

    /**
     * Parses a string containing a boolean as boolean. Defaults to a given value if the string is empty.
     *
     * @param val        String representing a boolean value or null
     * @param defaultVal Returned if val is null or empty
     * @return parsed val if val is not empty, defaultVal otherwise
     */
    public static boolean parseBooleanOrDefault(String val, boolean defaultVal) {
        if (!StringUtils.isEmpty(val)) {
            // Any non-empty text other than "true" in any case gives false, not the default. For
            // example, "yes" returns false.
            return Boolean.parseBoolean(val);
        } else {
            return defaultVal;
        }
    }

    /**
     * Tries to parse a string containing an integer as integer. Defaults to a given value if the string is empty or is malformed.
     *
     * @param val        String representing an integer or null
     * @param defaultVal Returned if val is null, empty or malformed
     * @return val if val is parseable as integer, defaultVal otherwise
     */
    public static int parseIntOrDefault(String val, int defaultVal) {
        int retVal;
        if (!StringUtils.isEmpty(val)) {
            try {
                // Whitespace, decimals and values outside the int range all throw here and fall
                // back to the default.
                retVal = Integer.parseInt(val);
            } catch (NumberFormatException e) {
                retVal = defaultVal;
            }
        } else {
            retVal = defaultVal;
        }
        return retVal;
    }
    
    /**
     * This uses the same emptiness rule as the parse methods. A non-empty val is returned
     * unchanged.
     */
    public static String stringOrDefault(String val, String defaultVal) {
        if (!StringUtils.isEmpty(val)) {
            return val;
        } else {
            return defaultVal;
        }
    }
}
