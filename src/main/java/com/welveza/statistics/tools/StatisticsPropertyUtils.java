/*
 * Same lazily created singleton pattern as the push settings: getStatisticsUrl reads
 * "url.statistics" from the Properties given to setProperties, or returns the fixed default when
 * none were set or the key is missing.
 */
package com.welveza.statistics.tools;

import java.util.Properties;

/**
 * Properties 工具类
 */
public class StatisticsPropertyUtils {

    private static StatisticsPropertyUtils propertyUtils;

    public Properties properties;

    private StatisticsPropertyUtils() {

    }

    public static StatisticsPropertyUtils getInstance() {
        if (propertyUtils == null) {
            propertyUtils = new StatisticsPropertyUtils();
        }
        return propertyUtils;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * getProperty supplies the default for a missing key; the null check covers setProperties
     * never called or called with null.
     */
    private String getString(String propertyKey, String propertyDefault) {
        if (properties != null) {
            return properties.getProperty(propertyKey, propertyDefault);
        }
        return propertyDefault;
    }

    public String getStatisticsUrl() {
        return getString("url.statistics", "https://tech.example");
    }

}
