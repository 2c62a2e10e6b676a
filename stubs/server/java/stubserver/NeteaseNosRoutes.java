package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * STAND-IN routes for the Netease NOS video upload service, reached by the NOS
 * stand-in (stubs/java com.netease.vcloudnosupload.NOSUpload) at the setting "nos.endpoint":
 * <ul>
 * <li>nos POST /vod/upload/init: needs the AppKey, AccId and Token headers; issues a bucket, an object name
 * and an upload token (xNosToken), kept in store("nos-uploads").</li>
 * <li>nos PUT /vod/upload/{bucket}/{object}: with the x-nos-token issued for that object; keeps the bytes in
 * store("nos-files") and gives the object a vid. GET /vod/upload/{bucket}/{object} serves the bytes back.</li>
 * <li>nos POST /vod/upload/query {"objectNames": [...]}: {"items": [{"objectName", "vid"}]} of uploaded
 * objects; 404 if one of them is not uploaded.</li>
 * </ul>
 * The paths start with fixed segments so that prefix-less requests of other clients never match them.
 */
public class NeteaseNosRoutes implements StandInServer.Routes {
    static final String NOS = "nos";
    private static final String BUCKET = "vod-upload";

    @Override
    public void register(StandInServer s) {
        Map<String, String> tokens = s.store("nos-uploads");
        Map<String, byte[]> files = s.store("nos-files");
        Map<String, String> vids = s.store("nos-vids");
        s.route("POST", NOS, "/vod/upload/init", req -> {
            if (empty(req.header("AppKey")) || empty(req.header("AccId")) || empty(req.header("Token"))) {
                return new MockResponse().setResponseCode(401).setBody("missing credentials");
            }
            String object = s.nextId() + "-" + req.json().get("originFileName").getAsString();
            String token = UUID.randomUUID().toString();
            tokens.put(BUCKET + "/" + object, token);
            JsonObject ret = new JsonObject();
            ret.addProperty("bucket", BUCKET);
            ret.addProperty("object", object);
            ret.addProperty("xNosToken", token);
            return ret;
        });
        s.route("PUT", NOS, "/vod/upload/{bucket}/{object}", req -> {
            String path = req.param("bucket") + "/" + req.param("object");
            String token = tokens.get(path);
            if (token == null || !token.equals(req.header("x-nos-token"))) {
                return new MockResponse().setResponseCode(403).setBody("unknown upload token");
            }
            files.put(path, req.raw.getBody().clone().readByteArray());
            vids.put(req.param("object"), String.valueOf(s.nextId()));
            return new MockResponse().setResponseCode(200);
        });
        s.route("GET", NOS, "/vod/upload/{bucket}/{object}", req -> {
            byte[] data = files.get(req.param("bucket") + "/" + req.param("object"));
            return data == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setBody(new Buffer().write(data));
        });
        s.route("POST", NOS, "/vod/upload/query", req -> {
            JsonArray items = new JsonArray();
            for (JsonElement name : req.json().getAsJsonArray("objectNames")) {
                String vid = vids.get(name.getAsString());
                if (vid == null) {
                    return new MockResponse().setResponseCode(404).setBody("not uploaded: " + name.getAsString());
                }
                JsonObject item = new JsonObject();
                item.addProperty("objectName", name.getAsString());
                item.addProperty("vid", vid);
                items.add(item);
            }
            JsonObject ret = new JsonObject();
            ret.add("items", items);
            return ret;
        });
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
