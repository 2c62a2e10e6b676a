package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * STAND-IN for the push service (base URL url.push), written from com.welveza.push.network.PushService
 * and XSLPushManager.bindToWelveza: POST /push_service/device/bind (form sign, token, channelType,
 * permission) binds the device's push token to the signed-in user (header X-User-Token); the device
 * lands in store("push-devices") (push token -> {channelType, permission, userToken}). A bind without
 * a token is refused. Envelope {succeed, reason, data} (push.model.BaseJsonResult).
 */
public class PushRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        Map<String, JsonObject> devices = s.store("push-devices");
        s.route("POST", "url.push", "/push_service/device/bind", req -> {
            JsonObject answer = new JsonObject();
            String token = req.param("token");
            if (token == null || token.isEmpty() || req.param("sign") == null) {
                answer.addProperty("succeed", false);
                answer.addProperty("reason", "no device token");
                return answer;
            }
            JsonObject device = new JsonObject();
            device.addProperty("channelType", req.param("channelType"));
            device.addProperty("permission", req.param("permission"));
            device.addProperty("userToken", req.header("X-User-Token"));
            devices.put(token, device);
            answer.addProperty("succeed", true);
            return answer;
        });
    }
}
