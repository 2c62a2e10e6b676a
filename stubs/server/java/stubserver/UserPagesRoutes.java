package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * STAND-IN routes of the screens that the "me" tab and its neighbours open, written from their callers.
 * - Forms (medicalrecord.activity.main.SelectFormActivity through HttpServese.getFormList): url.gold_data_format
 *   GET /form/v2/doctorFormTemplateList: {result, obj: the forms of store("forms") (id -> {formName, formUrl,
 *   formType, formIdentity}, model.Form)} for a caller of a token of store("tokens") (header X-User-Token).
 * - Peer messages (discover.PeerMessageActivity through service.HttpSetShare), answered inside ShareRoutes'
 *   form post (through PeerRoutes), on store("share.buddy-messages") (uid -> {buddyMessageUID, activeUserID,
 *   passiveUserID, message, messageType, status: 1 a notice not read yet, 2 a request, 3 agreed, 4 read; groupName,
 *   groupUID of a group's message}) and ShareRoutes' "share.users" and "share.buddies":
 *   GetUnReadBuddyMessageList: obj.buddyMessagesList [{buddyMessage, activeUser, buddyInfo when already a peer,
 *   groupName}] of the caller's messages of status 1 and 2 (json.JsonShare.getJsonFriendsMessageList);
 *   AgreeBuddyMessage (json buddyMessage.buddyMessageUID): a request to the caller becomes agreed, and both
 *   become peers; ReadBuddyMessage: a notice to the caller becomes read. Any other message is refused (500).
 */
public class UserPagesRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer s) {
        s.route("GET", "url.gold_data_format", "/form/v2/doctorFormTemplateList", req -> {
            if (s.<String>store("tokens").get(String.valueOf(req.header("X-User-Token"))) == null) {
                return RecordsRoutes.envelope(false, null);
            }
            JsonArray forms = new JsonArray();
            for (JsonObject form : s.<JsonObject>store("forms").values()) {
                forms.add(form);
            }
            return RecordsRoutes.envelope(true, forms);
        });
    }

    /** The "obj" of a peer-message operation of the old peer service, or null when it isn't one. */
    static JsonElement social(StandInServer s, String me, StandInServer.Request req) throws Exception {
        Map<String, String> messages = s.store("share.buddy-messages");
        Map<String, String> users = s.store("share.users");
        Map<String, String> buddies = s.store("share.buddies");
        switch (String.valueOf(req.param("m"))) {
            case "GetUnReadBuddyMessageList": {
                JsonArray list = new JsonArray();
                for (String json : messages.values()) {
                    JsonObject m = JsonParser.parseString(json).getAsJsonObject();
                    String from = m.get("activeUserID").getAsString();
                    String status = m.get("status").getAsString();
                    if (me.equals(m.get("passiveUserID").getAsString()) && ("1".equals(status) || "2".equals(status))
                            && users.containsKey(from)) {
                        JsonObject item = new JsonObject();
                        item.add("buddyMessage", m);
                        item.add("activeUser", JsonParser.parseString(users.get(from)));
                        if (buddies.containsKey(me + ":" + from)) {
                            item.add("buddyInfo", JsonParser.parseString(buddies.get(me + ":" + from)));
                        }
                        if (m.has("groupName")) {
                            item.add("groupName", m.get("groupName"));
                        }
                        list.add(item);
                    }
                }
                JsonObject obj = new JsonObject();
                obj.add("buddyMessagesList", list);
                return obj;
            }
            case "AgreeBuddyMessage":
            case "ReadBuddyMessage": {
                boolean agree = "AgreeBuddyMessage".equals(req.param("m"));
                String uid = ShareRoutes.unpack(req.param("json")).getAsJsonObject("buddyMessage").get("buddyMessageUID").getAsString();
                JsonObject m = messages.containsKey(uid) ? JsonParser.parseString(messages.get(uid)).getAsJsonObject() : null;
                if (m == null || !me.equals(m.get("passiveUserID").getAsString())
                        || !m.get("status").getAsString().equals(agree ? "2" : "1")) {
                    throw new IllegalArgumentException("no such message to the caller");   // answered as an error (500)
                }
                m.addProperty("status", agree ? "3" : "4");
                messages.put(uid, m.toString());
                if (agree) {
                    String from = m.get("activeUserID").getAsString();
                    buddies.put(me + ":" + from, "{\"remarkName\":\"\",\"status\":\"1\"}");
                    buddies.put(from + ":" + me, "{\"remarkName\":\"\",\"status\":\"1\"}");
                }
                return m;
            }
            default:
                return null;
        }
    }
}
