package com.welveza.ralphlib.module;

/** Answer of the upgrade lookup: code 200 with the offered version, or none. */
public class AppUpgradeResult {
    private int code;
    private AppUpgrade data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public AppUpgrade getData() {
        return data;
    }

    public void setData(AppUpgrade data) {
        this.data = data;
    }
}
