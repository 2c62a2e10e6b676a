package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * STAND-IN for the record service's calls of the records jobs ([N]), written from
 * com.drarorel.dossier.http.HttpServese and util.AppUrls (base url.medchart + "/casefolder-medical").
 * Replies are in the envelope that followup.domain.BaseJsonResult reads ({@code result}, {@code obj}).
 * The caller is the user of its X-User-Token in store("tokens") (see PassportRoutes).
 * Data: store("record-templates") (user id -> the user's template fields, a JSON array as
 * json.JsonUtil.getJsonTemplateField writes it and JsonMedicalRecordParsing.getJsonUserTemplateField reads it).
 * - GET template/download: the caller's fields.
 * - POST template/upload (form json = all the caller's fields): keeps them in place of the old ones.
 */
public class RecordsRoutes implements StandInServer.Routes {
    private static final String BASE = "url.medchart";
    private static final String PATH = "/casefolder-medical/";

    @Override
    public void register(StandInServer s) {
        Map<String, String> tokens = s.store("tokens");
        Map<String, JsonArray> templates = s.store("record-templates");
        s.route("GET", BASE, PATH + "template/download", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            if (user == null || user.isEmpty()) {
                return envelope(false, null);
            }
            JsonArray fields = templates.get(user);
            return envelope(true, fields == null ? new JsonArray() : fields);
        });
        s.route("POST", BASE, PATH + "template/upload", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            if (user == null || user.isEmpty()) {
                return envelope(false, null);
            }
            templates.put(user, JsonParser.parseString(req.param("json")).getAsJsonArray());
            return envelope(true, null);
        });
    }

    static JsonObject envelope(boolean result, com.google.gson.JsonElement obj) {
        JsonObject out = new JsonObject();
        out.addProperty("result", result);
        if (obj != null) {
            out.add("obj", obj);
        }
        return out;
    }
}
