package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * STAND-IN routes of the user centre's dictionary service (base URL url.dict + /cdsw/default/),
 * written from com.drarorel.usercenter.network.services.UserDataService: areas by parent (0: the
 * provinces), the hospitals and schools of an area, departments by parent, titles by role. Data:
 * stores "areas" (id -> {id, name, parentAreaId}), "hospitals-dict" and "schools-dict" (id -> {id,
 * name, areaId}), "departments" (id -> {id, name, parentId, totalLeaves}), "titles" (id -> {id,
 * name, roleId}), "majors" (id -> {id, name}); answers use the envelope of PassportRoutes, for
 * areas, hospitals, schools and majors with resultStatus 0 (what their picker checks), lists of
 * hospitals, schools and majors inside {data, total}. A search (keyword, start row, page size)
 * finds the names that hold the keyword in the area or the areas under it (area 0: everywhere).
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
        s.route("GET", DICT, "/cdsw/default/data/hospital/{areaId}/{keyword}/{index}/{size}", req ->
                search(areas, s.store("hospitals-dict"), req));
        s.route("GET", DICT, "/cdsw/default/data/school/{areaId}/{keyword}/{index}/{size}", req ->
                search(areas, s.store("schools-dict"), req));
        s.route("GET", DICT, "/cdsw/default/data/school/0/major", req ->
                page(having(s.store("majors"), null, null)));
        // departments under a parent (0: first level) and the titles of a role, in the plain
        // envelope of the user centre's other services
        s.route("GET", DICT, "/cdsw/default/data/department/sub/{parentId}", req ->
                PassportRoutes.ok(having(s.store("departments"), "parentId", req.param("parentId"))));
        s.route("GET", DICT, "/cdsw/default/data/user/spec/{roleId}/title", req ->
                PassportRoutes.ok(having(s.store("titles"), "roleId", req.param("roleId"))));
    }

    private static JsonArray having(Map<String, JsonObject> records, String field, String value) {
        JsonArray out = new JsonArray();
        synchronized (records) {
            for (JsonObject r : records.values()) {
                if (field == null || r.has(field) && value.equals(r.get(field).getAsString())) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    private static Map<String, Object> page(JsonArray list) {
        return page(list, list.size());
    }

    private static Map<String, Object> page(JsonArray list, int total) {
        JsonObject page = new JsonObject();
        page.add("data", list);
        page.addProperty("total", total);
        return ok(page);
    }

    /** One page of the records whose name holds the keyword, in the area or below it. */
    private static Map<String, Object> search(Map<String, JsonObject> areas, Map<String, JsonObject> records,
                                              StandInServer.Request req) {
        String area = req.param("areaId");
        String keyword = req.param("keyword");
        JsonArray found = new JsonArray();
        synchronized (records) {
            for (JsonObject r : records.values()) {
                if (r.get("name").getAsString().contains(keyword) && within(areas, r.get("areaId").getAsString(), area)) {
                    found.add(r);
                }
            }
        }
        int from = Math.min(Integer.parseInt(req.param("index")), found.size());
        int to = Math.min(from + Integer.parseInt(req.param("size")), found.size());
        JsonArray rows = new JsonArray();
        for (int i = from; i < to; i++) {
            rows.add(found.get(i));
        }
        return page(rows, found.size());
    }

    /** Whether the area is the wanted one or lies under it ("0" holds every area). */
    private static boolean within(Map<String, JsonObject> areas, String area, String wanted) {
        if (wanted.equals("0")) {
            return true;
        }
        for (int depth = 0; area != null && depth < 10; depth++) {
            if (wanted.equals(area)) {
                return true;
            }
            JsonObject rec = areas.get(area);
            area = rec == null ? null : rec.get("parentAreaId").getAsString();
        }
        return false;
    }

    /** The dictionary's envelope: resultStatus 0 means success. */
    private static Map<String, Object> ok(Object data) {
        Map<String, Object> out = PassportRoutes.ok(data);
        out.put("resultStatus", 0);
        return out;
    }
}
