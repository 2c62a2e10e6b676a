package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * STAND-IN routes for the remote task service com.welveza.ralphlib.TaskMan talks to (url.ocean):
 * POST /api/task/find (a BaseRequest) hands out the tasks published and not yet handed out, as
 * {"successed": true, "data": [{uid, type, eventJson, eventRule}]};
 * POST /api/task/modify (a BaseRequest with "reports") records each report under its eventUid;
 * GET /files/{name} serves a published file (what a task's URL points at);
 * POST /api/eventflow (com.welveza.ralphlib.EventFlowMan: a FlowStart, FlowProcess or FlowEnd)
 * adds the record to its flow's steps under the flow's uid.
 */
public class OceanRoutes implements StandInServer.Routes {

    /** Publishes a task; its uid is returned. eventJson is the action's own JSON text. */
    public static String publishTask(StandInServer s, int type, String eventJson) {
        return publishTask(s, type, eventJson, null);
    }

    /** Publishes a task with its rule for after it (interrupt, needReboot, reboot), or none. */
    public static String publishTask(StandInServer s, int type, String eventJson, Map<String, Object> eventRule) {
        String uid = "task-" + s.nextId();
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("uid", uid);
        task.put("type", type);
        task.put("eventJson", eventJson);
        task.put("eventRule", eventRule);
        s.<Map<String, Object>>store("ocean_pending").put(uid, task);
        return uid;
    }

    /** Publishes a file under GET files/{name}; its URL is returned. */
    public static String publishFile(StandInServer s, String name, byte[] data) {
        s.<byte[]>store("ocean_files").put(name, data);
        return s.baseUrl("url.ocean") + "files/" + name;
    }

    /** The reports received for a task (eventUid -> report objects as sent). */
    public static Map<String, JsonObject> reports(StandInServer s) {
        return s.store("ocean_reports");
    }

    /** The event flows received (flow uid -> its records in the order they came). */
    public static Map<String, JsonArray> eventFlows(StandInServer s) {
        return s.store("ocean_eventflows");
    }

    @Override
    public void register(StandInServer s) {
        s.route("POST", "url.ocean", "/api/eventflow", req -> {
            JsonObject record = req.json();
            if (!record.has("uid") || !record.has("step")) {
                return new MockResponse().setResponseCode(400);
            }
            eventFlows(s).computeIfAbsent(record.get("uid").getAsString(), uid -> new JsonArray()).add(record);
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("successed", true);
            return answer;
        });
        s.route("POST", "url.ocean", "/api/task/find", req -> {
            Map<String, Map<String, Object>> pending = s.store("ocean_pending");
            List<Object> data;
            synchronized (pending) {
                data = new ArrayList<>(pending.values());
                pending.clear();
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("successed", true);
            answer.put("data", data);
            return answer;
        });
        s.route("POST", "url.ocean", "/api/task/modify", req -> {
            JsonElement reports = req.json().get("reports");
            if (reports == null || !reports.isJsonArray()) {
                return new MockResponse().setResponseCode(400);
            }
            for (JsonElement report : reports.getAsJsonArray()) {
                reports(s).put(report.getAsJsonObject().get("eventUid").getAsString(), report.getAsJsonObject());
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("successed", true);
            return answer;
        });
        s.route("GET", "url.ocean", "/files/{name}", req -> {
            byte[] data = s.<byte[]>store("ocean_files").get(req.param("name"));
            return data == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setBody(new Buffer().write(data));
        });
    }
}
