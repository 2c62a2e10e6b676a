package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN for the older chat calls of com.drarorel.dossier.http.HttpServese (url.follow_up +
 * "/new-cloudfollowup-service/message/"), as medicalrecord.usercenter.FeedbackLocalActivity and the
 * chat's upload services call them. Messages are kept in FollowupRoutes' store("followup-messages").
 * - POST message/send {patientId, popIds, content}: keeps the doctor's message, answers its new id.
 * - GET message/list/{patientId} ?timeOperator&lastId: the patient's messages in id order, as
 *   followup.domain.ChatMessageObj (code_status "200"): "less" the 20 older than lastId, "more" the
 *   last 20, else those newer than lastId.
 */
public class OldChatRoutes implements StandInServer.Routes {
    private static final String BASE = "url.follow_up";
    private static final String PATH = "/new-cloudfollowup-service/message/";

    @Override
    public void register(StandInServer s) {
        Map<String, JsonObject> messages = s.store("followup-messages");
        s.route("POST", BASE, PATH + "send", req -> {
            JsonObject msg = new JsonObject();
            String id = String.valueOf(s.nextId());
            msg.addProperty("id", id);
            msg.addProperty("patientGroupId", req.param("patientId"));
            msg.addProperty("content", req.param("content"));
            msg.addProperty("fromUserType", "doctor");
            msg.addProperty("createTime", FollowupRoutes.createTime());
            messages.put(id, msg);
            JsonObject out = new JsonObject();
            out.addProperty("result", true);
            out.addProperty("obj", id);
            return out;
        });
        s.route("GET", BASE, PATH + "list/{patientId}", req -> {
            String patientId = req.param("patientId");
            String operator = req.param("timeOperator");
            String lastId = req.param("lastId");
            long last = lastId == null || lastId.isEmpty() ? Long.MAX_VALUE : Long.parseLong(lastId);
            List<JsonObject> found = new ArrayList<>();
            synchronized (messages) {
                for (JsonObject m : messages.values()) {
                    long id = m.get("id").getAsLong();
                    boolean wanted = "less".equals(operator) ? id < last : "more".equals(operator) || id > last;
                    if (patientId.equals(m.get("patientGroupId").getAsString()) && wanted) {
                        found.add(m);
                    }
                }
            }
            found.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
            if (!"".equals(operator)) {
                found = found.subList(Math.max(0, found.size() - 20), found.size());
            }
            JsonArray list = new JsonArray();
            for (JsonObject m : found) {
                JsonObject item = new JsonObject();
                item.add("ID", m.get("id"));
                for (String key : new String[]{"createTime", "fromUserName", "fromUserType", "content"}) {
                    item.add(key, m.get(key));
                }
                list.add(item);
            }
            JsonObject obj = new JsonObject();
            obj.addProperty("patientID", patientId);
            obj.addProperty("code_status", "200");
            obj.add("newListLeaveMsg", list);
            JsonObject out = new JsonObject();
            out.addProperty("result", true);
            out.add("obj", obj);
            return out;
        });
    }
}
