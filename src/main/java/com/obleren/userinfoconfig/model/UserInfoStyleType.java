/*
 * Lists item layouts, each keyed by a numeric style id. valueOf(int) scans every constant and
 * returns the first whose id matches, or null when none does. The enum also carries request-code
 * constants 101 to 106, which are separate from the style ids.
 */
package com.obleren.userinfoconfig.model;

import java.io.Serializable;

public enum UserInfoStyleType implements Serializable {
    TWO_TITLE_ONE_DESC(0),
    LEFT_CONTENT_RIGHT_IMAGE(1),
    TOP_IMAGE_BOTTOM_CONTENT(2),
    BOOK(3),
    VIDEO(4),
    ONLY_TWO_TITLE(5),
    TWO_TITLE_TWO_DESC(6),
    LEFT_CONTENT_RIGHT_SQUARE_IMAGE(7),

    /**
     * Its id of -1 lies outside the 0 to 7 run used by the other constants.
     */
    LEFT_TITLE_RIGHT_COUNT(-1);

    private int styleId;
    public static final int COLLECT_REQUEST_CODE = 101;
    public static final int ATTENTION_REQUEST_CODE = 102;
    public static final int HISTORY_REQUEST_CODE = 103;
    public static final int PUBLISH_REQUEST_CODE = 104;


    public static final int USERINFO_REQUEST_CODE = 105;
    public static final int USERINFO_MODIFY_DRUGFAV_CODE = 106;

    UserInfoStyleType(int styleId) {
        this.styleId = styleId;
    }

    /**
     * Overloads the built-in valueOf(String). For example, valueOf(4) returns VIDEO and valueOf(8)
     * returns null, so callers must handle null.
     */
    public static UserInfoStyleType valueOf(int styleId) {
        UserInfoStyleType[] values = values();
        for (UserInfoStyleType t : values) {
            if (t.styleId == styleId) {
                return t;
            }
        }
        return null;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }
}
