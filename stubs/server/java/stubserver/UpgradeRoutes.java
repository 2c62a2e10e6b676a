package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * STAND-IN for the app upgrade lookup of the task service (url.ocean), written from
 * ApplicationLifecycleCallback.getUpgradeInfo / TaskMan.findUpgradeInfo: POST /api/app/upgrade with a
 * ralphlib.module.RequestAppUpgrade {appName, platform, deviceId, versionCode, version} answers
 * {code: 200, data: AppUpgrade} when store("app-upgrades") holds, for that app name, a version whose
 * "versionCode" is above the caller's; data is null when the caller is up to date.
 * Also the old update check of url.www, written from HttpServese.checkUpdateInfo (GET) and
 * CommonProHttpRequestService.ApkUpdateServcice (POST form versionCode, versionName, appName):
 * /rest/conf/checkUpdate answers {result: true, obj: {updateStatus, url, title, message}} from
 * store("app-versions") (key "android"); a POST whose versionCode is not below the offered one gets
 * updateStatus 0 (latest). Nothing offered: {result: false}.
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
        Map<String, JsonObject> versions = s.store("app-versions");
        StandInServer.Handler check = req -> {
            JsonObject offered = versions.get("android");
            JsonObject answer = new JsonObject();
            answer.addProperty("result", offered != null);
            if (offered != null) {
                JsonObject obj = offered.deepCopy();
                String asked = req.param("versionCode");
                if (asked != null && Integer.parseInt(asked) >= offered.get("versionCode").getAsInt()) {
                    obj.addProperty("updateStatus", 0);
                }
                answer.add("obj", obj);
            }
            return answer;
        };
        s.route("GET", "url.www", "/rest/conf/checkUpdate", check);
        s.route("POST", "url.www", "/rest/conf/checkUpdate", check);
    }
}
