package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * STAND-IN for the old record servlets that the old main screen's services call (url.medchart), written from
 * service.DownloadUserTemplateService, SynchronizationGroupService and JsonMedicalRecordParsing:
 * - POST /CaseFolderSyncServletService/sync, form m=medicalrecordTempletList: {result, obj: [template fields]} of
 *   store("template-fields") (fieldUid -> {fieldUid, fieldName, fieldFormat, fieldSort, fieldType, status, userId, ...});
 * - POST /CaseFolderDataServletService/data?m=DownloadMedicalGroup: {result, obj: [groups]} of store("medical-groups")
 *   (uid -> {uid, groupName, userID, status, ...});
 * - POST /CaseFolderDataServletService/data?m=UploadMedicalGroup, form json (the hex of the UTF-8 JSON of the
 *   groups, uid as "UID"): stores each group by its uid, answers {result: true}.
 */
public class OldMainRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        Map<String, JsonObject> fields = s.store("template-fields");
        Map<String, JsonObject> groups = s.store("medical-groups");
        s.route("POST", "url.medchart", "/CaseFolderSyncServletService/sync", req -> {
            if (!"medicalrecordTempletList".equals(req.param("m"))) {
                return answer(false, null);
            }
            return answer(true, all(fields));
        });
        s.route("POST", "url.medchart", "/CaseFolderDataServletService/data", req -> {
            String m = req.param("m");
            if ("DownloadMedicalGroup".equals(m)) {
                return answer(true, all(groups));
            }
            if ("UploadMedicalGroup".equals(m)) {
                String json = new String(unhex(req.form().get("json")), StandardCharsets.UTF_8);
                for (com.google.gson.JsonElement g : JsonParser.parseString(json).getAsJsonArray()) {
                    JsonObject group = g.getAsJsonObject();   // the app sends its uid as "UID"
                    group.add("uid", group.remove("UID"));
                    groups.put(group.get("uid").getAsString(), group);
                }
                return answer(true, null);
            }
            return answer(false, null);
        });
    }

    private static JsonArray all(Map<String, JsonObject> store) {
        JsonArray out = new JsonArray();
        synchronized (store) {
            store.values().forEach(out::add);
        }
        return out;
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static JsonObject answer(boolean ok, JsonArray obj) {
        JsonObject out = new JsonObject();
        out.addProperty("result", ok);
        if (obj != null) {
            out.add("obj", obj);
        }
        return out;
    }
}
