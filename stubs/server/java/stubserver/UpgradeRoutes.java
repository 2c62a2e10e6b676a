package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * STAND-IN for the app upgrade lookup of the task service (url.ocean), written from
 * ApplicationLifecycleCallback.getUpgradeInfo / TaskMan.findUpgradeInfo: POST /api/app/upgrade with a
 * ralphlib.module.RequestAppUpgrade {appName, platform, deviceId, versionCode, version} answers
 * {code: 200, data: AppUpgrade} when store("app-upgrades") holds, for that app name, a version whose
 * "versionCode" is above the caller's; data is null when the caller is up to date.
 */
public class UpgradeRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        Map<String, JsonObject> upgrades = s.store("app-upgrades");
        s.route("POST", "url.ocean", "/api/app/upgrade", req -> {
            JsonObject asked = req.json();
            JsonObject offered = upgrades.get(asked.get("appName").getAsString());
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            if (offered != null && offered.get("versionCode").getAsInt() > asked.get("versionCode").getAsInt()) {
                answer.add("data", offered);
            }
            return answer;
        });
    }
}
