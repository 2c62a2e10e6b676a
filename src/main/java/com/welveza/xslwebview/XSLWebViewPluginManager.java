/*
 * Dispatches calls named by a module and a method to registered plugins and, when authorization is
 * on, limits which modules and methods the currently loaded page's host may call. The constructor
 * registers three built-in plugins in a map keyed by each plugin's own name, and enablePlugins
 * adds to or replaces entries in that map. exec runs the module check, then the method check, and
 * only then hands the call to the plugin, reporting each failure through ExceptionHandler with the
 * caller's callback. setPluginAuthData sets the state that both checks read on every call. destroy
 * shuts down every plugin and discards the map, so exec must not be called afterwards.
 */
package com.welveza.xslwebview;

import android.net.Uri;

import com.welveza.xslwebview.beans.ModuleBean;
import com.welveza.xslwebview.exception.ExceptionHandler;
import com.welveza.xslwebview.plugins.AudioPlugin;
import com.welveza.xslwebview.plugins.NetworkPlugin;
import com.welveza.xslwebview.plugins.UserSystemPlugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

class XSLWebViewPluginManager implements Serializable {

    private static final long serialVersionUID = 1L;

    private XSLWebViewInterface engine;
    /**
     * Keyed by getPluginName(), so a later plugin with the same name replaces the earlier one; a
     * plugin passed to enablePlugins can therefore take the place of a default plugin.
     */
    private HashMap<String, XSLWebViewPlugin> pluginCache = new HashMap<>();
    /**
     * Maps a host name to the modules that host may use; each ModuleBean carries a module name and
     * its allowed method names.
     */
    private HashMap<String, List<ModuleBean>> pluginAuthData = new HashMap<>();
    private boolean isAuth = false;

    XSLWebViewPluginManager(XSLWebViewInterface engine) {
        this.engine = engine;
        this.enableDefaultPlugins();
    }

    private void enableDefaultPlugins() {
        AudioPlugin audioPlugin = new AudioPlugin(this.engine);
        this.pluginCache.put(audioPlugin.getPluginName(), audioPlugin);
        UserSystemPlugin userSystemPlugin = new UserSystemPlugin(this.engine);
        this.pluginCache.put(userSystemPlugin.getPluginName(), userSystemPlugin);
        NetworkPlugin networkPlugin = new NetworkPlugin(this.engine);
        this.pluginCache.put(networkPlugin.getPluginName(), networkPlugin);
    }

    void enablePlugins(List<XSLWebViewPlugin> pluginList) {
        if (pluginList == null) {
            return;
        }
        for (XSLWebViewPlugin plugin: pluginList) {
            this.pluginCache.put(plugin.getPluginName(), plugin);
        }
    }

    /**
     * isAuth is always stored, but an empty map leaves the previous data in place; for example,
     * turning auth on with an empty map before any data was set makes every module check fail.
     */
    void setPluginAuthData(HashMap<String, List<ModuleBean>> pluginAuthData, boolean isAuth) {
        this.isAuth = isAuth;

        if (pluginAuthData.isEmpty()) {
            return;
        }
        this.pluginAuthData = pluginAuthData;
    }

    /**
     * A missing module is reported with code 510 and a disallowed method with code 520; the module
     * check runs first because checkMethod never checks that the plugin is registered.
     */
    void exec(String module, String method, String jsonString, String callback){
        if(!checkModule(module)){
            ExceptionHandler.getInstance().invokeErrorCallBack(
                    this.engine,
                    callback,
                    510,
                    "\u6a21\u5757\u4e0d\u5b58\u5728");
            return;
        }
        if (!checkMethod(module, method)) {
            ExceptionHandler.getInstance().invokeErrorCallBack(
                    this.engine,
                    callback,
                    520,
                    "\u65b9\u6cd5\u4e0d\u5b58\u5728");
            return;
        }

        this.pluginCache.get(module).exec(callback, method, jsonString);
    }

    private boolean checkModule(String module) {
        if(!this.pluginCache.containsKey(module)){
            return false;
        }

        if (!isAuth) {
            return true;
        }

        // The host comes from the WebView's current URL at call time, so the check applies to
        // whatever page is loaded when exec runs.
        String url = this.engine.getWebView().getUrl();
        String host = Uri.parse(url).getHost();

        if (this.pluginAuthData == null || this.pluginAuthData.isEmpty()
                || !this.pluginAuthData.containsKey(host)) {
            return false;
        }

        List<ModuleBean> availableModules = this.pluginAuthData.get(host);
        for (ModuleBean moduleBean: availableModules) {
            if (moduleBean.getName().equals(module)) {
                return true;
            }
        }

        return false;
    }

    private boolean checkMethod(String module, String method) {
        if (!isAuth) {
            return true;
        }

        String url = this.engine.getWebView().getUrl();
        String host = Uri.parse(url).getHost();

        if (this.pluginAuthData == null || this.pluginAuthData.isEmpty()
                || !this.pluginAuthData.containsKey(host)) {
            return false;
        }

        List<ModuleBean> availableModules = this.pluginAuthData.get(host);
        // If several entries share the module name, the first one in the list decides which
        // methods are allowed.
        ModuleBean availableModule = new ModuleBean();
        for(ModuleBean moduleBean: availableModules) {
            if (moduleBean.getName().equals(module)) {
                availableModule = moduleBean;
                break;
            }
        }

        if (availableModule == null) {
            return false;
        }

        return availableModule.getMethods().contains(method);
    }

    /**
     * Every cached plugin gets destroy() before the map is dropped.
     */
    void destroy() {
        for (XSLWebViewPlugin plugin: this.pluginCache.values()) {
            plugin.destroy();
        }
        this.pluginCache = null;
    }

}
