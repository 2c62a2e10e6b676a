package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * STAND-IN for binding a WeChat account to the doctor's wallet (url.www), written from
 * HttpServese.bindWeixinId and WXOauthActivity: POST /rest/user/bindWeixin (form sessionKey, code)
 * binds the WeChat account that the sign-in code names (no WeChat server here: the code stands for
 * the account) to the signed-in user, in store("weixin-binds") (sessionKey -> WeixinBindResult).
 * The answer is the old www envelope {"resultObj": {result, reason}, "obj": {weixinNickname,
 * weixinAvatar, boundState}}: boundState "1" on the first bind, "2" when the user was bound already.
 * No code or no session: result false.
 */
public class WeixinBindRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        Map<String, JsonObject> binds = s.store("weixin-binds");
        s.route("POST", "url.www", "/rest/user/bindWeixin", req -> {
            String user = req.param("sessionKey");
            String code = req.param("code");
            JsonObject status = new JsonObject();
            JsonObject answer = new JsonObject();
            answer.add("resultObj", status);
            if (user == null || code == null || code.isEmpty()) {
                status.addProperty("result", false);
                status.addProperty("reason", user == null ? "not signed in" : "no code");
                return answer;
            }
            JsonObject bound = binds.get(user);
            if (bound == null) {
                bound = new JsonObject();
                bound.addProperty("weixinNickname", "wx-" + code);
                bound.addProperty("weixinAvatar", "");
                bound.addProperty("boundState", "1");
                binds.put(user, bound);
            } else {
                bound = bound.deepCopy();
                bound.addProperty("boundState", "2");
            }
            status.addProperty("result", true);
            answer.add("obj", bound);
            return answer;
        });
    }
}
