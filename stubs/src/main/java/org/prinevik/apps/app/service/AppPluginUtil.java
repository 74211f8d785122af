package org.prinevik.apps.app.service;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stands in for the platform's plugin message lookup.
 */
public class AppPluginUtil {

    /**
     * Returns the key's message in the plugin's bundle at messagePath, the key itself when missing.
     */
    public static String getMessage(String key, String className, String messagePath) {
        try {
            return ResourceBundle.getBundle(messagePath).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
