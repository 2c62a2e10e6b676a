package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the message centre (base URL url.xmb_base), written from
 * com.pribelio.notification.service.NotificationService. Data: store("message-tags") (folder id ->
 * {id, name, icon}) and store("messages") (message id -> a message as NotificationBean reads it:
 * {id, styleId, readFlag, messageTagId, priority, content{title, ...}, createdTimestamp}).
 * - GET /message/v2/default/tag: the folders, each with its unread count and newest message.
 * - GET /message/v2/{tag}/{lastId}/next: the newest page (lastId 0) or the messages newer than
 *   lastId; .../prev: the page older than lastId. Newest first, PAGE messages a page.
 * - POST /message/v2/default/read ?messageTagId&messageComponentId&messageId: marks one read;
 *   POST /message/v2/default/read/{tag}/{start}/{end}: marks the folder's ids start..end read;
 *   GET /message/v2/default/read ?messageId: its read flag.
 * - GET /message/v2/default/high_plus/unread: unread messages of priority HIGH_PLUS and above.
 * - POST /message/v2/component/{messageId}/{componentId}: the action of a message's button (the
 *   url of its content.components[]); the message's readFlag becomes the component id (as the
 *   app reads it: that button was acted on). Answers 204.
 * Envelope {succeed, resultStatus, reason, data} (pribelio.notification.bean.HttpResult).
 */
public class MessageCentreRoutes implements StandInServer.Routes {

    static final String XMB = "url.xmb_base";
    static final int PAGE = 20;
    static final int HIGH_PLUS = 3;

    @Override
    public void register(StandInServer s) {
        Map<String, JsonObject> tags = s.store("message-tags");
        Map<String, JsonObject> messages = s.store("messages");
        s.route("GET", XMB, "/message/v2/default/tag", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject tag : new ArrayList<>(tags.values())) {
                JsonObject folder = tag.deepCopy();
                int unread = 0;
                JsonObject newest = null;
                for (JsonObject m : inTag(messages, tag.get("id").getAsLong())) {
                    if (m.get("readFlag").getAsInt() == 0) {
                        unread++;
                    }
                    if (newest == null) {
                        newest = m;
                    }
                }
                folder.addProperty("unreadTotal", unread);
                if (newest != null) {
                    JsonObject summary = new JsonObject();
                    summary.addProperty("text", newest.getAsJsonObject("content").get("title").getAsString());
                    summary.addProperty("createdTimestamp", newest.get("createdTimestamp").getAsLong());
                    folder.add("lastMessageSummary", summary);
                }
                out.add(folder);
            }
            return ok(out);
        });
        s.route("GET", XMB, "/message/v2/default/read", req -> {
            JsonObject m = messages.get(req.param("messageId"));
            if (m == null) {
                return fail("no such message");
            }
            JsonObject flag = new JsonObject();
            flag.add("messageId", m.get("id"));
            flag.add("readFlag", m.get("readFlag"));
            return ok(flag);
        });
        s.route("POST", XMB, "/message/v2/default/read", req -> {
            JsonObject m = messages.get(req.param("messageId"));
            if (m == null || m.get("messageTagId").getAsLong() != Long.parseLong(req.param("messageTagId"))) {
                return fail("no such message in this folder");
            }
            m.addProperty("readFlag", 1);
            return ok(null);
        });
        s.route("POST", XMB, "/message/v2/default/read/{tag}/{start}/{end}", req -> {
            long start = Long.parseLong(req.param("start"));
            long end = Long.parseLong(req.param("end"));
            for (JsonObject m : inTag(messages, Long.parseLong(req.param("tag")))) {
                long id = m.get("id").getAsLong();
                if (id >= Math.min(start, end) && id <= Math.max(start, end)) {
                    m.addProperty("readFlag", 1);
                }
            }
            return ok(null);
        });
        s.route("GET", XMB, "/message/v2/default/high_plus/unread", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject m : new ArrayList<>(messages.values())) {
                if (m.get("readFlag").getAsInt() == 0 && m.get("priority").getAsInt() >= HIGH_PLUS) {
                    out.add(m);
                }
            }
            return ok(out);
        });
        s.route("POST", XMB, "/message/v2/component/{messageId}/{componentId}", req -> {
            JsonObject m = messages.get(req.param("messageId"));
            if (m == null) {
                return new okhttp3.mockwebserver.MockResponse().setResponseCode(404);
            }
            m.addProperty("readFlag", Integer.parseInt(req.param("componentId")));
            return new okhttp3.mockwebserver.MockResponse().setResponseCode(204);
        });
        s.route("GET", XMB, "/message/v2/{tag}/{lastId}/{action}", req -> {
            long lastId = Long.parseLong(req.param("lastId"));
            boolean older = "prev".equals(req.param("action"));
            JsonArray out = new JsonArray();
            for (JsonObject m : inTag(messages, Long.parseLong(req.param("tag")))) {
                long id = m.get("id").getAsLong();
                boolean take = older ? id < lastId : (lastId == 0 || id > lastId);
                if (take && out.size() < PAGE) {
                    out.add(m);
                }
            }
            return ok(out);
        });
    }

    /** The folder's messages, newest (highest id) first. */
    private static List<JsonObject> inTag(Map<String, JsonObject> messages, long tag) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : new ArrayList<>(messages.values())) {
            if (m.get("messageTagId").getAsLong() == tag) {
                out.add(m);
            }
        }
        out.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        return out;
    }

    static Map<String, Object> ok(JsonElement data) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("succeed", true);
        e.put("resultStatus", 200);
        e.put("reason", "");
        e.put("data", data);
        return e;
    }

    static Map<String, Object> fail(String reason) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("succeed", false);
        e.put("resultStatus", 400);
        e.put("reason", reason);
        return e;
    }
}
