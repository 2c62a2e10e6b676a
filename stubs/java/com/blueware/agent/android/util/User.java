/*
 * Stand-in for the APM agent's (OneAPM/blueware, not served) test record used by OneAPMTest.
 */
package com.blueware.agent.android.util;

public class User {
    private String name;
    private String pwd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
