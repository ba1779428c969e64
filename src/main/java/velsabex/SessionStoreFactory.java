/*
 * Returns a new ConfigBundle built from a fresh, empty HashMap from String keys to Settings.
 */
package velsabex;

import app.config.Settings;
import app.config.ConfigBundle;

import java.util.HashMap;

public class SessionStoreFactory {

    public static ConfigBundle createStore() {

        HashMap<String, Settings> data = new HashMap<>();

        ConfigBundle storage = new ConfigBundle(data);

        return storage;
    }
}
