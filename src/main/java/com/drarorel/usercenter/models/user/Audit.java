package com.drarorel.usercenter.models.user;

/**
 * The review of the user's identity proof: its status and the reviewer's message.
 */
public class Audit {
    public enum AuthStatus {
        VALID, REDO, PENDING, INVALID;

        /**
         * Returns null for null or an unknown value.
         */
        public static AuthStatus convertStatusValue(String value) {
            for (AuthStatus status : values()) {
                if (status.name().equals(value)) {
                    return status;
                }
            }
            return null;
        }
    }

    private AuthStatus status;
    private String message;

    public AuthStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
