package com.drarorel.usercenter.models.user;

/**
 * A department of the user's profile: id and name.
 */
public class Department {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
