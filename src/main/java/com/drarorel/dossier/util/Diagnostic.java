/*
 * Adds a prefix, by default naming the current user id, to an exception's message by rewriting the
 * Throwable's private detailMessage field through reflection, then restores the field's
 * accessibility.
 */
package com.drarorel.dossier.util;

import com.drarorel.dossier.activity.messge.XSLApplication;

import java.lang.reflect.Field;

public class Diagnostic {

    public static void setUserIdForException(Throwable throwable){
        String extraMessage = "User "
                + Util.getCurrentUserId(XSLApplication.getInstance());

        setExtraMessageForException(throwable, extraMessage);
    }

    public static void setExtraMessageForException(Throwable throwable, String extraMessage) {
        Class c = throwable.getClass();
        try {
            Field detailMessageField = ReflectionUtils.findField(c, "detailMessage");
            boolean oldAccessibility = detailMessageField.isAccessible();
            detailMessageField.setAccessible(true);
            // Example: user id 42 and an original message "timeout" become "User 42, with message
            // timeout"; a null message becomes the text "null".
            String originalValue = (String) detailMessageField.get(throwable);
            detailMessageField.set(throwable, extraMessage + ", with message "
                    + originalValue);

            detailMessageField.setAccessible(oldAccessibility);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
