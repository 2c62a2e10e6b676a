package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the user's publish / collect / history service (base URL url.config_center),
 * written from com.obleren.userinfoconfig.http.UserInfoApi. Data: store("resource-types") (type
 * name -> its label; "all" names every type), store("resources") ("type/id" -> an item as
 * UserInfoResultBean reads it), store("posts") (id -> a post, with "userId" of its author; the
 * caller is the user of its X-User-Token in store("tokens"), see PassportRoutes). The user's
 * actions are kept in store("view-history") and store("collects") ("type/id" -> the resource).
 * Lists are paged (page from 1, pageSize), newest first; {totalCount, list}.
 * Envelope {succeed, resultStatus, reason, data} (userinfoconfig.http.HttpResult).
 */
public class UserInfoRoutes implements StandInServer.Routes {

    static final String CONFIG = "url.config_center";

    @Override
    public void register(StandInServer s) {
        Map<String, String> types = s.store("resource-types");
        Map<String, JsonObject> resources = s.store("resources");
        Map<String, JsonObject> history = s.store("view-history");
        Map<String, JsonObject> collects = s.store("collects");
        Map<String, JsonObject> posts = s.store("posts");
        Map<String, String> tokens = s.store("tokens");

        s.route("PUT", CONFIG, "/api/view/history", req -> {
            String key = key(req.json());
            JsonObject item = resources.get(key);
            if (item == null) {
                return MessageCentreRoutes.fail("no such resource");
            }
            history.remove(key);
            history.put(key, item);
            return MessageCentreRoutes.ok(new JsonObject());
        });
        s.route("PUT", CONFIG, "/api/collect", req -> {
            JsonObject body = req.json();
            String key = key(body);
            JsonObject item = resources.get(key);
            if (item == null) {
                return MessageCentreRoutes.fail("no such resource");
            }
            if ("collect".equals(body.get("action").getAsString())) {
                collects.put(key, item);
            } else {
                collects.remove(key);
            }
            return MessageCentreRoutes.ok(new JsonObject());
        });
        s.route("GET", CONFIG, "/api/collect/{type}/{id}/status", req -> {
            JsonObject status = new JsonObject();
            status.addProperty("collectStatus", collects.containsKey(req.param("type") + "/" + req.param("id")));
            return MessageCentreRoutes.ok(status);
        });
        s.route("DELETE", CONFIG, "/api/collect/{type}/favorite/{favoriteId}", req -> {
            String key = req.param("type") + "/" + req.param("favoriteId");
            return MessageCentreRoutes.ok(new com.google.gson.JsonPrimitive(collects.remove(key) != null));
        });
        s.route("GET", CONFIG, "/api/view/history/category", req -> MessageCentreRoutes.ok(categories(types, history)));
        s.route("GET", CONFIG, "/api/collect/category", req -> MessageCentreRoutes.ok(categories(types, collects)));
        s.route("GET", CONFIG, "/api/view/history/{type}/detail", req -> MessageCentreRoutes.ok(page(ofType(history, req.param("type")), req)));
        s.route("GET", CONFIG, "/api/collect/{type}/detail", req -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject item : ofType(collects, req.param("type"))) {
                JsonObject copy = item.deepCopy();
                copy.addProperty("collectStatus", true);
                items.add(copy);
            }
            return MessageCentreRoutes.ok(page(items, req));
        });
        s.route("GET", CONFIG, "/api/medical/discuss/post/list", req -> {
            String user = tokens.get(String.valueOf(req.header("X-User-Token")));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject post : new ArrayList<>(posts.values())) {
                if (user != null && user.equals(post.get("userId").getAsString())) {
                    mine.add(0, post);
                }
            }
            return MessageCentreRoutes.ok(page(mine, req));
        });
    }

    private static String key(JsonObject body) {
        return body.get("type").getAsString() + "/" + body.get("id").getAsString();
    }

    /** "all" and every type that has entries, with their labels. */
    private static JsonArray categories(Map<String, String> types, Map<String, JsonObject> entries) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> t : new LinkedHashMap<>(types).entrySet()) {
            if ("all".equals(t.getKey()) || !ofType(entries, t.getKey()).isEmpty()) {
                JsonObject c = new JsonObject();
                c.addProperty("name", t.getKey());
                c.addProperty("desc", t.getValue());
                out.add(c);
            }
        }
        return out;
    }

    /** The entries of a type ("all": every one), newest first. */
    private static List<JsonObject> ofType(Map<String, JsonObject> entries, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : new ArrayList<>(entries.entrySet())) {
            if ("all".equals(type) || e.getKey().startsWith(type + "/")) {
                out.add(0, e.getValue());
            }
        }
        return out;
    }

    private static JsonObject page(List<JsonObject> items, StandInServer.Request req) {
        int page = Integer.parseInt(req.param("page"));
        int size = Integer.parseInt(req.param("pageSize"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            list.add(items.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalCount", items.size());
        result.add("list", list);
        return result;
    }
}
