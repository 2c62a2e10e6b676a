/*
 * Lists captcha kinds, each tied to a lowercase wire string. toString returns that string, and
 * fromValue maps it back through a static lookup table.
 */
package com.drarorel.usercenter.models.captcha;

import java.util.HashMap;
import java.util.Map;

public enum  CaptchaType {
    SMS("sms"), EMAIL_CODE("emailcode"), VOICE("voice");

    private final String value;
    /**
     * Filled by the static block below, which runs after all constants exist, so every value is in
     * place before outside code can call fromValue.
     */
    private static final Map<String, CaptchaType> CONSTANTS = new HashMap<>();

    static {
        for (CaptchaType c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    CaptchaType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Does an exact, case-sensitive match on the wire string: "emailcode" gives EMAIL_CODE, while
     * "EMAIL_CODE", unknown text or null give null.
     */
    public static CaptchaType fromValue (String value) {
        CaptchaType constant = CONSTANTS.get(value);
        if (constant == null) {
            return null;
        } else {
            return constant;
        }
    }
}
