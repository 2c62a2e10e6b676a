package stubserver;

import com.AlvaTor.netdata.AES_ForAndroid;
import com.AlvaTor.netdata.Md5Encrypt;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * STAND-IN routes for the old user service of com.TeldeRex (net.UserInfoDataFromService): form
 * posts with an operation "m" to /UserService/UserDataNewServlet and /UserDataServlet under the
 * prefix "teldeRex" (R.string.user_system_root_url points there in tests). Answers in the envelope
 * that AlvaTor.netdata.ReturnDataUtil parses: {"resultObj":{"result":..,"reason":..},"obj":..}.
 * Data in memory: "tr.sso" (session key -> SSO user JSON), "tr.users" (session key -> user JSON),
 * "tr.channels" (session key -> channel), "tr.config" ("aesKey": the app's session key password,
 * with which DeviceRegister encrypts the key it hands out, as the client decrypts it).
 */
public class TeldeRexRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        for (String servlet : new String[]{"/UserService/UserDataNewServlet", "/UserService/UserDataServlet"}) {
            s.route("POST", "teldeRex", servlet, req -> answer(s, req));
        }
    }

    private Object answer(StandInServer s, StandInServer.Request req) throws Exception {
        String key = req.param("sessionKey");
        Map<String, String> sso = s.store("tr.sso");
        Map<String, String> users = s.store("tr.users");
        switch (String.valueOf(req.param("m"))) {
            case "DeviceRegister": {
                String session = "sk" + s.nextId();
                String aesKey = s.<String>store("tr.config").get("aesKey");
                byte[] sealed = AES_ForAndroid.encrypt(session.getBytes("utf-8"), Md5Encrypt.md5(aesKey).toUpperCase());
                return ok(AES_ForAndroid.parseByte2Base64Str(sealed));
            }
            case "GetSSOSessionKey":
                return sso.containsKey(key) ? ok(JsonParser.parseString(sso.get(key))) : fail("no SSO login");
            case "DelSSOSessionKey":
                return sso.remove(key) != null ? ok(null) : fail("no SSO login");
            case "channelStatictis":
                s.store("tr.channels").put(key, req.param("channel"));
                return ok(null);
            case "TieEmail2": {
                if (!users.containsKey(key)) {
                    return fail("not logged in");
                }
                JsonObject user = JsonParser.parseString(users.get(key)).getAsJsonObject();
                user.addProperty("email", req.param("Email"));
                users.put(key, user.toString());
                JsonObject sent = new JsonObject();
                sent.addProperty("reason", "confirmation mail sent to " + req.param("Email"));
                return ok(sent);
            }
            default:
                return fail("unknown operation " + req.param("m"));
        }
    }

    private static JsonObject ok(Object obj) {
        return envelope(true, null, obj);
    }

    private static JsonObject fail(String reason) {
        return envelope(false, reason, null);
    }

    private static JsonObject envelope(boolean result, String reason, Object obj) {
        JsonObject status = new JsonObject();
        status.addProperty("result", result);
        if (reason != null) {
            status.addProperty("reason", reason);
        }
        JsonObject out = new JsonObject();
        out.add("resultObj", status);
        if (obj instanceof String) {
            out.addProperty("obj", (String) obj);
        } else if (obj != null) {
            out.add("obj", StandInServer.GSON.toJsonTree(obj));
        }
        return out;
    }
}
