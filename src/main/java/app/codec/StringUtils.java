/*
 * Null-tolerant string helpers: counting one character, testing for null or empty, and rendering
 * an array as bracketed comma-separated text.
 */
package app.codec;

/**
 * String Utilities
 * 
 */
public class StringUtils {

    public static int countChar(String str, char ch) {
        if (str == null) {
            return 0;
        }
        return countCharFrom(str, ch, 0);
    }
    
    /**
     * Recurses once per character, so stack depth equals the string length.
     */
    private static int countCharFrom(String str, char ch, int index) {
        if (index >= str.length()) {
            return 0;
        }
        return (str.charAt(index) == ch ? 1 : 0) + countCharFrom(str, ch, index + 1);
    }
    
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
    
    /**
     * {"a", null} renders as "[a, null]"; an empty array gives "[]".
     */
    public static String join(String[] arr) {
        if (arr == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < arr.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(arr[i]);
        }
        sb.append("]");
        return sb.toString();
    }
}
