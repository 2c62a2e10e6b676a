package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * STAND-IN routes for the patch loader com.welveza.Zeus (url.update):
 * POST /api/hotfix/patch (form clientType, targetVersion, patchVersion) answers
 * {"result": true, "obj": {patchVersion, fileUrl, signature, inBackground}} when a newer patch is
 * published for targetVersion, else {"result": true, "obj": null};
 * GET /patch/{name} serves the published file. Publish with {@link #publish}.
 */
public class ZeusPatchRoutes implements StandInServer.Routes {

    /** Publishes a patch for an app version; signature is the file's MD5 (hex). */
    public static void publish(StandInServer s, String targetVersion, int patchVersion, byte[] file,
                               String signature, boolean inBackground) {
        String name = targetVersion + "-" + patchVersion + ".jar";
        s.<byte[]>store("patch_files").put(name, file);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("patchVersion", patchVersion);
        info.put("fileUrl", s.baseUrl("url.update") + "patch/" + name);
        info.put("signature", signature);
        info.put("inBackground", inBackground);
        s.<Map<String, Object>>store("patches").put(targetVersion, info);
    }

    @Override
    public void register(StandInServer s) {
        s.route("POST", "url.update", "/api/hotfix/patch", req -> {
            Map<String, Object> info = s.<Map<String, Object>>store("patches").get(req.param("targetVersion"));
            String have = req.param("patchVersion");
            int current = have == null || have.isEmpty() ? 0 : Integer.parseInt(have);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("result", true);
            answer.put("obj", info != null && (Integer) info.get("patchVersion") > current ? info : null);
            return StandInServer.GSON.toJson(answer);
        });
        s.route("GET", "url.update", "/patch/{name}", req -> {
            byte[] file = s.<byte[]>store("patch_files").get(req.param("name"));
            return file == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setBody(new Buffer().write(file));
        });
    }
}
