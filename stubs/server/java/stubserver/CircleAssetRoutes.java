package stubserver;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * STAND-IN for the discussion circle's web-asset service (base URL url.medical_circle), written
 * from com.welveza.discussioncircle.DiscussionCircleService:
 * - GET /api/check/version?version=V (header sessionKey): {result, obj{version, path, md5,
 *   needUpdate}} for the newest package published in store("circle-assets") (version -> zip
 *   bytes, in publishing order); needUpdate when the app's version V is not that one.
 * - GET /assets/{version}.zip: the package's bytes.
 */
public class CircleAssetRoutes implements StandInServer.Routes {

    static final String QUAN = "url.medical_circle";

    @Override
    public void register(StandInServer s) {
        Map<String, byte[]> assets = s.store("circle-assets");
        s.route("GET", QUAN, "/api/check/version", req -> {
            JsonObject answer = new JsonObject();
            List<String> versions = new ArrayList<>(assets.keySet());
            if (versions.isEmpty()) {
                answer.addProperty("result", false);
                return answer.toString();
            }
            String newest = versions.get(versions.size() - 1);
            JsonObject obj = new JsonObject();
            obj.addProperty("version", newest);
            obj.addProperty("path", s.baseUrl(QUAN) + "assets/" + newest + ".zip");
            obj.addProperty("md5", md5(assets.get(newest)));
            obj.addProperty("needUpdate", !newest.equals(req.param("version")));
            answer.addProperty("result", true);
            answer.add("obj", obj);
            return answer.toString();
        });
        s.route("GET", QUAN, "/assets/{file}", req -> {
            String file = req.param("file");
            byte[] zip = file.endsWith(".zip") ? assets.get(file.substring(0, file.length() - 4)) : null;
            if (zip == null) {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(zip));
        });
    }

    static String md5(byte[] bytes) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
        return String.format("%032x", new BigInteger(1, d));
    }
}
