package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * STAND-IN route of the credits service (base URL url.credits), written from
 * com.drarorel.usercenter.network.services.CreditsServices: setting the wallet PIN with the SMS code
 * of the scene PASSWORD_LOCK sent to the user's mobile (the account that isn't an email). Data:
 * store "wallet-pins" (user id -> the PIN as the app sends it, an MD5 hex); PassportRoutes'
 * "tokens", "accounts", "captchas".
 */
public class CreditsRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        Map<String, String> tokens = s.store("tokens");
        Map<String, JsonObject> accounts = s.store("accounts");
        Map<String, String> captchas = s.store("captchas");
        s.route("POST", "url.credits", "/casefolder-credits/balance/wallet_password/set_pass", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            if (user == null || user.isEmpty()) {
                return PassportRoutes.fail(401, "not logged in");
            }
            JsonObject in = req.json();
            String mobile = null;
            synchronized (accounts) {
                // the user's mobile: an email bound to the same user gets no SMS
                for (Map.Entry<String, JsonObject> a : accounts.entrySet()) {
                    JsonObject rec = a.getValue();
                    if (user.equals(rec.get("userId").getAsString())
                            && !(rec.has("type") && "EMAIL".equals(rec.get("type").getAsString()))) {
                        mobile = a.getKey();
                    }
                }
            }
            String code = captchas.get("PASSWORD_LOCK/" + mobile);
            if (code == null || !code.equals(in.get("captcha").getAsString())) {
                return PassportRoutes.fail(400, "wrong verification code");
            }
            captchas.remove("PASSWORD_LOCK/" + mobile);
            s.<String>store("wallet-pins").put(user, in.get("password").getAsString());
            return PassportRoutes.ok("");
        });
    }
}
