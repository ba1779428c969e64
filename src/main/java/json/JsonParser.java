package json;

import com.google.gson.Gson;

/**
 * Reads a JSON text into an object of the given class.
 */
public class JsonParser {

    public <T> T parse(String json, Class<T> type) {
        // A new Gson is built on every call. A null text yields null.
        return new Gson().fromJson(json, type);
    }
}
