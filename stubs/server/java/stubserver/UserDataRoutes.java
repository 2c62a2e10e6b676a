package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * STAND-IN routes of the user centre's dictionary service (base URL url.dict + /cdsw/default/),
 * written from com.drarorel.usercenter.network.services.UserDataService: areas by parent (0: the
 * provinces), and the hospitals and schools of an area. Data: stores "areas" (id -> {id, name,
 * parentAreaId}), "hospitals-dict" and "schools-dict" (id -> {id, name, areaId}); answers use the
 * envelope of PassportRoutes with resultStatus 0 (what the picker checks), lists of hospitals and
 * schools inside {data, total}.
 */
public class UserDataRoutes implements StandInServer.Routes {

    static final String DICT = "url.dict";

    @Override
    public void register(StandInServer s) {
        Map<String, JsonObject> areas = s.store("areas");
        s.route("GET", DICT, "/cdsw/default/data/area/sub/{parentId}", req ->
                ok(having(areas, "parentAreaId", req.param("parentId"))));
        s.route("GET", DICT, "/cdsw/default/data/hospital/{areaId}", req ->
                page(having(s.store("hospitals-dict"), "areaId", req.param("areaId"))));
        s.route("GET", DICT, "/cdsw/default/data/school/{areaId}", req ->
                page(having(s.store("schools-dict"), "areaId", req.param("areaId"))));
    }

    private static JsonArray having(Map<String, JsonObject> records, String field, String value) {
        JsonArray out = new JsonArray();
        synchronized (records) {
            for (JsonObject r : records.values()) {
                if (r.has(field) && value.equals(r.get(field).getAsString())) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    private static Map<String, Object> page(JsonArray list) {
        JsonObject page = new JsonObject();
        page.add("data", list);
        page.addProperty("total", list.size());
        return ok(page);
    }

    /** The dictionary's envelope: resultStatus 0 means success. */
    private static Map<String, Object> ok(Object data) {
        Map<String, Object> out = PassportRoutes.ok(data);
        out.put("resultStatus", 0);
        return out;
    }
}
