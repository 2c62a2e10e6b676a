package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * STAND-IN routes of the user centre's passport/profile service (base URL url.uas), written from
 * com.drarorel.usercenter.network.services.UserAccountService. Plain sign-in: an account that was
 * registered (with the SMS code that the captcha route made) logs in and gets a token; later calls
 * carry it in the X-User-Token header. Answers use the envelope of
 * com.drarorel.usercenter.models.NewBaseJsonResult / ResultStatusResult:
 * {succeed, resultStatus, reason, data}. Data: stores "captchas" (scene/account -> code),
 * "accounts" (account -> record), "tokens" (token -> user id or "" before login), "profiles".
 */
public class PassportRoutes implements StandInServer.Routes {

    static final String UAS = "url.uas";

    @Override
    public void register(StandInServer s) {
        Map<String, String> captchas = s.store("captchas");
        Map<String, JsonObject> accounts = s.store("accounts");
        Map<String, String> tokens = s.store("tokens");
        Map<String, JsonObject> profiles = s.store("profiles");

        // getCaptcha: the code that an SMS would carry; tests read it from store("captchas")
        s.route("POST", UAS, "/passport/default/captcha/{scene}/{type}/{account}", req -> {
            String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
            captchas.put(req.param("scene") + "/" + req.param("account"), code);
            return ok(req.param("account"));
        });
        // captchaValidate: the code that the captcha route made for this scene and account
        s.route("PUT", UAS, "/passport/default/captcha/validate/{account}/{type}/{scene}/{code}", req ->
                req.param("code").equals(captchas.get(req.param("scene") + "/" + req.param("account")))
                        ? ok(null) : fail(400, "wrong verification code"));
        // bindDevice: a device without a login gets a token of its own
        s.route("POST", UAS, "/passport/default/context", req -> {
            String token = newToken();
            tokens.put(token, "");
            return ok(token);
        });
        // doRegisterWithAutoLogin (RegisterInfo: account, password, code, invitationCode, channelId)
        s.route("POST", UAS, "/passport/default/signup/mobile/auto/login", req -> {
            JsonObject in = req.json();
            String account = str(in, "account");
            String password = str(in, "password");
            if (account.isEmpty() || password.isEmpty()) {
                return fail(400, "account and password are required");
            }
            if (!str(in, "code").equals(captchas.get("register/" + account))) {
                return fail(400, "wrong verification code");
            }
            if (accounts.containsKey(account)) {
                return fail(400, "account already registered");
            }
            captchas.remove("register/" + account);
            JsonObject rec = new JsonObject();
            rec.addProperty("userId", String.valueOf(s.nextId()));
            rec.addProperty("account", account);
            rec.addProperty("password", password);
            rec.addProperty("type", account.contains("@") ? "EMAIL" : "MOBILE");
            rec.addProperty("status", "VALID");
            accounts.put(account, rec);
            return ok(login(tokens, rec));
        });
        // doLogin ({account, password})
        s.route("POST", UAS, "/passport/default/login", req -> {
            JsonObject in = req.json();
            JsonObject rec = accounts.get(str(in, "account"));
            if (rec == null || !str(rec, "password").equals(str(in, "password"))) {
                return fail(400, "wrong account or password");
            }
            return ok(login(tokens, rec));
        });
        s.route("DELETE", UAS, "/passport/default/logout", req -> {
            String user = tokens.remove(String.valueOf(req.header("X-User-Token")));
            return user == null || user.isEmpty() ? fail(401, "not logged in") : ok(null);
        });
        // isTokenvalid: a ResultStatusResult; 401 for a token that no login gave
        s.route("GET", UAS, "/passport/default/token/isvalid", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            return user == null || user.isEmpty() ? fail(401, "") : ok(null);
        });
        // getAccountInfo: the accounts of the user that the token belongs to
        s.route("GET", UAS, "/passport/default/account", req -> {
            String user = userOf(tokens, req);
            if (user == null) {
                return fail(401, "not logged in");
            }
            JsonArray list = new JsonArray();
            synchronized (accounts) {
                for (JsonObject rec : accounts.values()) {
                    if (user.equals(str(rec, "userId"))) {
                        JsonObject a = new JsonObject();
                        a.addProperty("type", str(rec, "type"));
                        a.addProperty("account", str(rec, "account"));
                        a.addProperty("status", str(rec, "status"));
                        list.add(a);
                    }
                }
            }
            return ok(list);
        });
        // updateUserProfile / getUserProfile / getUserInfoStatus
        s.route("POST", UAS, "/profile/default/user/_profile", req -> {
            String user = userOf(tokens, req);
            if (user == null) {
                return fail(401, "not logged in");
            }
            JsonObject profile = profiles.computeIfAbsent(user, k -> new JsonObject());
            for (Map.Entry<String, JsonElement> e : req.json().entrySet()) {
                profile.add(e.getKey(), e.getValue());
            }
            return ok(null);
        });
        s.route("GET", UAS, "/profile/default/user/_profile", req -> {
            String user = userOf(tokens, req);
            if (user == null) {
                return fail(401, "not logged in");
            }
            JsonObject info = new JsonObject();
            info.addProperty("userId", user);
            JsonObject profile = profiles.getOrDefault(user, new JsonObject()).deepCopy();
            profile.addProperty("userId", user);
            info.add("profile", profile);
            return ok(info);
        });
        s.route("GET", UAS, "/profile/default/user/info/status", req -> {
            String user = userOf(tokens, req);
            if (user == null) {
                return fail(401, "not logged in");
            }
            JsonObject status = new JsonObject();
            status.addProperty("userInfoStatus", profiles.containsKey(user));
            // the "me" tab's certification and face states (0 none, 1 done, 2 failed), store
            // "verification-status" (user id -> those two fields)
            JsonObject verified = s.<JsonObject>store("verification-status").get(user);
            status.addProperty("certificationStatusValue", verified == null ? 0 : verified.get("certificationStatusValue").getAsInt());
            status.addProperty("faceVerificationStatus", verified == null ? 0 : verified.get("faceVerificationStatus").getAsInt());
            return ok(status);
        });
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("succeed", true);
        out.put("resultStatus", 200);
        out.put("reason", "");
        out.put("data", data);
        return out;
    }

    static Map<String, Object> fail(int status, String reason) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("succeed", false);
        out.put("resultStatus", status);
        out.put("reason", reason);
        return out;
    }

    private static String login(Map<String, String> tokens, JsonObject rec) {
        String token = newToken();
        tokens.put(token, str(rec, "userId"));
        return token;
    }

    /** The user id of the request's token; null when it carries none of a logged-in user. */
    private static String userOf(Map<String, String> tokens, StandInServer.Request req) {
        String user = tokens.get(String.valueOf(req.header("X-User-Token")));
        return user == null || user.isEmpty() ? null : user;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
