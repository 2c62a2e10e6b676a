package stubserver;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the follow-up service's user-defined solutions, a patient's solution schedule and
 * the doctor's own patient education (base URL url.follow_up + "/new-cloudfollowup-service/"),
 * written from com.drarorel.dossier.http.MedChartHttpService and HttpServese; the rest of the
 * service is in FollowupServiceRoutes, whose stores these share. Envelope of
 * http.MedChartHttpJsonResult ({@code result}, {@code obj}, {@code reason}).
 * - POST solution/saveSolution {json: the solution's UTF-8 JSON in hex, uid when it is an edit}:
 *   a new user-defined solution joins the doctor's (store("followup-solutions"), under its own
 *   solutionUID), an edit replaces the one of that uid and keeps its patient count; answers it.
 * - POST solution/default/{uid} (HttpServese.setDefaultFollowupSolution): that solution becomes the
 *   doctor's default (isDefault 2, every other one 0); uid 0 leaves none.
 * - POST solution/getFollowupSolutionExecutionProgress {patientGroupId, solutionUID}: the
 *   patient's tasks of that solution, store("solution-schedule") (task id -> {patientGroupId,
 *   solutionUID, contentName, sendTime "yyyy-MM-dd", sendStatus}), by send time, each with its
 *   id and its stage (1 past, 2 today, 3 to come).
 * - POST solution/sendFollowupSolutionExecutionProgress {type, timerJobID}: type 1 sends the task
 *   now (status 1, its content reaches the patient's chat as the doctor's message,
 *   store("followup-messages")), 2 cancels it (status 3), 3 takes it back (status 0).
 * - POST solution/progress/{id}: the task is deleted.
 * - POST ExtractController/extractTitle.do (form: url): fetches the page and answers its
 *   {title, url}; refused when the page can't be had.
 * - POST resource/make {resourceName, diseaseName, link, isShare}: a new resource of the
 *   doctor's own (store("education-mine"), with a new id).
 */
public class FollowupSolutionRoutes implements StandInServer.Routes {
    private static final String BASE = "url.follow_up";
    private static final String PATH = "/new-cloudfollowup-service/";

    @Override
    public void register(StandInServer s) {
        Map<String, JsonObject> solutions = s.store("followup-solutions");
        s.route("POST", BASE, PATH + "solution/saveSolution", req -> {
            JsonObject in = req.json();
            String hex = in.get("json").getAsString();
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            JsonObject solution = StandInServer.GSON.fromJson(new String(bytes, StandardCharsets.UTF_8), JsonObject.class);
            String uid = in.has("uid") ? in.get("uid").getAsString() : solution.get("solutionUID").getAsString();
            JsonObject old = solutions.get(uid);
            if (in.has("uid") && old == null) {
                return FollowupServiceRoutes.envelope(false, null, "no such solution");
            }
            solution.addProperty("solutionUID", uid);
            solution.addProperty("solutionType", 1);
            solution.add("patientsCount", old == null ? new com.google.gson.JsonPrimitive("0") : old.get("patientsCount"));
            solutions.put(uid, solution);
            return FollowupServiceRoutes.envelope(true, solution, null);
        });
        s.route("POST", BASE, PATH + "solution/default/{uid}", req -> {
            String uid = req.param("uid");
            if (!"0".equals(uid) && !solutions.containsKey(uid)) {
                return FollowupServiceRoutes.envelope(false, null, "no such solution");
            }
            for (Map.Entry<String, JsonObject> e : FollowupServiceRoutes.entries(solutions)) {
                e.getValue().addProperty("isDefault", e.getKey().equals(uid) ? 2 : 0);
            }
            return FollowupServiceRoutes.envelope(true, null, null);
        });
        Map<String, JsonObject> tasks = s.store("solution-schedule");
        s.route("POST", BASE, PATH + "solution/getFollowupSolutionExecutionProgress", req -> {
            JsonObject in = req.json();
            List<JsonObject> found = new ArrayList<>();
            String today = LocalDate.now().toString();
            for (Map.Entry<String, JsonObject> e : FollowupServiceRoutes.entries(tasks)) {
                JsonObject t = e.getValue();
                if (t.get("patientGroupId").equals(in.get("patientGroupId")) && t.get("solutionUID").equals(in.get("solutionUID"))) {
                    JsonObject item = t.deepCopy();
                    item.addProperty("id", Integer.parseInt(e.getKey()));
                    int day = t.get("sendTime").getAsString().compareTo(today);
                    item.addProperty("stage", day < 0 ? 1 : day == 0 ? 2 : 3);
                    found.add(item);
                }
            }
            found.sort((a, b) -> a.get("sendTime").getAsString().compareTo(b.get("sendTime").getAsString()));
            return FollowupServiceRoutes.envelope(true, found, null);
        });
        s.route("POST", BASE, PATH + "solution/sendFollowupSolutionExecutionProgress", req -> {
            JsonObject in = req.json();
            JsonObject task = tasks.get(in.get("timerJobID").getAsString());
            String type = in.get("type").getAsString();
            if (task == null || !"123".contains(type)) {
                return FollowupServiceRoutes.envelope(false, null, task == null ? "no such task" : "no such operation");
            }
            task.addProperty("sendStatus", "1".equals(type) ? 1 : "2".equals(type) ? 3 : 0);
            if ("1".equals(type)) {
                JsonObject msg = new JsonObject();
                String msgId = String.valueOf(s.nextId());
                msg.addProperty("id", msgId);
                msg.add("patientGroupId", task.get("patientGroupId"));
                msg.add("content", task.get("contentName"));
                msg.addProperty("fromUserType", "doctor");
                msg.addProperty("createTime", FollowupRoutes.createTime());
                s.<JsonObject>store("followup-messages").put(msgId, msg);
            }
            return FollowupServiceRoutes.envelope(true, null, null);
        });
        s.route("POST", BASE, PATH + "solution/progress/{id}", req -> {
            boolean known = tasks.remove(req.param("id")) != null;
            return FollowupServiceRoutes.envelope(known, null, known ? null : "no such task");
        });
        s.route("POST", BASE, PATH + "ExtractController/extractTitle.do", req -> {
            String url = req.form().get("url");
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                String html;
                try (InputStream body = conn.getInputStream()) {
                    html = new String(body.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
                JsonObject obj = new JsonObject();
                obj.addProperty("title", title.find() ? title.group(1).trim() : "");
                obj.addProperty("url", url);
                return FollowupServiceRoutes.envelope(true, obj, null);
            } catch (java.io.IOException e) {
                return FollowupServiceRoutes.envelope(false, null, "the page can't be had: " + e);
            }
        });
        s.route("POST", BASE, PATH + "resource/make", req -> {
            JsonObject in = req.json();
            JsonObject resource = new JsonObject();
            long id = s.nextId();
            resource.addProperty("id", id);
            for (String key : new String[] {"resourceName", "diseaseName", "link"}) {
                resource.add(key, in.get(key));
            }
            resource.addProperty("status", 1);
            s.<JsonObject>store("education-mine").put(String.valueOf(id), resource);
            return FollowupServiceRoutes.envelope(true, null, null);
        });
    }
}
