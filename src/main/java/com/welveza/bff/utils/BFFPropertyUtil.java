/*
 * Keeps process-wide Properties behind a lazily created singleton and reads the service
 * environment from them. Only the exact value prod of key env counts as production, and unknow is
 * used when the key is absent.
 */
package com.welveza.bff.utils;

import java.util.Properties;

/**
 * 配置文件以系统加载的为准
 */
public class BFFPropertyUtil {

    private static BFFPropertyUtil bffPropertyUtil;
    private static Properties properties;

    private BFFPropertyUtil() {
    }

    public static BFFPropertyUtil getInstance() {
        if (bffPropertyUtil == null) {
            synchronized (BFFPropertyUtil.class) {
                if (bffPropertyUtil == null) {
                    bffPropertyUtil = new BFFPropertyUtil();
                }
            }
        }
        return bffPropertyUtil;
    }

    public static void initProperties(Properties props) {
        properties = props;
    }

    public boolean isProdEnvironment() {
        return "prod".equals(getServiceEnvironment());
    }

    public String getServiceEnvironment() {
        return getString("env", "unknow");
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Reads the static field, so any getter called before initProperties throws
     * NullPointerException.
     */
    private String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

}
