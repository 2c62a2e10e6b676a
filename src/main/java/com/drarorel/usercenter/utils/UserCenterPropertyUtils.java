/*
 * Lazily created single instance holding an optional Properties set that overrides the service
 * base URLs; each getter reads its key (url.dict, url.wireless, url.uas, url.extend) and falls
 * back to a built-in default. Until setProperties receives a non-null set, every getter returns
 * its default.
 */
package com.drarorel.usercenter.utils;

import java.util.Properties;

public class UserCenterPropertyUtils
{
    private static UserCenterPropertyUtils propertyUtils;
    public Properties properties;

    private UserCenterPropertyUtils()
    {
    }
    
    public static UserCenterPropertyUtils getInstance()
    {
        if (propertyUtils == null)
        {
            propertyUtils = new UserCenterPropertyUtils();
        }
        return propertyUtils;
    }
    
    public void setProperties(Properties properties)
    {
        this.properties = properties;
    }
    
    /**
     * A key missing from the set also yields the default, because Properties.getProperty returns
     * the given default in that case.
     */
    private String getString(String propertyKey, String propertyDefault)
    {
        if (properties != null) {
            return properties.getProperty(propertyKey, propertyDefault);
        } else {
            return propertyDefault;
        }
    }
    
    public String getDictUrl()
    {
        return getString("url.dict", "https://dict.example");
    }
    
    public String getWirelessUrl()
    {
        return getString("url.wireless", "https://wireless.example");
    }
    
    public String getUasUrl()
    {
        return getString("url.uas", "https://uas.example");
    }
    
    public String getExtendUrl()
    {
        return getString("url.extend", "https://userextend.example");
    }
}
