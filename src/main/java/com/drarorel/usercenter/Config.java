package com.drarorel.usercenter;

/**
 * The flag is a constant literal, so changing it takes effect only after a rebuild.
 */
public class Config {

    /**
     * This value decides whether we use debug mode for react-native or not.
     * It should be false when at production. It only for debug at develop stage.
     */
    public static final boolean REACT_NATIVE_DEGUG_ON = false;
}
