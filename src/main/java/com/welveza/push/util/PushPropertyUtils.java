/*
 * Lazily created singleton holding an optional Properties set from outside; getPushUrl reads
 * "url.push" and falls back to a fixed default when no Properties were set or the key is absent.
 */
package com.welveza.push.util;

import java.util.Properties;

/**
 * Properties 工具类
 */
public class PushPropertyUtils {

    private static PushPropertyUtils propertyUtils;

    public Properties properties;

    private PushPropertyUtils() {

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static PushPropertyUtils getInstance(){
        if(propertyUtils == null){
            propertyUtils = new PushPropertyUtils();
        }
        return propertyUtils;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    private String getString(String propertyKey, String propertyDefault) {
        if (properties != null) {
            return properties.getProperty(propertyKey, propertyDefault);
        }
        return propertyDefault;
    }

    public String getPushUrl(){
        return getString("url.push", "https://push.example");
    }

}
