package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * STAND-IN for the BFF gateway's user calls (base URL url.gateway), written from
 * com.welveza.bff.network.service.BFFUserService:
 * - GET /common-bff/user-auth/user/authentication/info: the real-name certification of the
 *   caller (the user of its X-User-Token in store("tokens"), see PassportRoutes), kept in
 *   store("certifications") (user id -> certificationStatusValue); CERTIFIED counts as
 *   certified, a user with no entry is not. An unknown token is refused.
 * Envelope {succeed, resultStatus, reason, data} (bff.network.HttpResult).
 */
public class BffUserRoutes implements StandInServer.Routes {

    static final int CERTIFIED = 2;

    @Override
    public void register(StandInServer s) {
        Map<String, String> tokens = s.store("tokens");
        Map<String, Integer> certifications = s.store("certifications");
        s.route("GET", "url.gateway", "/common-bff/user-auth/user/authentication/info", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            if (user == null) {
                return MessageCentreRoutes.fail("not signed in");
            }
            int value = certifications.getOrDefault(user, 0);
            JsonObject info = new JsonObject();
            info.addProperty("certificationStatus", value == CERTIFIED);
            info.addProperty("certificationStatusValue", value);
            return MessageCentreRoutes.ok(info);
        });
    }
}
