package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the gateway's web-plugin grants (base URL url.gateway), read by
 * com.welveza.xslwebview.util.AuthRequestUtil: GET /mobile-bff/user-auth/oauth/web/routes answers
 * the JS plugin modules that each web host may call: [{hosts: [host], modules: [{name, methods}]}],
 * one entry per host kept in store("web-plugin-grants") (host -> list of {name, methods}).
 */
public class WebPluginAuthRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        Map<String, List<Map<String, Object>>> grants = s.store("web-plugin-grants");
        s.route("GET", "url.gateway", "/mobile-bff/user-auth/oauth/web/routes", req -> {
            List<Map<String, Object>> data = new ArrayList<>();
            synchronized (grants) {
                for (Map.Entry<String, List<Map<String, Object>>> grant : grants.entrySet()) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    List<String> hosts = new ArrayList<>();
                    hosts.add(grant.getKey());
                    entry.put("hosts", hosts);
                    entry.put("modules", grant.getValue());
                    data.add(entry);
                }
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("succeed", true);
            body.put("resultStatus", 200);
            body.put("data", data);
            return body;
        });
    }
}
