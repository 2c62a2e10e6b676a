package com.drarorel.usercenter.models.user;

/**
 * A title of the user's profile: id and name.
 */
public class Title {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
