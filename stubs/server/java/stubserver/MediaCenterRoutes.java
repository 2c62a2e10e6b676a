package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the media center's upload-credential service (base URL url.media_center), called
 * by com.obleren.commonservice.CommonMediaCenterTool: POST /oss/client/credentials/single with
 * {scene, fileName} and /oss/client/credentials/batch with {scene, fileNames}. Each answer is a
 * fresh temporary credential (kept in store("oss-credentials"), token -> credential) for a
 * storage path under the scene: {@code <scene>/<id>/<fileName>}; fileUrl is where this server
 * serves that path (prefix url.media_center, /files/...). Envelope: {succeed, resultStatus,
 * reason, data}, as com.obleren.commonservice.network.HttpResult reads it.
 */
public class MediaCenterRoutes implements StandInServer.Routes {

    static final String MEDIA = "url.media_center";
    static final long VALID_SECONDS = 1800;

    @Override
    public void register(StandInServer s) {
        Map<String, Map<String, Object>> issued = s.store("oss-credentials");
        s.route("POST", MEDIA, "/oss/client/credentials/single", req -> {
            JsonObject body = req.json();
            String scene = str(body, "scene");
            String fileName = str(body, "fileName");
            if (scene == null || fileName == null) {
                return envelope(false, 400, "scene and fileName are required", null);
            }
            Map<String, Object> cred = credential(s, scene);
            cred.putAll(file(s, scene, fileName));
            issued.put(token(cred), cred);
            return envelope(true, 200, "", cred);
        });
        s.route("POST", MEDIA, "/oss/client/credentials/batch", req -> {
            JsonObject body = req.json();
            String scene = str(body, "scene");
            if (scene == null || !body.has("fileNames") || !body.get("fileNames").isJsonArray()
                    || body.getAsJsonArray("fileNames").size() == 0) {
                return envelope(false, 400, "scene and fileNames are required", null);
            }
            Map<String, Object> cred = credential(s, scene);
            List<Map<String, Object>> files = new ArrayList<>();
            for (JsonElement name : body.getAsJsonArray("fileNames")) {
                files.add(file(s, scene, name.getAsString()));
            }
            cred.put("fileInfo", files);
            issued.put(token(cred), cred);
            return envelope(true, 200, "", cred);
        });
    }

    /** Temporary keys of the storage channel, valid for VALID_SECONDS from now. */
    private static Map<String, Object> credential(StandInServer s, String scene) {
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> channel = new LinkedHashMap<>();
        channel.put("channelType", "TENCENT");
        channel.put("token", UUID.randomUUID().toString());
        channel.put("tmpSecretId", "id-" + s.nextId());
        channel.put("tmpSecretKey", UUID.randomUUID().toString());
        channel.put("sessionToken", UUID.randomUUID().toString());
        channel.put("startTime", now);
        channel.put("expiredTime", now + VALID_SECONDS);
        Map<String, Object> cred = new LinkedHashMap<>();
        cred.put("channel", channel);
        cred.put("region", "local");
        cred.put("bucket", scene);
        return cred;
    }

    private static Map<String, Object> file(StandInServer s, String scene, String fileName) {
        String path = scene + "/" + s.nextId() + "/" + fileName;
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("fileName", fileName);
        file.put("filePath", path);
        file.put("fileUrl", s.baseUrl(MEDIA) + "files/" + path);
        file.put("saveUrl", path);
        return file;
    }

    @SuppressWarnings("unchecked")
    private static String token(Map<String, Object> cred) {
        return (String) ((Map<String, Object>) cred.get("channel")).get("token");
    }

    static Map<String, Object> envelope(boolean succeed, int status, String reason, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("succeed", succeed);
        m.put("resultStatus", status);
        m.put("reason", reason);
        m.put("data", data);
        return m;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}
