package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * STAND-IN routes of the user centre's profile service (base URL url.uas) beside PassportRoutes,
 * written from com.drarorel.usercenter.network.services.UserAccountService: the user's info by
 * types ("_profile,_hospital,_school,_company"), hospital and school updates, password change
 * and reset, binding a mobile or email, the identity proof and the avatar upload. Same token
 * header and envelope as PassportRoutes; data in the stores "profiles", "hospitals", "schools",
 * "avatars" (user id -> record) and PassportRoutes' "accounts" and "captchas".
 */
public class UserCenterRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        Map<String, String> tokens = s.store("tokens");
        Map<String, JsonObject> profiles = s.store("profiles");
        Map<String, JsonArray> hospitals = s.store("hospitals");
        Map<String, JsonArray> schools = s.store("schools");
        Map<String, JsonObject> accounts = s.store("accounts");
        Map<String, String> captchas = s.store("captchas");

        // getUserInfoByTypes: only the parts that the comma-separated types ask for
        s.route("GET", PassportRoutes.UAS, "/profile/default/user/{types}", req -> {
            String user = userOf(tokens, req);
            if (user == null) {
                return PassportRoutes.fail(401, "not logged in");
            }
            JsonObject info = new JsonObject();
            for (String type : req.param("types").split(",")) {
                if ("_profile".equals(type)) {
                    JsonObject profile = profiles.getOrDefault(user, new JsonObject()).deepCopy();
                    profile.addProperty("userId", user);
                    info.add("profile", profile);
                } else if ("_hospital".equals(type)) {
                    info.add("hospitals", hospitals.getOrDefault(user, new JsonArray()));
                } else if ("_school".equals(type)) {
                    info.add("schools", schools.getOrDefault(user, new JsonArray()));
                } else if ("_company".equals(type)) {
                    info.add("companys", new JsonArray());
                }
            }
            return PassportRoutes.ok(info);
        });
        // updateHospitalInfo (HospitalInfo: hospitalId, departmentId, titleId, status)
        s.route("POST", PassportRoutes.UAS, "/profile/default/user/_hospital", req -> {
            String user = userOf(tokens, req);
            if (user == null) {
                return PassportRoutes.fail(401, "not logged in");
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : JsonParser.parseString(req.body).getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                JsonObject hospital = new JsonObject();
                hospital.add("hospitalId", in.get("hospitalId"));
                JsonArray departments = new JsonArray();
                departments.add(idOf(in.get("departmentId")));
                hospital.add("departments", departments);
                hospital.add("title", idOf(in.get("titleId")));
                out.add(hospital);
            }
            hospitals.put(user, out);
            return PassportRoutes.ok(null);
        });
        // updateSchoolInfo (SchoolInfo: schoolId, majorId, degree, status)
        s.route("POST", PassportRoutes.UAS, "/profile/default/user/_school", req -> {
            String user = userOf(tokens, req);
            if (user == null) {
                return PassportRoutes.fail(401, "not logged in");
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : JsonParser.parseString(req.body).getAsJsonArray()) {
                JsonObject in = e.getAsJsonObject();
                JsonObject school = new JsonObject();
                school.add("schoolId", in.get("schoolId"));
                school.add("major", idOf(in.get("majorId")));
                school.add("degree", in.get("degree"));
                out.add(school);
            }
            schools.put(user, out);
            return PassportRoutes.ok(null);
        });
        // changePassword (PasswordInfo: password, oldPassword): the logged-in user's own account
        s.route("POST", PassportRoutes.UAS, "/passport/default/password", req -> {
            String user = userOf(tokens, req);
            if (user == null) {
                return PassportRoutes.fail(401, "not logged in");
            }
            JsonObject in = req.json();
            synchronized (accounts) {
                for (JsonObject rec : accounts.values()) {
                    if (user.equals(rec.get("userId").getAsString())) {
                        if (!rec.get("password").getAsString().equals(in.get("oldPassword").getAsString())) {
                            return PassportRoutes.fail(400, "wrong old password");
                        }
                        rec.add("password", in.get("password"));
                    }
                }
            }
            return PassportRoutes.ok(null);
        });
        // resetPassword (PasswordInfo: account, type, password, code, captchaType): with the SMS
        // code that the captcha route made for the scene forget_password
        s.route("PUT", PassportRoutes.UAS, "/passport/default/password", req -> {
            JsonObject in = req.json();
            String account = in.get("account").getAsString();
            JsonObject rec = accounts.get(account);
            if (rec == null || !in.get("code").getAsString().equals(captchas.get("forget_password/" + account))) {
                return PassportRoutes.fail(400, "wrong account or verification code");
            }
            captchas.remove("forget_password/" + account);
            rec.add("password", in.get("password"));
            return PassportRoutes.ok(null);
        });
        // updateAccountInfo (POST) / addAccountInfo (PUT): AccountInfo {account, replace, code,
        // password}, with the user's password and, for a mobile, the SMS code of the scene
        // modify_bind
        StandInServer.Handler bind = req -> {
            String user = userOf(tokens, req);
            if (user == null) {
                return PassportRoutes.fail(401, "not logged in");
            }
            JsonObject in = req.json();
            // with "replace", "account" is the bound one and "replace" the new one
            boolean replacing = in.has("replace") && !in.get("replace").isJsonNull();
            String account = in.get(replacing ? "replace" : "account").getAsString();
            boolean email = "EMAIL".equals(req.param("type"));
            if (!email && (!in.has("code") || !in.get("code").getAsString().equals(captchas.get("modify_bind/" + account)))) {
                return PassportRoutes.fail(400, "wrong verification code");
            }
            JsonObject rec = null;
            synchronized (accounts) {
                for (JsonObject a : accounts.values()) {
                    if (user.equals(a.get("userId").getAsString())) {
                        rec = a;
                    }
                }
            }
            if (rec == null || !rec.get("password").getAsString().equals(in.get("password").getAsString())) {
                return PassportRoutes.fail(400, "wrong password");
            }
            captchas.remove("modify_bind/" + account);
            JsonObject bound = rec.deepCopy();
            bound.addProperty("account", account);
            bound.addProperty("type", req.param("type"));
            // an email address counts once the mail sent to it is confirmed
            bound.addProperty("status", email ? "INVALID" : "VALID");
            if (replacing) {
                accounts.remove(in.get("account").getAsString());
            }
            accounts.put(account, bound);
            return PassportRoutes.ok(null);
        };
        s.route("POST", PassportRoutes.UAS, "/passport/default/account/{type}", bind);
        s.route("PUT", PassportRoutes.UAS, "/passport/default/account/{type}", bind);
        // authenticateUser (multipart, one part "credential" per photo): the doctor's review is pending
        s.route("POST", PassportRoutes.UAS, "/profile/default/audit/doctor", req -> {
            String user = userOf(tokens, req);
            if (user == null) {
                return PassportRoutes.fail(401, "not logged in");
            }
            int photos = req.body.split("name=\"credential\"", -1).length - 1;
            if (photos == 0) {
                return PassportRoutes.fail(400, "no credential photo");
            }
            JsonObject audit = new JsonObject();
            audit.addProperty("status", "PENDING");
            audit.addProperty("photos", photos);
            profiles.computeIfAbsent(user, k -> new JsonObject()).add("audit", audit);
            return PassportRoutes.ok(null);
        });
        // uploadAvatar (multipart part "avatar"): the profile's avatar becomes this server's copy
        s.route("POST", PassportRoutes.UAS, "/profile/default/avatar", req -> {
            String user = userOf(tokens, req);
            if (user == null) {
                return PassportRoutes.fail(401, "not logged in");
            }
            if (!req.body.contains("name=\"avatar\"")) {
                return PassportRoutes.fail(400, "no avatar part");
            }
            s.store("avatars").put(user, req.body);
            profiles.computeIfAbsent(user, k -> new JsonObject())
                    .addProperty("avatar", s.baseUrl(PassportRoutes.UAS) + "avatar/" + user);
            return PassportRoutes.ok(null);
        });
    }

    private static JsonObject idOf(JsonElement id) {
        JsonObject o = new JsonObject();
        o.add("id", id);
        return o;
    }

    private static String userOf(Map<String, String> tokens, StandInServer.Request req) {
        String user = tokens.get(String.valueOf(req.header("X-User-Token")));
        return user == null || user.isEmpty() ? null : user;
    }
}
