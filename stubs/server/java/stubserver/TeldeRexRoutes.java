package stubserver;

import com.AlvaTor.netdata.AES_ForAndroid;
import com.AlvaTor.netdata.Md5Encrypt;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.TreeMap;

/**
 * STAND-IN routes for the old user service of com.TeldeRex (net.UserInfoDataFromService): form
 * posts with an operation "m" to /UserService/UserDataNewServlet and /UserDataServlet under the
 * prefix "teldeRex" (R.string.user_system_root_url points there in tests). Answers in the envelope
 * that AlvaTor.netdata.ReturnDataUtil parses: {"resultObj":{"result":..,"reason":..},"obj":..}.
 * Data in memory: "tr.sso" (session key -> SSO user JSON), "tr.users" (session key -> user JSON),
 * "tr.channels" (session key -> channel), "tr.config" ("aesKey": the app's session key password,
 * with which DeviceRegister encrypts the key it hands out, as the client decrypts it),
 * "tr.specialties" (specialty id -> name), "tr.chosen" (session key -> chosen specialty ids "1,3"),
 * "tr.accounts" (mobile or email -> password).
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
            case "UpdateUserInfo": {
                if (!users.containsKey(key)) {
                    return fail("not logged in");
                }
                JsonObject user = JsonParser.parseString(users.get(key)).getAsJsonObject();
                String[][] fields = {{"TrueName", "truename"}, {"Mobile", "mobile"}, {"Email", "email"},
                        {"Hospital", "hospital"}, {"Position", "position"}, {"MediacalSpeciality", "mediacalspeciality"},
                        {"University", "university"}, {"UniversitySpeciality", "universityspeciality"},
                        {"Degree", "degree"}, {"DoctorLicenceNum", "doctorlicencenum"}};
                for (String[] f : fields) {
                    user.addProperty(f[1], req.param(f[0]));
                }
                user.addProperty("usertype", Integer.parseInt(req.param("UserType")));
                users.put(key, user.toString());
                return ok(sealedUser(s, key, user).toString());
            }
            case "GetUserSpecialty":
            case "UpdateUserInfoSecond": {
                if (!users.containsKey(key)) {
                    return fail("not logged in");
                }
                if (req.param("Specialty") != null) {
                    s.store("tr.chosen").put(key, req.param("Specialty"));
                }
                JsonObject user = JsonParser.parseString(users.get(key)).getAsJsonObject();
                user.add("specialtylist", specialties(s, key, "specialtyname", "mystatus"));
                return ok(sealedUser(s, key, user).toString());
            }
            case "GetMyDefineDataSpeciality":
                return ok(specialties(s, key, "specialtyname", "mystatus").toString());
            case "GetSpecialtys":
            case "GetSpecialtyByDeviceID": {
                JsonObject group = new JsonObject();
                group.addProperty("medialName", "all");
                group.add("specialties", specialties(s, key, "specialtyName", "isChecked"));
                JsonArray groups = new JsonArray();
                groups.add(group);
                return ok(groups.toString());
            }
            case "dodefineSpeciality":
            case "SaveSpecialtyByDeviceID":
                s.store("tr.chosen").put(key, req.param("m").equals("dodefineSpeciality") ? req.param("Specialty") : req.param("idArr"));
                return ok(null);
            case "SubmitMobileForgetPassword":
            case "SubmitForgetPasswordV2": {
                String account = req.param("m").startsWith("SubmitMobile") ? req.param("Mobile") : req.param("Email");
                Map<String, String> accounts = s.store("tr.accounts");
                if (!accounts.containsKey(account)) {
                    return fail("no account " + account);
                }
                if (req.param("newUserPassword") != null) {
                    accounts.put(account, req.param("newUserPassword"));
                    return ok(null);
                }
                JsonObject sent = new JsonObject();
                sent.addProperty("reason", "password mail sent to " + account);
                return ok(sent);
            }
            default:
                return fail("unknown operation " + req.param("m"));
        }
    }

    /** The user as the service hands it back: with the session key sealed with the app's key. */
    private static JsonObject sealedUser(StandInServer s, String session, JsonObject user) throws Exception {
        String aesKey = s.<String>store("tr.config").get("aesKey");
        byte[] sealed = AES_ForAndroid.encrypt(session.getBytes("utf-8"), Md5Encrypt.md5(aesKey).toUpperCase());
        JsonObject out = user.deepCopy();
        out.addProperty("sessionKey", AES_ForAndroid.parseByte2Base64Str(sealed));
        return out;
    }

    /** The specialty catalogue, each marked as chosen or not by the session's user or device. */
    private static JsonArray specialties(StandInServer s, String session, String nameField, String chosenField) {
        String chosen = "," + s.<String>store("tr.chosen").getOrDefault(session, "") + ",";
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : new TreeMap<>(s.<String>store("tr.specialties")).entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", Integer.parseInt(e.getKey()));
            item.addProperty(nameField, e.getValue());
            boolean mine = chosen.contains("," + e.getKey() + ",");
            if (chosenField.equals("mystatus")) {
                item.addProperty(chosenField, mine ? 1 : 0);
            } else {
                item.addProperty(chosenField, mine);
            }
            list.add(item);
        }
        return list;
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
