/*
 * Turns a pipe-separated list of keys and a matching pipe-separated list of comma-separated URL
 * groups into a map from each key to its trimmed URLs. parseMapping splits the keys with
 * splitPipes and requires exactly one pipe fewer in the values than there are keys. It then hands
 * each group to splitUrls; missing input or a count mismatch yields null instead of a map.
 */
package app.codec;

import java.util.HashMap;
import java.util.Map;

/**
 * Delimited Parser
 * 
 */
public class DelimitedParser {
    
    public static String[] splitUrls(String urls) {
        // Only the start of the whole string is tested, so a group not beginning with "https:"
        // maps to null.
        if (StringUtils.isEmpty(urls) || !urls.startsWith("https:")) {
            return null;
        }
        String[] result;
        if (urls.contains(",")) {
            String[] split = urls.split(",");
            result = new String[split.length];
            for (int i = 0; i < split.length; i++) {
                String part = split[i];
                part = part.trim();
                result[i] = part;
            }
        } else {
            result = new String[] { urls };
        }
        return result;
    }
    
    public static Map<String, String[]> parseMapping(String keysWS, String valuesWS) {
        String[] exchanges = splitPipes(keysWS);
        // A string made only of pipes splits to an empty array, because String.split drops
        // trailing empty fields.
        if (exchanges == null || exchanges.length <= 0) {
            return null;
        }
        Map<String, String[]> result = new HashMap<String, String[]>();
        if (StringUtils.isEmpty(valuesWS) || StringUtils.countChar(valuesWS, '|') != exchanges.length - 1) {
            return null;
        }
        // The -1 limit keeps empty trailing fields, so there is one entry per key and split[i] is
        // always in range.
        String[] split = exchanges.length > 1 ? valuesWS.split("\\|", -1) : new String[] {valuesWS} ;
        for (int i = 0; i < exchanges.length; i++) {
            String exch = exchanges[i];
            String group = split[i].trim();
            String[] websockets = splitUrls(group);
            result.put(exch, websockets);
        }
        return result;
    }
    
    public static String[] splitPipes(String words) {
        if (StringUtils.isEmpty(words)) {
            return null;
        }
        String[] result;
        if (words.contains("|")) {
            String[] split = words.split("\\|");
            result = new String[split.length];
            for (int i = 0; i < split.length; i++) {
                String part = split[i];
                part = part.trim();
                result[i] = part;
            }
        } else {
            result = new String[] { words };
        }
        return result;
    }
   
}
