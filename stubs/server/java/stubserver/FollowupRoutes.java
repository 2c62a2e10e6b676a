package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the follow-up chat service (base URL url.follow_up + "/new-cloudfollowup-service/",
 * util.AppUrls.FOLLOWUP_NEW), written from com.drarorel.dossier.http.MedChartHttpService (Retrofit)
 * and HttpServese.updateNoReadMsgCount, as followup.FollowupChatActivity calls them. Replies are in
 * the envelope of http.MedChartHttpJsonResult ({@code result}, {@code obj}, {@code reason}).
 * Data: store("followup-messages") (id -> message as FollowupChatMessageResult reads it, with its
 * patientGroupId), store("followup-patients") (patient id -> FollowupPatientAttribute fields),
 * store("followup-unread") (patient id -> unread count). A message's createTime is written as the app
 * writes its own rows' (yyyy-MM-dd HH:mm:ss): the chat shows it as it is and orders by it as text.
 * - POST message/sendMsgFromApp {content: hex of the UTF-8 JSON body, patientGroupId, messageUid}:
 *   keeps the doctor's message, answers its new id.
 * - POST message/patient/chat/notes {patientId, operate, lastId, pageSize}: the patient's messages
 *   in id order, the last pageSize ones; operate "less" takes only those older than lastId.
 * - GET message/patient/attribute/{patientId}/{type}: head image, solution and record UIDs.
 * - POST message/patient/noread/{patientId}: the patient's unread count goes to 0.
 */
public class FollowupRoutes implements StandInServer.Routes {
    private static final String BASE = "url.follow_up";
    private static final String PATH = "/new-cloudfollowup-service/message/";

    @Override
    public void register(StandInServer s) {
        Map<String, JsonObject> messages = s.store("followup-messages");
        s.route("POST", BASE, PATH + "sendMsgFromApp", req -> {
            JsonObject in = req.json();
            String patientId = in.get("patientGroupId").getAsString();
            if (!s.store("followup-patients").containsKey(patientId)) {
                return envelope(false, null, "no such patient");
            }
            JsonObject msg = new JsonObject();
            String id = String.valueOf(s.nextId());
            msg.addProperty("id", id);
            msg.addProperty("patientGroupId", patientId);
            msg.addProperty("content", new String(hex(in.get("content").getAsString()), StandardCharsets.UTF_8));
            msg.addProperty("fromUserType", "doctor");
            msg.addProperty("createTime", createTime());
            messages.put(id, msg);
            return envelope(true, id, null);
        });
        s.route("POST", BASE, PATH + "patient/chat/notes", req -> {
            JsonObject in = req.json();
            String patientId = in.get("patientId").getAsString();
            long lastId = Long.parseLong(in.get("lastId").getAsString());
            boolean older = in.get("operate").getAsString().contains("less");
            List<JsonObject> found = new ArrayList<>();
            synchronized (messages) {
                for (JsonObject m : messages.values()) {
                    if (patientId.equals(m.get("patientGroupId").getAsString())
                            && (!older || Long.parseLong(m.get("id").getAsString()) < lastId)) {
                        found.add(m);
                    }
                }
            }
            found.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
            int size = Integer.parseInt(in.get("pageSize").getAsString());
            JsonArray body = new JsonArray();
            found.subList(Math.max(0, found.size() - size), found.size()).forEach(body::add);
            JsonObject obj = new JsonObject();
            obj.addProperty("patientId", patientId);
            obj.add("messageBody", body);
            return envelope(true, obj, null);
        });
        s.route("GET", BASE, PATH + "patient/attribute/{patientId}/{type}", req -> {
            Object patient = s.store("followup-patients").get(req.param("patientId"));
            return patient == null ? envelope(false, null, "no such patient") : envelope(true, patient, null);
        });
        s.route("POST", BASE, PATH + "patient/noread/{patientId}", req -> {
            s.<Integer>store("followup-unread").put(req.param("patientId"), 0);
            return envelope(true, null, null);
        });
    }

    /** Now, as the app writes its own times (yyyy-MM-dd HH:mm:ss): a chat message's createTime, a share's and its notices' times. */
    static String createTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    private static JsonObject envelope(boolean ok, Object obj, String reason) {
        JsonObject out = new JsonObject();
        out.addProperty("result", ok);
        out.add("obj", StandInServer.GSON.toJsonTree(obj));
        out.addProperty("reason", reason);
        return out;
    }

    private static byte[] hex(String text) {
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
