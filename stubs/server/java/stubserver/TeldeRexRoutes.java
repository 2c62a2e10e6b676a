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
 * "tr.accounts" (mobile or email -> password), "tr.profiles" (mobile or email -> user JSON of that account),
 * "tr.codes" (mobile -> the verification code sent to it), "tr.receipts" (mobile -> the code the phone is to send
 * by SMS to SMS_NUMBER to register), "tr.inbox" (mobile -> the text of the last SMS the service received from it).
 */
public class TeldeRexRoutes implements StandInServer.Routes {

    /** The number the service receives registration SMS on. */
    static final String SMS_NUMBER = "10690000";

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
            case "doSendRegVerificationV2":
            case "doSendRegVerification":
            case "doSendVerification":
            case "doSendFindMobileVerification": {
                String mobile = req.param("Mobile");
                boolean known = s.store("tr.accounts").containsKey(mobile);
                if ("reg".equals(req.param("newType")) && known) {
                    JsonObject respon = new JsonObject();
                    respon.addProperty("respon", "DL");
                    return envelope(false, mobile + " is registered already", respon);
                }
                if (("fp".equals(req.param("newType")) || req.param("m").equals("doSendFindMobileVerification")) && !known) {
                    return fail(mobile + " is not registered");
                }
                s.store("tr.codes").put(mobile, String.valueOf(100000 + s.nextId()));
                return ok(null);
            }
            case "ConfirmationVerificationV2":
            case "OldUserConfirmationVerification":
            case "TieMobile":
            case "TieMobile2":
            case "SubmitUserInfo": {
                String mobile = req.param("Mobile");
                if (!String.valueOf(s.<String>store("tr.codes").get(mobile)).equals(req.param("verification"))) {
                    return fail("wrong verification code");
                }
                s.store("tr.codes").remove(mobile);
                String op = req.param("m");
                if (op.equals("SubmitUserInfo") && s.store("tr.accounts").containsKey(mobile)) {
                    return fail(mobile + " is registered already");
                }
                JsonObject user = op.startsWith("Confirmation") || op.equals("SubmitUserInfo") ? profile(s, mobile)
                        : users.containsKey(key) ? JsonParser.parseString(users.get(key)).getAsJsonObject() : null;
                if (user == null) {
                    return fail("not logged in");
                }
                user.addProperty("mobile", mobile);
                user.addProperty("authenticatemobile", true);
                if (req.param("UserPassword") != null) {
                    s.store("tr.accounts").put(mobile, req.param("UserPassword"));
                }
                s.store("tr.profiles").put(mobile, user.toString());
                users.put(key, user.toString());
                if (op.startsWith("TieMobile")) {
                    JsonObject done = new JsonObject();
                    done.addProperty("reason", mobile + " is bound to your account");
                    return ok(done);
                }
                return ok(sealedUser(s, key, user).toString());
            }
            case "GetRegisterReceiptInfo": {
                String code = String.valueOf(s.nextId() * 7919 % 1000000);
                s.store("tr.receipts").put(req.param("Mobile"), code);
                JsonObject info = new JsonObject();
                info.addProperty("itemObject", code);
                info.addProperty("itemName", SMS_NUMBER);
                return ok(info);
            }
            case "VerifyRegisterReceiptInfo":
            case "SubmitUserInfoByReceiptCode": {
                String mobile = req.param("Mobile");
                String code = s.<String>store("tr.receipts").get(mobile);
                if (code == null || !code.equals(s.store("tr.inbox").get(mobile))) {
                    return fail("no registration SMS received from " + mobile);
                }
                if (req.param("m").equals("VerifyRegisterReceiptInfo")) {
                    return ok(null);
                }
                if (!code.equals(req.param("ReceiptCode")) || s.store("tr.accounts").containsKey(mobile)) {
                    return fail("registration refused");
                }
                s.store("tr.receipts").remove(mobile);
                s.store("tr.accounts").put(mobile, req.param("UserPassword"));
                JsonObject user = profile(s, mobile);
                user.addProperty("mobile", mobile);
                s.store("tr.profiles").put(mobile, user.toString());
                users.put(key, user.toString());
                return ok(sealedUser(s, key, user).toString());
            }
            case "LoginV2": {
                String account = req.param("Account");
                if (!String.valueOf(req.param("UserPassword")).equals(s.store("tr.accounts").get(account))) {
                    return fail("wrong account or password");
                }
                JsonObject user = profile(s, account);
                users.put(key, user.toString());
                return ok(sealedUser(s, key, user).toString());
            }
            case "SendEmailAgainForGui": {
                JsonObject sent = new JsonObject();
                sent.addProperty("reason", "activation mail sent to " + req.param("Email"));
                return ok(sent);
            }
            default:
                return fail("unknown operation " + req.param("m"));
        }
    }

    /** The user of an account, a new one when the account has none yet. */
    private static JsonObject profile(StandInServer s, String account) {
        String json = s.<String>store("tr.profiles").get(account);
        if (json != null) {
            return JsonParser.parseString(json).getAsJsonObject();
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", s.nextId());
        user.addProperty("username", account);
        return user;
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
