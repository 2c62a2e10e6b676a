package com.welveza.xslwebview.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * One JS plugin module that a host may call (its name as a plugin reports it, and the methods
 * allowed on it), as the plugin-auth routes list it.
 */
public class ModuleBean {
    private String name;
    private List<String> methods = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getMethods() {
        return methods;
    }

    public void setMethods(List<String> methods) {
        this.methods = methods;
    }
}
