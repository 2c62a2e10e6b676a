/*
 * Lists education degrees, each with a lowercase English value and a Chinese label from
 * toChineseString. The lookup table holds both forms, so fromValue accepts either.
 */
package com.drarorel.usercenter.models.user;

import java.util.HashMap;
import java.util.Map;

public enum  Degree {

    phd("phd"),

    master("master"),

    bachelor("bachelor"),

    college("college");

    private final String value;
    private static final Map<String, Degree> CONSTANTS = new HashMap<String, Degree>();

    static {
        for (Degree c: values()) {
            CONSTANTS.put(c.value, c);
            // Registers the Chinese label as well, so fromValue("master") and fromValue of
            // master's label both return master. Keys that match neither form give null.
            CONSTANTS.put(c.toChineseString(), c);
        }
    }

    private Degree(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    public static Degree fromValue(String value) {
        Degree constant = CONSTANTS.get(value);
        if (constant == null) {
            return null;
        } else {
            return constant;
        }
    }

    /**
     * Switches on the English value; none of the four constants reaches the default branch.
     */
    public String toChineseString() {
        switch (value) {
            case "master":
                return "硕士";
            case "phd":
                return "博士";
            case "bachelor":
                return "本科";
            case "college":
                return "专科";
            default:
                return "";
        }
    }

}
