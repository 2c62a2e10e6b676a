package com.welveza.xslwebview.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the plugin-auth routes: the hosts it covers and the modules they may call.
 */
public class AuthBean {
    private List<String> hosts = new ArrayList<>();
    private List<ModuleBean> modules = new ArrayList<>();

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public List<ModuleBean> getModules() {
        return modules;
    }

    public void setModules(List<ModuleBean> modules) {
        this.modules = modules;
    }
}
