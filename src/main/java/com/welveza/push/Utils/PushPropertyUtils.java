/*
 * Holds one shared Properties object behind a lazily created single instance, and reads push
 * settings from it with built-in defaults until setProperties supplies values.
 */
package com.welveza.push.Utils;

import java.util.Properties;

public class PushPropertyUtils {
    private static PushPropertyUtils propertyUtils = null;

    public Properties properties;

    private PushPropertyUtils() {

    }

    public static PushPropertyUtils getInstance() {
        if (propertyUtils == null)
            propertyUtils = new PushPropertyUtils();
        return propertyUtils;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Returns the default both when no Properties were set and when the key is missing from them.
     */
    private String getString(String propertyKey, String propertyDefault) {
        if (properties != null)
            return properties.getProperty(propertyKey, propertyDefault);
        else
            return propertyDefault;
    }

    public String getPushUrl() {
        return getString("url.push", "https://push.service.example");
    }
}
