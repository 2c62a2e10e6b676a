package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * STAND-IN routes for the course video backend that io.pelvano.gopro.network.VideoService
 * calls at the setting url.bm_base (its paths start with "/", so they arrive without the prefix):
 * <ul>
 * <li>GET /api/be/video/token: needs X-User-Token; {"data": {AppKey, Token, Accid, TransCallbackUrl}}, the
 * NOS account that NeteaseNosRoutes accepts.</li>
 * <li>POST /api/be/mobile-video/save {pptUid, vid, title, pageRecordTime}: binds a vid that NOS gave to
 * the ppt (kept in store("course-videos"), vid -> body); {"data": {"success": false}} for an unknown vid.</li>
 * </ul>
 */
public class CourseVideoRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        Map<String, String> vids = s.store("nos-vids");
        Map<String, JsonObject> saved = s.store("course-videos");
        s.route("GET", "url.bm_base", "/api/be/video/token", req -> {
            String user = req.header("X-User-Token");
            if (user == null || user.isEmpty()) {
                return new MockResponse().setResponseCode(401);
            }
            JsonObject data = new JsonObject();
            data.addProperty("AppKey", "app-" + s.nextId());
            data.addProperty("Token", user);
            data.addProperty("Accid", "acc-" + s.nextId());
            data.addProperty("TransCallbackUrl", s.baseUrl("url.bm_base") + "api/be/video/transcoded");
            return envelope(data);
        });
        s.route("POST", "url.bm_base", "/api/be/mobile-video/save", req -> {
            JsonObject body = req.json();
            boolean known = vids.containsValue(body.get("vid").getAsString()) && body.has("pptUid");
            if (known) {
                saved.put(body.get("vid").getAsString(), body);
            }
            JsonObject data = new JsonObject();
            data.addProperty("success", known);
            return envelope(data);
        });
    }

    private static JsonObject envelope(JsonObject data) {
        JsonObject ret = new JsonObject();
        ret.add("data", data);
        return ret;
    }
}
