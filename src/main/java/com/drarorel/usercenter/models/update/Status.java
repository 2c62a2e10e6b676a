package com.drarorel.usercenter.models.update;

/**
 * Whether an account, hospital or school entry of the user is in force.
 */
public enum Status {
    VALID, INVALID
}
