package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * STAND-IN routes of the welveza lower modules:
 * <ul>
 * <li>url.statistics POST /data: the tracker's batch {"events": [url-encoded query, ...]}
 * (com.welveza.statistics.tools.HttpUtils); each event is decoded and kept in store("track-events").</li>
 * <li>cos PUT /{bucket}/{key}: the Tencent COS stand-in (stubs/java com.tencent.cos) uploads here
 * with the temporary credentials that MediaCenterRoutes issued (Authorization = tmpSecretId,
 * x-cos-security-token = sessionToken); the bytes go to store("oss-files") under the key, and
 * url.media_center GET /files/... serves them at the credentials' fileUrl.</li>
 * </ul>
 */
public class WelvezaLowerRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        Map<String, Map<String, String>> events = s.store("track-events");
        s.route("POST", "url.statistics", "/data", req -> {
            JsonElement list = req.json().get("events");
            if (list == null || !list.isJsonArray()) {
                return new MockResponse().setResponseCode(400);
            }
            for (JsonElement e : (JsonArray) list) {
                Map<String, String> event = new LinkedHashMap<>();
                for (String pair : e.getAsString().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        event.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                events.put(String.valueOf(s.nextId()), event);
            }
            return new MockResponse().setResponseCode(204);
        });

        Map<String, byte[]> files = s.store("oss-files");
        s.route("PUT", "cos", "/{bucket}/{key}", req -> {
            if (!issued(s, req.header("Authorization"), req.header("x-cos-security-token"))) {
                return new MockResponse().setResponseCode(403).setBody("unknown or expired credentials");
            }
            files.put(req.param("key"), req.raw.getBody().clone().readByteArray());
            return new MockResponse().setResponseCode(200);
        });
        s.route("GET", MediaCenterRoutes.MEDIA, "/files/{scene}/{id}/{name}", req -> {
            byte[] data = files.get(req.param("scene") + "/" + req.param("id") + "/" + req.param("name"));
            return data == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setBody(new Buffer().write(data));
        });
    }

    /** True if the media center issued these keys and they have not expired. */
    @SuppressWarnings("unchecked")
    private static boolean issued(StandInServer s, String secretId, String sessionToken) {
        long now = System.currentTimeMillis() / 1000;
        List<Map<String, Object>> all;
        Map<String, Map<String, Object>> store = s.store("oss-credentials");
        synchronized (store) {
            all = new ArrayList<>(store.values());
        }
        for (Map<String, Object> cred : all) {
            Map<String, Object> channel = (Map<String, Object>) cred.get("channel");
            if (channel.get("tmpSecretId").equals(secretId) && channel.get("sessionToken").equals(sessionToken)
                    && ((Number) channel.get("expiredTime")).longValue() > now) {
                return true;
            }
        }
        return false;
    }
}
